package com.fs.bean.kit;

import com.fs.bean.fun.CalculateInterface;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Emits generated client script and lookup JSP pages. Each emitted file has numbered
 * programmer-code sections filled from the hat table.
 */
public class JProgram extends Program  {

	public void generateKJS(Hashtable hat,String fileName,Map keyfields,Map inputfields,List<CalculateInterface> cilist) throws Exception {
		generateKJS(hat,fileName,null,keyfields,inputfields,cilist);
	}

	/**
	 * A null or blank fileName writes nothing and returns without error.
	 */
	public void generateKJS(Hashtable hat,String fileName,String prefix,Map keyfields,Map inputfields,List<CalculateInterface> cilist) throws Exception {
		if(fileName==null || fileName.trim().length()==0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		generateKJS(hat,fos,prefix,keyfields,inputfields,cilist);
		fos.close();
	}

	/**
	 * Writes the entry-page script. Every hat entry whose key matches a section number is
	 * consumed. Anything left is appended as a block comment so it is kept but not run. Closing
	 * the writer at the end also closes out.
	 */
	public void generateKJS(Hashtable hat,OutputStream out,String prefix,
							String beanName,String masterBean,
							Map keyfields,Map inputfields,List<CalculateInterface> cilist) throws Exception {
	
		Map<String,List<Input>> radio_map = new LinkedHashMap<String,List<Input>>();
		Map<String,List<Input>> check_map = new LinkedHashMap<String,List<Input>>();
		Map<String,List<Input>> select_map = new LinkedHashMap<String,List<Input>>();

		List<Input> inputs = new ArrayList<Input>();
		// Without a screen the input list stays empty, and the script is still written with empty
		// control and field objects.
		if(getScreen()!=null) getScreen().enumerateInputs(inputs,true);

		Map<String,Input> req_map = new LinkedHashMap<String,Input>();
		Map<String,Input> com_map = new LinkedHashMap<String,Input>();

		for(Input input : inputs) {
			if(input==null) continue;
			String naming = input.getName();
			// Required and completed fields are keyed by name. A later input with the same name
			// replaces the earlier one, but the key keeps its first position in the output order.
			if(input.isRequired()) req_map.put(naming,input);
			if(input.isCompleted()) com_map.put(naming,input);
			// The else makes a checkbox with a control go only to the checkbox group, never also
			// to a radio group.
			if(input.hasControl()) {
				if(input.isCheckBox()) {
					// Checkboxes are grouped by id, while radio and select inputs are grouped by
					// name.
					String ids = input.getId();
					List<Input> inlist = check_map.get(ids);
					if(inlist==null) {
						inlist = new ArrayList<Input>();
						check_map.put(ids,inlist);
					}
					inlist.add(input);
				} else
				if(input.isRadioBox()) {
					List<Input> inlist = radio_map.get(naming);
					if(inlist==null) {
						inlist = new ArrayList<Input>();
						radio_map.put(naming,inlist);
					}
					inlist.add(input);
				}
			}
			// Select grouping does not depend on hasControl; it needs only an option control.
			if(input.isSelectBox() && input.hasOptionControl()) {
				List<Input> inlist = select_map.get(naming);
				if(inlist==null) {
					inlist = new ArrayList<Input>();
					select_map.put(naming,inlist);
				}
				inlist.add(input);
			}
		}

		StringBuilder radio_buf = serializeRadioControl(radio_map);
		StringBuilder check_buf = serializeCheckboxControl(check_map);
		StringBuilder select_buf = serializeSelectControl(select_map);
		StringBuilder req_buf = serializeRequiredControl(req_map);
		StringBuilder com_buf = serializeCompletedControl(com_map);

		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());

		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

		StringBuilder buf = new StringBuilder();

		// Section keys in hat are the decimal strings of these numbers, e.g. "10000". Removing
		// each key after use is what leaves only unmatched entries for the trailing comment.
		int seqno = 10000;
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		// The ready callback runs startEntryPage, then section 20000, then handleControls, then
		// section 30000, then initialControls, then section 40000. Inserted code sees the controls
		// in the state left by the previous call.
		writer.write("$(function(){\n");
		writer.write("	startEntryPage();\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("	handleControls(fs_radiocontrols,fs_checkboxcontrols,fs_selectcontrols);\n");
		seqno = 30000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("	initialControls(fs_radiocontrols,fs_checkboxcontrols,fs_selectcontrols);\n");
		seqno = 40000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("});\n");
		seqno = 50000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("function validSaveForm(callback) {\n");
		writer.write("	return validRequiredFields(callback,fs_requiredfields);\n");
		writer.write("}\n");
		// Completed-field checks run first, and a failure returns false before the required-field
		// check and its callback.
		writer.write("function validSendForm(callback) {\n");
		writer.write("	var valid = validCompletedFields(fs_completedfields);\n");
		writer.write("	if(!valid) return false;\n");
		writer.write("	return validRequiredFields(callback,fs_requiredfields);\n");
		writer.write("}\n");

		// These var declarations come after the ready callback that reads them. The callback
		// depends on them being assigned by the time it fires.
		writer.write("var fs_radiocontrols = {\n");
		// A null serialized buffer leaves the object literal empty, holding only its
		// programmer-code section.
		if(radio_buf!=null) writer.write(radio_buf.toString());
		writer.write("\n");
		seqno = 60000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");

		writer.write("var fs_checkboxcontrols = {\n");
		if(check_buf!=null) writer.write(check_buf.toString());
		writer.write("\n");
		seqno = 70000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");

		writer.write("var fs_selectcontrols = {\n");
		if(select_buf!=null) writer.write(select_buf.toString());
		writer.write("\n");
		seqno = 75000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");

		writer.write("var fs_requiredfields = {\n");
		if(req_buf!=null) writer.write(req_buf.toString());
		writer.write("\n");
		seqno = 80000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");

		writer.write("var fs_completedfields = {\n");
		if(com_buf!=null) writer.write(com_buf.toString());
		writer.write("\n");
		seqno = 90000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");
		seqno = 100000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		// leftover programmer code that matched no section is kept inside a comment block
		if(hat!=null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("/*\n");
			Enumeration els = hat.keys();
			String key;
			while(els.hasMoreElements()) {
				key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) buf.append(pbuf.toString().trim()+"\n");
			}
			buf.append("*/\n");
			writer.write(buf.toString());
		}

		writer.close();

	}

