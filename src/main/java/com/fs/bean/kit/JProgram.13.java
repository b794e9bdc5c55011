package com.fs.bean.kit;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes JSP pages from a program definition. Custom code blocks are passed in a Hashtable keyed
 * by section number as a String (for example "10000"), each value a StringBuffer; any other value
 * type fails the cast.
 */
public class JProgram extends Program {
	
	public void generateLookupService(Hashtable hat, String fileName, Input lookupInput) throws Exception {
		generateLookupService(hat, fileName, default_info_schema + default_prefix_schema,lookupInput);
	}
	
	/**
	 * A null or blank file name writes nothing and creates no file. The writer used below also
	 * closes fos, so the close here is a second close.
	 */
	public void generateLookupService(Hashtable hat, String fileName, String prefix, Input lookupInput) throws Exception {
		if(fileName == null || fileName.trim().length() == 0) return;
		System.out.println("generating : " + fileName);
		FileOutputStream fos =new FileOutputStream(fileName);
		generateLookupService(hat, fos,prefix,lookupInput);
		fos.close();
	}
	
	public void generateLookupTable(Hashtable hat, String fileName, Input lookupInput) throws Exception {
		generateLookupTable(hat, fileName, default_info_schema + default_prefix_schema,lookupInput);
	}
	
	public void generateLookupTable(Hashtable hat, String fileName, String prefix, Input lookupInput) throws Exception {
		if(fileName == null || fileName.trim().length() == 0) return;
		System.out.println("generating : " + fileName);
		FileOutputStream fos =new FileOutputStream(fileName);
		generateLookupTable(hat, fos,prefix,lookupInput);
		fos.close();
	}
	
	/**
	 * Uses this program's own bean and master bean names.
	 */
	public void generateLookupTable(Hashtable hat, OutputStream out, String prefix, Input lookupInput) throws Exception {
		generateLookupTable(hat, out, prefix,getBeanName(), getMasterBeanName(), lookupInput);
	}

