/*
 * Models a table cell parsed from a "col" element, whose children become an ordered list of label,
 * input, image and table items. Non-blank text nodes become labels. The item list drives three
 * outputs: createElement rebuilds a DOM element, serialize writes an indented HTML "td", and
 * enumerateInputs collects inputs. Nested tables are indented one level deeper and are searched
 * for inputs only when asked. The single-type getters return the first matching item.
 */
package com.fs.bean.kit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Column 
	extends Item {
	

	
	/**
	 * Attribute keys left out of the rendered "td".
	 */
	private		String[]						excludes				=	{"xmlns"};
	
	/**
	 * Stays null until init runs, so on a column built with no arguments the lookups below return
	 * null or false.
	 */
	List<Item>									items					=	null;
	
	
	public Column() {
		super("col");
	}
	
	public Column(Element root) {
		super("col", root);
		
		// Parses the element's children into items.
		init(root);
	}
	
	protected void init( Element root ) {
		super.init(root);
		
		// Created only when absent, so existing items are kept and new ones are appended.
		if ( items == null ) items = new ArrayList<Item>();
		
		initAttributes(root);
		
		
		// Children are read in document order, so item order mirrors the XML. Elements with other
		// names are skipped.
		NodeList children = root.getChildNodes();
		for ( int i = 0 ; i < children.getLength(); i++ ) {
			Node child = children.item(i);

			if ( child.getNodeType() == Node.ELEMENT_NODE ) {
				if ( child.getNodeName().equals( "label" ) ) {
					Label label = new Label( (Element) child ); 
					items.add( label );
				}
				else if ( child.getNodeName().equals( "input" ) ) {
					Input input = new Input( (Element) child );
					items.add( input );										
				}
				else if ( child.getNodeName().equals( "img" ) ) {
					Image image = new Image( (Element) child );
					items.add( image );										
				}				
				else if ( child.getNodeName().equals( "table" ) ) {
					Table table = new Table( (Element) child );
					items.add( table );
				}				
			}	
			else
			if ( child.getNodeType() == Node.TEXT_NODE ) {
				String text = child.getNodeValue();
				// Whitespace-only text between elements, such as "\n\t", is dropped. Text such as
				// " Name " is kept untrimmed as a label.
				if(text!=null&&text.trim().length()>0){
					Label label = new Label();
					label.setText(text);
					items.add(label);
				}
			}
		}
	}	
		
	/**
	 * Children are appended in item order, and null items are skipped.
	 */
	public Element createElement(Document doc) throws Exception {
		Element result = super.createElement(doc);
		
		if ( getItems() != null ) {
			for ( Item item : getItems() ) {
				if ( item != null ) 
					result.appendChild( item.createElement(doc) );
			}
		}
		
      		      	
      	return result;
	}	
	
	public void enumerateInputs(List<Input> inputs ) {
		// Passes children as true, so nested tables are searched.
		enumerateInputs(inputs, true);
	}

	/**
	 * Inputs directly in this column are added. Tables are searched only when children is true,
	 * and verify is passed on to them. Labels and images are ignored.
	 */
	public void enumerateInputs(List<Input> inputs, boolean children, boolean verify ) {
		
		if ( getItems() != null ) {
			for ( Item item : getItems() ) {
				
				if ( item instanceof Table ) {
					if ( children ) item.enumerateInputs(inputs, children, verify);
				}
				else if ( item instanceof Input )
					inputs.add((Input)item);
			}
		}
	}	
	
	/**
 	 * 获取对齐方式 
	 * @return
	 */
	public String getAlign(){
		return attributes.get("align");
	}

	/**
	 * @return the first image, or null
	 */
	public Image getImage() {
		// Linear scan that returns the first Image; getInput, getLabel and getTable below work the
		// same way for their types.
		if ( items != null ) {
			for(Iterator<Item> iterator=items.iterator();iterator.hasNext();){
				Item item=iterator.next();
				if(item instanceof Image){
					return (Image)item;
				}
			}
		}
		return null;
	}

	/**
	 * @return the first input, or null
	 */
	public Input getInput() {
		if ( items != null ) {
			for(Iterator<Item> iterator=items.iterator();iterator.hasNext();){
				Item item=iterator.next();
				if(item instanceof Input){
					return (Input)item;
				}
			}
		}
		return null;
	}

	/**
	 * @return the items
	 */
	public List<Item> getItems() {
		return items;
	}

	/**
	 * @return the first label, or null
	 */
	public Label getLabel() {
		if ( items != null ) {
			for(Iterator<Item> iterator=items.iterator();iterator.hasNext();){
				Item item=iterator.next();
				if(item instanceof Label){
					return (Label)item;
				}
			}
		}
		return null;
	}
	
	public String getStyle(){
		return attributes.get("style");
	}

	/**
	 * @return the first table, or null
	 */
	public Table getTable() {
		if ( items != null ) {
			for(Iterator<Item> iterator=items.iterator();iterator.hasNext();){
				Item item=iterator.next();
				if(item instanceof Table){
					return (Table)item;
				}
			}
		}
		return null;
	}
		
	public boolean isLabelFirst() {
		// True only when the first item is a Label. An empty or null list gives false.
		if ( items != null && items.size() > 0 ) {
			return (items.get(0) instanceof Label);
		}
		return false;
	}

	public String serialize( Object source, String prefix, String beanName , int level, boolean prefixed ) {
		StringBuilder	buf	=	new StringBuilder();
		
		buf.append( getTab(level));
		buf.append( "<td");
		
		Input		input		=	getInput();
		// Works on a copy so that removing the excluded keys does not alter this column's
		// attributes.
		Map<String, String>		map			=	new LinkedHashMap<String, String>();
		map.putAll(attributes);
		
		// Checked before exclusions are removed.
		boolean		found		=	map.get("class") != null;
		
		for ( String k : excludes )
			map.remove(k);
		
		for ( Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
			String		key		=	it.next();
			String		value	=	map.get(key);
			
			
			buf.append( " " + key );
			buf.append("=\"");
			buf.append( value );
			buf.append("\"");
		}
		
		// With no explicit class, a column holding a label but no input gets the
		// "labelcolumn-class" default, with null as the fallback.
		if ( !found ) {
			//对labelcolumn 设置label样式
			if ( getLabel() != null && input == null )  {
				buf.append( " class=\"").append( getDefault("labelcolumn-class", null) ).append( "\"" );
			}			
		}
				

		buf.append(">\n");		
		// A selectable input wraps the content in a div whose class is "checkbox" or "radio".
		boolean isCheckBox = input ==null ? false : input.isSelectedBox();
		if ( isCheckBox )
			buf.append("<div class=\"" + (input.isCheckBox()? "checkbox":"radio") + "\">");
		
		//强调显示
		String		emphasis			=	null;
					
		if ( items != null ) {
			// Tables go on their own lines at level + 1, and the indentation is restored
			// afterwards. Other items are written inline at level 0. emphasis keeps only the last
			// non-table item's value, so a later item can overwrite an earlier one.
			for ( Item item : items ) {
				if ( item instanceof Table ) {
					buf.append(  "\n" );		
					buf.append( item.serialize( source, prefix, beanName, level + 1, prefixed ) );
					buf.append(  "\n" );		
					buf.append( getTab(level) );
				}
				else {
					buf.append( item.serialize( source, prefix, beanName, 0, prefixed ) );
					emphasis	=	item.serializeEmphasis( 0 );
				}
			}
		}
		
		if(isCheckBox)
			buf.append("</div>");
		
		buf.append(  "\n" );		
		buf.append( getTab(level) );
		buf.append( "</td>");		
		// A non-empty emphasis becomes an extra sibling cell after "</td>". For example, at level
		// 1 this appends "\n\t<td>…</td>".
		if ( emphasis != null && emphasis.length() > 0 ) {
			buf.append(  "\n" );				
			buf.append( getTab(level) );
			buf.append( "<td>" ).append( emphasis ).append("</td>");
		}
		
		return buf.toString();
	}

	/**
 	 * 设置对齐方式 
	 * @param align
	 */
	public void setAlign(String align) {
		// Replaces any existing align value. A new key goes to the end of the attribute order.
		attributes.put("align",align);
	}
	
	/**
	 * 设置style
	 * @param style
	 */
	public void setStyle(String style){
		attributes.put("style",style);
	}	
}
