package com.fs.bean.kit;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class JProgram extends Program {
	public void generateJS(Hashtable hat,String fileName,Map keyfields) throws Exception
	{
		generateJS(hat,fileName,null,keyfields);
	}
	public void generateJS(Hashtable hat,String fileName,String prefix,Map keyfields) throws Exception {
		// A null or blank file name writes nothing and returns without an error.
		if (fileName == null || fileName.trim().length() <= 0) return;
		System.out.println("generating : " + fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		generateJS(hat, fos, prefix, keyfields);
		fos.close();
	}
	public void generateJSP(Hashtable hat,OutputStream out,String prefix)  throws Exception {
		generateJSP(hat, out, prefix, getBeanName(), getMasterBeanName());
	}
	public void generateJSP(Hashtable hat,OutputStream out,String prefix,String beanName,String masterBean)  throws Exception {
		// The writer wraps the caller's stream, so closing it at the end also closes that stream;
		// no further output can follow.
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if (prefix != null) writer.write(prefix+"\n");
		String pid = getProgid().toLowerCase();
		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.dba.*\"%>\n");
		// The session bean is removed before the useBean tags further down, so a request carrying
		// "clear" starts with a new bean.
		writer.write("<%if(request.getParameter(\"clear\")!=null) {\n");
		writer.write("\tsession.removeAttribute(\""+masterBean+"\"); \n");
		writer.write("}%>\n");
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsAccessor\" property=\"*\"/>\n");		
		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");		
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		writer.write("<jsp:useBean id=\""+masterBean+"\" scope=\"session\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<jsp:setProperty name=\""+masterBean+"\" property=\"*\"/>\n");
		writer.write("<c:if test=\"${fsScreen."+this.getInitMethod()+"('"+pid+"',pageContext.request, pageContext.response,true)}\"></c:if>\n");
		writer.write("<jsp:include page=\""+pid+"_init.jsp\"/>\n");
		writer.write("<%\n");
		StringBuilder buf = new StringBuilder();
		// Each programmer block is written between begin and end markers tagged with its sequence
		// number. Its text comes from hat under the same number as a string key, e.g. "10000", and
		// must be a StringBuffer.
		int seqno = 10000;
		buf.append("//#("+seqno+") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(""+seqno);
			if (pbuf != null) buf.append(pbuf.toString());
			// Removing the key marks the block as placed, so it is not repeated in the trailing
			// comment written after the scriptlet.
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
		writer.write("fsGlobal.setFsSection(\""+getSection()+"\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");
		writer.write("fsGlobal.obtain(fsPager);\n");
		writer.write("String fs_forwarder = \"/"+pid+"/"+pid+"_m.jsp\";\n");
		// The blocks run in this fixed order: 10000, 20000, 30000, 40000, then 50000.
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(""+seqno);
			if (pbuf != null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write(masterBean+".obtainFrom(request);\n");
		seqno = 30000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(""+seqno);
			if (pbuf != null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("fsPager.setRows("+masterBean+".size());\n");
		writer.write(masterBean+".obtain(session,request);\n");
		seqno = 40000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(""+seqno);
			if (pbuf != null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
        writer.write("rd.forward(request, response);\n");
		// This block comes after rd.forward, so its code runs only once the forward has returned.
		seqno = 50000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(""+seqno);
			if (pbuf != null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");
		// programmer code blocks not placed above are kept inside a JSP comment
		if (hat != null&&!hat.isEmpty()) {
			buf.setLength(0);
			// Keys left in hat must be Strings. They are listed in Hashtable order, which is not
			// their numeric order.
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			while (els.hasMoreElements()){
				String key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if (pbuf != null) buf.append(pbuf.toString().trim()+"\n");
			}
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}
		// Closing flushes the encoded output. Without it, buffered text could be lost.
		writer.close();
	}
	public void generateJSP(Hashtable hat,String fileName) throws Exception {
		generateJSP(hat, fileName, getDefaultInfo() + getDefaultPrefix());
	}
	public void generateJSP(Hashtable hat,String fileName,String prefix) throws Exception
	{
		if (fileName == null || fileName.trim().length() <= 0) return;
		System.out.println("generating : " + fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		generateJSP(hat, fos, prefix);
		fos.close();
	}
	public void generateKC(Hashtable hat,OutputStream out,String prefix,Map keyfields) throws Exception
	{
		generateKC(hat, out, prefix, getBeanName(), getMasterBeanName(), keyfields);
	}
}
