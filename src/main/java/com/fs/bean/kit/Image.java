/*
 * Renders an img tag from every stored attribute except xmlns, uid and idx, written as key="value"
 * pairs in the map's iteration order.
 */
package com.fs.bean.kit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class Image extends Item {

	private String[] excludes = {"xmlns","uid","idx"};
	
	public Image() {
		super("img");
	}

	public Image(Element root) {
		super("img",root);
		this.init(root);
	}

	@Override
	public String serialize(Object source, String prefix, String beanName, 
			int level, boolean prefixed) {
		// Works on a copy so removing the excluded keys leaves the item's own attributes
		// untouched.
		Map<String,String> map = new LinkedHashMap<String,String>();map.putAll(attributes);
		for(String k:excludes) map.remove(k);
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(level));
		buf.append("<img");
		Iterator<String> it = map.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			buf.append(" ").append(key);
			buf.append("=\"");
			buf.append(value);
			buf.append("\"");
		}
		buf.append(" />");
		return buf.toString();
	}
	
}
