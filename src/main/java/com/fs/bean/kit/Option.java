/*
 * Describes one select option: value and control come from attributes, text from the first child
 * node, and serialize writes an option tag with an optional addon inside it.
 */
package com.fs.bean.kit;

import org.w3c.dom.Element;

public class Option extends Item {

	private String text = null;

	public Option() {
		super("option");
	}

	public Option(Element root) {
		super("option", root);
		this.init(root);
	}

	@Override
	protected void init(Element root) {
		super.init(root);
		if (root.getFirstChild() != null)
			text = root.getFirstChild().getNodeValue();
	}

	/**
	 * Normalized like Item.getName: whitespace removed and lowercased.
	 */
	public String getControl() {
		String name = attributes.get("control");
		if (name != null) {
			name = name.replaceAll("\\s", "");
			name = name.toLowerCase();
		}
		return name;
	}

	@Override
	public String getText() {
		return text;
	}

	public String getValue() {
		return attributes.get("value");
	}
	
	/**
	 * hasControl is true for any non-blank control, isControl only for "true" in any case, so
	 * "false" has a control but is not one.
	 */
	public boolean hasControl() {
		String value = getControl();
		if(value!=null&&value.trim().length()>0) return true;
		return false;		
	}
	
	public boolean isControl() {
		String value = getControl();
		return ("true".equalsIgnoreCase(value));
	}

	@Override
	public String serialize(Object source, String prefix, String beanName,
			int level, boolean prefixed) {
		return serialize(prefix,beanName,level,prefixed,null);
	}
	
	public String serialize(String prefix,
			String beanName, int level, boolean prefixed,String addon) {
		StringBuilder buf = new StringBuilder();  
		buf.append(getTab(level));  		
		buf.append("<option"); 
		// The value attribute is left out entirely when null, but written as empty when the value
		// is empty.
		if(this.getValue()!=null) buf.append(" value=\""+this.getValue()+"\"");
		// The addon is appended directly after the value attribute, if any, inside the opening tag,
		// so it needs its own leading space. Without a value the browser submits the text.
		if(addon!=null) buf.append(addon);
		buf.append(">");   		
		if (this.getText() != null)
			buf.append(this.getText());  
		buf.append("</option>");
		return buf.toString();
	}

	public void setText(String text) {
		this.text = text;
	}
	
}
