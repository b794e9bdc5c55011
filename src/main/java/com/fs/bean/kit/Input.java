/*
 * Models one form input read from an XML DOM element and renders it as page markup text: a plain
 * input or select, a disabled display field, a hidden image-upload field, or a custom tag written
 * as prefix:tag. After the parent's init, direct child "option" elements are collected into a list
 * that createElement writes back out as children. serialize picks one renderer in a fixed order: a
 * tag attribute wins, then type "image", then calfield, then the plain input. Each renderer copies
 * the attribute map, drops the keys in excludes, writes the rest as raw attributes, and adds name,
 * id, class, style, optional labels and value expressions such as ${bean.getString('name')}.
 * serializeRequired, serializeCompleted and serializeControl build object-literal fragments keyed
 * by field for validation and control toggling.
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

public class Input extends Item {

	/**
	 * Attribute keys that steer rendering rather than belong in the markup. The image, input and
	 * tag renderers remove them from their copied attribute map before writing every remaining
	 * entry verbatim, so a new behavioural attribute must be listed here or it will appear in the
	 * output. serializeToDisplay does not use this list because it writes no copied attributes
	 * except class.
	 */
	private String[] excludes = new String[] { "id", "xmlns", "datatype", "tag", "key", "filter", "label", "show", "listing", "condition",
			"control", "hidden", "precision", "name", "required", "completed", "msg", "reserved", "groupname", "uid", "idx", "placement",
			"width", "lookup", "lookuptype", "lookuptable", "lookupurl", "lookupkeyfield", "lookupvaluefield", "lookupcategory",
			"lookupdialogtitle", "headerlabel", "height", "display", "displayplacement", "identity", "ranged", "rangelabel", "mask",
			"multiplelookup", "calfield", "calfunction", "calinteractive", "mappinglookup", "readonly", "decimal", "gettinglookup" };

	/**
	 * Stays null until init finds the first option child, and the no-arg constructor leaves it
	 * null, so every reader here checks for null before iterating.
	 */
	private List<Option> options = null;

	public Input() {
		super("input");

	}

	/**
	 * Runs the parent constructor and then init, so options are collected as soon as the object is
	 * built from XML.
	 */
	public Input(Element element) {
		super("input", element);

		init(element);
	}

	@Override
	protected void init(Element element) {
		super.init(element);

		// Only direct children are scanned, so option elements nested deeper are not collected.
		// Text and comment nodes fail the element-type check, and the name match is exact and
		// case-sensitive, so "Option" is ignored.
		NodeList nodeList = element.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("option")) {
					Option option = new Option((Element) child);

					// Created lazily as an ArrayList, which is what clone later casts to.
					if (this.options == null) {
						this.options = new ArrayList<>();
					}

					this.options.add(option);
				}
			}
		}
	}

	/**
	 * Derives a maxlength from precision for numeric tags only. It adds one separator for every
	 * three digits of precision after the first, plus the decimal digits and one decimal mark.
	 * Example: precision 7, decimal 2 gives (7 - 1) / 3 = 2 separators (9,999,999), so 7 + 2 = 9,
	 * then 9 + 2 + 1 = 12. With precision 3 or less no separator is added. A precision of zero or
	 * less is returned unchanged, so no maxlength is written.
	 */
	protected int parsePrecision() {
		int precise = this.getPrecision();

		// Non-numeric tags get the raw precision back, so a text field with precision 20 gets
		// maxlength 20 and no separator or decimal room.
		if (!isNumeric()) {
			return precise;
		}

		if (precise > 0) {
			int separator = 0;

			// Thousand separator như dấu phẩy (,)
			if (precise > 3) {
				// Integer division, so precision 4 to 6 adds 1 and precision 7 to 9 adds 2.
				separator = (precise - 1) / 3;
			}

			precise = precise + separator;

			int decimal = this.getDecimal();
			if (decimal > 0) {
				precise += decimal + 1;
			}
		}

		return precise;
	}

	@Override
	public Object clone() {
		// The list is copied with ArrayList.clone, which is shallow: adding or removing options on
		// the clone leaves the original list alone, but both lists hold the same Option objects.
		// The cast holds because init only ever creates an ArrayList.
		Input input = (Input) super.clone();

		if (this.options != null) {
			input.options = (List<Option>) ((ArrayList<Option>) this.options).clone();
		}

		return input;
	}

	@Override
	public Element createElement(Document document) throws Exception {
		// The parent builds the element first; options are then appended as children in list
		// order, and null entries are skipped.
		Element input = super.createElement(document);

		if (this.getOptions() != null) {

			for (Option option : this.getOptions()) {
				if (option != null) {
					Element child = option.createElement(document);

					input.appendChild(child);
				}
			}

		}

		return input;
	}

	public String getCalFunction() {
		return attributes.get("calfunction");
	}

	public String getCondition() {
		return attributes.get("condition");
	}

	/**
	 * All whitespace is removed and the result lowercased, so " Field_A, fieldB " becomes
	 * "field_a,fieldb". A blank attribute therefore comes back as an empty string, not null.
	 */
	public String getControl() {
		String control = attributes.get("control");
		if (control != null) {
			control = control.replaceAll("\\s", "");
			control = control.toLowerCase();
		}
		return control;
	}

	public String getDatatype() {
		return attributes.get("datatype");
	}

	/**
	 * Returns 0 when the attribute is missing, blank or not an integer. The value is not trimmed
	 * before parsing, so " 2" fails Integer.parseInt and also yields 0.
	 */
	public int getDecimal() {
		String value = attributes.get("decimal");

		if (value != null && value.trim().length() > 0) {
			try {
				return Integer.parseInt(value);
			} catch (Exception ex) {
				// Không phải số, trả về 0
			}
		}

		return 0;
	}

	public String getDisplayPlacement() {
		return attributes.get("displayplacement");
	}

	public String getGroupname() {
		return attributes.get("groupname");
	}

	public String getHeight() {
		return attributes.get("height");
	}

	public String getLabel() {
		return attributes.get("label");
	}

	public String getLookupCategory() {
		return attributes.get("lookupcategory");
	}

	public String getLookupDialogTitle() {
		return attributes.get("lookupdialogtitle");
	}

	public String getLookupKeyField() {
		return attributes.get("lookupkeyfield");
	}

	public String getLookupTable() {
		return attributes.get("lookuptable");
	}

	public String getLookupType() {
		return attributes.get("lookuptype");
	}

	public String getLookupUrl() {
		return attributes.get("lookupurl");
	}

	public String getLookupValueField() {
		return attributes.get("lookupvaluefield");
	}

	public String getMask() {
		return attributes.get("mask");
	}

	public String getMaxlength() {
		return attributes.get("maxlength");
	}

	/**
	 * Can return null when no option children were read; hasOptions gives a null-checked answer.
	 */
	public List<Option> getOptions() {
		return this.options;
	}

	public String getPlacement() {
		return attributes.get("placement");
	}

	/**
	 * Same parsing rule as getDecimal: missing, blank, untrimmed or non-numeric text all give 0,
	 * which parsePrecision treats as "no maxlength".
	 */
	public int getPrecision() {
		String value = attributes.get("precision");

		if (value != null && value.trim().length() > 0) {
			try {
				return Integer.parseInt(value);
			} catch (Exception ex) {
				// Không phải số, trả về 0
			}
		}

		return 0;
	}

	public String getRangeLabel() {
		return attributes.get("rangelabel");
	}

	public String getTag() {
		return attributes.get("tag");
	}

	public String getType() {
		return attributes.get("type");
	}

	public String getValue() {
		return attributes.get("value");
	}

	public String getWidth() {
		return attributes.get("width");
	}

	/**
	 * getControl has already stripped whitespace, so this is true exactly when the normalised
	 * control is non-empty.
	 */
	public boolean hasControl() {
		String value = this.getControl();

		if (value != null && value.trim().length() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Stops at the first non-null option whose hasControl is true; serializeControl uses this to
	 * choose the per-option branch for select boxes.
	 */
	public boolean hasOptionControl() {
		if (this.getOptions() != null) {
			for (Option option : this.getOptions()) {
				if (option != null) {
					if (option.hasControl()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean hasOptions() {
		if (this.getOptions() != null && !this.getOptions().isEmpty()) {
			return true;
		}

		return false;
	}

	public boolean isCalfield() {
		return isBoolean("calfield");
	}

	public boolean isCalInteractive() {
		return isBoolean("calinteractive");
	}

	public boolean isCheckBox() {
		return "checkbox".equalsIgnoreCase(this.getType());
	}

	/**
	 * Trường này được hoàn thành.
	 * 
	 * @return
	 */
	public boolean isCompleted() {
		return isBoolean("completed");
	}

	public boolean isDisplay() {
		return this.isBoolean("display");
	}

	public boolean isFilter() {
		return this.isBoolean("filter");
	}

	public boolean isGettingLookup() {
		return isBoolean("gettinglookup");
	}

	/**
	 * Trường này có được Label hay không.
	 * 
	 * @return
	 */
	public boolean isHeaderLabel() {
		return isBoolean("headerlabel");
	}

	/**
	 * Trường này có bị ẩn hay không
	 * 
	 * @return
	 */
	public boolean isHidden() {
		return isBoolean("hidden");
	}

	/**
	 * Trường này có là Hidden hay không ?
	 * 
	 * @return
	 */
	public boolean isHiddenType() {
		String type = this.getType();
		return "hidden".equalsIgnoreCase(type);
	}

	/**
	 * Phần tử này có được xem là Identity hay không?
	 * 
	 * @return
	 */
	public boolean isIdentity() {
		return isBoolean("identity");
	}

	/**
	 * Đây là một trường thuộc Key hay không?
	 * 
	 * @return
	 */
	public boolean isKey() {
		return isBoolean("key");
	}

	public boolean isListBox() {
		return "list".equalsIgnoreCase(this.getType());
	}

	public boolean isListing() {
		return isBoolean("listing");
	}

	public boolean isLookup() {
		return isBoolean("lookup");
	}

	public boolean isMappingLookup() {
		return isBoolean("mappinglookup");
	}

	public boolean isMultipleLookup() {
		return isBoolean("multiplelookup");
	}

	/**
	 * Only tag values "money" and "int" (any case) count; a "time" tag or a numeric datatype does
	 * not.
	 */
	public boolean isNumeric() {
		if ("money".equalsIgnoreCase(this.getTag()) || "int".equalsIgnoreCase(this.getTag())) {
			return true;
		}

		return false;
	}

	public boolean isPrefixDisplayPlacement() {
		return "prefix".equalsIgnoreCase(this.getDisplayPlacement());
	}

	public boolean isPrefixPlacement() {
		return "prefix".equalsIgnoreCase(this.getPlacement());
	}

	public boolean isRadioBox() {
		return "radio".equalsIgnoreCase(this.getType());
	}

	/**
	 * Driven by the condition attribute being "between", not by the "ranged" attribute.
	 */
	public boolean isRanged() {
		String value = this.getCondition();

		// condition="between"

		return "between".equalsIgnoreCase(value);
	}

	/**
	 * Accepts both whatever isBoolean treats as true and the HTML style readonly="readonly".
	 */
	public boolean isReadonly() {
		if (isBoolean("readonly") || "readonly".equalsIgnoreCase(attributes.get("readonly"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Trường này có bắt buộc phải nhập hay không?
	 * 
	 * @return
	 */
	public boolean isRequired() {
		return this.isBoolean("required");
	}

	/**
	 * Trường này có đặc biệt được bảo vệ hay không.
	 * 
	 * @return
	 */
	public boolean isReserved() {
		return isBoolean("reserved");
	}

	/**
	 * Select box means a select or list type, while isSelectedBox below means radio or checkbox;
	 * the renderers treat the two groups differently.
	 */
	public boolean isSelectBox() {
		if ("select".equalsIgnoreCase(this.getType()) || "list".equalsIgnoreCase(this.getType())) {
			return true;
		}

		return false;
	}

	public boolean isSelectedBox() {
		if ("radio".equalsIgnoreCase(this.getType()) || "checkbox".equalsIgnoreCase(this.getType())) {
			return true;
		}

		return false;
	}

	/**
	 * Phần tử này có thể nhìn thấy hay không
	 * 
	 * @return
	 */
	public boolean isShow() {
		return this.isBoolean("show");
	}

	public boolean isSuffixDisplayPlacement() {
		return "suffix".equalsIgnoreCase(this.getDisplayPlacement());
	}

	public boolean isSuffixPlacement() {
		return "suffix".equalsIgnoreCase(this.getPlacement());
	}

	/**
	 * The order decides the renderer when attributes overlap: an input with tag="money" and
	 * type="image" renders as a tag, and an image input with calfield set still renders as an
	 * image.
	 */
	@Override
	public String serialize(Object source, String prefix, String beanName, int level, boolean prefixed) {

		// Nếu khai báo tag thì xuất ra dạng thẻ
		if (this.getTag() != null) {
			return this.serializeToTag(source, prefix, beanName, level, prefixed);
		}

		// Xem như đây là một ảnh
		if ("image".equalsIgnoreCase(this.getType())) {
			return serializeToImage(source, prefix, beanName, level, prefixed);
		}

		// Thể loại hiển thị
		if (this.isCalfield()) {
			return this.serializeToDisplay(source, prefix, beanName, level, prefixed);
		}

		// Đây là Input chuẩn
		return this.serializeToInput(source, prefix, beanName, level, prefixed);
	}

	/**
	 * Builds an entry such as "email":{msg:"Please fill"} when completed, and returns null
	 * otherwise so callers can skip it.
	 */
	public String serializeCompleted() {
		if (this.isCompleted()) {
			String key = this.getId();

			// The key falls back from id to tagid to parseName, each step taken only when the
			// previous one is null or blank.
			if (key == null || key.trim().length() <= 0) {
				key = this.getTagid();
			}

			if (key == null || key.trim().length() <= 0) {
				key = this.parseName();
			}

			// Checkbox and radio inputs always use parseName, overriding any id or tagid found
			// above.
			if (this.isCheckBox() || this.isRadioBox()) {
				key = this.parseName();
			}

			String msg = attributes.get("msg");
			// A missing msg becomes an empty string, so the entry still has a msg field.
			if (msg == null) {
				msg = "";
			}

			StringBuilder builder = new StringBuilder();

			builder.append("\"").append(key).append("\":");
			builder.append("{msg:\"").append(msg).append("\"}");

			return builder.toString();
		}

		return null;
	}

	/**
	 * For a select or list whose options declare controls, one entry is written per control name
	 * per option. Example: an option with value "Y" and control "a,b" on a visible field yields
	 * {control:"a", value:"Y", hidden:false}, {control:"b", value:"Y", hidden:false}.
	 */
	public String serializeControl() {
		if (this.isSelectBox() && this.hasOptionControl()) {
			// A single flag spans all options, so the ", " separator falls between entries from
			// different options as well as within one option.
			boolean single = true;
			StringBuilder builder = new StringBuilder();
			List<Option> list = this.getOptions();

			if (list != null) {
				for (Option option : list) {
					if (option != null) {
						String ctrl = option.getControl();
						if (ctrl != null && ctrl.trim().length() > 0) {

							String[] controls = ctrl.split(" ");

							// Controls được khai báo ngăn cách bàng dấu phẩy ","
							int indexOf = ctrl.indexOf(",");
							// Comma splitting applies only when a comma appears after the first
							// character; a control starting with "," keeps the space split.
							if (indexOf > 0) {
								controls = ctrl.split(",");
							}

							for (String control : controls) {
								control = control.trim();

								if (!single) {
									builder.append(", ");
								}

								builder.append("{control:\"").append(control).append("\", value:\"")
										.append(option.getValue()).append("\", hidden:").append(this.isHidden()).append("}");
								single = false;
							}

						}
					}
				}
			}

			return builder.toString();
		}

		// This branch runs for every input that is not a select box with option controls, and only
		// radio and checkbox types append anything. Any other type with a control falls through
		// the loop and returns an empty string.
		String ctrl = this.getControl();
		if (ctrl != null && ctrl.trim().length() > 0) {
			boolean single = true;
			StringBuilder builder = new StringBuilder();

			// getControl has already removed all whitespace, so this space split yields the whole
			// string and only commas separate names here.
			String[] controls = ctrl.split(" ");

			// Controls được khai báo ngăn cách bàng dấu phẩy ","
			int indexOf = ctrl.indexOf(",");
			if (indexOf > 0) {
				controls = ctrl.split(",");
			}

			for (String control : controls) {
				control = control.trim();

				if (this.isRadioBox()) {
					if (!single) {
						builder.append(", ");
					}

					builder.append("{control:\"").append(control).append("\", value:\"").append(this.getValue())
							.append("\", hidden:").append(this.isHidden()).append("}");
					single = false;
				} else if (this.isCheckBox()) {
					if (!single) {
						builder.append(", ");
					}

					// Checkbox entries carry no value field, unlike radio entries, which include
					// the input's own value.
					builder.append("{control:\"").append(control).append("\", hidden:").append(this.isHidden()).append("}");
					single = false;
				}
			}

			return builder.toString();
		}

		// Returns an empty string rather than null when there is no control, unlike
		// serializeRequired and serializeCompleted.
		return "";
	}

	@Override
	public String serializeEmphasis(int level) {

		// Any non-null default under "emphasis.ignored" suppresses the marker entirely. Otherwise
		// completed takes precedence over required, so an input with both gets only the completed
		// asterisk.
		String value = this.getDefault("emphasis.ignored");

		if (value != null) {
			return null;
		}

		if (this.isCompleted()) {
			Label label = new Label();
			label.setText("*");

			return label.serializeCompleted(level);
		}

		if (this.isRequired()) {
			Label label = new Label();
			label.setText("*");

			return label.serializeRequired(level);
		}

		return null;
	}

	/**
	 * Same key and msg rules as serializeCompleted, driven by the required flag instead; returns
	 * null when not required.
	 */
	public String serializeRequired() {
		if (this.isRequired()) {
			String key = this.getId();

			if (key == null || key.trim().length() <= 0) {
				key = this.getTagid();
			}

			if (key == null || key.trim().length() <= 0) {
				key = this.parseName();
			}

			if (this.isCheckBox() || this.isRadioBox()) {
				key = this.parseName();
			}

			String msg = attributes.get("msg");
			if (msg == null) {
				msg = "";
			}

			StringBuilder builder = new StringBuilder();

			builder.append("\"").append(key).append("\":");
			builder.append("{msg:\"").append(msg).append("\"}");

			return builder.toString();
		}

		return null;
	}

	/**
	 * Renders a read-only display of a calculated field: an input that is always disabled, with
	 * style, class, id and a value expression, framed by labels. No other attribute from the map
	 * is written.
	 */
	public String serializeToDisplay(Object source, String prefix, String beanName, int level, boolean prefixed) {

		StringBuilder buf = new StringBuilder();
		// Only this leading indent uses the caller's level; every label here is serialized with
		// level 0.
		buf.append(this.getTab(level));

		// label
		if (this.getLabel() != null && this.getLabel().trim().length() > 0) {
			if (!this.isHeaderLabel()) {
				String id = this.getId();
				String name = this.getName();

				// label
				if (this.getPlacement() != null && this.getPlacement().trim().length() > 0) {
					if (this.isPrefixPlacement()) {
						Label label = new Label();
						label.setText(this.getLabel());
						// The label points at the id when it is non-blank, otherwise at the raw
						// name, and its id gets "_label" appended, e.g. "price_label".
						label.setFor((id != null && id.trim().length() > 0) ? id : name);
						label.setId((id != null && id.trim().length() > 0) ? id + "_label" : name + "_label");

						buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
					}
				} else {
					Label label = new Label();
					label.setText(this.getLabel());
					label.setFor((id != null && id.trim().length() > 0) ? id : name);
					label.setId((id != null && id.trim().length() > 0) ? id + "_label" : name + "_label");

					buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
				}
			}
		}

		buf.append("<input");

		Map<String, String> atts = new LinkedHashMap<>();
		atts.putAll(attributes);

		String id = this.getId();
		// Checked on the full copy. Only the class entry is written back later; the other copied
		// attributes, style included, are not emitted by this renderer.
		boolean foundClass = (atts.get("class") != null);
		boolean foundStyle = (atts.get("style") != null);

		// style
		if (!foundStyle) {
			String style = "";
			// width
			String width = this.getWidth();
			if (width != null && width.trim().length() > 0) {
				// Width "120" and height "30" give style="width:120px; height:30px; ", trailing
				// space included.
				style += "width:" + width + "px; ";
			}
			// height
			String height = this.getHeight();
			if (height != null && height.trim().length() > 0) {
				style += "height:" + height + "px; ";
			}
			if (style.length() > 0) {
				buf.append(" style=\"").append(style).append("\"");
			}
		}

		// class
		if (!foundClass) {
			buf.append(" class=\"");
			buf.append(this.getDefault("input-class", null));
			buf.append("\"");
		} else {
			buf.append(" class=\"");
			buf.append(atts.get("class"));
			buf.append("\"");
		}

		String inputName = this.parseName();

		// id
		if (id != null) {
			buf.append(" id=\"").append(id).append("\"");
		} else {
			buf.append(" id=\"").append(inputName).append("\"");
		}

		// value
		if (beanName != null) {
			buf.append(" value=\"");

			// Reached from serialize only when isCalfield is true, so that path always writes
			// getCalculate; the getString branch serves direct callers.
			if (this.isCalfield()) {
				buf.append("${").append(beanName).append(".getCalculate('").append(inputName).append("')}");
			} else {
				buf.append("${").append(beanName).append(".getString('").append(inputName).append("')}");
			}

			buf.append("\"");
		}

		// disabled
		buf.append(" disabled/>");

		// label
		if (this.getLabel() != null && this.getLabel().trim().length() > 0) {
			if (!this.isHeaderLabel()) {
				String name = this.getName();

				// label
				if (this.getPlacement() != null && this.getPlacement().trim().length() > 0) {

					if (this.isSuffixPlacement()) {
						Label label = new Label();
						label.setText(this.getLabel());
						label.setFor((id != null && id.trim().length() > 0) ? id : name);
						label.setId((id != null && id.trim().length() > 0) ? id + "_label" : name + "_label");

						buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
					}
				}
			}
		}

		return buf.toString();
	}

	/**
	 * Renders an image field as a hidden input holding the value, a browse link that calls
	 * uploadImageFile, and an img preview. selectedbox and hiddenType are fixed at false, so a
	 * non-header label always follows the prefix/default placement rule before and the suffix rule
	 * after.
	 */
	public String serializeToImage(Object source, String prefix, String beanName, int level, boolean prefixed) {
		boolean selectedbox = false;
		boolean hiddenType = false;

		String fieldName = this.getName();

		StringBuilder buf = new StringBuilder();
		buf.append(this.getTab(level));

		// label
		if (!hiddenType && this.getLabel() != null && this.getLabel().trim().length() > 0) {
			if (!this.isHeaderLabel() && !selectedbox) {
				String id = this.getId();

				// label
				if (this.getPlacement() != null && this.getPlacement().trim().length() > 0) {

					if (this.isPrefixPlacement()) {
						Label label = new Label();
						label.setText(this.getLabel());
						label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
						label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

						buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
					}

				} else {
					Label label = new Label();
					label.setText(this.getLabel());
					label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
					label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

					buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
				}
			}
		}

		buf.append("<input type=\"hidden\"");

		Map<String, String> atts = new LinkedHashMap<>();
		atts.putAll(attributes);

		String id = this.getId();

		// excludes
		for (String k : excludes) {
			atts.remove(k);
		}

		// type is removed so the fixed type="hidden" written above is not repeated.
		atts.remove("type");

		// builer
		for (Iterator<String> iter = atts.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			String val = atts.get(key);

			// style
			if ("style".equalsIgnoreCase(key)) {
				String width = this.getWidth();
				if (width != null && width.trim().length() > 0) {
					val += " width:" + width + "px;";
				}

				String height = this.getHeight();
				if (height != null && height.trim().length() > 0) {
					val += " height:" + height + "px;";
				}
			}

			buf.append(" ").append(key);
			buf.append("=\"");
			buf.append(val);
			buf.append("\"");
		}

		// name
		String inputName = this.parseName(fieldName);
		buf.append(" name=\"");
		buf.append(inputName);
		buf.append("\"");

		// id
		if (id != null && id.trim().length() > 0) {
			buf.append(" id=\"").append(id).append("\"");
		} else {
			buf.append(" id=\"").append(inputName).append("\"");
		}

		// value
		if (beanName != null) {
			buf.append(" value=\"");
			buf.append("${").append(beanName).append(".getString('").append(inputName).append("')}");
			buf.append("\"");
		}

		buf.append(" />");

		// link
		String imgName = inputName + "_img";
		buf.append("<a href=\"javascript:void(0);\" onclick=\"uploadImageFile('").append(imgName + "','").append((id != null && id.trim().length() > 0) ? id : inputName)
				.append("')\" class=\"image-file-linker\" title=\"Browse File\"><i class=\"fa fa-folder-open-o\" aria-hidden=\"true\"></i></a>");
		// image preview

		buf.append("<img id=\"").append(inputName + "_img").append("\"");

		// Width and height are written as plain img attributes with no "px", defaulting to 200
		// each when unset.
		String width = this.getWidth();
		if (width != null && width.trim().length() > 0) {
			buf.append(" width=\"" + width + "\"");
		} else {
			buf.append(" width=\"200\"");
		}
		String height = this.getHeight();
		if (height != null && height.trim().length() > 0) {
			buf.append(" height=\"" + height + "\"");
		} else {
			buf.append(" height=\"200\"");
		}

		if (beanName != null) {
			// The bean expression is inserted as raw attribute text inside the img tag, not as a
			// quoted src value.
			buf.append(" ${").append(beanName).append(".getImageSource('").append(inputName).append("','src')}");
		}

		buf.append("/>");

		// label
		if (!hiddenType && this.getLabel() != null && this.getLabel().trim().length() > 0) {
			if (!this.isHeaderLabel()) {

				if (selectedbox) {
					Label label = new Label();
					label.setText(this.getLabel());
					label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
					label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

					buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
				} else {

					// label
					if (this.getPlacement() != null) {

						if (this.isSuffixPlacement()) {
							Label label = new Label();
							label.setText(this.getLabel());
							label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
							label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

							buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
						}
					}

				}
			}
		}

		return buf.toString();
	}

	/**
	 * Renders a plain input or a select. Radio and checkbox labels always go after the control
	 * regardless of placement, and hidden-type inputs get no label. For select and list types the
	 * option markup is built in selectbuf and added after the opening tag is closed.
	 */
	public String serializeToInput(Object source, String prefix, String beanName, int level, boolean prefixed) {

		boolean selectedbox = this.isSelectedBox();
		boolean hiddenType = this.isHiddenType();

		String fieldName = this.getName();

		StringBuilder selectbuf = new StringBuilder();
		StringBuilder buf = new StringBuilder();
		buf.append(this.getTab(level));

		// label
		if (!hiddenType && this.getLabel() != null && this.getLabel().trim().length() > 0) {
			if (!this.isHeaderLabel() && !selectedbox) {
				String id = this.getId();

				// label
				if (this.getPlacement() != null && this.getPlacement().trim().length() > 0) {

					if (this.isPrefixPlacement()) {
						Label label = new Label();
						label.setText(this.getLabel());
						label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
						label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

						buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
					}

				} else {
					Label label = new Label();
					label.setText(this.getLabel());
					label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
					label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

					buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
				}
			}
		}

		boolean isSelectBox = this.isSelectBox();

		if (isSelectBox) {
			buf.append("<select");
		} else {
			buf.append("<input");
		}

		Map<String, String> atts = new LinkedHashMap<>();
		atts.putAll(attributes);

		String id = this.getId();
		boolean foundClass = (atts.get("class") != null);
		boolean foundStyle = (atts.get("style") != null);

		// excludes
		for (String k : excludes) {
			atts.remove(k);
		}

		// value is dropped for everything but radio and checkbox: those keep their static value
		// and get a getChecked expression, while other inputs take their value from the bean
		// expression further down.
		if (!this.isSelectedBox()) {
			String excludes_selectedbox[] = { "value" };
			for (String k : excludes_selectedbox) {
				atts.remove(k);
			}
		}

		// builer
		for (Iterator<String> iter = atts.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			String val = atts.get(key);
			// type
			if ("type".equalsIgnoreCase(key)) {
				if ("list".equalsIgnoreCase(val)) {
					val = "select";
				}
			}

			// style
			if ("style".equalsIgnoreCase(key)) {
				String width = this.getWidth();
				if (width != null && width.trim().length() > 0) {
					val += " width:" + width + "px;";
				}

				String height = this.getHeight();
				if (height != null && height.trim().length() > 0) {
					val += " height:" + height + "px;";
				}
			}

			buf.append(" ").append(key);
			buf.append("=\"");
			buf.append(val);
			buf.append("\"");
		}

		// Only a non-null id is written; unlike the other renderers there is no fallback id from
		// the name.
		if (id != null) {
			buf.append(" id=\"").append(id).append("\"");
		}

		// name=?
		buf.append(" name=\"");
		buf.append(this.parseName(fieldName));
		buf.append("\"");

		// A width/height style is added only when no style attribute exists; an explicit style was
		// already written by the loop with width and height appended.
		if (!foundStyle) {
			String style = "";
			// width
			String width = this.getWidth();
			if (width != null && width.trim().length() > 0) {
				style += "width:" + width + "px; ";
			}
			// height
			String height = this.getHeight();
			if (height != null && height.trim().length() > 0) {
				style += "height:" + height + "px; ";
			}
			if (style.length() > 0) {
				buf.append(" style=\"").append(style).append("\"");
			}
		}

		// With no class attribute, the default input class gets markers appended, e.g. a required
		// key field gets "<default> irequired ikeyclass". An explicit class was written unchanged
		// by the loop and gets no markers.
		if (!foundClass) {
			String cls = this.getDefault("input-class", null);

			if (this.isRequired()) {
				cls += " irequired";
			}

			if (this.isCompleted()) {
				cls += " icompleted";
			}

			if (this.isKey()) {
				cls += " ikeyclass";
			}

			buf.append(" class=\"");
			buf.append(cls);
			buf.append("\"");
		}

		// readonly
		if (this.isReadonly()) {
			buf.append(" readonly");
		}

		if (this.isSelectedBox()) {
			// getChecked

			if (beanName != null) {
				buf.append(" ${").append(beanName).append(".getChecked('").append(this.parseName()).append("','")
						.append(this.getValue()).append("')}");
			}
		} else {

			if (isSelectBox) {

				if (options != null) {
					for (Option option : options) {

						if (option != null) {
							// Each option's selected test uses its value, or its text when the
							// value is null; with no bean name the extra text is null. Options are
							// rendered one level deeper than the select.
							String append = beanName == null ? null : " ${" + beanName + ".getSelected('" + this.parseName()
									+ "','" + (option.getValue() != null ? option.getValue() : option.getText()) + "')}";

							selectbuf.append(option.serialize(prefix, beanName, level + 1, prefixed, append) + "\n");
						}
					}
				}
			} else {
				// maxlength
				if (this.getMaxlength() == null || this.getMaxlength().trim().length() <= 0) {
					int precision = this.parsePrecision();
					if (precision > 0) {
						buf.append(" maxlength=\"").append(precision).append("\"");
					}
				}

				// value
				if (beanName != null) {
					buf.append(" value=\"");
					buf.append("${").append(beanName).append(".getString('").append(this.parseName()).append("')}");
					buf.append("\"");
				}
			}
		}

		if (isSelectBox) {

			// A list type becomes a multiple select whose size is the option count; with no
			// options, size is omitted but multiple is still written.
			if (this.isListBox()) {
				int size = (options == null) ? 0 : options.size();
				if (size > 0) {
					buf.append(" size=\"").append(size).append("\"");
				}

				buf.append(" multiple");
			}

			// close
			buf.append(">");

			// options
			buf.append("\n");
			buf.append(selectbuf.toString());

			// </select>
			buf.append(this.getTab(level));
			buf.append("</select>");
		} else {
			buf.append(" />");
		}

		// label
		if (!hiddenType && this.getLabel() != null && this.getLabel().trim().length() > 0) {

			if (!this.isHeaderLabel()) {

				if (selectedbox) {
					Label label = new Label();
					label.setText(this.getLabel());
					label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
					label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

					buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
				} else {

					// label
					if (this.getPlacement() != null) {

						if (this.isSuffixPlacement()) {
							Label label = new Label();
							label.setText(this.getLabel());
							label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
							label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

							buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
						}
					}

				}
			}
		}

		return buf.toString();
	}

	/**
	 * Renders a custom tag such as <prefix:money ...>${bean.getString('name')}</prefix:money>,
	 * with the value expression as tag body. id, class and style are renamed to tagid, tagclass
	 * and tagstyle, and precision and decimal are re-emitted only for the tag types that use them.
	 */
	public String serializeToTag(Object source, String prefix, String beanName, int level, boolean prefixed) {
		boolean selectedbox = this.isSelectedBox();
		boolean hiddenType = this.isHiddenType();

		String fieldName = this.getName();

		StringBuilder buf = new StringBuilder();
		buf.append(this.getTab(level));

		// label
		if (!hiddenType && this.getLabel() != null && this.getLabel().trim().length() > 0) {
			if (!this.isHeaderLabel() && !selectedbox) {
				String id = this.getId();

				// label
				if (this.getPlacement() != null && this.getPlacement().trim().length() > 0) {

					if (this.isPrefixPlacement()) {
						Label label = new Label();
						label.setText(this.getLabel());
						label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
						label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

						buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
					}

				} else {
					Label label = new Label();
					label.setText(this.getLabel());
					label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
					label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

					buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
				}
			}
		}

		buf.append("<");
		buf.append(prefix);
		buf.append(":");
		buf.append(this.getTag());

		Map<String, String> atts = new LinkedHashMap<>();
		atts.putAll(attributes);

		String id = this.getId();

		// Read before the excludes loop removes precision and decimal from the copy, so they can
		// still be written for money and int tags below.
		String precisionText = attributes.get("precision");
		String decimal = attributes.get("decimal");
		boolean foundClass = (atts.get("class") != null);
		boolean foundStyle = (atts.get("style") != null);

		// excludes
		for (String k : this.excludes) {
			atts.remove(k);
		}

		// excludes
		String[] tagExcludes = new String[] { "type", "value", "tagid" };
		for (String k : tagExcludes) {
			atts.remove(k);
		}

		// id
		if (id != null) {
			atts.put("id", id);
		}

		// builer
		for (Iterator<String> iter = atts.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			String val = atts.get(key);
			if ("id".equalsIgnoreCase(key)) {
				key = "tagid";
			} else if ("class".equalsIgnoreCase(key)) {
				key = "tagclass";
				// Unlike serializeToInput, an explicit class still gets the required, completed
				// and key markers here.
				if (this.isRequired()) {
					val += " irequired";
				}
				if (this.isCompleted()) {
					val += " icompleted";
				}
				if (this.isKey()) {
					val += " ikeyclass";
				}
			} else if ("style".equalsIgnoreCase(key)) {
				key = "tagstyle";

				String width = this.getWidth();
				if (width != null && width.trim().length() > 0) {
					val += " width:" + width + "px;";
				}

				String height = this.getHeight();
				if (height != null && height.trim().length() > 0) {
					val += " height:" + height + "px;";
				}
			}

			buf.append(" ").append(key);
			buf.append("=\"");
			buf.append(val);
			buf.append("\"");
		}

		buf.append(" name=\"");
		buf.append(this.parseName(fieldName));
		buf.append("\"");

		if (!foundClass) {
			String cls = this.getDefault("input-class", null);
			if (this.isRequired()) {
				cls += " irequired";
			}
			if (this.isCompleted()) {
				cls += " icompleted";
			}
			if (this.isKey()) {
				cls += " ikeyclass";
			}

			buf.append(" tagclass=\"");
			buf.append(cls);
			buf.append("\"");
		}

		// With no id, tagid comes from the tagid attribute, or from the name when that is blank:
		// no id, blank tagid and name "amount" give tagid="amount".
		boolean foundid = (id != null);
		if (!foundid) {
			String tagid = attributes.get("tagid");
			if (tagid == null || tagid.trim().length() <= 0) {
				tagid = this.getName();
			}

			buf.append(" tagid=\"").append(tagid).append("\"");
		}

		if (!foundStyle) {
			String style = "";
			// width
			String width = this.getWidth();
			if (width != null && width.trim().length() > 0) {
				style += "width:" + width + "px; ";
			}
			// height
			String height = this.getHeight();
			if (height != null && height.trim().length() > 0) {
				style += "height:" + height + "px; ";
			}
			if (style.length() > 0) {
				buf.append(" tagstyle=\"").append(style).append("\"");
			}
		}

		// maxlength
		if (this.getMaxlength() == null || this.getMaxlength().trim().length() <= 0) {
			int precision = this.parsePrecision();

			if (precision > 0) {
				buf.append(" maxlength=\"").append(precision).append("\"");
			}
		}

		if ("money".equalsIgnoreCase(this.getTag())) {
			if (this.isReadonly()) {
				buf.append(" readonly=\"true\"");
			}

			if (decimal != null && decimal.trim().length() > 0) {
				buf.append(" decimal=\"").append(decimal).append("\"");
			}
			if (precisionText != null && precisionText.trim().length() > 0) {
				buf.append(" precision=\"").append(precisionText).append("\"");
			}
		} else if ("int".equalsIgnoreCase(this.getTag())) {
			if (this.isReadonly()) {
				buf.append(" readonly=\"true\"");
			}

			if (precisionText != null && precisionText.trim().length() > 0) {
				buf.append(" precision=\"").append(precisionText).append("\"");
			}
		} else if ("time".equalsIgnoreCase(this.getTag())) {
			// Time tags also get editable="false" when read-only, and a format taken from the
			// Program's time style when source is a Program with a non-blank style.
			if (this.isReadonly()) {
				buf.append(" readonly=\"true\" editable=\"false\"");
			}

			if (source instanceof Program) {
				Program program = (Program) source;

				String tsStyle = program.getTimeStyle();
				if (tsStyle != null && tsStyle.trim().length() > 0) {
					buf.append(" format=\"").append(tsStyle).append("\"");
				}
			}
		} else {
			if (this.isReadonly()) {
				buf.append(" readonly=\"true\"");
			}
		}

		buf.append(">");
		// value
		if (beanName != null) {
			buf.append("${").append(beanName).append(".getString('").append(this.parseName()).append("')}");
		}
		buf.append("</");
		buf.append(prefix);
		buf.append(":");
		buf.append(this.getTag());
		buf.append(">");

		// label
		if (!hiddenType && this.getLabel() != null && this.getLabel().trim().length() > 0) {
			if (!this.isHeaderLabel()) {

				if (selectedbox) {
					Label label = new Label();
					label.setText(this.getLabel());
					label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
					label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

					buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
				} else {

					// label
					if (this.getPlacement() != null) {

						if (this.isSuffixPlacement()) {
							Label label = new Label();
							label.setText(this.getLabel());
							label.setFor((id != null && id.trim().length() > 0) ? id : fieldName);
							label.setId((id != null && id.trim().length() > 0) ? id + "_label" : fieldName + "_label");

							buf.append(label.serialize(source, prefix, beanName, 0, prefixed));
						}
					}

				}
			}
		}

		return buf.toString();
	}

	public void setDatatype(String datatype) {
		attributes.put("datatype", datatype);
	}

	public void setLabel(String label) {
		attributes.put("label", label);
	}

	/**
	 * Setting a tag makes serialize use the tag renderer from then on, whatever the type.
	 */
	public void setTag(String tag) {
		attributes.put("tag", tag);
	}

	public void setType(String type) {
		attributes.put("type", type);
	}

	/**
	 * Appends the raw attribute map, including keys that excludes hides from rendered markup.
	 */
	@Override
	public String toString() {
		return super.toString() + attributes;
	}
}
