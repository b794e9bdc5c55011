package com.fs.bean.kit;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Screen Designer: Section을 설명한다.
*
* <XMP>
* <section recordset="false">
*	<label/>
*	<table/>
*	<subpart/>
*	<horizon/>
* </section>
* </XMP>
*/
public class Section extends Item {
	private Label label = null;
	/** tables, subparts and horizons in document order */
	private List<Item> items = new ArrayList<Item>();

	public Section(org.w3c.dom.Element _node) {
		super("section", _node);
		init(_node);
	}

	protected void init(org.w3c.dom.Element _node) {
		super.init(_node);

		NodeList list = _node.getChildNodes();
		for(int i=0; i < list.getLength(); i++) {
			Node c = list.item(i);
			if(c.getNodeType() != c.ELEMENT_NODE) continue;

			if( c.getNodeName().equals("label") ) {
				label = new Label( (Element)c );
			} else if( c.getNodeName().equals("table") ) {
				items.add( new Table( (Element)c ) );
			} else if( c.getNodeName().equals("subpart") ) {
				items.add( new SubPart( (Element)c ) );
			} else if( c.getNodeName().equals("horizon") ) {
				items.add( new Horizon( (Element)c ) );
			}
		}
	}

	public Element createElement(Document _doc) throws Exception
	{
		Element e = super.createElement(_doc);
		if(this.label != null) {
			e.appendChild(this.label.createElement(_doc));
		}
		for(Item item : this.items) {
			e.appendChild(item.createElement(_doc));
		}
		return e;
	}

	/**
	 * A record set section is left out when verify is true, so its inputs reach only its own
	 * table.
	 */
	public void enumerateInputs(List<Input> _inputs, boolean _children, boolean _verify) {
		if(_verify && isRecordSet()) return;
		for(Item item : this.items) {
			item.enumerateInputs(_inputs, _children, _verify);
		}
	}

	/**
	 * Sets the tablename attribute to prefix + index when the section has none yet, so repeated
	 * calls keep the first name.
	 */
	public void ensureTableName(String prefix, int index) {
		String name = attributes.get("tablename");
		if(name == null || name.trim().length() <= 0) {
			attributes.put("tablename", prefix + index);
		}
	}

	public Label getLabel() {
		return this.label;
	}

	public boolean isRecordSet() {
		return isBoolean("recordset");
	}

	public String parseTableName() {
		String name = attributes.get("tablename");
		if(name != null) {
			name = name.replaceAll("\\s", "").toLowerCase();
		}
		return name;
	}

	/**
	 * The table name with its first letter upper-cased: "tabc1" gives "Tabc1".
	 */
	public String parseTableBeanName() {
		String name = parseTableName();
		if(name == null || name.length() <= 0) return name;
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	public String serialize(Object _record, String _prefix, String _beanName, int _level, boolean _prefixed) {
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(_level));
		buf.append("<div class=\"" + getDefault("section-class", getClazz()) + "\">\n");

		if(this.label != null) {
			buf.append(this.label.serialize(_record, _prefix, _beanName, _level+1, _prefixed));
			buf.append("\n");
		}

		if(isRecordSet()) {
			buf.append(serializeListing(_level+1));
		} else {
			for(Item item : this.items) {
				buf.append(item.serialize(_record, _prefix, _beanName, _level+1, _prefixed));
				buf.append("\n");
			}
		}

		buf.append(getTab(_level));
		buf.append("</div>");
		return buf.toString();
	}

	/**
	 * The listing of a record set: a header cell per input, a button that opens the section's
	 * dialog, and a row per element of the record set bean.
	 */
	private String serializeListing(int _level) {
		List<Input> inputs = new ArrayList<Input>();
		enumerateInputs(inputs, true, false);
		String tabname = parseTableName();
		String setbeanname = "fs" + tabname.toUpperCase();

		StringBuilder buf = new StringBuilder();
		buf.append(getTab(_level)).append("<table id=\"" + tabname + "_table\" class=\"table table-bordered table-hover\">\n");
		buf.append(getTab(_level+1)).append("<thead>\n");
		buf.append(getTab(_level+2)).append("<tr>\n");
		for(Input input : inputs) {
			String text = input.getLabel();
			if(text == null || text.trim().length() <= 0) text = input.getName();
			buf.append(getTab(_level+3)).append("<th>" + text + "</th>\n");
		}
		buf.append(getTab(_level+3)).append("<th><button type=\"button\" class=\"btn btn-dark btn-sm\" data-toggle=\"modal\" data-target=\"#" + tabname + "_dialog\">+</button></th>\n");
		buf.append(getTab(_level+2)).append("</tr>\n");
		buf.append(getTab(_level+1)).append("</thead>\n");
		buf.append(getTab(_level+1)).append("<tbody>\n");
		buf.append(getTab(_level+2)).append("<c:forEach var=\"fsElement\" items=\"${" + setbeanname + ".elements()}\">\n");
		buf.append(getTab(_level+3)).append("<tr>\n");
		for(Input input : inputs) {
			buf.append(getTab(_level+4)).append("<td>${fsElement.getString('" + input.parseName() + "')}</td>\n");
		}
		buf.append(getTab(_level+4)).append("<td></td>\n");
		buf.append(getTab(_level+3)).append("</tr>\n");
		buf.append(getTab(_level+2)).append("</c:forEach>\n");
		buf.append(getTab(_level+1)).append("</tbody>\n");
		buf.append(getTab(_level)).append("</table>\n");
		return buf.toString();
	}

	/**
	 * The detail form of a record set, included by its dialog: the section's content serialized
	 * with the given bean name, without the label, which the dialog shows as its title.
	 */
	public String serializeRecordSet(Object _record, String _prefix, String _beanName, int _level, boolean _prefixed) {
		StringBuilder buf = new StringBuilder();
		for(Item item : this.items) {
			buf.append(item.serialize(_record, _prefix, _beanName, _level, _prefixed));
			buf.append("\n");
		}
		return buf.toString();
	}
}
