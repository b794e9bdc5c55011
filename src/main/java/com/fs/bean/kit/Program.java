/*
 * Models one generated program as a tree read from and written to XML, and turns it into generated
 * output: JSP header text, screen markup, Java schema-setup source lines and database tables. init
 * and the load methods fill the fields from a root element (progid, table name, captions, flags,
 * and Filters, Restrict and Screen children), while createElement and the save methods write the
 * same elements back. serialize and serializeArray hand rendering to Screen (and Filters),
 * serializeSchema builds bean setup calls from the classified inputs, and alterTable creates or
 * alters the main table and one table per record set. Record set table names come from
 * ensureRecordSetTableNames, which save, serialize, serializeArray and alterTable run first and
 * which needs a non-null progid. Several setters write to Default.defaultMap instead of to this
 * object, and every constructor calls Default.reload.
 */
package com.fs.bean.kit;

import com.fs.bean.fun.CalField;
import com.fs.bean.fun.CalculateFactory;
import com.fs.bean.fun.CalculateInterface;
import com.fs.bean.tool.BeanInput;
import com.fs.bean.util.OrderedProperties;
import com.fs.dom.DOMReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Its XML element name is "program". Each constructor copies the static JSP header defaults into
 * the instance and calls Default.reload before any parsing.
 */
public class Program extends Article {
	
	/**
	 * Public and non-final; initialize copies the reference at construction, so reassigning it
	 * affects only Program objects built afterwards, not existing ones.
	 */
	public static String default_info = "<%@ page info=\"SCCS id: $Id$\"%>\n" +
	"<%@ page errorPage=\"/jsp/errorpage.jsp\"%>\n";
	/**
	 * Page directive plus the JSTL core and form-control tag library declarations;
	 * default_prefix_schema below is the same page directive without the taglibs.
	 */
	public static String default_prefix = "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\" trimDirectiveWhitespaces=\"true\"%>\n" +
	"<%@ taglib uri=\"http://java.sun.com/jsp/jstl/core\" prefix=\"c\"%>\n" +
	"<%@ taglib uri=\"/WEB-INF/taglibs-formcontrol.tld\" prefix=\"fs\"%>\n"; 
	public static String default_prefix_schema = "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\" trimDirectiveWhitespaces=\"true\"%>\n";
	public static String default_info_schema = "<%@ page info=\"SCCS id: $Id$\"%>\n";

	private String progid = null;
	private String caption = null;
	private Screen screen = null;
	private String beanName = null;
	/**
	 * Default bean class name, kept as a plain string and only read or written through its
	 * accessors here.
	 */
	private String beanClass = "com.fs.bean.dba.CustomBean";
	private String encoding = "UTF-8";
	/**
	 * Set from default_prefix by initialize; defaultSuffix has no such default and stays null
	 * until set.
	 */
	private String defaultPrefix = null;
	private String defaultSuffix = null;
	private String fileEncoding = "UTF-8";
	private String defaultPrefixSchema = null;
	private String tableName = null;
	private String directory = null;
	private String masterBeanName = null;
	private String headLine = null;
	private String subHeadLine = null;
	private Filters filters = null;
	private Restrict restrict = null;
	private String defaultInfo = null;
	private String product = "STROK";
	private String iconfile = "application.png";
	private String fileName = null;
	/**
	 * Held here and exposed only through its accessors.
	 */
	private char suffixChar = 'x';
	/**
	 * Pushed onto the Screen by serializeArray before the screen renders.
	 */
	private int maxSize = 200000;
	private boolean saveAsNewTableName = false;
	private boolean warningOnRequiredField = false;
	/**
	 * Used by serializeToSchema for TIME-typed columns and filters; a null or blank value leaves
	 * the style argument out of the generated calls.
	 */
	private String timeStyle = "short";
	private String section = "STROK";
	private String initMethod = "init";
	private boolean controlFontSize = true;
	private String servicePackage = "com.fs.dev.strok.service";
	private boolean strokPrograming = true;

	/**
	 * Builds an empty program; fields keep their declared defaults until load or the setters fill
	 * them.
	 */
	public Program() {
		super("program");
		initialize();
	}

	/**
	 * initialize runs before init, so the parsed children are applied on top of the JSP header
	 * defaults rather than being reset by them.
	 */
	public Program(final Element root) {
		super("program", root);
		initialize();
		this.init(root);
	}

	/**
	 * Returns prefixName plus the first free three-digit suffix among existing subdirectories
	 * whose name is the prefix (case-insensitive) followed only by digits. Example with
	 * subdirectories A001, A002 and A004: counter 1 matches A001, 2 matches A002, then A004
	 * differs from A003 and A003 is returned. With no matching subdirectories the result is A001.
	 * A blank prefix or directory, or a directory that does not exist, gives null.
	 */
	public static String getNextFolderName(String directory, String prefixName) throws Exception {
		if (prefixName == null || prefixName.trim().length() <= 0) {
			return null;
		}
		if (directory == null || directory.trim().length() <= 0) {
			return null;
		}
		String foundName = null;
		File dir = new File(directory);
		if (dir.exists()) {
			int counter = 1;
			File[] files = dir.listFiles();
			if (files != null) {
				// shorter names first, so the numbers go in numeric order past 999 too
				Arrays.sort(files, (a, b) -> a.getName().length() != b.getName().length() ? a.getName().length() - b.getName().length()
						: a.getName().compareToIgnoreCase(b.getName()));
				for (File f : files) {
					if (f.isDirectory()) {
						String dirname = f.getName();
						// naming is the name the next folder would have if the run from 001 were
						// unbroken; the first matching folder that differs from it marks a gap.
						String naming = prefixName + Program.getSuffixCounter(counter);
						if (dirname.regionMatches(true, 0, prefixName, 0, prefixName.length())
								&& dirname.substring(prefixName.length()).matches("[0-9]+")) {
							if (!naming.equalsIgnoreCase(f.getName())) {
								foundName = naming;
								break;
							} else {
								counter++;
							}
						}
					}
				}
			}
			// No gap found, so the name follows the last matched folder: with A001 to A003 present
			// the counter reached 4 and A004 is returned.
			if (foundName == null) {
				foundName = prefixName + Program.getSuffixCounter(counter);
			}
			return foundName;
		} else {
			return null;
		}
	} 

