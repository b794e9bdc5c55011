package com.fs.bean.kit;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JProgram extends Program {
	/**
	 * Writes a JSP controller page for this program to out. hat maps a sequence number, as a
	 * String such as "10000", to a StringBuffer of hand-written code. Each block is spliced
	 * between its "//#(n) programmer code begin/end" markers and then removed from hat, so hat is
	 * changed by this call.
	 */
	public void generateDC(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean, Map keyfields) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		// The prefix, if given, goes before the page directives.
		if(prefix!=null) {
			writer.write(prefix); writer.write("\n");
		}
		StringBuilder keybuf = new StringBuilder();
		if(keyfields!=null) {
			// Builds the quoted, comma-separated key names in the key set's iteration order. For
			// keys parsing to a and b this gives "a","b". A null or empty map leaves it empty.
			int idx=0; for(Iterator it=keyfields.keySet().iterator(); it.hasNext();) {
				Input ip = (Input)keyfields.get(it.next()); String v = ip.parseName();
				if(idx>0) keybuf.append(",");
				keybuf.append("\"").append(v).append("\""); idx++;
			}
		}		
		// The lowercased id names the generated table prefix, the init page and the forward
		// target.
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
		// beanName is pasted unquoted into scriptlet code, so it must be a valid Java identifier.
		writer.write("<jsp:useBean id=\""+beanName+"\" scope=\"request\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<jsp:setProperty name=\""+beanName+"\" property=\"*\"/>\n");
		List<Section> recordsets = getRecordSets();
		if(recordsets!=null && recordsets.size()>0) {
			for(int idx=0, isz=recordsets.size(); idx<isz; idx++) {
				Section sec = (Section)recordsets.get(idx);
				// This same ensureTableName call is repeated in every loop over the record sets,
				// so each loop derives the same set bean name for a given index.
				sec.ensureTableName("t"+pid, idx+1); String setbeanname = "fs"+sec.parseTableName().toUpperCase();
				writer.write("<jsp:useBean id=\""+setbeanname+"\" scope=\"request\" class=\""+getBeanClass()+"\"/>\n");
			}
		}
		// The tag has an empty body and only runs the init method for its side effect.
		writer.write("<c:if test=\"${fsScreen."+getInitMethod()+"('"+pid+"',pageContext.request, pageContext.response,true)}\"></c:if>\n");
		writer.write("<jsp:include page=\""+pid+"_init.jsp\"/>\n");
		writer.write("<%\n");
		
		StringBuilder buf = new StringBuilder(); int seqno = 10000;
		buf.append("//#(").append(seqno).append(") programmer code begin;\n");
		// The block is removed once used. Whatever stays in hat at the end is treated as leftover.
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("//#(").append(seqno).append(") programmer code end;\n");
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
		writer.write("String fs_forwarder = \"/"+pid+"/"+pid+"_de.jsp\";\n");
		
		seqno = 20000; buf.setLength(0);
		buf.append("//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());
		
		// This try opens here and is closed by the catch written further down.
		writer.write("try { \n");

		seqno = 30000; buf.setLength(0);
		buf.append("\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());
		
		writer.write("\tint fs_action = fsGlobal.parseAction();\n");
		writer.write("\tboolean fsIsUpdateAction = fsGlobal.isUpdateAction();\n");
		writer.write("\t"+beanName+".forceObtain(fsGlobal);\n");
		writer.write("\t"+beanName+".obtainFrom(request);\n");
		writer.write("\tjava.util.Map fs_map = (java.util.Map)request.getAttribute(\"formParameter\");\n");
		writer.write("\tif(fs_map!=null) "+beanName+".obtain(fs_map);\n");
		
		// With this setting on, edit date, time and user are stamped before any hand-written code
		// at 35000 runs.
		if(isStrokPrograming()) {
			writer.write("\t"+beanName+".setString(new java.util.Date(),\""+this.parseName(Default.getDefault("editdate"))+"\");\n");
			writer.write("\t"+beanName+".setString(new java.sql.Time(System.currentTimeMillis()),\""+this.parseName(Default.getDefault("edittime"))+"\");\n");
			writer.write("\t"+beanName+".setString(\""+this.parseName(Default.getDefault("edituser"))+"\",fsGlobal.getFsUser());\n");
		}
		
		seqno = 35000; buf.setLength(0);
		buf.append("\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());
		
		if(recordsets!=null && recordsets.size()>0) {
			// Field names passed to assignValues: the stamp fields when enabled, then the keys.
			StringBuilder fieldbuf = new StringBuilder();
			if(isStrokPrograming()) {
				fieldbuf.append("\"").append(this.parseName(Default.getDefault("editdate")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("edittime")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("edituser")));
				fieldbuf.append("\",").append(keybuf.toString());
			} else fieldbuf.append(keybuf.toString());
			for(int idx=0, isz=recordsets.size(); idx<isz; idx++) {
				Section sec = (Section)recordsets.get(idx);
				sec.ensureTableName("t"+pid, idx+1); String setbeanname = "fs"+sec.parseTableName().toUpperCase();
				writer.write("\t"+setbeanname+".forceObtain(fsGlobal);\n");
				writer.write("\t"+setbeanname+".assignValues("+beanName+","+fieldbuf.toString()+");\n");
				writer.write("\t"+setbeanname+".obtain(session,request);\n");
				writer.write("\t"+setbeanname+".obtainElements(request);\n");
				writer.write("\t"+setbeanname+".assignElementValues("+beanName+","+fieldbuf.toString()+");\n");
				writer.write("\t"+setbeanname+".forceObtainElements(fsGlobal);\n");
				// Set beans are added to the main bean only here. The insert retry below refills
				// them without adding them again.
				writer.write("\t"+beanName+".addList("+setbeanname+");\n");
			}
		}
		
		seqno = 40000; buf.setLength(0);
		buf.append("\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());		
		
		writer.write("\t"+beanName+".obtain(session,request);\n");
		writer.write("\t"+beanName+".transport(fsGlobal);\n");
		// When the update affects no rows, the generated page switches to insert mode. It reloads
		// the request values and transports again.
		writer.write("\tif("+beanName+".effectedTransactions()<=0) {\n");
		writer.write("\t\tif(fsIsUpdateAction) {\n");
		writer.write("\t\t\tfsGlobal.setFsAction(GlobalBean.INSERT_MODE);\n");
		writer.write("\t\t\t"+beanName+".forceObtain(fsGlobal);\n");
		writer.write("\t\t\t"+beanName+".obtainFrom(request);\n");
		writer.write("\t\t\tif(fs_map!=null) "+beanName+".obtain(fs_map);\n");
		
		if(isStrokPrograming()) {
			writer.write("\t\t\t"+beanName+".setString(new java.util.Date(),\""+this.parseName(Default.getDefault("editdate"))+"\");\n");
			writer.write("\t\t\t"+beanName+".setString(new java.sql.Time(System.currentTimeMillis()),\""+this.parseName(Default.getDefault("edittime"))+"\");\n");
			// Only the insert path also stamps the key date and time.
			writer.write("\t\t\t"+beanName+".setString(new java.util.Date(),\""+this.parseName(Default.getDefault("keydate"))+"\");\n");
			writer.write("\t\t\t"+beanName+".setString(new java.sql.Time(System.currentTimeMillis()),\""+this.parseName(Default.getDefault("keytime"))+"\");\n");
			writer.write("\t\t\t"+beanName+".setString(\""+this.parseName(Default.getDefault("edituser"))+"\",fsGlobal.getFsUser());\n");			
		}

		seqno = 41000; buf.setLength(0);
		buf.append("\t\t\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t\t\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());
		
		// The insert field list also carries key date and key time, in addition to the edit
		// stamps.
		if(recordsets!=null && recordsets.size()>0) {
			StringBuilder fieldbuf = new StringBuilder();
			if(isStrokPrograming()) {
				fieldbuf.append("\"").append(this.parseName(Default.getDefault("editdate")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("edittime")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("edituser")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("keydate")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("keytime")));
				fieldbuf.append("\",").append(keybuf.toString());
			} else fieldbuf.append(keybuf.toString());
			for(int idx=0, isz=recordsets.size(); idx<isz; idx++) {
				Section sec = (Section)recordsets.get(idx);
				sec.ensureTableName("t"+pid, idx+1); String setbeanname = "fs"+sec.parseTableName().toUpperCase();
				writer.write("\t\t\t"+setbeanname+".forceObtain(fsGlobal);\n");
				writer.write("\t\t\t"+setbeanname+".assignValues("+beanName+","+fieldbuf.toString()+");\n");
				writer.write("\t\t\t"+setbeanname+".obtain(session,request);\n");
				writer.write("\t\t\t"+setbeanname+".obtainElements(request);\n");
				writer.write("\t\t\t"+setbeanname+".assignElementValues("+beanName+","+fieldbuf.toString()+");\n");
				writer.write("\t\t\t"+setbeanname+".forceObtainElements(fsGlobal);\n");
			}
		}
		
		seqno = 42000; buf.setLength(0);
		buf.append("\t\t\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t\t\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());				
	
		writer.write("\t\t\t"+beanName+".transport(fsGlobal);\n");
		seqno = 43000; buf.setLength(0);
		buf.append("\t\t\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t\t\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());			
		writer.write("\t\t}\n");
		writer.write("\t}\n");
		
		seqno = 50000; buf.setLength(0);
		buf.append("\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());		
		
		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		// For ajax calls the error is answered at once and the page stops. Otherwise the throwable
		// stays on fsGlobal and the page goes on to forward.
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");
		writer.write("}\n");

		// Runs after the try/catch, so it also runs when a non-ajax request has failed.
		writer.write(beanName+".obtain(session,request);\n");		
		if(recordsets!=null && recordsets.size()>0) {
			for(int idx=0, isz=recordsets.size(); idx<isz; idx++) {
				Section sec = (Section)recordsets.get(idx);
				sec.ensureTableName("t"+pid, idx+1); String setbeanname = "fs"+sec.parseTableName().toUpperCase();
				writer.write(setbeanname+".obtain(session,request);\n");				
			}
		}
		
		seqno = 60000; buf.setLength(0);
		buf.append("//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());		
		
		// Only the first true flag is served. The data variants are checked before their plain
		// forms.
		writer.write("if(fsIsJSONData) {\n");
		writer.write("\tout.print("+beanName+".toJSONData(\"rows\"));\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsJSON) {\n");
		writer.write("\tout.print("+beanName+".toJSON());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXMLData) {\n");
		// Escaped twice, so the generated page prints an XML declaration using the runtime
		// encoding.
		writer.write("\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");		
		writer.write("\tout.print("+beanName+".toXMLDatas());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXML) {\n");
		writer.write("\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");		
		writer.write("\tout.print("+beanName+".toXML());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		// For id "abc" the target is "/abc/abc_de.jsp".
		writer.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
		writer.write("rd.forward(request, response);\n");

		// This block is written after the forward call.
		seqno = 70000; buf.setLength(0);
		buf.append("//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());		

		writer.write("%>\n");
		// Any block whose number did not match a marker above is written here. They are trimmed
		// and come in the hash table's enumeration order.
		if(hat!=null && !hat.isEmpty()) {
			// leftover programmer code blocks are kept inside a JSP comment
			buf.setLength(0);
			buf.append("<%/*\n");
			for(Enumeration els=hat.keys(); els.hasMoreElements();) {
				String key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) {
					buf.append(pbuf.toString().trim()+"\n");
				}
			}
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}
		// Closing the writer also closes out.
		writer.close();
	}
}