	/**
	 * Takes over out: the writer is closed at the end, which also closes out. lookupInput must not
	 * be null. Entries of hat that match a section are removed, so the caller's map holds only
	 * leftovers afterwards.
	 */
	public void generateLookupTable(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean, Input lookupInput) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());
		// A null prefix writes no header line; the short overloads pass default_info_schema +
		// default_prefix_schema.
		if(prefix != null) {
			writer.write(prefix);
			writer.write("\n");
		}
		// getProgid() must not be null; the lowercased id is written into the page as the program
		// name.
		String pid = getProgid().toLowerCase();
		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.lookup.*\"%>\n");
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		writer.write("<jsp:useBean id=\"fsLookupBean\" scope=\"page\" class=\"com.fs.bean.ExecuteBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsLookupBean\" property=\"*\"/>\n");
		writer.write("<%\n");
		StringBuilder buf = new StringBuilder();
		// Each section writes begin and end markers carrying its number. Whatever hat holds under
		// that number goes between them, and an empty section still gets both markers.
		int seqno = 10000;
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			// Removing the key here keeps the block out of the leftover dump at the end.
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("boolean fsIsAjax = fsGlobal.isAjax();\n");
		writer.write("boolean fsIsJSON = fsGlobal.isJson();\n");
		writer.write("boolean fsIsJSONData = fsGlobal.isJsondata();\n");
		writer.write("boolean fsIsXML = fsGlobal.isXml();\n");
		writer.write("boolean fsIsXMLData = fsGlobal.isXmldata();\n");		
		writer.write("fsGlobal.setFsProg(\"" + pid + "\");\n");
		writer.write("fsGlobal.setFsSection(\"LOOKUP\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		
		writer.write("try { \n");
		seqno = 30000;
		buf.setLength(0);
		// Sections 30000 and 50000 are indented with a tab because they fall inside the generated
		// try block.
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		
		// Collects the quoted column names for toJSONArray further down. Options "a" and "b"
		// produce select a,b in the SQL and "a", "b" here. It stays empty when no option loop
		// runs.
		StringBuilder fieldbuf = new StringBuilder();
		// A mapping lookup with options selects every option value as a column. Otherwise the key
		// and value fields are selected, but only when table, key field and value field are all
		// non-blank. When neither holds, no query is written.
		if(lookupInput.isMappingLookup() && lookupInput.getOptions() != null && lookupInput.getOptions().size() > 0) {
			writer.write("\tfsGlobal.setFsAction(GlobalBean.COLLECT_MODE);\n");
			writer.write("\tKnSQL sql = fsLookupBean.getKnSQL();\n");
			writer.write("\tsql.clear();\n");
			writer.write("\tsql.append(\"select ");
			int isz = lookupInput.getOptions().size();
			for(int i=0;i<isz;i++) {
				Option opt = (Option) lookupInput.getOptions().get(i);
				if(i>0) {
					writer.write(",");
					fieldbuf.append(", ");
				}
				writer.write(opt.getValue());
				fieldbuf.append("\"").append(opt.getValue()).append("\"");
			}
			writer.write("\");\n");
			writer.write("\tsql.append(\" from " + lookupInput.getLookupTable() + " \");\n");
			writer.write("\tfsGlobal.obtain(fsAccessor);\n");
			writer.write("\tfsLookupBean.transport(fsGlobal);\n");			
		}
		else if(lookupInput.getLookupTable() != null && lookupInput.getLookupTable().trim().length() > 0 && lookupInput.getLookupKeyField() != null && lookupInput.getLookupKeyField().trim().length() > 0 && lookupInput.getLookupValueField() != null && lookupInput.getLookupValueField().trim().length() > 0) {
			writer.write("\tfsGlobal.setFsAction(GlobalBean.COLLECT_MODE);\n");
			writer.write("\tKnSQL sql = fsLookupBean.getKnSQL();\n");
			writer.write("\tsql.clear();\n");
			writer.write("\tsql.append(\"select " + lookupInput.getLookupKeyField() + "," + lookupInput.getLookupValueField() + " from " + lookupInput.getLookupTable() + "\");\n");
			writer.write("\tfsGlobal.obtain(fsAccessor);\n");
			writer.write("\tfsLookupBean.transport(fsGlobal);\n");
		}
		seqno = 50000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		// On failure the page records the error. An Ajax request gets a status response and
		// returns, so the rest of the page does not run for it.
		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");		
		writer.write("}\n");
		writer.write("fsLookupBean.obtain(session,request);\n");
		seqno = 60000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		
		writer.write("%>\n");
		
		// Blocks whose keys matched no section are kept inside a JSP comment, so they are not
		// executed and not lost. Hashtable gives no key order, so they may come out in any order.
		if(hat != null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			while(els.hasMoreElements()) {
				String key = (String) els.nextElement();
				StringBuffer pbuf = (StringBuffer) hat.get(key);
				// A null value is skipped; the others are trimmed to one block per line.
				if(pbuf != null) buf.append(pbuf.toString().trim() + "\n");
			}
			buf.append("*/%>\n");	
			writer.write(buf.toString());
		}
		
		// This checks only isMappingLookup, so a mapping lookup without options still emits
		// toJSONArray with an empty column list.
		if(lookupInput.isMappingLookup()) {
			writer.write("<%=fsLookupBean.toJSONArray(\"rows\",\"cell\",true,BeanUtility.UNICODE,new String[] {" + fieldbuf.toString() + "})%>\n");
		}else {
			writer.write("<%=fsLookupBean.toJSONDataElements(\"" + lookupInput.getLookupKeyField() + "\",\"" + lookupInput.getLookupValueField() + "\",BeanUtility.UNICODE)%>\n");
		}


		writer.close();
	}	
	public void generateM(Hashtable hat, OutputStream out, String prefix) throws Exception {
		generateM(hat, out, prefix,getBeanName(), getMasterBeanName());
	}
	
	/**
	 * Writes the main search page. Entries of hat are consumed as in generateLookupTable, and out
	 * is closed at the end. Sections 10000 and 11000 go before the body and head end, 12000 and
	 * 13000 wrap the _me include inside the form, and 20000 comes after </html>.
	 */
	public void generateM(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());
		if(prefix != null) {
			writer.write(prefix);
			writer.write("\n");
		}
		String pid = getProgid().toLowerCase();		
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:useBean id=\"" + masterBean + "\" scope=\"session\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		// The c:if has an empty body, so it is evaluated only to run the init method before any
		// markup is written.
		writer.write("<c:if test=\"${fsScreen." + getInitMethod() +"('" + pid + "',pageContext.request, pageContext.response,true)}\"></c:if>\n");
		writer.write("<%\n");
		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");		
		writer.write("<!DOCTYPE html>\n");
		writer.write("<html>\n");
		writer.write("\t<head>\n");
		// A null caption is written as an empty title rather than the text "null".
		writer.write("\t\t<title>" + (getCaption() == null ? "" :  getCaption())  +"</title>\t\t\n");
		writer.write("\t\t<jsp:include page=\"../jsp/meta.jsp\"/>\n");
		writer.write("\t\t<link href=\"../img/favicon.ico\" rel=\"shortcut icon\" type=\"image/x-icon\" />\n");
		writer.write("\t\t<c:out value=\"${fsScreen.createStyles()}\" escapeXml=\"false\"></c:out>\n");
		writer.write("\t\t<jsp:include page=\"../jsp/styles.jsp\"/>\n");
		writer.write("\t\t<%=fsScreen.createScripts(request, response)%>\n");
		writer.write("\t\t<jsp:include page=\"../jsp/scripts.jsp\"/>\n");
		writer.write("\t\t<link rel=\"stylesheet\" type=\"text/css\" href=\"../css/program_style.css?${fsScreen.currentTime()}\" />\n");		
		// The stylesheet, script and the _me and _d includes are all named from the lowercased
		// program id, so those files must use the same name.
		writer.write("\t\t<link rel=\"stylesheet\" type=\"text/css\" href=\"" + pid + ".css?${fsScreen.currentTime()}\" />\n");
		writer.write("\t\t<script  type=\"text/javascript\" src=\"" + pid + ".js?${fsScreen.currentTime()}\"></script>\n");
		writer.write("<%\n");
		seqno = 11000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");	
		writer.write("\t</head>\n");
		writer.write("\t<body class=\"portalbody portalbody-off\">\n");
		writer.write("\t\t<c:out value=\"${fsScreen.createDialogLayer()}\" escapeXml=\"false\"></c:out>\n");
		writer.write("\t\t<c:out value=\"${fsScreen.createWaitLayer()}\" escapeXml=\"false\"></c:out>\n");
		writer.write("\t\t<div id=\"ptsearchpager\" class=\"pt-page pt-page-current pt-page-controller " + pid + "-search-pager\">\n");
		// With font-size control on, the caption sits in a label next to the increase and decrease
		// links; otherwise it is the plain header text.
		if(!isControlFontSize()) {
			writer.write("\t\t\t<h1 class=\"page-header-title\" title=\"" + pid + "\">" + (getCaption() == null ? "" :  getCaption())  +"</h1>\n");
		}else {
			writer.write("\t\t\t<div class=\"header-layer\">\n");
			writer.write("\t\t\t\t<h1 class=\"page-header-title\" title=\"" + pid + "\">\n");
			writer.write("\t\t\t\t\t<label>" + (getCaption() == null ? "" :  getCaption())  +"</label>\n");
			writer.write("\t\t\t\t\t<div id=\"fsfontcontrollayer\" class=\"pull-right font-size-layer\">\n");
			writer.write("\t\t\t\t\t\t<a href=\"javascript:void(0)\" class=\"increase-linker\" onclick=\"increaseFontSize()\"><i class=\"fa fa-plus-square fa-class\" aria-hidden=\"true\" title=\"Increase Font Size\"></i></a><a href=\"javascript:void(0)\" class=\"decrease-linker\" onclick=\"decreaseFontSize()\" title=\"Decrease Font Size\"><i class=\"fa fa-minus-square fa-class\" aria-hidden=\"true\"></i></a>\n");			
			writer.write("\t\t\t\t\t</div>\n");
			writer.write("\t\t\t\t</h1>\n");
			writer.write("\t\t\t</div>\n");		
		}
		writer.write("\t\t\t<div id=\"searchpanel\" class=\"panel-body\">\n");
		writer.write("\t\t\t\t<form id=\"fssearchform\" name=\"fssearchform\" method=\"post\">\n");
		// The search form always posts a collect action as Ajax, starting at page 1, with chapter
		// and limit taken from fsPager.
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsAction\" value=\"collect\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsAjax\" value=\"true\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsDatatype\" value=\"text\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsChapter\" value=\"${fsPager.chapter}\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsLimit\" value=\"${fsPager.limit}\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsPage\" value=\"1\"/>\n");
		writer.write("<%\n");
		seqno = 12000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");	
		writer.write("\t\t\t\t\t<jsp:include page=\"" + pid + "_me.jsp\"/>\n");
		writer.write("<%\n");
		seqno = 13000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");			
		writer.write("\t\t\t\t</form>\n");
		writer.write("\t\t\t\t<div id=\"listpanel\" class=\"table-responsive\" style=\"padding-top: 20px;\">\n");
		writer.write("\t\t\t\t\t<jsp:include page=\"" + pid + "_d.jsp\"/>\n");
		writer.write("\t\t\t\t</div>\n");		
		writer.write("\t\t\t</div>\n");

		writer.write("\t\t</div>\n");
		writer.write("\t</body>\n");
		writer.write("</html>\n");
		writer.write("<%\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");		
		if(hat != null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			while(els.hasMoreElements()) {
				String key = (String) els.nextElement();
				StringBuffer pbuf = (StringBuffer) hat.get(key);
				if(pbuf != null) buf.append(pbuf.toString().trim() + "\n");
			}
			buf.append("*/%>\n");	
			writer.write(buf.toString());
		}		
		writer.close();
	}	
	
}