	/**
	 * Zero-pads to at least three digits: 7 gives "007", 42 gives "042", 123 gives "123", and 1000
	 * gives "1000" unpadded.
	 */
	public static String getSuffixCounter(final int counter) {
		if (counter >= 100) {
			return Integer.toString(counter);
		} else if (counter >= 10) {
			return "0" + Integer.toString(counter);
		} else {
			return "00" + Integer.toString(counter);
		}
	} 

	/**
	 * Runs on every construction, so Default.reload is called once per Program instance.
	 */
	private void initialize() {
		this.setDefaultInfo(Program.default_info);
		this.setDefaultPrefix(Program.default_prefix);
		this.setDefaultPrefixSchema(Program.default_prefix_schema);
		Default.reload();
	} 

	/**
	 * Each name is joined to dir with File.separator; missing files are skipped and the boolean
	 * result of delete is not checked, so a file that cannot be removed passes silently.
	 */
	protected void deleteFiles(String dir, String... fileNames) {
		if (dir == null || fileNames == null) {
			return;
		}
		for (String name : fileNames) {
			File f = new File(dir + File.separator + name);
			if (f.exists()) {
				f.delete();
			}
		}
	} 

	/**
	 * Passes the fixed name through parseName, the same conversion the schema methods apply to
	 * input names.
	 */
	protected String getCompleteFieldName() {
		return this.parseName("fk_completedate");
	} 

	// Matches by id first, then falls back to matching by name.
	protected Input getInputById(final String id, List<Input> inputs) {
		// A null id returns null. Both passes compare case-insensitively, so an input whose id
		// matches later in the list still wins over one whose name matches earlier.
		if (id == null) {
			return null;
		}
		for (Input input : inputs) {
			if (id.equalsIgnoreCase(input.getId())) {
				return input;
			}
		}
		for (Input input : inputs) {
			if (id.equalsIgnoreCase(input.getName())) {
				return input;
			}
		}
		return null;
	} 

	/**
	 * Computes the JSON key for a checkbox or radio group from its first input: a checkbox uses
	 * its id, then its tag id, then its parsed name, skipping blank values; a radio box uses its
	 * parsed name. An empty list or any other input type gives null, which
	 * serializeCheckboxControl writes as the text null.
	 */
	protected String getInputId(List<Input> inputs) {
		String id = null;
		if (inputs.size() > 0) {
			Input input = inputs.get(0);
			if (input.isCheckBox()) {
				id = input.getId();
				if (id == null || id.trim().length() <= 0) {
					id = input.getTagid();
				}
				if (id == null || id.trim().length() <= 0) {
					id = input.parseName();
				}
			} else if (input.isRadioBox()) {
				id = input.parseName();
			}
		}
		return id;
	} 

