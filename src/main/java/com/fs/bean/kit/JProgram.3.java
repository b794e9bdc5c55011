package com.fs.bean.kit;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes JSP controller pages. Each page is fixed generated code with programmer code slotted in
 * at sequence numbers. The text for a slot comes from the table entry keyed by that number.
 */
public class JProgram extends Program {

	/**
	 * Writes the list-style controller with slots 10000 to 70000, then either answers JSON/XML or
	 * forwards to the _d page. The seven slot keys are removed from hat, so the caller's table is
	 * changed. The writer is closed at the end, which also closes out.
	 */
	public void generateC(Hashtable hat, OutputStream out,String prefix,
			String beanName, String masterBean) throws Exception {

		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());
		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

		// The lower-cased id names both targets. For example, progid "AB01" gives "ab01_init.jsp"
		// and the forwarder "/ab01/ab01_d.jsp".
		String pid = getProgid().toLowerCase();

		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.dba.*\"%>\n");
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsAccessor\" property=\"*\"/>\n");
		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		// masterBean becomes the name of a JSP scripting variable, so it must be a valid Java
		// identifier. Session scope keeps the same instance across requests.
		writer.write("<jsp:useBean id=\""+masterBean+"\" scope=\"session\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<jsp:setProperty name=\""+masterBean+"\" property=\"*\"/>\n");
		// The last argument is false here; generateCD writes the same call with true.
		writer.write("<c:if test=\"${fsScreen."+this.getInitMethod()+"('"+pid+"',pageContext.request, pageContext.response,false)}\"></c:if>\n");
		writer.write("<jsp:include page=\""+pid+"_init.jsp\"/>\n");
		writer.write("<%\n");

		StringBuilder buf = new StringBuilder();

		int seqno = 10000;

		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			// Keys are the decimal seqno as a String, such as "10000". Values must be
			// StringBuffer, or the cast throws ClassCastException.
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			// Removing the key keeps this code out of the trailing comment block. A missing entry,
			// or a null hat, still yields empty begin/end markers.
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("boolean fsIsAjax = fsGlobal.isAjax();\n");
		writer.write("boolean fsIsJSON = fsGlobal.isJson();\n");
		writer.write("boolean fsIsJSONData = fsGlobal.isJsondata();\n");
		writer.write("boolean fsIsXML = fsGlobal.isXml();\n");
		writer.write("boolean fsIsXMLData = fsGlobal.isXmldata();\n");
		writer.write("fsGlobal.setFsProg(\""+pid+"\");\n");
		writer.write("fsGlobal.setFsSection(\""+this.getSection()+"\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");
		writer.write("String fs_forwarder = \"/"+pid+"/"+pid+"_d.jsp\";\n");

		seqno = 20000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("try { \n");
		seqno = 30000;
		buf.setLength(0);
		// Slots inside the generated try are tab-indented. Anything they throw is handled by the
		// generated catch below.
		buf.append("\t//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\t"+masterBean+".forceObtain(fsGlobal);\n");

		writer.write("\t"+masterBean+".obtainFrom(request);\n");
		writer.write("\tjava.util.Map fs_map = (java.util.Map)request.getAttribute(\"formParameter\");\n");
		writer.write("\tif(fs_map!=null) "+masterBean+".obtain(fs_map);\n");

		seqno = 40000;
		buf.setLength(0);
		buf.append("\t//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\t"+masterBean+".obtain(session,request);\n");
		writer.write("\t"+masterBean+".transport(fsGlobal);\n");

		seqno = 50000;
		buf.setLength(0);
		buf.append("\t//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		// Only Ajax requests stop here after the status is written. Other requests fall through
		// with the throwable stored on fsGlobal and still reach the output branches.
		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");
		writer.write("}\n");
		// This is emitted after the catch, so the row count is set even when the try failed.
		writer.write("fsPager.setRows("+masterBean+".size());\n");

		writer.write(""+masterBean+".obtain(session,request);\n");

		seqno = 60000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		// The first set flag wins and returns before the forward. Each data variant is tested
		// before its full form.
		writer.write("if(fsIsJSONData) {\n");
		writer.write("\tout.print("+masterBean+".toJSONData(\"rows\"));\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsJSON) {\n");
		writer.write("\tout.print("+masterBean+".toJSON());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXMLData) {\n");
		writer.write("\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");
		writer.write("\tout.print("+masterBean+".toXMLDatas());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXML) {\n");
		writer.write("\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");
		writer.write("\tout.print("+masterBean+".toXML());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");

		// The forward is reached only when none of the JSON/XML flags is set.
		writer.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
		writer.write("rd.forward(request, response);\n");

		// Slot 70000 sits after rd.forward, so its code runs only once forward returns.
		seqno = 70000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("%>\n");

		// keep any programmer code with an unknown sequence number as a JSP comment
		if(hat!=null && !hat.isEmpty()) {
			// Whatever is still in hat here has a key that matched no slot above.
			buf.setLength(0);
			buf.append("<%/*\n");
			// Entries come out in Hashtable order, not seqno order. Each one is trimmed and ends
			// with a newline.
			Enumeration els = hat.keys();
			while( els.hasMoreElements()) {
				String key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) {
					buf.append(pbuf.toString().trim()+"\n");
				}
			}
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}


		// This also closes the stream passed in as out.
		writer.close();

	}

	public void generateC(Hashtable hat, String fileName) throws Exception {
		// The default prefix is the info text followed by the default prefix.
		generateC(hat, fileName, getDefaultInfo()+getDefaultPrefix());
	}

	public void generateC(Hashtable hat, String fileName,String prefix) throws Exception {
		// A null or blank name writes nothing and creates no file.
		if (fileName == null || fileName.trim().length() <= 0)
			return;

		System.out.println("generating : " + fileName);
		// An existing file at this name is overwritten.
		FileOutputStream fos = new FileOutputStream(fileName);

		generateC(hat, fos,prefix);

		fos.close();
	}

	public void generateCD(Hashtable hat, OutputStream out,String prefix) throws Exception {
		generateCD(hat, out, prefix, getBeanName(), getMasterBeanName());
	}

	/**
	 * Writes the detail-page controller with slots 10000 to 60000. Unlike generateC, it sets no
	 * properties on fsAccessor or the master bean and has no JSON/XML branches. It re-sorts when
	 * fsSorter is sent. It removes the slot keys from hat and closes out the same way generateC
	 * does.
	 */
	public void generateCD(Hashtable hat, OutputStream out,String prefix,
			String beanName, String masterBean) throws Exception {

		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

		String pid = getProgid().toLowerCase();

		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		writer.write("<jsp:useBean id=\""+masterBean+"\" scope=\"session\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		// The last argument is true here, where generateC passes false.
		writer.write("<c:if test=\"${fsScreen."+this.getInitMethod()+"('"+pid+"',pageContext.request, pageContext.response,true)}\"></c:if>\n");
		writer.write("<%\n");

		StringBuilder buf = new StringBuilder();

		int seqno = 10000;

		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("boolean fsIsAjax = fsGlobal.isAjax();\n");
		writer.write("fsGlobal.setFsProg(\""+pid+"\");\n");
		writer.write("fsGlobal.setFsSection(\""+this.getSection()+"\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");
		writer.write("String fs_forwarder = \"/"+pid+"/"+pid+"_d.jsp\";\n");

		seqno = 20000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("try { \n");
		seqno = 30000;
		buf.setLength(0);
		buf.append("\t//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		// When the fsSorter parameter is present, the master bean is sorted by it and the page
		// position is read again from the request.
		writer.write("\tString fsSorter = request.getParameter(\"fsSorter\");\n");
		writer.write("\tif(fsSorter!=null) {\n");
		writer.write("\t\t"+masterBean+".sort(fsSorter);\n");
		writer.write("\t\tfsGlobal.obtainPage(request);\n");
		writer.write("\t}\n");

		seqno = 40000;
		buf.setLength(0);
		buf.append("\t//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		// Only Ajax requests return after an error; the rest still forward.
		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");
		writer.write("}\n");

		seqno = 50000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("fsPager.setRows("+masterBean+".size());\n");

		writer.write(""+masterBean+".obtain(session,request);\n");
		// The forward precedes slot 60000, so that slot's code runs only after forward returns.
		writer.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
		writer.write("rd.forward(request, response);\n");

		seqno = 60000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("%>\n");

		// keep any programmer code with an unknown sequence number as a JSP comment
		if(hat!=null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			while( els.hasMoreElements()) {
				String key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) {
					buf.append(pbuf.toString().trim()+"\n");
				}
			}
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}

		writer.close();

	}

	public void generateCD(Hashtable hat, String fileName) throws Exception {
		generateCD(hat, fileName, getDefaultInfo()+getDefaultPrefix());
	}

	public void generateCD(Hashtable hat, String fileName,String prefix) throws Exception {
		// A null or blank name writes nothing and creates no file.
		if (fileName == null || fileName.trim().length() <= 0)
			return;

		System.out.println("generating : " + fileName);
		// An existing file at this name is overwritten.
		FileOutputStream fos = new FileOutputStream(fileName);

		generateCD(hat, fos,prefix);

		fos.close();
	}

	public void generateCSS(Hashtable hat, OutputStream out,String prefix) throws Exception {
		generateCSS(hat, out, prefix, getBeanName(), getMasterBeanName());
	}

}
