/*
 * Base item for the kit's HTML pieces: it loads an element's attributes with trimmed values,
 * exposes common ones such as id, name and class, and writes them back to a DOM element.
 */
package com.fs.bean.kit;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class Item extends Article {
	public Item() {
		super("item");
	}

	public Item(String tagName) {
		super(tagName);
	}

	public Item(String tagName,Element root) {
		super(tagName,root);
	}

	@Override
	protected void init(Element root) {
		this.initAttributes(root);
	}
	
	@Override
	protected void initAttributes(Element root) {
		super.initAttributes(root);
		// Each DOM attribute is stored under its node name with surrounding whitespace trimmed,
		// after whatever the superclass stores.
		for (int k = 0, ksz = root.getAttributes().getLength(); k < ksz; k++) {
			Node node = root.getAttributes().item(k);
			String value = node.getNodeValue();
			attributes.put(node.getNodeName(), value.trim());
		}
	}
	
	/**
	 * True only for a case-insensitive "true"; a missing or any other value is false.
	 */
	protected boolean isBoolean(String field) {
		String value = attributes.get(field);
		if(value!=null&&"true".equalsIgnoreCase(value)) return true;
		return false;
	}
	
	@Override
	public Element createElement(Document doc) throws Exception {
		// Without a document the result is null; otherwise every stored attribute is copied and
		// the text, when non-null, is appended as a text node.
		if(doc==null) return null;
		Element result = super.createElement(doc);
		Iterator<String> it = attributes.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			String value = attributes.get(key);
			result.setAttribute(key, value);
		}
		if(this.getText()!=null) {
			Text text = doc.createTextNode(this.getText());
			result.appendChild(text);
		}
		return result;
	}
	
	public String getClazz() {
		return attributes.get("class");
	}

	/**
	 * The stored id comes back with all whitespace removed and lowercased, e.g. " Start Date "
	 * becomes "startdate"; setId stores its argument unchanged, so only the getter normalizes.
	 */
	public String getId() {
		String id = attributes.get("id");
		if (id != null) {
			id = id.replaceAll("\\s", "");
			id = id.toLowerCase();
		}
		return id;
	}

	/**
	 * Normalized the same way as getId; Filters groups inputs by this value.
	 */
	public String getName() {
		String name = attributes.get("name");
		if (name != null) {
			name = name.replaceAll("\\s", "");
			name = name.toLowerCase();
		}
		return name;
	}

	public String getTagid() {
		return attributes.get("tagid");
	}

	public String getText() {
		return null;
	}

	public String parseName() {
		return parseName(getName());
	}

	public void setClazz(String clazz) {
		attributes.put("class", clazz);
	}

	public void setId(String id) {
		attributes.put("id", id);
	}

	public void setName(String name) {
		attributes.put("name", name);
	}

	public String serializeEmphasis(int level) {
		return null;
	}

}
