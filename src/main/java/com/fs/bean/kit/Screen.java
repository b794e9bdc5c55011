/*
 * Top node of the screen definition: it reads its section children, rebuilds them as XML, gathers
 * their inputs and serializes them into page text, either as one string or cut into size-limited
 * chunks. Every operation walks the sections in document order, and getRecordSets picks those
 * marked as record sets.
 */
package com.fs.bean.kit;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Screen Designer: Screen을 설명한다.
*
* <XMP>
* <screen>
*	<section/>
* </screen>
* </XMP>
*/
public class Screen extends Item {
	private List<Section> sections = new ArrayList<Section>();
	/**
	 * Character limit per chunk in serializeArray; setMaxSize changes it for later calls.
	 */
	private int maxSize = 200000;

	public Screen(org.w3c.dom.Element _node) {
		super("screen", _node);
		init(_node);
	}

	protected void init(org.w3c.dom.Element _node) {
		super.init(_node);

		NodeList list = _node.getChildNodes();
		for(int i=0; i < list.getLength(); i++) {
			Node c = list.item(i);
			if(c.getNodeType() != c.ELEMENT_NODE) continue;

			if( c.getNodeName().equals("section") ) {
				this.sections.add( new Section( (Element)c) );
			}
		}
	}

	public Element createElement(Document _doc) throws Exception
	{
		Element e = super.createElement(_doc);
		for(Section s : this.sections) {
			e.appendChild(s.createElement(_doc));
		}
		return e;
	}

	public void enumerateInputs(List<Input> _inputs, boolean _children, boolean _verify) {
		for(Section s : this.sections) {
			s.enumerateInputs(_inputs, _children, _verify);
		}
	}

	public List<Section> getRecordSets() {
		List<Section> result = new ArrayList<Section>();
		for(Section s : this.sections) {
			if(s.isRecordSet()) result.add(s);
		}
		return result;
	}

	public String serialize(Object _record, String _prefix, String _beanName, int _level, boolean _prefixed) {
		StringBuilder buf = new StringBuilder();
		for(Section s : this.sections) {
			buf.append(s.serialize(_record, _prefix, _beanName, _level, _prefixed));
			buf.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Cuts the filters text and the sections into chunks of at most maxSize characters, at
	 * section boundaries only: a section that would take a chunk past maxSize starts the next
	 * one, and a single larger section stays whole.
	 */
	public String[] serializeArray(Object _record, String _prefix, String _beanName, int _level, boolean _prefixed, StringBuilder filters) {
		List<String> chunks = new ArrayList<String>();
		StringBuilder buf = new StringBuilder();
		// The filters text always opens the first chunk and is never split.
		if(filters != null) buf.append(filters);
		for(Section s : this.sections) {
			String text = s.serialize(_record, _prefix, _beanName, _level, _prefixed) + "\n";
			// The buf.length() > 0 test keeps an empty chunk out when the first section alone is
			// larger than maxSize. Example with maxSize 100: sections of 60, 50 and 30 characters
			// give chunks of 60 and 80.
			if(buf.length() > 0 && buf.length() + text.length() > this.maxSize) {
				chunks.add(buf.toString());
				buf = new StringBuilder();
			}
			buf.append(text);
		}
		// The last chunk is always added, so a screen with no sections and no filters returns one
		// empty string.
		chunks.add(buf.toString());
		return chunks.toArray(new String[chunks.size()]);
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
