/*
 * Renders a horizontal rule as an hr tag, adding the id when non-blank and a class taken from the
 * "horizon-class" default or the item's own class.
 */
package com.fs.bean.kit;

import org.w3c.dom.Element;

public class Horizon extends Item {
	public Horizon() {
		super("horizon");
		this.initialize();
	}

	public Horizon(Element root) {
		super("horizon",root);
		this.initialize();
		this.init(root);
	}
	
	private void initialize() {
	}

	@Override
	public String serialize(Object source, String prefix, String beanName, 
			int level, boolean prefixed) {
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(level));
		buf.append("<hr "); 	
		String id = this.getId();
		if(id!=null&&id.trim().length()>0) { buf.append(" id=\""); buf.append(id); buf.append("\""); }		
		String clazz = getDefault("horizon-class",this.getClazz());if(clazz!=null&&clazz.trim().length()>0) { buf.append(" class=\""); buf.append(clazz); buf.append("\""); }		
		buf.append("/>");
		return buf.toString();
	}
	
}