	public void generateLookupService(Hashtable hat,OutputStream out,String prefix,Input lookupInput) throws Exception {
		generateLookupService(hat,out,prefix,getBeanName(),getMasterBeanName(),lookupInput);
	}

	/**
	 * Writes a JSP page that answers a lookup request. Its sections are 10000, 20000, 30000, 50000
	 * and 60000. A hat entry under "40000" or any other key lands in the trailing JSP comment.
	 */
	public void generateLookupService(Hashtable hat,OutputStream out,String prefix,
									  String beanName,String masterBean, Input lookupInput) throws Exception {

		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());

		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

		// The program id is always written in lower case.
		String pid = getProgid().toLowerCase();

		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.lookup.*\"%>\n");
		// The service package is imported with a wildcard, so the generated page can reference its
		// classes unqualified.
		writer.write("<%@ page import=\""+getServicePackage()+".*\"%>\n");
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		writer.write("<%\n");

		StringBuilder buf = new StringBuilder();

		int seqno = 10000;
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("boolean fsIsAjax = fsGlobal.isAjax();\n");
		writer.write("boolean fsIsJSON = fsGlobal.isJson();\n");
		writer.write("boolean fsIsJSONData = fsGlobal.isJsondata();\n");
		writer.write("boolean fsIsXML = fsGlobal.isXml();\n");
		writer.write("boolean fsIsXMLData = fsGlobal.isXmldata();\n");
		writer.write("fsGlobal.setFsProg(\""+pid+"\");\n");
		writer.write("fsGlobal.setFsSection(\"LOOKUP\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("try { \n");
		seqno = 30000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		// With no lookup URL, the try block holds only its programmer-code sections.
		if(lookupInput.getLookupUrl()!=null) {
			// The category lookup needs at least one option. A mapping lookup with no options
			// falls back to the key/value lookup below.
			if(lookupInput.isMappingLookup() && lookupInput.getOptions()!=null && lookupInput.getOptions().size()>0) {
				StringBuilder fieldbuf = new StringBuilder();
				int isz = lookupInput.getOptions().size();
				for(int i=0;i<isz;i++) {
					Option opt = (Option)lookupInput.getOptions().get(i);
					if(i>0) fieldbuf.append(", ");
					// Option values are joined as quoted strings, e.g. options a and b give "a",
					// "b" inside the String array initializer.
					fieldbuf.append("\"").append(opt.getValue()).append("\"");
				}
				// A null category is written as the Java literal null, not as the quoted text
				// "null".
				writer.write("	String fs_lookup_category = "+(lookupInput.getLookupCategory()==null?"null":"\""+lookupInput.getLookupCategory()+"\"")+";\n");
				writer.write("	TheLookup fs_lookup = new TheLookup();\n");
				writer.write("	fs_lookup.addParameter(\"prm\",request.getParameter(\"prm\"));\n");
				writer.write("	fs_lookup.setUrl(\""+lookupInput.getLookupUrl()+"\");\n");
				writer.write("	String fs_result = fs_lookup.lookupCategory(fs_lookup_category,new String[]{"+fieldbuf.toString()+"});\n");
				writer.write("	if(fs_result!=null) {\n");
				writer.write("		out.write(fs_result);\n");
				writer.write("		return;\n");
				writer.write("	}\n");
			} else {
				writer.write("	String fs_lookup_key_field = "+(lookupInput.getLookupKeyField()==null?"null":"\""+lookupInput.getLookupKeyField()+"\"")+";\n");
				writer.write("	String fs_lookup_value_field = "+(lookupInput.getLookupValueField()==null?"null":"\""+lookupInput.getLookupValueField()+"\"")+";\n");
				writer.write("	String fs_lookup_category = "+(lookupInput.getLookupCategory()==null?"null":"\""+lookupInput.getLookupCategory()+"\"")+";\n");
				writer.write("	TheLookup fs_lookup = new TheLookup();\n");
				writer.write("	fs_lookup.addParameter(\"prm\",request.getParameter(\"prm\"));\n");
				writer.write("	fs_lookup.setUrl(\""+lookupInput.getLookupUrl()+"\");\n");
				writer.write("	String fs_result = fs_lookup.lookup(fs_lookup_key_field,fs_lookup_value_field,fs_lookup_category);\n");
				writer.write("	if(fs_result!=null) {\n");
				writer.write("		out.write(fs_result);\n");
				writer.write("		return;\n");
				writer.write("	}\n");
			}
		}
		seqno = 50000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		// On an ajax request the error goes back as a response status and the page stops.
		// Otherwise execution carries on past the try block into section 60000.
		writer.write("}catch(Exception ex) { \n");
		writer.write("	Trace.error(fsAccessor,ex);\n");
		writer.write("	fsGlobal.setThrowable(ex);\n");
		writer.write("	if(fsIsAjax) {\n");
		writer.write("		fsGlobal.createResponseStatus(out, response);\n");
		writer.write("		return;\n");
		writer.write("	}\n");
		writer.write("}\n");
		seqno = 60000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");
		
		// leftover programmer code that matched no section is kept inside a JSP comment block
		if(hat!=null && !hat.isEmpty()) {
			buf.setLength(0);
			// The JSP scriptlet wraps a Java block comment, so leftover code is kept in the file
			// but neither compiled nor sent.
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			String key;
			while(els.hasMoreElements()) {
				key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) buf.append(pbuf.toString().trim()+"\n");
			}
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}

		// This is outside any scriptlet, so it is sent as literal response text after everything
		// above.
		writer.write("{}\n");
		writer.close();

	}


}
