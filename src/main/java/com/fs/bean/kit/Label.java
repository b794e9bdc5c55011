/*
 * Renders a label either as a plain HTML label or, when it has an id, as a prefixed tag-library
 * label, with its text taken from the element's first child node. Both forms copy the stored
 * attributes minus xmlns, uid and idx, fill a missing class from a default key, and place an
 * optional addon before the text. The source argument of serialize is not used.
 */
package com.fs.bean.kit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class Label extends Item {
	private String[] excludes = {"xmlns","uid","idx"};

	private String text = null;

	public Label() {
		super("label");
		this.initialize();
	}

	public Label(Element root) {
		super("label", root);
		this.initialize();
		this.init(root);
	}

	private void initialize() {
	}
	
	@Override
	protected void init(Element root) {
		super.init(root);
		// Only the first child's node value is used; under DOM an element as first child yields
		// null, leaving no text.
		if (root.getFirstChild() != null)
			text = root.getFirstChild().getNodeValue();
	}

	/**
	 * Writes a plain label whose class, when none is stored, comes from the default under the
	 * given key such as "completed" or "required"; unlike serialize it writes the tag even when
	 * the text is empty.
	 */
	protected String serializeEmphasis(int level, String clazz) {
		Map<String,String> map = new LinkedHashMap<String,String>();map.putAll(attributes);
		for(String k:excludes) map.remove(k);		
		if (map.get("class") == null)
			map.put("class", getDefault(clazz));
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(level));
		buf.append("<label");
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			buf.append(" ").append(key);
			buf.append("=\"");
			buf.append(value);
			buf.append("\"");
		}
		buf.append(">");
		if (this.getText() != null) {
			buf.append(this.getText());
		}
		buf.append("</label>");
		map.clear();
		map = null;
		return buf.toString();
	}

	public String getFor() {
		return attributes.get("for");
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String serialize(Object source, String prefix, String beanName,
			int level, boolean prefixed) {
		return serialize(prefix,beanName,level,prefixed,null);
	}
	
	public String serialize(String prefix,
			String beanName, int level, boolean prefixed,String addon) {
		// Blank or missing text yields an empty string, so no empty label tag is emitted.
		if (this.getText() == null||this.getText().trim().length()<=0)
			return "";		
		String id = this.getId();
		// The id checked is the normalized one from getId; without one the plain HTML label is
		// used, otherwise the prefixed tag form.
		if (id == null || id.trim().length() <= 0)
			return this.serializeToLabel(prefix, beanName, level, prefixed,addon);
		return this.serializeToTag(prefix, beanName, level, prefixed,addon);
	}

	public String serializeCompleted(int level) {
		return this.serializeEmphasis(level, "completed");
	}

	public String serializeRequired(int level) {
		return this.serializeEmphasis(level, "required");
	}

	public String serializeToLabel(String prefix, String beanName, int level,
			boolean prefixed,String addon) {
		Map<String,String> map = new LinkedHashMap<String,String>();map.putAll(attributes);
		for(String k:excludes) map.remove(k);
		if (map.get("class") == null)
			map.put("class", getDefault("label-class"));		
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(level));
		buf.append("<label");
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			buf.append(" ").append(key);
			buf.append("=\"");
			buf.append(value);
			buf.append("\"");
		}
		buf.append(">");
		// The addon goes inside the tag, before the text.
		if(addon!=null) buf.append(addon);
		if (this.getText() != null) {
			buf.append(this.getText());
		}
		buf.append("</label>");
		map.clear();
		map = null;
		return buf.toString();
	}

	public String serializeToTag(String prefix, String beanName, int level,
			boolean prefixed,String addon) {
		Map<String,String> map = new LinkedHashMap<String,String>();map.putAll(attributes);
		for(String k:excludes) map.remove(k);
		if (map.get("class") == null)
			map.put("class", getDefault("label-class"));
		// Stored tagid and tagclass are dropped so the renamed id and class cannot produce them
		// twice.
		map.remove("tagid");
		map.remove("tagclass");
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(level));
		// e.g. prefix "ui" gives an opening "<ui:label" and a closing "</ui:label>".
		buf.append("<").append(prefix).append(":label");
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			
			// tag attributes are renamed to the tag library's names
			if("id".equalsIgnoreCase(key)) key = "tagid";
			else if("class".equalsIgnoreCase(key)) key = "tagclass";
			else if("style".equalsIgnoreCase(key)) key = "tagstyle";			
			
			buf.append(" ").append(key);
			buf.append("=\"");
			buf.append(value);
			buf.append("\"");
		}
		buf.append(">");
		if(addon!=null) buf.append(addon);
		if (this.getText() != null) {
			buf.append(this.getText());
		}
		buf.append("</").append(prefix).append(":label>");
		map.clear();
		map = null;
		return buf.toString();
	}

	public void setFor(String forName) {
		attributes.put("for", forName);
	}

	public void setText(String text) {
		this.text = text;
	}

}
