package com.fs.bean.kit;

import com.fs.bean.util.OrderedProperties;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class JProgram extends Program {

	public void generateCSS(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}
		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		buf.append("/*#("+seqno+") programmer code begin;*/\n");
		if(hat!=null) {
			// Each programmer block is looked up by its sequence number as a decimal string, so
			// block 10000 is stored under "10000". Removing it once copied means that, after the
			// last block, the table holds only code whose marker no longer appears in the output.
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("/*#("+seqno+") programmer code end;*/\n");
		writer.write(buf.toString());
		// programmer code left under keys that no longer exist is kept as a comment
		if(hat!=null&&!hat.isEmpty()) {
			buf.setLength(0);
			buf.append("/*").append("\n");
			Enumeration els = hat.keys();
			while(els.hasMoreElements()) {
				String key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) buf.append(pbuf.toString().trim()+"\n");
			}
			buf.append("*/").append("\n");
			writer.write(buf.toString());
		}
		// Closing the writer also closes the stream that was passed in, so callers cannot write to
		// it afterwards.
		writer.close();
	}

	public void generateCSS(Hashtable hat, String fileName) throws Exception {
		generateCSS(hat, fileName, null);
	}

	public void generateCSS(Hashtable hat, String fileName, String prefix) throws Exception {
		// A null or blank file name writes nothing, creates no file and leaves the table
		// untouched.
		if(fileName==null||fileName.trim().length()<=0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		generateCSS(hat, fos, prefix);
		fos.close();
	}

	public void generateD(Hashtable hat, OutputStream out, String prefix, Map inputfields, Map keyfields) throws Exception {
		// This uses the program's own bean and master bean names. The master bean name becomes the
		// session bean id in the generated page.
		generateD(hat, out, prefix, getBeanName(), getMasterBeanName(), inputfields, keyfields);
	}

	public void generateD(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean, Map inputfields, Map keyfields) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}
		// Two columns are always present: the "No." column and the "Action" column. Each listing
		// field adds one, and the default layout adds three. For example, four listing fields give
		// a colspan of 6 for the "record not found" row.
		int colspan = 2;
		// This keeps the iteration order of inputfields, so header cells and data cells line up
		// column for column. A name already present is not added again.
		OrderedProperties listingfields = new OrderedProperties();
		if(inputfields!=null) {
			Iterator it = inputfields.keySet().iterator();
			while(it.hasNext()) {
				String name = (String)it.next();
				Input input = (Input)inputfields.get(name);
				if(input.isListing()&&listingfields.get(name)==null) listingfields.put(name, input);
			}
		}
		Input keyInput = null;
		// The lower-cased program id builds the form action, for example "ab01_ke_c.jsp" for an id
		// of "AB01".
		String pid = getProgid().toLowerCase();
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:useBean id=\""+masterBean+"\" scope=\"session\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<%\n");
		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			// The caller's table is consumed here. Every block that is placed is removed, so the
			// leftover dump after block 20000 must stay after all four lookups or placed code
			// would be written twice.
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");
		writer.write("<form name=\"fslistform\" id=\"fslistform\" method=\"post\" autocomplete=\"off\" action=\""+pid+"_ke_c.jsp\">\n");
		writer.write("\t<input type=\"hidden\" name=\"fsAction\" value=\"view\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsAjax\" value=\"true\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsDatatype\" value=\"text\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsRowid\" value=\"\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsChapter\" value=\"${fsPager.chapter}\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsLimit\" value=\"${fsPager.limit}\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsPage\" value=\"${fsGlobal.fsPage}\"/>\n");
		// This collects one quoted EL expression per key field, separated by commas. For keys "a"
		// and "b" it becomes 'a-expr','b-expr'. The same text is passed to submitRetrieve and, in
		// brackets, to submitDelete. With no key fields it stays empty.
		StringBuilder keybuf = new StringBuilder();
		if(keyfields!=null) {
			int idx = 0;
			Iterator it = keyfields.keySet().iterator();
			while(it.hasNext()) {
				Input inputKey = (Input)keyfields.get(it.next());
				String keyName = inputKey.parseName();
				writer.write("\t<input type=\"hidden\" name=\""+keyName+"\" />\n");
				if(idx>0) keybuf.append(",");
				keybuf.append("'${fsElement.getString(\'" + keyName+"\')}'");
				// After the loop, keyInput holds the last key field in iteration order. It is used
				// only for the first column when there are no listing fields.
				idx++; keyInput = inputKey;
			}
		}
		writer.write("<%\n");
		// Block 11000 sits inside the list form, after the hidden key inputs, so code placed here
		// can add more form fields.
		seqno = 11000;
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
		writer.write("</form>\n");
		writer.write("<div id=\"fseffectedtransactions\" style=\"display:none;\">${"+masterBean+".effectedTransactions()}</div>\n");
		writer.write("<table id=\"datatable\" class=\"table table-bordered table-hover table-striped tablesorter\">\n");
		writer.write("\t<thead>\n");
		writer.write("\t\t<tr>\n");
		writer.write("\t\t\t<th class=\"text-center\" style=\"cursor: default;\"><fs:label tagid=\"seqno_headerlabel\" >No.</fs:label></th>\n");
		if(!listingfields.isEmpty()) {
			Iterator it = listingfields.keySet().iterator();
			while(it.hasNext()) {
				colspan++;
				String name = (String)it.next();
				Input input = (Input)listingfields.get(name);
				// If a field has no label, the header shows its name in upper case.
				String inputLabel = input.getLabel()==null?input.getName().toUpperCase():input.getLabel();
				name = parseName(name);
				// Calculated fields get a plain header without a sort link. Their cells read
				// getCalculate instead of getString.
				if(input.isCalfield()) {
					writer.write("\t\t\t<th class=\"text-center\"><label>"+inputLabel+"</label></th>\n");
				} else {
					writer.write("\t\t\t<th class=\"text-center\"><a href=\"javascript:void(0)\" class=\"alink-sorter\" onclick=\"submitOrder(\'fsAjax=true&fsSorter="+name+"&fsChapter=${fsPager.chapter}&fsPage=${fsGlobal.fsPage}\')\"><label>"+inputLabel+"</label></a></th>\n");
				}
			}
		} else {
			// There are no listing fields, so the table falls back to ID, Date and Time columns.
			// Their names come from the "keyid", "keydate" and "keytime" defaults.
			colspan+=3;
			writer.write("\t\t\t<th class=\"text-center\"><a href=\"javascript:void(0)\" class=\"alink-sorter\" onclick=\"submitOrder(\'fsAjax=true&fsSorter="+parseName(Default.getDefault("keyid"))+"&fsChapter=${fsPager.chapter}&fsPage=${fsGlobal.fsPage}\')\"><fs:label tagid=\"keyid_headerlabel\">ID</fs:label></a></th>\n");
			writer.write("\t\t\t<th class=\"text-center\"><a href=\"javascript:void(0)\" class=\"alink-sorter\" onclick=\"submitOrder(\'fsAjax=true&fsSorter="+parseName(Default.getDefault("keydate"))+"&fsChapter=${fsPager.chapter}&fsPage=${fsGlobal.fsPage}\')\"><fs:label tagid=\"keydate_headerlabel\">Date</fs:label></a></th>\n");
			writer.write("\t\t\t<th class=\"text-center\"><a href=\"javascript:void(0)\" class=\"alink-sorter\" onclick=\"submitOrder(\'fsAjax=true&fsSorter="+parseName(Default.getDefault("keytime"))+"&fsChapter=${fsPager.chapter}&fsPage=${fsGlobal.fsPage}\')\"><fs:label tagid=\"keytime_headerlabel\">Time</fs:label></a></th>\n");
		}
		writer.write("\t\t\t<th class=\"text-center\" style=\"cursor: default;\"><fs:label tagid=\"action_headerlabel\">Action</fs:label></th>\n");
		writer.write("\t\t</tr>\n");
		writer.write("\t</thead>\n");
		writer.write("\t<tbody id=\"datatablebody\">\t\t\t\t\t\t\t\n");
		writer.write("\t\t<c:choose>\n");
		writer.write("\t\t\t<c:when test=\"${"+masterBean+".size() > 0}\">\n");
		writer.write("\t\t\t\t<c:forEach var=\"fsElement\" items=\"${"+masterBean+".elements()}\" varStatus=\"records\">\n");
		// Rows for which nextChapter reports true are not rendered. This limits the loop output to
		// the current chapter.
		writer.write("\t\t\t\t\t<c:if test=\"${!fsGlobal.nextChapter(records.count)}\">\n");
		writer.write("\t\t\t\t\t\t<tr>\n");
		writer.write("\t\t\t\t\t\t\t<td class=\"text-center\"><c:out value=\"${records.count}\"></c:out></td>\n");
		if(!listingfields.isEmpty()) {
			Iterator it = listingfields.keySet().iterator();
			while(it.hasNext()) {
				String name = (String)it.next();
				Input input = (Input)listingfields.get(name);
				name = parseName(name);
				if(input.isCalfield()) {
					writer.write("\t\t\t\t\t\t\t<td><a href=\"javascript:void(0)\" class=\"alink-data\" onclick=\"submitRetrieve(${records.count},"+keybuf.toString()+");\"><c:out value=\"${fsElement.getCalculate('"+name+"')}\"></c:out></a></td>\n");
				} else {
					writer.write("\t\t\t\t\t\t\t<td><a href=\"javascript:void(0)\" class=\"alink-data\" onclick=\"submitRetrieve(${records.count},"+keybuf.toString()+");\"><c:out value=\"${fsElement.getString('"+name+"')}\"></c:out></a></td>\n");
				}
			}
		} else {
			String name = keyInput==null?parseName(Default.getDefault("keyid")):keyInput.parseName();
			writer.write("\t\t\t\t\t\t\t<td><a href=\"javascript:void(0)\" class=\"alink-data\" onclick=\"submitRetrieve(${records.count},"+keybuf.toString()+");\"><c:out value=\"${fsElement.getString('"+name+"')}\"></c:out></a></td>\n");
			writer.write("\t\t\t\t\t\t\t<td><c:out value=\"${fsElement.getString('"+parseName(Default.getDefault("keydate"))+"')}\"></c:out></td>\n");
			writer.write("\t\t\t\t\t\t\t<td><c:out value=\"${fsElement.getString('"+parseName(Default.getDefault("keytime"))+"')}\"></c:out></td>\n");
		}
		writer.write("\t\t\t\t\t\t\t<td class=\"text-center\">\n");
		writer.write("\t\t\t\t\t\t\t\t\t<button name=\"btn-edit\" type=\"button\" class=\"btn-edit\" title=\"${fsLabel.getLabel('btnedit_tooltip')}\"\n");
		writer.write("\t\t\t\t\t\t\t\t\t\t\tonclick=\"submitRetrieve(${records.count},"+keybuf.toString()+");\"></button>\n");
		writer.write("\t\t\t\t\t\t\t\t\t<button type=\"button\" class=\"btn-delete\" title=\"${fsLabel.getLabel('btndelete_tooltip')}\" \n");
		writer.write("\t\t\t\t\t\t\t\t\t\t\tonclick=\"submitDelete(["+keybuf.toString()+"]);\"></button>\n");
		writer.write("\t\t\t\t\t\t\t</td>\n");
		writer.write("\t\t\t\t\t\t</tr>\n");
		writer.write("\t\t\t\t\t</c:if>\n");
		writer.write("\t\t\t\t</c:forEach>\n");
		writer.write("\t\t\t</c:when>\n");
		writer.write("\t\t\t<c:otherwise>\n");
		// The empty-result row is shown only outside the view state.
		writer.write("\t\t\t\t<c:if test=\"${!fsScreen.isViewState()}\">\n");
		writer.write("\t\t\t\t\t<tr>\n");
		writer.write("\t\t\t\t\t\t<td class=\"text-center\" colspan=\""+colspan+"\">\n");
		writer.write("\t\t\t\t\t\t\t\t${fsLabel.getLabel(\"recordnotfound\")}\n");
		writer.write("\t\t\t\t\t\t</td>\n");
		writer.write("\t\t\t\t\t</tr>\n");
		writer.write("\t\t\t\t</c:if>\n");
		writer.write("\t\t\t</c:otherwise>\n");
		writer.write("\t\t</c:choose>\t\t\n");
		writer.write("\t</tbody>\n");
		writer.write("</table>\t\n");
		writer.write("<%\n");
		seqno = 15000;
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
		writer.write("<center>\n");
		writer.write("<table cellspacing=\"0\" cellpadding=\"0\" class=\"fschaptertable\">\n");
		writer.write("\t<tr class=\"fschapterrow\"><td class=\"fschaptercolumn\">\n");
		writer.write("\t<form name=\"fschapterform\" id=\"fschapterform\" method=\"post\" autocomplete=\"off\">\n");
		writer.write("\t\t<input type=\"hidden\" name=\"fsAction\" value=\"chapter\"/>\n");
		writer.write("\t\t<input type=\"hidden\" name=\"fsAjax\" value=\"true\"/>\n");
		writer.write("\t\t<input type=\"hidden\" name=\"fsDatatype\" value=\"text\"/>\n");
		writer.write("\t\t<input type=\"hidden\" name=\"fsChapter\" value=\"${fsPager.chapter}\"/>\n");
		writer.write("\t\t<input type=\"hidden\" name=\"fsLimit\" value=\"${fsPager.limit}\"/>\n");
		writer.write("\t\t<input type=\"hidden\" name=\"fsPage\" value=\"${fsGlobal.fsPage}\"/>\n");
		writer.write("\t\t<input type=\"hidden\" name=\"fsSorter\" value=\"\"/>\n");
		writer.write("\t</form>\n");
		writer.write("\t<div id=\"fschapterlayer\">\n");
		writer.write("<c:if test=\"${fsGlobal.hasPaging(fsPager.rows)}\">\n");
		writer.write("\t${fsGlobal.createPaging(fsPager.rows)}\n");
		writer.write("</c:if>\n");
		writer.write("\t</div>\n");
		writer.write("\t</td>\n");
		writer.write("\t</tr>\n");
		writer.write("</table>\n");
		writer.write("</center>\t\n");
		writer.write("<%\n");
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
		writer.write("%>\n");
		// programmer code left under keys that no longer exist is kept as a comment
		if(hat!=null&&!hat.isEmpty()) {
			buf.setLength(0);
			// Leftover code is wrapped in a scriptlet comment. It stays in the page but is never
			// compiled, and it is trimmed with one block per line. Hashtable gives no defined
			// order for these blocks.
			buf.append("<%/*").append("\n");
			Enumeration els = hat.keys();
			while(els.hasMoreElements()) {
				String key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) buf.append(pbuf.toString().trim()+"\n");
			}
			buf.append("*/%>").append("\n");
			writer.write(buf.toString());
		}
		writer.close();
	}

	public void generateD(Hashtable hat, String fileName, Map inputfields, Map keyfields) throws Exception {
		// The file header is the default info followed by the default prefix.
		generateD(hat, fileName, getDefaultInfo()+getDefaultPrefix(), inputfields, keyfields);
	}

	public void generateD(Hashtable hat, String fileName, String prefix, Map inputfields, Map keyfields) throws Exception {
		if(fileName==null||fileName.trim().length()<=0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		generateD(hat, fos, prefix, inputfields, keyfields);
		fos.close();
	}

	public void generateDC(Hashtable hat, OutputStream out, String prefix, Map keyfields) throws Exception {
		generateDC(hat, out, prefix, getBeanName(), getMasterBeanName(), keyfields);
	}

}
