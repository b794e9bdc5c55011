package com.fs.bean.kit;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generates the JSP page for a program. The programmer-code hooks are keyed by sequence number,
 * and generation consumes them from the caller's table.
 */
public class JProgram extends Program {

	/**
	 * Writes the JSP page source for this program: bean setup, the programmer-code hooks, and the
	 * request handling and output sections.
	 */
	@SuppressWarnings("unchecked")
	public void generateSC(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean,
			Map keyfields) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if (prefix != null) {
			writer.write(prefix);
			writer.write("\n");
		}

		// Builds the key field names as a quoted, comma-separated list: keys a and b give "a","b".
		// It stays empty when keyfields is null or empty. The order follows the map's iteration
		// order.
		StringBuilder keybuf = new StringBuilder();
		if (keyfields != null) {
			int idx = 0;
			Iterator it = keyfields.keySet().iterator();
			while (it.hasNext()) {
				// Each value in keyfields must be an Input, or the cast throws.
				Input inputKey = (Input) keyfields.get(it.next());
				String keyName = inputKey.parseName();

				if (idx > 0)
					keybuf.append(",");

				keybuf.append("\"" + keyName + "\"");
				idx++;
			}
		}

		String pid = getProgid().toLowerCase();
		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.dba.*\"%>\n");

		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");

		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");

		writer.write("<jsp:useBean id=\"" + beanName
				+ "\" scope=\"request\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<jsp:setProperty name=\"" + beanName + "\" property=\"*\"/>\n");

		List<Section> recordsets = getRecordSets();
		if (recordsets != null && recordsets.size() > 0) {
			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);
				// This gets the same arguments ("t" + pid and a 1-based index, for example "tabc"
				// and 2 for the second section when progid is "ABC") in all four loops. The
				// set-bean names must come out identical in every loop, or the generated page
				// refers to undeclared beans.
				sec.ensureTableName("t" + pid, idx + 1);
				String setbeanname = "fs" + sec.parseTableName().toUpperCase();
				writer.write("<jsp:useBean id=\"" + setbeanname + "\" scope=\"request\" class=\"" + getBeanClass()
						+ "\"/>\n");
			}
		}

		writer.write("<c:if test=\"${fsScreen." + getInitMethod() + "('" + pid
				+ "',pageContext.request, pageContext.response,true)}\"></c:if>\n");
		writer.write("<jsp:include page=\"" + pid + "_init.jsp\"/>\n");

		writer.write("<%\n");

		// each numbered block carries the programmer code stored in hat under its sequence number
		StringBuilder buf = new StringBuilder();
		// Hook pattern used throughout: the value under the string key of seqno, for example
		// "10000", must be a StringBuffer. Any other type throws ClassCastException. The begin and
		// end marker lines are written even when hat is null or has no entry.
		int seqno = 10000;
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			// Removing the used entry keeps it out of the leftover comment written after the
			// scriptlet. Without this the code would appear twice.
			hat.remove("" + seqno);

		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("boolean fsIsAjax = fsGlobal.isAjax();\n");
		writer.write("boolean fsIsJSON = fsGlobal.isJson();\n");
		writer.write("boolean fsIsJSONData = fsGlobal.isJsondata();\n");
		writer.write("boolean fsIsXML = fsGlobal.isXml();\n");
		writer.write("boolean fsIsXMLData = fsGlobal.isXmldata();\n");
		writer.write("fsGlobal.setFsProg(\"" + pid + "\");\n");
		writer.write("fsGlobal.setFsSection(\"" + getSection() + "\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");

		// This is declared before hook 20000 so that programmer code can change the forward target
		// used after the output checks.
		writer.write("String fs_forwarder = \"/" + pid + "/" + pid + "_de.jsp\";\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// The try covers hooks 30000 to 50000. The catch logs the exception and stores it. On an
		// Ajax request it writes the status and returns. Otherwise it falls through to the
		// re-obtain and output steps.
		writer.write("try { \n");

		seqno = 30000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\tint fs_action = fsGlobal.parseAction();\n");
		writer.write("\tboolean fsIsUpdateAction = fsGlobal.isUpdateAction();\n");
		writer.write("\t" + beanName + ".forceObtain(fsGlobal);\n");
		writer.write("\t" + beanName + ".obtainFrom(request);\n");
		writer.write("\tjava.util.Map fs_map = (java.util.Map)request.getAttribute(\"formParameter\");\n");
		writer.write("\tif(fs_map!=null) " + beanName + ".obtain(fs_map);\n");
		if (isStrokPrograming()) {
			writer.write("\t" + beanName + ".setString(new java.util.Date(),\""
					+ parseName(Default.getDefault("editdate")) + "\",\"" + parseName(Default.getDefault("completedate"))
					+ "\");\n");
			writer.write("\t" + beanName + ".setString(new java.sql.Time(System.currentTimeMillis()),\""
					+ parseName(Default.getDefault("edittime")) + "\",\"" + parseName(Default.getDefault("completetime"))
					+ "\");\n");
			writer.write("\t" + beanName + ".setString(\"" + parseName(Default.getDefault("edituser"))
					+ "\",fsGlobal.getFsUser());\n");
		}

		seqno = 35000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// In stroke mode the edit date, time and user names go before the key names. Both lists
		// are passed to assignValues and assignElementValues.
		if (recordsets != null && recordsets.size() > 0) {
			StringBuilder fieldbuf = new StringBuilder();
			if (isStrokPrograming()) {
				fieldbuf.append("\"" + parseName(Default.getDefault("editdate")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("edittime")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("edituser")));
				fieldbuf.append("\"," + keybuf.toString());
			} else {
				fieldbuf.append(keybuf.toString());
			}

			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);

				sec.ensureTableName("t" + pid, idx + 1);
				String setbeanname = "fs" + sec.parseTableName().toUpperCase();

				writer.write("\t" + setbeanname + ".forceObtain(fsGlobal);\n");
				writer.write("\t" + setbeanname + ".assignValues(" + beanName + "," + fieldbuf.toString() + ");\n");

				writer.write("\t" + setbeanname + ".obtain(session,request);\n");
				writer.write("\t" + setbeanname + ".obtainElements(request);\n");
				writer.write("\t" + setbeanname + ".assignElementValues(" + beanName + "," + fieldbuf.toString()
						+ ");\n");
				writer.write("\t" + setbeanname + ".forceObtainElements(fsGlobal);\n");

				// Each set bean is added to the main bean only here. The insert-retry loop below
				// reuses the same beans without adding them again.
				writer.write("\t" + beanName + ".addList(" + setbeanname + ");\n");

			}

		}

		seqno = 40000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\t" + beanName + ".obtain(session,request);\n");
		writer.write("\t" + beanName + ".transport(fsGlobal);\n");
		// If the first transport affected no rows on an update action, the page switches to
		// INSERT_MODE. It re-reads the request, stamps key date and time in stroke mode, reloads
		// the sets and transports again.
		writer.write("\tif(" + beanName + ".effectedTransactions()<=0) {\n");
		writer.write("\t\tif(fsIsUpdateAction) {\n");
		writer.write("\t\t\tfsGlobal.setFsAction(GlobalBean.INSERT_MODE);\n");
		writer.write("\t\t\t" + beanName + ".forceObtain(fsGlobal);\n");
		writer.write("\t\t\t" + beanName + ".obtainFrom(request);\n");
		writer.write("\t\t\tif(fs_map!=null) " + beanName + ".obtain(fs_map);\n");
		if (isStrokPrograming()) {
			writer.write("\t\t\t" + beanName + ".setString(new java.util.Date(),\""
					+ parseName(Default.getDefault("editdate")) + "\",\"" + parseName(Default.getDefault("completedate"))
					+ "\");\n");
			writer.write("\t\t\t" + beanName + ".setString(new java.sql.Time(System.currentTimeMillis()),\""
					+ parseName(Default.getDefault("edittime")) + "\",\"" + parseName(Default.getDefault("completetime"))
					+ "\");\n");
			writer.write("\t\t\t" + beanName + ".setString(new java.util.Date(),\""
					+ parseName(Default.getDefault("keydate")) + "\");\n");
			writer.write("\t\t\t" + beanName + ".setString(new java.sql.Time(System.currentTimeMillis()),\""
					+ parseName(Default.getDefault("keytime")) + "\");\n");
			writer.write("\t\t\t" + beanName + ".setString(\"" + parseName(Default.getDefault("edituser"))
					+ "\",fsGlobal.getFsUser());\n");
		}

		seqno = 41000;
		buf.setLength(0);
		buf.append("\t\t\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("\t\t\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		if (recordsets != null && recordsets.size() > 0) {
			// The retry list also carries the key date and time names, matching the extra stamps
			// written for the insert.
			StringBuilder fieldbuf = new StringBuilder();
			if (isStrokPrograming()) {
				fieldbuf.append("\"" + parseName(Default.getDefault("editdate")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("edittime")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("edituser")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("keydate")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("keytime")));
				fieldbuf.append("\"," + keybuf.toString());
			} else {
				fieldbuf.append(keybuf.toString());
			}

			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);

				sec.ensureTableName("t" + pid, idx + 1);
				String setbeanname = "fs" + sec.parseTableName().toUpperCase();

				writer.write("\t\t\t" + setbeanname + ".forceObtain(fsGlobal);\n");
				writer.write("\t\t\t" + setbeanname + ".assignValues(" + beanName + "," + fieldbuf.toString()
						+ ");\n");

				writer.write("\t\t\t" + setbeanname + ".obtain(session,request);\n");
				writer.write("\t\t\t" + setbeanname + ".obtainElements(request);\n");
				writer.write("\t\t\t" + setbeanname + ".assignElementValues(" + beanName + "," + fieldbuf.toString()
						+ ");\n");
				writer.write("\t\t\t" + setbeanname + ".forceObtainElements(fsGlobal);\n");
			}

		}

		seqno = 42000;
		buf.setLength(0);
		buf.append("\t\t\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t\t\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\t\t\t" + beanName + ".transport(fsGlobal);\n");

		seqno = 43000;
		buf.setLength(0);
		buf.append("\t\t\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}

		buf.append("\t\t\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\t\t}\n");
		writer.write("\t}\n");

		seqno = 50000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");
		writer.write("}\n");
		// This runs after the try whether or not an exception occurred, unless the Ajax branch
		// already returned.
		writer.write(beanName + ".obtain(session,request);\n");

		if (recordsets != null && recordsets.size() > 0) {
			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);
				sec.ensureTableName("t" + pid, idx + 1);

				String setbeanname = "fs" + sec.parseTableName().toUpperCase();

				writer.write(setbeanname + ".obtain(session,request);\n");
			}
		}

		seqno = 60000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// The formats are checked in this order: JSON data, JSON, XML data, XML. The first one set
		// wins and returns. If none is set, the request is forwarded to fs_forwarder.
		writer.write("if(fsIsJSONData) {\n");
		writer.write("\tout.print(" + beanName + ".toJSONData(\"rows\"));\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsJSON) {\n");
		writer.write("\tout.print(" + beanName + ".toJSON());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXMLData) {\n");
		// The escaping produces this generated line: out.print("<?xml version=\"1.0\"
		// encoding=\""+GlobalVariable.getEncoding()+"\"?>");
		writer.write(
				"\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");
		writer.write("\tout.print(" + beanName + ".toXMLDatas());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXML) {\n");
		writer.write(
				"\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");
		writer.write("\tout.print(" + beanName + ".toXML());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");

		writer.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
		writer.write("rd.forward(request, response);\n");

		// This hook is emitted after the forward call but still inside the scriptlet.
		seqno = 70000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// Ends the scriptlet opened before hook 10000.
		writer.write("%>\n");

		// programmer code left under sequence numbers not used above is kept in a JSP comment
		if (hat != null && hat.isEmpty() == false) {
			buf.setLength(0);
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			while (els.hasMoreElements()) {
				String key = (String) els.nextElement();
				StringBuffer pbuf = (StringBuffer) hat.get(key);
				if (pbuf != null)
					buf.append("" + pbuf.toString().trim() + "\n");
			}
			buf.append("*/%>\n");

			writer.write(buf.toString());
		}

		// Closing the writer flushes it and also closes out, so the caller cannot write anything
		// more to that stream.
		writer.close();
	}

}
