/*
 * Parses a table element's row children into Row objects and writes them back out either as DOM
 * elements or as indented HTML text. init and createElement each walk the rows in document order.
 * serialize copies the table's attributes, drops excluded names, and emits the rest. If no class
 * attribute is set, it picks a default CSS class from how many inputs the rows hold. Each non-null
 * row is then rendered one indent level deeper.
 */
package com.fs.bean.kit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Screen Designer: Table을 설명한다.
*
* <XMP>
* <table>
*	<row/>
* </table>
* </XMP>
*/
public class Table extends Item {
	/**
	 * Attribute names left out of the serialized HTML tag.
	 */
	private String[] excludes = new String[] { "xmlns" };
	/**
	 * Stays null until the first row child is found, so callers of getRows must handle null as
	 * well as an empty list.
	 */
	private java.util.List<Row> rows = null;

	public Table() {
		super("table");
	}

	public Table(org.w3c.dom.Element _node) {
		super("table", _node);
		init(_node);
	}

	/**
	 * Only direct child elements named row are kept, in document order; text, comments and other
	 * element names are skipped.
	 */
	protected void init(org.w3c.dom.Element _node) {
		super.init(_node);

		NodeList list = _node.getChildNodes();
		for(int i=0; i < list.getLength(); i++) {
			Node c = list.item(i);
			if(c.getNodeType() != c.ELEMENT_NODE) continue;

			if( c.getNodeName().equals("row") ) {
				if(this.rows == null) this.rows = new java.util.ArrayList<Row>();
				this.rows.add( new Row( (Element)c) );
			}
		}
	}

	/**
	 * The superclass builds the base element first, then each non-null row's element is appended
	 * after it.
	 */
	public Element createElement(Document _doc) throws Exception
	{
		Element e = super.createElement(_doc);
		if(this.getRows() != null) {
			for(Row r : this.getRows()) {
				if(r != null) {
					Element c = r.createElement(_doc);
					e.appendChild(c);
				}
			}
		}
		return e;
	}

	public void enumerateInputs(java.util.List<com.fs.bean.kit.Input> _inputs) {
		enumerateInputs(_inputs, true);
	}

	/**
	 * Null rows are skipped. Each row appends its inputs to _inputs, so the list follows row order.
	 */
	public void enumerateInputs(java.util.List<com.fs.bean.kit.Input> _inputs, boolean _children, boolean _verify) {
		if(this.getRows() != null) {
			for(Row r : this.getRows()) {
				if(r != null) {
					r.enumerateInputs(_inputs, _children, _verify);
				}
			}
		}
	}

	public java.util.List<Row> getRows() {
		return this.rows;
	}

	public String serialize(Object _record, String _prefix, String _beanName, int _level, boolean _prefixed) {
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(_level));
		buf.append("<table");
		
		// Copying into a new map lets excludes be removed without touching this.attributes and
		// keeps the source iteration order.
		java.util.Map<String, String> atts = new java.util.LinkedHashMap<String, String>();
		atts.putAll(this.attributes);
		
		// Checked before excludes are removed; an explicit class attribute suppresses the computed
		// default class.
		boolean found = atts.get("class") != null;
		
		for(String k : this.excludes) {
			atts.remove(k);
		}

		for(String k : atts.keySet()) {
			String a = atts.get(k);
			buf.append(" "+k);
			buf.append("=\"");
			buf.append(a);
			buf.append("\"");
		}
		
		// For example, one input gives the inputtable-class default, two give that default plus "
		// input-table-md-4", and zero or three or more keep the tablecolumn-class default.
		if(!found) {
			String clazz = getDefault("tablecolumn-class", null);
			
			// the css class depends on how many inputs the table holds
			java.util.List<Input> fs = new java.util.ArrayList<Input>();
			// The inputs are gathered into a scratch list only so they can be counted.
			this.enumerateInputs(fs, false);
			int isz = fs.size();
			
			if(isz > 0) {
				switch(isz) {
					case 1:
						clazz = getDefault("inputtable-class", null);
						break;
						
					case 2:
						clazz = getDefault("inputtable-class", null) + " input-table-md-4";
						break;
						
					default:
						break;
				}
			}
			
			buf.append(" class=\"");
			buf.append(clazz);
			buf.append("\"");
		}
		
		buf.append(">");

		if(this.getRows() != null) {
			for(Row r : this.getRows()) {
				if(r != null) {
					buf.append("\n");
					buf.append(r.serialize(_record, _prefix, _beanName, _level+1, _prefixed));
					buf.append("\n");
					}
			}
			// Puts the closing tag on its own indented line after the rows; with no rows the
			// output stays on one line, as in "<table class=...></table>".
			if(this.getRows().size() > 0) {
				buf.append(getTab(_level));
			}
		}

		buf.append("</table>");
		return buf.toString();
	}
}
