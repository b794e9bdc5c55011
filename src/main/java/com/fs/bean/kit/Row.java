/*
 * Holds a row of the screen definition with its col children and turns it into an HTML table row.
 * The constructor reads child elements named col into Column objects in document order;
 * createElement, enumerateInputs and serialize each go through those columns in that same order,
 * and serialize indents each column one level deeper than the tr.
 */
package com.fs.bean.kit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Screen Designer: Row를 설명한다.
*
* <XMP>
* <row>
*	<col/>
* </row>
* </XMP>
*/
public class Row extends Item {
	/**
	 * Attribute names left off the generated tr, so an xmlns from the XML is not copied into the
	 * HTML.
	 */
	private String[] excludes = new String[] { "xmlns" };
	private java.util.List<Column> columns = new java.util.ArrayList<Column>();

	public Row(org.w3c.dom.Element _node) {
		super("row", _node);
		init(_node);
	}

	protected void init(org.w3c.dom.Element _node) {
		super.init(_node);

		NodeList list = _node.getChildNodes();
		for(int i=0; i < list.getLength(); i++) {
			Node c = list.item(i);
			if(c.getNodeType() != c.ELEMENT_NODE) continue;

			if( c.getNodeName().equals("col") ) {
				this.columns.add( new Column( (Element)c) );
			}
		}
	}

	public Element createElement(Document _doc) throws Exception
	{
		Element e = super.createElement(_doc);
		for(Column c : this.columns) {
			e.appendChild(c.createElement(_doc));
		}
		return e;
	}

	public void enumerateInputs(java.util.List<com.fs.bean.kit.Input> _inputs, boolean _children, boolean _verify) {
		for(Column c : this.columns) {
			c.enumerateInputs(_inputs, _children, _verify);
		}
	}

	public String serialize(Object _record, String _prefix, String _beanName, int _level, boolean _prefixed) {
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(_level));
		buf.append("<tr");

		// Works on a copy, so removing the excludes leaves the stored attributes untouched;
		// LinkedHashMap keeps their order.
		java.util.Map<String, String> atts = new java.util.LinkedHashMap<String, String>(this.attributes);
		for(String k : this.excludes) {
			atts.remove(k);
		}
		for(String k : atts.keySet()) {
			// Values are written inside double quotes exactly as stored.
			buf.append(" "+k+"=\""+atts.get(k)+"\"");
		}
		buf.append(">\n");

		for(Column c : this.columns) {
			buf.append(c.serialize(_record, _prefix, _beanName, _level+1, _prefixed));
			buf.append("\n");
		}

		buf.append(getTab(_level));
		buf.append("</tr>");
		return buf.toString();
	}
}
