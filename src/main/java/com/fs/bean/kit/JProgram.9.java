package com.fs.bean.kit;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the key-check JSP for this program. Programmer fragments in hat are keyed by seqno
 * strings ("10000" … "70000") and spliced between matching begin/end markers; any fragment left
 * over goes into a trailing JSP comment.
 */
public class JProgram extends Program {

	/**
	 * The stream is closed on return, because closing the writer also closes out.
	 */
	public void generateKC(Hashtable hat, OutputStream out, String prefix,
			String beanName, String masterBean, Map keyfields) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				getFileEncoding());
		if (prefix != null) {
			writer.write(prefix);
			writer.write("\n");
		}
		// The first key field gives the key name
		Input inputKey = null;
		if (keyfields != null) {
			Iterator it = keyfields.keySet().iterator();

			if (it.hasNext()) {
				inputKey = (Input) keyfields.get(it.next());
			}
		}
		String keyName = (inputKey == null) ? parseName(Default.getDefault("keyid"))
				: inputKey.parseName();

		// Lowercased once, so the page id, the include and the forwarder path all agree: pid "abc"
		// gives "/abc/abc_ke.jsp".
		String pid = getProgid().toLowerCase();

		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.dba.*\"%>\n");

		writer
				.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer
				.write("<jsp:setProperty name=\"fsAccessor\" property=\"*\"/>\n");
		writer
				.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer
				.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer
				.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer
				.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer
				.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		writer
				.write("<jsp:useBean id=\"" + beanName
						+ "\" scope=\"request\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<jsp:setProperty name=\"" + beanName
				+ "\" property=\"*\"/>\n");
		List<Section> recordsets = getRecordSets();
		if (recordsets != null && recordsets.size() > 0) {
			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);
				// The same prefix and 1-based index are used in all three recordset loops, so each
				// section gives the same bean id every time.
				sec.ensureTableName(("t" + pid), (idx + 1));
				String sectionName = sec.parseTableName();
				// A table name "orders" yields the bean id "fsORDERS".
				String setbeanname = "fs" + sectionName.toUpperCase();
				writer.write("<jsp:useBean id=\"" + setbeanname
						+ "\" scope=\"request\" class=\"" + getBeanClass() + "\"/>\n");
			}
		}
		writer
				.write("<c:if test=\"${fsScreen."
						+ getInitMethod()
						+ "('"
						+ pid
						+ "',pageContext.request, pageContext.response,true)}\"></c:if>\n");

		writer.write("<jsp:include page=\"" + pid + "_init.jsp\"/>\n");
		writer.write("<%\n");

		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		buf.append("//#(" + seqno
				+ ") programmer code begin;\n");
		if (hat != null) {
			// Values must be StringBuffer, or the cast throws ClassCastException; a missing key
			// leaves the begin/end markers empty.
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			// Removing the fragment once it is used keeps it out of the leftover dump at the end.
			hat.remove("" + seqno);// Remove used fragment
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

		writer.write("String fs_forwarder = \"/" + pid + "/" + pid
				+ "_ke.jsp\";\n");
		// The event of prog start
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#(" + seqno
				+ ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);// Remove used fragment
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// The beginning of try-catch exception processing
		writer.write("try { \n");

		seqno = 30000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno
				+ ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);// Remove used fragment
		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// The global context is applied first, then request parameters, then any "formParameter"
		// map, so later sources override earlier ones.
		writer.write("\t" + beanName + ".forceObtain(fsGlobal);\n");
		writer.write("\t" + beanName + ".obtainFrom(request);\n");
		writer
				.write("\tjava.util.Map fs_map = (java.util.Map)request.getAttribute(\"formParameter\");\n");
		writer.write("\tif(fs_map!=null) " + beanName
				+ ".obtain(fs_map);\n");

		seqno = 35000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno
				+ ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);// Remove used fragment
		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		// Begin of recordset
		if (recordsets != null && recordsets.size() > 0) {
			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);
				sec.ensureTableName(("t" + pid), (idx + 1));
				String sectionName = sec.parseTableName();
				String setbeanname = "fs" + sectionName.toUpperCase();
				// Each recordset bean takes the master key before it loads, so its rows follow the
				// master record.
				writer.write("\t" + setbeanname + ".setString(\"" + keyName
						+ "\"," + beanName + ".getString(\"" + keyName + "\"));\n");
				writer.write("\t" + setbeanname + ".forceObtain(fsGlobal);\n");
				writer
						.write("\t" + setbeanname + ".obtain(session,request);\n");
				writer.write("\t" + beanName + ".addList(" + setbeanname
						+ ");\n");
			}
		}
		// End of recordset

		seqno = 40000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno
				+ ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);// Remove used fragment
		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// In this mode only the single key name is checked. If it is blank, or retrieval touched
		// no rows, a new ID from DBAUtility.createID() takes its place.
		if (isStrokPrograming()) {
			writer.write("\tString fs_" + keyName + " = " + beanName
					+ ".getString(\"" + keyName + "\");\n");
			writer.write("\tif(fs_" + keyName + "!=null && fs_" + keyName
					+ ".trim().length()>0) {\n");
			writer
					.write("\t\tfsGlobal.setFsAction(GlobalBean.RETRIEVE_MODE);\n");
			writer
					.write("\t\t" + beanName
							+ ".obtain(session,request);\n");
			writer.write("\t\t" + beanName + ".transport(fsGlobal);\n");
			// The post event of retriving keyed data
			seqno = 41000;
			buf.setLength(0);
			buf.append("\t\t//#(" + seqno
					+ ") programmer code begin;\n");
			if (hat != null) {
				StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
				if (pbuf != null)
					buf.append(pbuf.toString());
				hat.remove("" + seqno);// Remove used fragment
			}
			buf.append("\t\t//#(" + seqno + ") programmer code end;\n");
			writer.write(buf.toString());
			writer.write("\t\tif(" + beanName + ".effectedTransactions()<=0) {\n");
			writer.write("\t\t\t" + beanName + ".setString(\"" + keyName
					+ "\",DBAUtility.createID());\n");
			writer.write("\t\t}\n");
			// The post event of recreating none existing keyed data
			seqno = 42000;
			buf.setLength(0);
			buf.append("\t\t//#(" + seqno
					+ ") programmer code begin;\n");
			if (hat != null) {
				StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
				if (pbuf != null)
					buf.append(pbuf.toString());
				hat.remove("" + seqno);// Remove used fragment
			}
			buf.append("\t\t//#(" + seqno + ") programmer code end;\n");
			writer.write(buf.toString());
			writer.write("\t} else {\n");
			writer.write("\t\t" + beanName + ".setString(\"" + keyName
					+ "\",DBAUtility.createID());\n");
			writer.write("\t}\n");
		} else {
			StringBuilder keybuf = new StringBuilder();
			StringBuilder validbuf = new StringBuilder();
			if (keyfields != null) {
				// idx puts " && " only between conditions: two keys a and b give "(fs_a…) &&
				// (fs_b…)".
				int idx = 0;
				Iterator it = keyfields.keySet().iterator();
				while (it.hasNext()) {
					Input input = (Input) keyfields.get(it.next());
					String keyNaming = input.parseName();
					if (idx > 0)
						validbuf.append(" && ");
					keybuf.append("\tString fs_" + keyNaming + " = "
							+ beanName + ".getString(\"" + keyNaming + "\");\n");
					validbuf.append("(fs_" + keyNaming + "!=null && fs_"
							+ keyNaming + ".trim().length()>0)");
					idx++;
				}
			}
			writer.write(keybuf.toString());
			// Retrieval runs only when every key field is non-blank after trimming.
			writer.write("\tif(" + validbuf.toString() + ") {\n");
			writer.write("\t\tfsGlobal.setFsAction(GlobalBean.RETRIEVE_MODE);\n");
			writer.write("\t\t" + beanName + ".obtain(session,request);\n");
			writer.write("\t\t" + beanName + ".transport(fsGlobal);\n");
			// The post event of retriving keyed data
			seqno = 41000;
			buf.setLength(0);
			buf.append("\t\t//#(" + seqno
					+ ") programmer code begin;\n");
			if (hat != null) {
				StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
				if (pbuf != null)
					buf.append(pbuf.toString());
				hat.remove("" + seqno);// Remove used fragment
			}
			buf.append("\t\t//#(" + seqno + ") programmer code end;\n");
			writer.write(buf.toString());
			// The post event of recreating none existing keyed data
			seqno = 42000;
			buf.setLength(0);
			buf.append("\t\t//#(" + seqno
					+ ") programmer code begin;\n");
			if (hat != null) {
				StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
				if (pbuf != null)
					buf.append(pbuf.toString());
				hat.remove("" + seqno);// Remove used fragment
			}
			buf.append("\t\t//#(" + seqno + ") programmer code end;\n");
			writer.write(buf.toString());
			writer.write("\t}\n");
		}

		seqno = 50000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno
				+ ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);// Remove used fragment
		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// The end of try-catch processing exception
		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		// An Ajax request gets a status response and stops here. Any other request falls through
		// and is still forwarded with the throwable set.
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");
		writer.write("}\n");

		// The end of initial event
		seqno = 60000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);// Remove used fragment
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		// The bean and its recordsets are stored in session and request after the try block, even
		// when it failed, so the forwarded page can read them.
		writer.write(beanName + ".obtain(session,request);\n");

		if (recordsets != null && recordsets.size() > 0) {
			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);
				sec.ensureTableName(("t" + pid), (idx + 1));
				String sectionName = sec.parseTableName();
				String setbeanname = "fs" + sectionName.toUpperCase();
				writer.write(setbeanname + ".obtain(session,request);\n");
			}
		}

		writer
				.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
		writer.write("rd.forward(request, response);\n");
		seqno = 70000;
		buf.setLength(0);
		buf.append("//#(" + seqno
				+ ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);// Remove used fragment
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");
		// Unconsumed fragments are written inside a JSP comment so they stay in the file but never
		// run. Hashtable enumeration gives no fixed order.
		if (hat != null && !hat.isEmpty()) {
			// The unused fragment
			buf.setLength(0);
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			while (els.hasMoreElements()) {
				String key = (String) els.nextElement();
				StringBuffer pbuf = (StringBuffer) hat.get(key);
				if (pbuf != null)
					buf.append(pbuf.toString().trim() + "\n");
			}
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}
		writer.close();
	}

	public void generateKC(Hashtable hat, String fileName, Map keyfields)
			throws Exception {
		generateKC(hat, fileName, getDefaultInfo() + getDefaultPrefix(),
				keyfields);
	}

	public void generateKC(Hashtable hat, String fileName, String prefix,
			Map keyfields) throws Exception {
		// A null or blank file name writes nothing, and no file is created.
		if (fileName == null || fileName.trim().length() <= 0)
			return;// file did not specified
		System.out.println("generating : " + fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		generateKC(hat, fos, prefix, keyfields);
		fos.close();
	}

	/**
	 * The bean and master bean names come from the program's own getters before the call is
	 * delegated.
	 */
	public void generateKE(Hashtable hat, OutputStream out, String prefix,
			Map keyfields, String[] includeFiles, String[] dialogFiles)
			throws Exception {
		String beanName = getBeanName();
		String masterBeanName = getMasterBeanName();
		generateKE(hat, out, prefix, beanName, masterBeanName, keyfields,
				includeFiles, dialogFiles);
	}

}
