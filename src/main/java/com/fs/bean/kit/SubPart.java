package com.fs.bean.kit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Screen Designer: SubPart를 설명한다.
*
* <XMP>
* <subpart>
*	<label/>
* </subpart>
* </XMP>
*/
public class SubPart extends Item {
	/**
	 * Stays null unless the parsed element has a label child or setLabel is called. Both
	 * createElement and serialize skip the label when it is null.
	 */
	private Label label = null;

	public SubPart() {
		super("subpart");
	}

	public SubPart(org.w3c.dom.Element _node) {
		super("subpart", _node);
		init(_node);
	}

	/**
	 * Reads only element children named "label". Text, whitespace and other elements are ignored.
	 * If several labels appear, the last one wins.
	 */
	protected void init(org.w3c.dom.Element _node) {
		super.init(_node);

		NodeList list = _node.getChildNodes();
		for(int i=0; i < list.getLength(); i++) {
			Node c = list.item(i);
			if(c.getNodeType() != c.ELEMENT_NODE) continue;

			if( c.getNodeName().equals("label") ) {
				label = new Label( (Element)c );
			}
		}
	}

	public Element createElement(Document _doc) throws Exception
	{
		Element e = super.createElement(_doc);
		if(this.label != null) {
			Element c = this.label.createElement(_doc);
			e.appendChild(c);
		}
		return e;
	}

	public Label getLabel() {
		return this.label;
	}

	/**
	 * Renders an outer div with the layerrow-class default and an inner div with the id and class.
	 * The label goes two levels deeper than _level. The _prefixed flag reaches only the label.
	 */
	public String serialize(Object _record, String _prefix, String _beanName, int _level, boolean _prefixed) {
		StringBuilder buf = new StringBuilder();
		buf.append(getTab(_level));
		buf.append("<div class=\"" + getDefault("layerrow-class", null)  + "\">\n");
		
		buf.append(getTab(_level+1));
		buf.append("<div "); 
		
		String ret = getId();
		// A null or blank id leaves the attribute out instead of writing id="".
		if(ret != null && ret.trim().length() > 0) {
			buf.append(" id=\""); buf.append(ret); buf.append("\"");
		}
		// getClazz() is passed only as the fallback for the subpart-class default.
		ret = getDefault("subpart-class", getClazz());
		if(ret != null && ret.trim().length() > 0) {
			buf.append(" class=\""); buf.append(ret); buf.append("\"");
		} 
		
		buf.append(">\n");
		
		if(this.getLabel() != null) {
			buf.append(this.getLabel().serialize(_record, _prefix, _beanName, _level+2, _prefixed));
			buf.append("\n");
		}

		buf.append(getTab(_level+1));
		buf.append("</div>\n");
		
		buf.append(getTab(_level));
		buf.append("</div>");
		
		return buf.toString();
	}

	public void setLabel(Label _label) {
		this.label = _label;
	}
}
