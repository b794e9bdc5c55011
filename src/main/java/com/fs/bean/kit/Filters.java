/*
 * Builds a filter panel from a "filters" XML element: each child "input" element becomes an Input
 * item, and the panel can be written back to a DOM or rendered as HTML rows of columns. Both
 * renderers first group the chosen inputs by normalized name in first-seen order. They then walk
 * the groups in fixed-width rows, three per row for the edit form and four for the display form. A
 * group whose first input is a selected box closes the current row, may write a group-name label
 * row, and opens a fresh row, so each row still opens and closes exactly one div.
 */
package com.fs.bean.kit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Filters extends Item {
	/**
	 * Child items in document order; stays null until init creates it, so getItems can return
	 * null.
	 */
	List<Item> items = null;

	public Filters() {
		super("filters");
	}

	public Filters(Element root) {
		super("filters",root);
		init(root);
	}
	
	/**
	 * Returns the first non-null group name among the inputs, skipping null entries; a null list
	 * or no group name gives null, which suppresses the group label row.
	 */
	String getGroupName(List<Input> inputs) {
		if(inputs==null) return null;
		for(Input input:inputs) {
			if(input==null) continue;
			if(input.getGroupname()!=null) return input.getGroupname();
		}
		return null;
	}

	@Override
	protected void init(Element root) {
		super.init(root);
		// The list is created only on the first init, so a later init adds to the items already
		// held rather than replacing them.
		if (items == null) {
			items = new ArrayList<Item>();
		}
		this.initAttributes(root);
		NodeList children = root.getChildNodes();
		// Only element children named exactly "input" become items; text, comments and other
		// elements are ignored.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String nodeName = child.getNodeName();
			if (nodeName.equals("input")) {
				Input input = new Input((Element) child);
				items.add(input);
			}
		}
	}
	
	@Override
	public Element createElement(Document doc) throws Exception {
		Element result = super.createElement(doc);
		if(getItems()!=null) {
			for(Item item:getItems()) {
				if(item==null) continue;
				result.appendChild(item.createElement(doc));
			}
		}
		return result;
	}
	
	public void enumerateInputs(List<Input> inputs) {
		enumerateInputs(inputs,true);
	}
	
	/**
	 * Collects only direct Input items into the caller's list, in item order; the children and
	 * verify flags are not consulted, and inputs must be non-null whenever items exist.
	 */
	@Override
	public void enumerateInputs(List<Input> inputs,boolean children,boolean verify) {
		if(getItems()!=null) {
			for(Item item:getItems()) {
				if(item instanceof Input)
					inputs.add((Input)item);
			}
		}
	}
	
	public List<Item> getItems() {
		return items;
	}

	@Override
	public String serialize(Object source, String prefix,
			String beanName, int level, boolean prefixed) {
		return serialize(source,prefix,beanName,level,prefixed,items);
	}

	public String serialize(Object source, String prefix,
			String beanName, int level, boolean prefixed,List<Item> inputs) {
		StringBuilder buf = new StringBuilder();

		// Keyed by normalized name in first-insertion order, so column order follows the first
		// appearance of each name; getName strips whitespace and lowercases, so "Start Date" and
		// "startdate" share one entry.
		Map<String,List<Input>> inmap = new LinkedHashMap<String,List<Input>>();
		if(inputs!=null&&inputs.size()>0) {
			for(Item item:inputs) {
				if(item instanceof Input) {
					Input input = (Input)item;
					// Only inputs marked for showing take part; a null list, an empty list or no
					// shown inputs yields an empty string.
					if(input.isShow()) {
						String naming = input.getName();
						List<Input> lists = inmap.get(naming);
						if(lists==null) {
							lists = new ArrayList<Input>();
							inmap.put(naming,lists);
						}
						lists.add(input);
						
						if(input.isRanged()) {
							// a ranged input gets a second "_range" copy as its own column
							Input cinput = (Input)input.clone();
							cinput.setName(cinput.getName()+"_range");
							// The copy's id becomes the id plus "_range" when the input has a
							// non-blank id, otherwise the name plus "_range"; e.g. name "amount"
							// without an id gives id "amount_range".
							cinput.setId((cinput.getId()!=null&&cinput.getId().trim().length()>0)?cinput.getId()+"_range":input.getName()+"_range");

							String label = input.getRangeLabel();
							if(label!=null&&label.trim().length()>0) 
								cinput.setLabel(label);
							
							lists = new ArrayList<Input>();
							lists.add(cinput);
							// The range copy is a separate key inserted right after its source
							// name, so it takes the next column.
							inmap.put(cinput.getName(), lists);
						}						
					}
				}
			}
		}
		
		if(inmap.size()>0) {
			int isz = inmap.size();
			String[] keyslist = new String[isz];
			inmap.keySet().toArray(keyslist);
			// rows of three columns each
			int counter = 3;
			// Row count is the key count divided by three, rounded up: 7 keys give 2 plus a
			// remainder, so 3 rows, the last holding only key index 6.
			int loop = isz/counter;
			if(isz%counter>0) loop+=1;
			for(int k=0;k<loop;k++) {
				buf.append(getTab(level));
				buf.append("<div");
				String clazz = getDefault("rowfilter-class",this.getClazz());
				if(clazz!=null&&clazz.trim().length()>0) { buf.append(" class=\""); buf.append(clazz); buf.append("\""); }
				buf.append(">\n");
				// This row covers key indexes k*3 to k*3+2; indexes past the last key are skipped,
				// so the last row may hold fewer columns.
				int max = k*counter;
				int maxcounter = max+counter;
				for(int j=max;j<maxcounter;j++) {
					if(j<isz) {
						String keyname = keyslist[j];
						List<Input> lists = inmap.get(keyname);
						Input firstInput = lists.get(0);
						// A selected-box group breaks the row: the open row div is closed, an
						// optional group label row is written, and a new row div with the same
						// class is opened for the closing tag at the end of the row.
						if(firstInput.isSelectedBox()&&j>=0) {
							
							buf.append(getTab(level));
							buf.append("</div>\n");
							
							String groupname = getGroupName(lists);
							if(groupname!=null) {
								buf.append(getTab(level));
								
								buf.append("<div class=\"row row-height\">");
								
								String colclazz = getDefault("colfilter-class",null);
								buf.append("<div class=\""+colclazz+"\">");
								Label label = new Label();
								label.setText(groupname);
								buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
								buf.append("</div>");
								
								buf.append("</div>\n");
								
							}							
							
							buf.append(getTab(level));
							buf.append("<div");
							clazz = getDefault("rowfilter-class",this.getClazz());
							if(clazz!=null&&clazz.trim().length()>0) { buf.append(" class=\""); buf.append(clazz); buf.append("\""); }					
							buf.append(">\n");
						}
						// Every input in the group gets its own column div, so a name shared by
						// several inputs adds several columns to the same row.
						int listsize = lists.size();
						for(int i=0;i<listsize;i++) {
							Item item = lists.get(i);
							if(item instanceof Input) {
								Input input = (Input)item;
								
								String colclazz = getDefault(input.isSelectedBox()?"selected-colfilter-class":"colfilter-class",null);
								
								buf.append(getTab(level+1));
								buf.append("<div class=\""+colclazz+"\">\n");
								
								// A selected box is wrapped in a radio div and serialized at level
								// 0, so it sits inline without indentation.
								if(input.isSelectedBox()) {

									buf.append(getTab(level+2));
									buf.append("<div class=\"radio\">");
									
									buf.append(input.serialize(source,prefix,beanName,0,prefixed));
									
									buf.append("</div>\n");
									
									buf.append(getTab(level+1));
									buf.append("</div>\n");
									
								} else {
									
									// A header label is written only when the input asks for it
									// and has a non-blank label; its id is the input id, or else
									// the name, plus "_header_label", e.g. name "status" gives
									// "status_header_label".
									if(input.isHeaderLabel()&&input.getLabel()!=null&&input.getLabel().trim().length()>0){
										Label label = new Label();
										label.setText(input.getLabel());
										label.setId((input.getId()!=null&&input.getId().trim().length()>0)?input.getId()+"_header_label":input.getName()+"_header_label");
										buf.append(label.serialize(source,prefix,beanName,level+2,prefixed)).append("\n");
									}									
									buf.append(input.serialize(source,prefix,beanName,level+2,prefixed)).append("\n");
									
									buf.append(getTab(level+1));
									buf.append("</div>\n");
									
								}
								
							}
						}
					}
				}
				buf.append(getTab(level));
				buf.append("</div>\n");
			}
		}
		return buf.toString();
	}

	public String serializeDisplay(Object source, String prefix,
			String beanName, int level, boolean prefixed) {
		return serializeDisplay(source,prefix,beanName,level,prefixed,items);
	}

	/**
	 * Same grouping and row layout as serialize, but selects inputs by isDisplay, uses four
	 * columns per row, the display-* default keys and serializeToDisplay, and adds no range
	 * columns.
	 */
	public String serializeDisplay(Object source, String prefix,
			String beanName, int level, boolean prefixed,List<Item> inputs) {
		boolean suffix = false;
		StringBuilder buf = new StringBuilder();

		Map<String,List<Input>> inmap = new LinkedHashMap<String,List<Input>>();
		if(inputs!=null&&inputs.size()>0) {
			for(Item item:inputs) {
				if(item instanceof Input) {
					Input input = (Input)item;
					if(input.isDisplay()) {
						String naming = input.getName();
						List<Input> lists = inmap.get(naming);
						if(lists==null) {
							lists = new ArrayList<Input>();
							inmap.put(naming,lists);
						}
						lists.add(input);
						// One suffix-placed input is enough to right-align every display row.
						if(input.isSuffixDisplayPlacement())
							suffix = true;
					}
				}
			}
		}
		
		if(inmap.size()>0) {
			int isz = inmap.size();
			String[] keyslist = new String[isz];
			inmap.keySet().toArray(keyslist);
			// rows of four columns each
			int counter = 4;
			// Four per row: 5 displayed names give 5/4 = 1 plus a remainder, so 2 rows, the second
			// holding only index 4.
			int loop = isz/counter;
			if(isz%counter>0) loop+=1;
			for(int k=0;k<loop;k++) {
				buf.append(getTab(level));
				buf.append("<div");
				String clazz = getDefault("display-rowfilter-class",this.getClazz());
				if(clazz!=null&&clazz.trim().length()>0) { 
					// pull-right is added only when a non-blank row class exists; with no class
					// the row gets no class attribute at all.
					if(suffix) clazz+=" pull-right";
					buf.append(" class=\""); buf.append(clazz); buf.append("\""); 
				}
				buf.append(">\n");
				int max = k*counter;
				int maxcounter = max+counter;
				for(int j=max;j<maxcounter;j++) {
					if(j<isz) {
						String keyname = keyslist[j];
						List<Input> lists = inmap.get(keyname);
						Input firstInput = lists.get(0);
						if(firstInput.isSelectedBox()&&j>=0) {
							
							buf.append(getTab(level));
							buf.append("</div>\n");
							
							String groupname = getGroupName(lists);
							if(groupname!=null) {
								buf.append(getTab(level));
								
								buf.append("<div class=\"row row-height\">");
								
								String colclazz = getDefault("display-colfilter-class",null);
								buf.append("<div class=\""+colclazz+"\">");
								Label label = new Label();
								label.setText(groupname);
								buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
								buf.append("</div>");
								
								buf.append("</div>\n");
								
							}							
							
							buf.append(getTab(level));
							buf.append("<div");
							clazz = getDefault("display-rowfilter-class",this.getClazz());
							if(clazz!=null&&clazz.trim().length()>0) { 
								if(suffix) clazz+=" pull-right";
								buf.append(" class=\""); buf.append(clazz); buf.append("\""); 
							}					
							buf.append(">\n");
						}
						int listsize = lists.size();
						for(int i=0;i<listsize;i++) {
							Item item = lists.get(i);
							if(item instanceof Input) {
								Input input = (Input)item;
								String colclazz = getDefault(input.isSelectedBox()?"display-selected-colfilter-class":"display-colfilter-class",null);
								buf.append(getTab(level+1));
								buf.append("<div class=\""+colclazz+"\">\n");
								
								if(input.isSelectedBox()) {

									buf.append(getTab(level+2));
									buf.append("<div class=\"radio\">");
									
									buf.append(input.serializeToDisplay(source,prefix,beanName,0,prefixed));
									
									buf.append("</div>\n");
									
									buf.append(getTab(level+1));
									buf.append("</div>\n");
									
								} else {
									
									// Unlike the edit form, any non-blank label is shown here
									// without the header flag and without an id.
									if(input.getLabel()!=null&&input.getLabel().trim().length()>0){
										Label label = new Label();
										label.setText(input.getLabel());
										buf.append(label.serialize(source,prefix,beanName,level+2,prefixed)).append("\n");
									}									
									buf.append(input.serializeToDisplay(source,prefix,beanName,level+2,prefixed)).append("\n");
									
									buf.append(getTab(level+1));
									buf.append("</div>\n");
									
								}								
								
							}
						}
					}
				}
				buf.append(getTab(level));
				buf.append("</div>\n");
			}
		}
		return buf.toString();
	}

}