	/**
	 * Merges the root into the current state: only element children are read, an element with no
	 * child node leaves its field unchanged, and a field whose element is absent keeps its earlier
	 * value. For text fields the value is the first child node's value. A repeated element
	 * overwrites the earlier one.
	 */
	@Override
	protected void init(final Element root) {
		super.init(root);
		this.initAttributes(root);
		final NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("progid")) {
					if (child.getFirstChild() != null) {
						this.setProgid(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("tablename")) {
					if (child.getFirstChild() != null) {
						this.setTableName(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("caption")) {
					if (child.getFirstChild() != null) {
						this.setCaption(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("headline")) {
					if (child.getFirstChild() != null) {
						this.setHeadLine(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("subheadline")) {
					if (child.getFirstChild() != null) {
						this.setSubHeadLine(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("saveasnew")) {
					if (child.getFirstChild() != null) {
						this.setSaveAsNewTableName(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("warningrequired")) {
					if (child.getFirstChild() != null) {
						this.setWarningOnRequiredField(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("beanname")) {
					if (child.getFirstChild() != null) {
						this.setBeanName(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("masterbean")) {
					if (child.getFirstChild() != null) {
						this.setMasterBeanName(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("filters")) {
					this.filters = new Filters((Element) child);
				} else if (child.getNodeName().equals("restrict")) {
					this.restrict = new Restrict((Element) child);
				} else if (child.getNodeName().equals("screen")) {
					screen = new Screen((Element) child);
				}
			}
		}
	} 

	/**
	 * Builds tab-indented entries of the form "key":[control, control] joined by ", " plus a
	 * newline, in the map's key order. The key comes from getInputId on the list, not from the map
	 * key; null lists are skipped without a separator. Example: key a with inputs x and y gives a
	 * line starting with a tab, then "a":[X, Y], where X and Y are the serializeControl outputs.
	 */
	protected StringBuilder serializeCheckboxControl(final Map<String, List<Input>> check_map) {
		final StringBuilder check_buf = new StringBuilder();
		boolean first = true;
		String id = null;
		final Iterator<String> it = check_map.keySet().iterator();
		while (it.hasNext()) {
			final String inputId = it.next();
			final List<Input> inlist = check_map.get(inputId);
			if (inlist != null) {
				id = this.getInputId(inlist);
				if (!first) {
					check_buf.append(", \n");
				}
				check_buf.append("\t\"" + id + "\":[");
				check_buf.append(this.serializeControl(inlist));
				check_buf.append("]");
				first = false;
			}
		}
		return check_buf;
	} 

	/**
	 * Same joining rule as the checkbox version, but each entry is the input's own
	 * serializeCompleted text, prefixed with a tab; null inputs are skipped.
	 */
	protected StringBuilder serializeCompletedControl(final Map<String, Input> com_map) {
		final StringBuilder com_buf = new StringBuilder();
		boolean first = true;
		final Iterator<String> it = com_map.keySet().iterator();
		while (it.hasNext()) {
			final String inputName = it.next();
			final Input input = com_map.get(inputName);
			if (input != null) {
				if (!first) {
					com_buf.append(", \n");
				}
				com_buf.append("\t").append(input.serializeCompleted());
				first = false;
			}
		}
		return com_buf;
	} 

	/**
	 * Joins each input's serializeControl text with ", "; an empty list yields an empty string,
	 * giving [] in the callers.
	 */
	protected String serializeControl(List<Input> inlist) {
		StringBuilder buf = new StringBuilder();
		boolean subfirst = true;
		for (Input input : inlist) {
			if (!subfirst) {
				buf.append(", ");
			}
			buf.append(input.serializeControl());
			subfirst = false;
		}
		return buf.toString();
	} 

	/**
	 * Unlike the checkbox variant, the key is parseName of the map key rather than an id taken
	 * from the inputs.
	 */
	protected StringBuilder serializeRadioControl(final Map<String, List<Input>> radio_map) {
		final StringBuilder radio_buf = new StringBuilder();
		boolean first = true;
		final Iterator<String> it = radio_map.keySet().iterator();
		while (it.hasNext()) {
			final String inputName = it.next();
			final String fieldName = this.parseName(inputName);
			final List<Input> inlist = radio_map.get(inputName);
			if (inlist != null) {
				if (!first) {
					radio_buf.append(", \n");
				}
				radio_buf.append("\t\"" + fieldName + "\":[");
				radio_buf.append(this.serializeControl(inlist));
				radio_buf.append("]");
				first = false;
			}
		}
		return radio_buf;
	} 

	/**
	 * Entries are each input's serializeRequired text, tab-indented and joined by a comma and
	 * newline; null inputs add nothing.
	 */
	protected StringBuilder serializeRequiredControl(final Map<String, Input> req_map) {
		final StringBuilder req_buf = new StringBuilder();
		boolean first = true;
		final Iterator<String> it = req_map.keySet().iterator();
		while (it.hasNext()) {
			final String inputName = it.next();
			final Input input = req_map.get(inputName);
			if (input != null) {
				if (!first) {
					req_buf.append(", \n");
				}
				req_buf.append("\t").append(input.serializeRequired());
				first = false;
			}
		}
		return req_buf;
	} 

	/**
	 * Same shape as serializeRadioControl: key from parseName of the map key, value the joined
	 * control list.
	 */
	protected StringBuilder serializeSelectControl(final Map<String, List<Input>> select_map) {
		final StringBuilder select_buf = new StringBuilder();
		boolean first = true;
		final Iterator<String> it = select_map.keySet().iterator();
		while (it.hasNext()) {
			final String inputName = it.next();
			final String fieldName = this.parseName(inputName);
			final List<Input> inlist = select_map.get(inputName);
			if (inlist != null) {
				if (!first) {
					select_buf.append(", \n");
				}
				select_buf.append("\t\"" + fieldName + "\":[");
				select_buf.append(this.serializeControl(inlist));
				select_buf.append("]");
				first = false;
			}
		}
		return select_buf;
	} 
 
	/**
	 * Alters in place with modify set to true.
	 */
	public void alterTable(final Connection connection) throws Exception {
		this.alterTable(connection, true);
	} 

	/**
	 * Decides between create and alter by reading the existing table first. Any read failure is
	 * only printed, which sends the code down the create path. The new description is built from
	 * this program by obtain and compared against what was read. Each record set is then handled
	 * the same way with its own table.
	 */
	public void alterTable(final Connection connection, boolean modify) throws Exception {
		DbTable t = null;
		DbTable dbt = new DbTable(this.getTableName());
		try {
			dbt.read(connection);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		final ResultSetMetaData met = dbt.getMetaData();
		// Metadata that is null or has no columns counts as no table, so the table is created
		// instead of altered.
		if (met != null && met.getColumnCount() > 0) {
			t = new DbTable(this.getTableName());
			t.obtain(this);
			t.alterTable(dbt, connection, modify);
		} else {
			t = new DbTable(this.getTableName());
			t.obtain(this);
			t.create(connection);
		}
		List<Section> recordsets = this.getRecordSets();
		if (recordsets != null && recordsets.size() > 0) {
			// progid must be set whenever record sets exist, since it is lowercased here to build
			// the table name prefix.
			final String pid = this.getProgid().toLowerCase();
			Section sec = null;
			String tabname = null;
			for (int isz = recordsets.size(), idx = 0; idx < isz; idx++) {
				sec = recordsets.get(idx);
				// The name must be settled before parseTableName; it uses the same "t" + lowercase
				// progid prefix and 1-based position as ensureRecordSetTableNames, so saved XML
				// and database tables agree.
				sec.ensureTableName("t" + pid, idx + 1);
				tabname = sec.parseTableName();
				DbTable dbset = new DbTable(tabname);
				try {
					dbset.read(connection);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				ResultSetMetaData metset = dbset.getMetaData();
				if (metset != null && metset.getColumnCount() > 0) {
					t = new DbTable(tabname);
					t.obtainRecordSet(this, sec, idx);
					t.alterTable(dbset, connection, modify);
				} else {
					t = new DbTable(tabname);
					t.obtainRecordSet(this, sec, idx);
					t.create(connection);
				}
			}
		}
	} 

	@Override
	public Element createElement(final Document doc) throws Exception {
		final Element result = super.createElement(doc);
		Element element = null;
		Text text = null;
		if (this.getProgid() != null && this.getProgid().trim().length() > 0) {
			element = doc.createElement("progid");
			text = doc.createTextNode(this.getProgid());
			element.appendChild(text);
			result.appendChild(element);
		}
		if (this.getTableName() != null && this.getTableName().trim().length() > 0) {
			element = doc.createElement("tablename");
			text = doc.createTextNode(this.getTableName());
			element.appendChild(text);
			result.appendChild(element);
		}
		if (this.getCaption() != null && this.getCaption().trim().length() > 0) {
			element = doc.createElement("caption");
			text = doc.createTextNode(this.getCaption());
			element.appendChild(text);
			result.appendChild(element);
		}
		if (this.getHeadLine() != null && this.getHeadLine().trim().length() > 0) {
			element = doc.createElement("headline");
			text = doc.createTextNode(this.getHeadLine());
			element.appendChild(text);
			result.appendChild(element);
		}
		if (this.getSubHeadLine() != null && this.getSubHeadLine().trim().length() > 0) {
			element = doc.createElement("subheadline");
			text = doc.createTextNode(this.getSubHeadLine());
			element.appendChild(text);
			result.appendChild(element);
		}
		element = doc.createElement("saveasnew");
		text = doc.createTextNode(this.isSaveAsNewTableName() + "");
		element.appendChild(text);
		result.appendChild(element);
		element = doc.createElement("warningrequired");
		text = doc.createTextNode(this.isWarningOnRequiredField() + "");
		element.appendChild(text);
		result.appendChild(element);
		if (this.beanName != null) {
			element = doc.createElement("beanname");
			text = doc.createTextNode(this.beanName);
			element.appendChild(text);
			result.appendChild(element);
		}
		if (this.masterBeanName != null) {
			element = doc.createElement("masterbean");
			text = doc.createTextNode(this.masterBeanName);
			element.appendChild(text);
			result.appendChild(element);
		}
		if (this.getFilters() != null) {
			result.appendChild(this.getFilters().createElement(doc));
		}
		if (this.getRestrict() != null) {
			result.appendChild(this.getRestrict().createElement(doc));
		}
		if (this.getScreen() != null) {
			result.appendChild(this.getScreen().createElement(doc));
		}
		return result;
	} 
 
	/**
	 * Uses the lowercased progid, so progid must not be null.
	 */
	public void ensureRecordSetTableNames() {
		this.ensureRecordSetTableNames(this.getProgid().toLowerCase());
	}

	/**
	 * Numbers record sets from 1 in list order, each with the prefix "t" + pid; alterTable uses
	 * the same scheme.
	 */
	public void ensureRecordSetTableNames(final String pid) {
		List<Section> recordsets = this.getRecordSets();
		if (recordsets != null && recordsets.size() > 0) {
			Section sec = null;
			for (int isz = recordsets.size(), idx = 0; idx < isz; idx++) {
				sec = recordsets.get(idx);
				sec.ensureTableName("t" + pid, idx + 1);
			}
		}
	} 

	/**
	 * Collects all filter inputs, children included, into a scratch list and appends only the
	 * non-null ones marked shown, leaving other inputs out of the caller's list.
	 */
	public void enumerateFilters(List<Input> inputs) {
		final List<Input> results = new ArrayList<Input>();
		if (this.getFilters() != null) {
			this.getFilters().enumerateInputs(results, true);
		}
		for (Input input : results) {
			if (input != null) {
				if (input.isShow()) {
					inputs.add(input);
				}
			}
		}
	} 

	public void enumerateInputs(List<Input> inputs) {
		this.enumerateInputs(inputs, true);
	}

	/**
	 * Appends filters, then restrict, then screen inputs in that order without removing
	 * duplicates; the schema maps later keep the first input for each name.
	 */
	@Override
	public void enumerateInputs(List<Input> inputs, boolean children) {
		if (this.getFilters() != null) {
			this.getFilters().enumerateInputs(inputs, children);
		}
		if (this.getRestrict() != null) {
			this.getRestrict().enumerateInputs(inputs, children);
		}
		if (this.getScreen() != null) {
			this.getScreen().enumerateInputs(inputs, children);
		}
	} 

	/**
	 * A record set table gets only the reserved filter inputs, followed by the section's own
	 * inputs, and those are classified into the maps by enumerateToSchemas.
	 */
	public List<Input> enumerateRecordSet(Section section, Map inputfields,
			Map multifields, Map keyfields, Map filterfields, List<Item> filterlist) {
		List<Input> inputs = new ArrayList<Input>();
		if (this.getFilters() != null) {
			List<Input> finputs = new ArrayList<Input>();
			this.getFilters().enumerateInputs(finputs, true);
			for (Input input : finputs) {
				if (input.isReserved()) {
					inputs.add(input);
				}
			}
		}
		section.enumerateInputs(inputs, true, false);
		return this.enumerateToSchemas(inputfields, multifields, keyfields, filterfields, filterlist, inputs);
	} 

	/**
	 * Gathers every filter, restrict and screen input, children included, and classifies them for
	 * the main table.
	 */
	public List<Input> enumerateSchemas(Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist) {
		List<Input> inputs = new ArrayList<Input>();
		this.enumerateInputs(inputs, true);
		return this.enumerateToSchemas(inputfields, multifields, keyfields, filterfields, filterlist, inputs);
	} 

	/**
	 * Sorts inputs into the caller's maps keyed by input name. The first input with a name wins in
	 * each map, but filterlist receives every filter input, duplicates included. Check boxes and
	 * list boxes count as multi-value. A null map argument is replaced by a local one, so the
	 * caller sees nothing for it. The same inputs list is returned.
	 */
	public List<Input> enumerateToSchemas(Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<Input> inputs) {
		if (inputfields == null) {
			inputfields = new OrderedProperties();
		}
		if (multifields == null) {
			multifields = new OrderedProperties();
		}
		if (keyfields == null) {
			keyfields = new OrderedProperties();
		}
		if (filterfields == null) {
			filterfields = new OrderedProperties();
		}
		String naming = null;
		for (Input input : inputs) {
			if (input != null) {
				naming = input.getName();
				if (inputfields.get(naming) == null) {
					inputfields.put(naming, input);
				}
				if (input.isCheckBox() || input.isListBox()) {
					if (multifields.get(naming) == null) {
						multifields.put(naming, input);
					}
				}
				if (input.isKey()) {
					if (keyfields.get(naming) == null) {
						keyfields.put(naming, input);
					}
				}
				if (input.isFilter()) {
					if (filterfields.get(naming) == null) {
						filterfields.put(naming, input);
					}
					if (filterlist != null) {
						filterlist.add(input);
					}
				}
			}
		}
		return inputs;
	} 

	public String getBeanClass() {
		return beanClass;
	}

	/**
	 * A blank stored name counts as unset. Example: with progid ab12 the result is fsAB12, and
	 * with no progid it is fsBean.
	 */
	public String getBeanName() {
		if (this.beanName != null && this.beanName.trim().length() > 0) {
			return this.beanName;
		} else {
			if (this.getProgid() != null && this.getProgid().trim().length() > 0) {
				return "fs" + this.getProgid().toUpperCase();
			} else {
				return "fsBean";
			}
		}
	}

	public String getCaption() {
		return caption;
	}

	public String getDefaultInfo() {
		return defaultInfo;
	}

	public String getDefaultPrefix() {
		return defaultPrefix;
	}

	public String getDefaultPrefixSchema() {
		return defaultPrefixSchema;
	}

	public String getDefaultSuffix() {
		return defaultSuffix;
	}

	public String getDirectory() {
		return directory;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getFileEncoding() {
		return fileEncoding;
	}

	public String getFileName() {
		return fileName;
	}

	public Filters getFilters() {
		return filters;
	}

	public String getHeadLine() {
		return headLine;
	}

	public String getIconfile() {
		return iconfile;
	}

	public String getInitMethod() {
		return initMethod;
	}

	/**
	 * Same fallback as getBeanName with a Bean suffix: progid ab12 gives fsAB12Bean, and with no
	 * progid it is fsMasterBean.
	 */
	public String getMasterBeanName() {
		if (masterBeanName != null && masterBeanName.trim().length() > 0) {
			return masterBeanName;
		}
		if (getProgid() != null && getProgid().trim().length() > 0) {
			return "fs" + getProgid().toUpperCase() + "Bean";
		}
		return "fsMasterBean";
	}

	public int getMaxSize() {
		return maxSize;
	}
 
	/**
	 * Searches this program's directory; a null or blank directory makes it return null.
	 */
	public String getNextFolderName(final String prefixNaming) throws Exception {
		return Program.getNextFolderName(this.getDirectory(), prefixNaming);
	} 
 
	public String getProduct() {
		return product;
	}

	public String getProgid() {
		return progid;
	}

	/**
	 * Record sets belong to the screen, so a program without a screen has null rather than an
	 * empty list.
	 */
	public List<Section> getRecordSets() {
		if (this.getScreen() != null) {
			return this.getScreen().getRecordSets();
		}
		return null;
	} 
 
	public Restrict getRestrict() {
		return restrict;
	}

	public Screen getScreen() {
		return screen;
	}

	public String getSection() {
		return section;
	}

	public String getServicePackage() {
		return servicePackage;
	}

	public String getSubHeadLine() {
		return subHeadLine;
	}

	public char getSuffixChar() {
		return suffixChar;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTimeStyle() {
		return timeStyle;
	}

	public boolean isControlFontSize() {
		return controlFontSize;
	}

	public boolean isSaveAsNewTableName() {
		return saveAsNewTableName;
	}

	public boolean isStrokPrograming() {
		return strokPrograming;
	}

	public boolean isWarningOnRequiredField() {
		return warningOnRequiredField;
	}

	/**
	 * The path is directory + separator + fileName; an unset field appears as the text null in the
	 * path.
	 */
	public void load() throws Exception {
		this.load(this.getDirectory() + File.separator + this.getFileName());
	} 

	/**
	 * A missing file is reported on standard output and then raised as an IOException;
	 * try-with-resources closes the stream even if parsing fails.
	 */
	public void load(final File file) throws Exception {
		if (file == null) {
			return;
		}
        System.out.println("loading " + file);
		if (file.exists()) {
			try (final FileInputStream is = new FileInputStream(file)) {
				this.load(is);
			}
		} else {
			System.out.println(file.getName() + " does not existed.");
			throw new IOException(file.getName() + " does not existed.");
		}
	} 

	/**
	 * The document element is passed to init, so loading merges into the current fields instead of
	 * starting from defaults. A ParserConfigurationException from the feature settings is rethrown
	 * wrapped in a SAXException.
	 */
	public void load(final InputStream is) throws Exception {
		if (is == null) {
			return;
		}
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db;
		try {
			// keep external entities and DTDs from being resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
		} catch (final ParserConfigurationException e) {
			throw new SAXException("Error creating document builder", e);
		}
		final Document doc = db.parse(is);
		final Element root = doc.getDocumentElement();
		this.init(root);
	} 

	public void load(final String fileName) throws Exception {
		if (fileName == null) {
			return;
		}
		this.load(new File(fileName));
	} 
 
	/**
	 * The string is converted with the platform default charset, not the encoding field, before
	 * the parser reads the bytes.
	 */
	public void loadXML(final String xml) throws Exception {
		if (xml == null) {
			return;
		}
		this.load(new ByteArrayInputStream(xml.getBytes()));
	} 

	/**
	 * Returns "" for a missing file. Blank lines are dropped and every kept line ends with a
	 * single newline, so carriage-return line ends do not survive. A null or blank encoding falls
	 * back to the platform default. The finally block closes the stream even when reading fails.
	 */
	public String readFile(File file, String encoding) throws Exception {
		if (file.exists() == false) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		FileInputStream fin = new FileInputStream(file);
		try {
			BufferedReader br = null;
			if (encoding != null && encoding.trim().length() > 0) {
				br = new BufferedReader(new InputStreamReader(fin, encoding));
			} else {
				br = new BufferedReader(new InputStreamReader(fin));
			}
			String line = br.readLine();
			while (line != null) {
				if (line.trim().length() > 0) {
					buf.append(line).append("\n");
				}
				line = br.readLine();
			}
			if (br != null) {
				br.close();
			}
		} finally {
			fin.close();
		}
		return buf.toString();
	} 

	public String readFile(String filename, String encoding) throws Exception {
		return readFile(new File(filename), encoding);
	} 

	/**
	 * Writes to directory + separator + fileName, the same path load() reads.
	 */
	public void save() throws Exception {
		this.save(this.getDirectory() + File.separator + this.getFileName());
	} 

	/**
	 * Record set table names are settled first so they are written to the XML, which requires a
	 * non-null progid. The program element becomes the document element, so doc must not already
	 * have one. Output is indented four spaces through the Apache-specific indent-amount key,
	 * using the encoding field.
	 */
	public void save(Document doc, OutputStream os) throws Exception {
		if (doc == null) {
			return;
		}
		if (os == null) {
			return;
		}
		this.ensureRecordSetTableNames();
		Element element = this.createElement(doc);
		doc.appendChild(element);
		Transformer tr = TransformerFactory.newInstance().newTransformer();
		tr.setOutputProperty(OutputKeys.INDENT, "yes");
		tr.setOutputProperty(OutputKeys.METHOD, "xml");
		tr.setOutputProperty(OutputKeys.ENCODING, this.getEncoding());
		tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
				"4");
		tr.transform(new DOMSource(doc), new StreamResult(os));
	} 

	/**
	 * A fresh document each call keeps the single-root rule of save(Document, OutputStream)
	 * satisfied.
	 */
	public void save(OutputStream os) throws Exception {
		if (os == null) {
			return;
		}
		Document doc = DOMReader.createDocument();
		this.save(doc, os);
	} 

	/**
	 * A null or blank name is ignored. The stream opens before serializing, so an existing file is
	 * truncated even if saving then fails; finally still closes it.
	 */
	public void save(String fileName) throws Exception {
		if (fileName == null || fileName.trim().length() <= 0) {
			return;
		}
        System.out.println("saving as : " + fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			save(fos);
		} finally {
			fos.close();
		}
	} 

	/**
	 * Top-level call: bean prefix fs, level 1, prefixed output, and the bean name from
	 * getBeanName.
	 */
	public String serialize() {
		return this.serialize(this, "fs", this.getBeanName(), 1, true);
	} 	

	@Override 
	public String serialize(Object source, String prefix, String beanName, int level, boolean prefixed) {
		StringBuilder buf = new StringBuilder();
		// record set listings are drawn with their table names
		if (this.getProgid() != null) this.ensureRecordSetTableNames();
		if (this.getScreen() != null) {
			buf.append(this.getScreen().serialize(source, prefix, beanName, level,
							prefixed));
		}

		return buf.toString();
	} 
 
	public String[] serializeArray() {
		return this.serializeArray(this, "fs", this.getBeanName(), 1, true);
	} 

	/**
	 * Filter display markup is built first and handed to the screen as its starting buffer;
	 * filters always render with fs, level 1 and prefixed, whatever the arguments. Without a
	 * screen the filter markup is dropped and null is returned.
	 */
	public String[] serializeArray(Object source, String prefix, String beanName, int level, boolean prefixed) {
		StringBuilder buf = new StringBuilder();
		// record set listings are drawn with their table names
		if (this.getProgid() != null) this.ensureRecordSetTableNames();
		if (this.getFilters() != null) {
			buf.append(this.getFilters().serializeDisplay(source, "fs", beanName, 1, true));
		}
		if (this.getScreen() != null) {
			this.getScreen().setMaxSize(this.getMaxSize());
			return this.getScreen().serializeArray(source, prefix, beanName,
					level, prefixed, buf);
		}
		return null;
	} 
  
	/**
	 * Same as serializeSchema but for one record set section, with the caller supplying that
	 * section's table name.
	 */
	public String serializeRecordSetSchema(Section section, String tableName, String beanName, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) {
		if (inputfields == null) {
			inputfields = new OrderedProperties();
		}
		if (multifields == null) {
			multifields = new OrderedProperties();
		}
		if (keyfields == null) {
			keyfields = new OrderedProperties();
		}
		if (filterfields == null) {
			filterfields = new OrderedProperties();
		}
		List<Input> inputs = this.enumerateRecordSet(section, inputfields,
				multifields, keyfields, filterfields, filterlist);
		return this.serializeToSchema(tableName,
				beanName, inputfields, multifields, keyfields, filterfields,
				filterlist, cilist, inputs);
	} 

	/**
	 * Uses the program's own table name; null maps are replaced locally before classification.
	 */
	public String serializeSchema(String beanName, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) {
		if (inputfields == null) {
			inputfields = new OrderedProperties();
		}
		if (multifields == null) {
			multifields = new OrderedProperties();
		}
		if (keyfields == null) {
			keyfields = new OrderedProperties();
		}
		if (filterfields == null) {
			filterfields = new OrderedProperties();
		}
		List<Input> inputs = this.enumerateSchemas(inputfields, multifields, keyfields, filterfields, filterlist);
		return this.serializeToSchema(this.getTableName(), beanName, inputfields, multifields, keyfields, filterfields, filterlist, cilist, inputs);
	} 

	/**
	 * Emits Java statements, each indented by two tabs, that set up the bean's schema, in this
	 * order: initSchema, setTable when a name is given, addSchema per input, extra _range columns,
	 * setMultiValueFields, setFilterfield, setFieldstyle for TIME filters, setKeyfield,
	 * setFormatfield for masked inputs, and addCalculator for calculated fields. Interactive
	 * calculators are also instantiated into cilist.
	 */
	public String serializeToSchema(String tableName, String beanName,
			Map inputfields, Map multifields, Map keyfields, Map filterfields,
			List<Item> filterlist, List<CalculateInterface> cilist, List<Input> inputs) {
		StringBuilder buf = new StringBuilder();
		buf.append("\t\t").append(beanName).append(".initSchema();\n");
		if (tableName != null && tableName.trim().length() > 0) {
			buf.append("\t\t").append(beanName).append(".setTable(\"")
					.append(tableName).append("\");\n");
		}
		Input input = null;
		Iterator it = inputfields.keySet().iterator();
		String name = null;
		String fieldName = null;
		int fieldtype;
		while (it.hasNext()) {
			name = (String) it.next();
			fieldName = this.parseName(name);
			input = (Input) inputfields.get(name);
			// Example: field amt with a decimal datatype, precision 12 and scale 2, not
			// calculated, gives addSchema("amt",T,"amt",12,2); where T is the text that
			// BeanInput.parseSQLType returns for the parsed type.
			buf.append("\t\t").append(beanName).append(".")
					.append("addSchema(\"").append(fieldName).append("\",");
			fieldtype = BeanInput.parseFieldType(input.getDatatype());
			buf.append(BeanInput.parseSQLType(fieldtype));
			buf.append(",\"").append(fieldName).append("\"");
			// Non-reserved TIME fields take only the calculated flag and the time style, never the
			// identity flags. A reserved TIME field falls through to the identity and calculated
			// checks below.
			if (!input.isReserved() && fieldtype == Types.TIME) {
				if (input.isCalfield()) {
					buf.append(",true");
				}
				if (this.getTimeStyle() != null
						&& this.getTimeStyle().trim().length() > 0) {
					buf.append(",\"").append(this.getTimeStyle()).append("\"");
				}
			} else if (input.isIdentity()) {
				buf.append(",true,true");
			} else if (input.isCalfield()) {
				buf.append(",true");
			}
			int precision = input.getPrecision();
			int scale = input.getDecimal();
			// Size arguments are added only when either value is positive, so 0 and 0 leaves them
			// out.
			if (precision > 0 || scale > 0) {
				buf.append(",").append(precision).append(",").append(scale);
			}
			buf.append(");\n");
		}
		it = filterfields.keySet().iterator();
		while (it.hasNext()) {
			name = (String) it.next();
			fieldName = this.parseName(name);
			input = (Input) filterfields.get(name);
			// Each ranged filter gets a second column named with a _range suffix, flagged true;
			// non-ranged filters add nothing here.
			if (input.isRanged()) {
				fieldName = fieldName + "_range";
				buf.append("\t\t").append(beanName).append(".")
						.append("addSchema(\"").append(fieldName).append("\",");
				fieldtype = BeanInput.parseFieldType(input.getDatatype());
				buf.append(BeanInput.parseSQLType(fieldtype));
				buf.append(",\"").append(fieldName).append("\"");
				buf.append(",true");
				buf.append(");\n");
			}
		}
		// Always emitted, even with no multi-value fields, giving an empty array.
		buf.append("\t\t").append(beanName)
				.append(".setMultiValueFields(new String[] {");
		boolean first = true;
		it = multifields.keySet().iterator();
		while (it.hasNext()) {
			name = (String) it.next();
			fieldName = this.parseName(name);
			if (!first) {
				buf.append(",");
			}
			buf.append("\"").append(fieldName).append("\"");
			first = false;
		}
		buf.append("});\n");
		String cond = null;
		it = filterfields.keySet().iterator();
		while (it.hasNext()) {
			name = (String) it.next();
			fieldName = this.parseName(name);
			input = (Input) filterfields.get(name);
			cond = input.getCondition();
			// A blank condition uses the one-argument form of setFilterfield.
			if (cond != null && cond.trim().length() > 0) {
				buf.append("\t\t").append(beanName)
						.append(".setFilterfield(\"").append(fieldName)
						.append("\",\"").append(input.getCondition())
						.append("\");\n");
			} else {
				buf.append("\t\t").append(beanName)
						.append(".setFilterfield(\"").append(fieldName)
						.append("\");\n");
			}
		}
		it = filterfields.keySet().iterator();
		while (it.hasNext()) {
			name = (String) it.next();
			fieldName = this.parseName(name);
			input = (Input) filterfields.get(name);
			fieldtype = BeanInput.parseFieldType(input.getDatatype());
			// Only TIME-typed filters get a field style, and only when a time style is configured.
			if (input.isFilter() && fieldtype == Types.TIME) {
				if (this.getTimeStyle() != null
						&& this.getTimeStyle().trim().length() > 0) {
					buf.append("\t\t").append(beanName)
							.append(".setFieldstyle(\"").append(fieldName)
							.append("\",\"").append(this.getTimeStyle())
							.append("\");\n");
				}
			}
		}
		it = keyfields.keySet().iterator();
		while (it.hasNext()) {
			name = (String) it.next();
			fieldName = this.parseName(name);
			buf.append("\t\t").append(beanName).append(".setKeyfield(\"")
					.append(fieldName).append("\");\n");
		}
		it = inputfields.keySet().iterator();
		while (it.hasNext()) {
			name = (String) it.next();
			fieldName = this.parseName(name);
			input = (Input) inputfields.get(name);
			String mask = input.getMask();
			if (mask != null && mask.trim().length() > 0) {
				buf.append("\t\t").append(beanName)
						.append(".setFormatfield(\"").append(fieldName)
						.append("\",\"").append(mask).append("\");\n");
			}
		}
		it = inputfields.keySet().iterator();
		while (it.hasNext()) {
			name = (String) it.next();
			fieldName = this.parseName(name);
			input = (Input) inputfields.get(name);
			// Only calculated inputs naming a calculation function produce a calculator.
			if (!input.isCalfield()
					|| input.getCalFunction() == null
					|| input.getCalFunction().trim().length() <= 0) {
				continue;
			}
			fieldtype = BeanInput.parseFieldType(input.getDatatype());
			CalField cfv = null;
			CalField cff = null;
			ArrayList<CalField> params = new ArrayList<CalField>();
			List<Option> options = input.getOptions();
			// The first option names the source input by id or name. If it does not resolve, the
			// field is skipped before anything is written. With no options no line is written, and
			// cfv stays null, so no instance is created below either.
			if (options != null && options.size() > 0) {
				Option opt = options.get(0);
				if (opt != null && opt.getText() != null) {
					Input in = this.getInputById(opt.getText(), inputs);
					if (in == null) {
						continue;
					}
					buf.append("\t\t").append(beanName).append(".")
							.append("addCalculator(\"").append(fieldName)
							.append("\",");
					// The generated call has the form addCalculator("total",new Fn(new
					// CalField(source...),new CalField("total",...)[, extra fields])); the
					// function name is written as given, without the package added later.
					buf.append("new ").append(input.getCalFunction())
							.append("(new CalField(\"");
					String verifyName = in.parseName();
					String verifyId = in.getId() != null
							&& in.getId().trim().length() > 0 ? in
							.getId() : verifyName;
					int verifyType = BeanInput.parseFieldType(in
							.getDatatype());
					buf.append(verifyName).append("\",\"").append(verifyId)
							.append("\",")
							.append(BeanInput.parseSQLType(verifyType))
							.append(")");
					String fieldId = input.getId() != null
							&& input.getId().trim().length() > 0 ? input
							.getId() : fieldName;
					buf.append(",new CalField(\"");
					buf.append(fieldName).append("\",\"").append(fieldId)
							.append("\",")
							.append(BeanInput.parseSQLType(fieldtype))
							.append(")");
					int isz = options.size();
					Option op = null;
					String txt = null;
					// Options after the first are extra parameters: control options resolve to
					// inputs and become four-argument CalFields, while unresolved controls are
					// dropped without output; other options become literal CalFields from their
					// text, with null text taken as empty.
					for (int i = 1; i < isz; i++) {
						op = options.get(i);
						txt = op.getText() == null ? "" : op.getText();
						if (op.isControl()) {
							Input cin = this.getInputById(op.getText(), inputs);
							if (cin != null) {
								String controlName = cin.parseName();
								String controlId = cin.getId() != null
										&& cin.getId().trim().length() > 0 ? cin
										.getId() : controlName;
								int controlType = BeanInput.parseFieldType(cin
										.getDatatype());
								buf.append(",new CalField(\"");
								buf.append(controlName)
										.append("\",\"")
										.append(controlId)
										.append("\",")
										.append(BeanInput
												.parseSQLType(controlType))
										.append(",\"").append(controlName)
										.append("\")");
								params.add(new CalField(controlName, controlId,
										controlType));
							}
						} else {
							buf.append(",new CalField(\"").append(txt)
									.append("\")");
							params.add(new CalField(txt));
						}
					}
					buf.append("));\n");
					cfv = new CalField(verifyName, verifyId, verifyType);
					cff = new CalField(fieldName, fieldId, fieldtype);
				}
			}
			// Only interactive calculators are built at generation time, and only when the source
			// and target fields were both resolved.
			if (!input.isCalInteractive() || cfv == null || cff == null) {
				continue;
			}
			String cname = input.getCalFunction();
			// A bare class name is assumed to live in com.fs.bean.fun: Fn becomes
			// com.fs.bean.fun.Fn, while a.b.Fn is left unchanged.
			if (cname.indexOf(".") < 0) {
				cname = "com.fs.bean.fun." + cname;
			}
			CalField[] parameters;
			try {
				parameters = new CalField[params.size()];
				params.toArray(parameters);
				final CalculateInterface ci = CalculateFactory.getInstance(
						cname, cfv, cff, parameters);
				if (cilist != null) {
					cilist.add(ci);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return buf.toString();
	} 

	public void setBeanClass(final String beanClass) {
		this.beanClass = beanClass;
	}

	public void setBeanName(String name) {
		this.beanName = name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setControlFontSize(boolean controlFontSize) {
		this.controlFontSize = controlFontSize;
	}

	/**
	 * Stored under db.prefix in Default.defaultMap, not in this object.
	 */
	public void setDbPrefix(String prefix) {
		Default.defaultMap.put("db.prefix", prefix);
	}
	 
    /**
     * A null key is ignored; the value is stored as given.
     */
    public void setDefault(String key, String value) {
		if (key == null) {
			return;
		}
		Default.defaultMap.put(key, value);
	}

	public void setDefaultInfo(String defaultInfo) {
		this.defaultInfo = defaultInfo;
	}

	public void setDefaultPrefix(String defaultPrefix) {
		this.defaultPrefix = defaultPrefix;
	}

	public void setDefaultPrefixSchema(String prefix) {
		this.defaultPrefixSchema = prefix;
	}

	public void setDefaultSuffix(String defaultSuffix) {
		this.defaultSuffix = defaultSuffix;
	}

	/**
	 * Combined with fileName by load() and save(), and searched by getNextFolderName.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilters(Filters filters) {
		this.filters = filters;
	}

	public void setHeadLine(String headLine) {
		this.headLine = headLine;
	}

	public void setIconfile(String iconfile) {
		this.iconfile = iconfile;
	}

	/**
	 * false removes the key instead of storing "false".
	 */
	public void setIgnoredEmphasis(boolean ignored) {
		if (ignored) {
			Default.defaultMap.put("emphasis.ignored", "true");
		} else {
			Default.defaultMap.remove("emphasis.ignored");
		}
	}
 
	public void setInitMethod(String method) {
		this.initMethod = method;
	}

	public void setMasterBeanName(String beanName) {
		this.masterBeanName = beanName;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	/**
	 * Also drives the default bean names and the record set table prefix, so changing it changes
	 * generated table names.
	 */
	public void setProgid(final String progid) {
		this.progid = progid;
	}

	public void setRestrict(Restrict restrict) {
		this.restrict = restrict;
	}

	public void setSaveAsNewTableName(boolean saveAs) {
		this.saveAsNewTableName = saveAs;
	}

	/**
	 * null leaves the current value; any other text except "true" (ignoring case) stores false.
	 */
	public void setSaveAsNewTableName(String saveAs) {
		if (saveAs != null) {
			try {
				this.setSaveAsNewTableName(Boolean.valueOf(saveAs));
			} catch (Exception e) {
			}
		}
	}

	public void setScreen(final Screen screen) {
		this.screen = screen;
	} 
 
	public void setSection(String section) {
		this.section = section;
	}

	public void setServicePackage(String servicePackage) {
		this.servicePackage = servicePackage;
	}

	public void setStrokPrograming(boolean strokPrograming) {
		this.strokPrograming = strokPrograming;
	}

	public void setSubHeadLine(String subHeadLine) {
		this.subHeadLine = subHeadLine;
	}

	public void setSuffixChar(char suffixChar) {
		this.suffixChar = suffixChar;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
 
	public void setTimeStyle(String timeStyle) {
		this.timeStyle = timeStyle;
	}

	public void setWarningOnRequiredField(boolean warning) {
		this.warningOnRequiredField = warning;
	}

	/**
	 * Same parsing rule as setSaveAsNewTableName(String): null keeps the value, and only "true" in
	 * any case gives true.
	 */
	public void setWarningOnRequiredField(String warning) {
		if (warning != null) {
			try {
				this.setWarningOnRequiredField(Boolean.valueOf(warning));
			} catch (Exception e) {
			}
		}
	}

}
