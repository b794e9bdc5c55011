package com.fs.bean.kit;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes the client-side JavaScript for one program page. Fixed code is interleaved with 36
 * programmer-code areas, each keyed by a sequence number. Areas run from 10000 to 350000, plus the
 * inner 195000, 195500, 235000 and 235500.
 */
public class JProgram extends Program {

	//建立程式語法
	public void generateJS(Hashtable hat,OutputStream out,String prefix,String beanName,String masterBean,Map keyfields) throws Exception {
		// Closing this writer at the end also closes the caller's stream, so nothing can be
		// written to out after this returns.
		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());
		if(prefix != null) {
			writer.write(prefix);writer.write("\n");
		}
		// The lower-cased program id names every server endpoint below. For example, a progid of
		// "ABC01" gives "abc01_c.jsp", "abc01_ke_c.jsp", "abc01_de_c.jsp", "abc01_se_c.jsp" and
		// "abc01_cd.jsp".
		String pid = this.getProgid().toLowerCase();
		writer.write("var mouseX = 0;\n");
		writer.write("var mouseY = 0;\n");
		writer.write("var msgdialog;\n");
		writer.write("var acceptdialog;\n");
		//programmer defined codes. area 1
		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		// The number in each begin/end marker is the same string used as the hat key. Keep the two
		// in step when adding or renumbering an area.
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			// Removing the matched entry keeps it out of the leftover block written at the end, so
			// no area is emitted twice.
			hat.remove("" + seqno);
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("$(function(){\n");
		// Every mousedown records the pointer position in the global mouseX and mouseY.
		writer.write("	$(this).mousedown(function(e) { mouseX = e.pageX; mouseY = e.pageY; });\n");
		writer.write("	msgdialog = createDialog(\"#fsdialoglayer\");\n");
		writer.write("	acceptdialog = createDialog(\"#fsacceptlayer\");\n");
		// The JS try/catch lets initialApplication still run when startApplication is absent or
		// throws.
		writer.write("	try { startApplication(\"" + pid + "\"); }catch(ex) { }\n");
		writer.write("	initialApplication();\n");
		//programmer defined codes. area 2
		seqno = 20000;
		buf.setLength(0);
		// The tab count before each marker matches the nesting depth of the emitted JS at that
		// point.
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("});\n");
		writer.write("function initialApplication() {\n");
		//programmer defined codes. area 3
		seqno = 30000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		writer.write("	setupComponents();\n");
		//programmer defined codes. area 4
		seqno = 40000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("}\n");
		writer.write("function setupComponents() {\n");
		//programmer defined codes. area 5
		seqno = 50000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		// Each handler returns false, which in jQuery both prevents the default action and stops
		// propagation, so the buttons never submit a form on their own.
		writer.write("	$(\"#searchbutton\").click(function(evt) {\n");
		writer.write("		search();  return false;\n");
		writer.write("	});\n");
		writer.write("	$(\"#insertbutton\").click(function(evt) {\n");
		writer.write("		insert();  return false;\n");
		writer.write("	});\n");
		writer.write("	$(\"#savebutton\").click(function() {\n");
		writer.write("		save();  return false;\n");
		writer.write("	});\n");
		writer.write("	$(\"#cancelbutton\").click(function() {\n");
		writer.write("		cancel();  return false;\n");
		writer.write("	});\n");
		writer.write("	$(\"#completebutton\").click(function() {\n");
		writer.write("		send();  return false;\n");
		writer.write("	});\n");
		//programmer defined codes. area 6
		seqno = 60000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		writer.write("}\n");
		//programmer defined codes. area 7
		writer.write("function search(aform) {\n");
		seqno = 70000;		
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		// Without an argument, search posts the search form. searchComplete then loads the
		// returned HTML into #listpanel.
		writer.write("	if(!aform) aform = fssearchform;\n");
		writer.write("	startWaiting();\n");
		writer.write("	jQuery.ajax({\n");
		writer.write("		url: \"" + pid + "_c.jsp\",\n");
		writer.write("		type: \"POST\",\n");
		writer.write("		data: $(aform).serialize(),\n");
		writer.write("		dataType: \"html\",\n");
		writer.write("		contentType: defaultContentType,\n");
		writer.write("		error : function(transport,status,errorThrown) {\n");
		writer.write("			submitFailure(transport,status,errorThrown);\n");
		writer.write("		},\n");
		writer.write("		success: function(data,status,transport){\n");
		writer.write("			searchComplete(transport,data);\n");
		writer.write("		}\n");
		writer.write("	});	\n");
		//programmer defined codes. area 8
		seqno = 80000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		writer.write("}\n");
		//programmer defined codes. area 9
		writer.write("function searchComplete(xhr,data) {\n");
		seqno = 90000;		
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("	stopWaiting();\n");
		writer.write("	$(\"#listpanel\").html(data);\n");
		//programmer defined codes. area 10
		seqno = 100000;		
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());				
		writer.write("}\n");
		//programmer defined codes. area 11
		writer.write("function insert() {\n");
		seqno = 110000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("	var aform = fslistform;\n");
		// Blanking the row id and every key field makes the keyed-entry page open with no record
		// selected, that is, as a new entry.
		writer.write("	aform.fsRowid.value = \"\";\n");
		writer.write("	aform.fsDatatype.value = \"text\";\n");
		// The keyfields values must be Input objects; anything else throws ClassCastException
		// here.
		if(keyfields != null) {
			Iterator it = keyfields.keySet().iterator();
			while(it.hasNext()) {
				Input inputKey = (Input)keyfields.get(it.next());
				String keyName = inputKey.parseName();
				writer.write("	aform." + keyName + ".value = " + "\"\"" + ";\n");
			}
		}
		writer.write("	aform.action = \"" + pid + "_ke_c.jsp\";\n");
		writer.write("	aform.submit();\n");
		//programmer defined codes. area 12
		seqno = 120000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("}\n");
		//programmer defined codes. area 13
		writer.write("function clearingFields() {\n");
		seqno = 130000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		writer.write("	fsentryform.reset();\n");
		//programmer defined codes. area 14
		seqno = 140000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("}\n");
		//programmer defined codes. area 15
		writer.write("function cancel() {\n");
		seqno = 150000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		writer.write("	confirmCancel(function() {\n");
		// The random seed makes each reload a distinct URL, so a cached copy of the page is not
		// reused.
		writer.write("		window.open(\"" + pid + ".jsp?seed=\"+Math.random(),\"_self\");\n");
		writer.write("	});\n");
		//programmer defined codes. area 16
		seqno = 160000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("}\n");
		//programmer defined codes. area 17
		writer.write("function validSaveForm(callback) {\n");
		seqno = 170000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("	return true;\n");
		//programmer defined codes. area 18
		seqno = 180000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		writer.write("}\n");
		//programmer defined codes. area 19
		writer.write("function save(aform) {\n");
		seqno = 190000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("	if(!aform) aform = fsentryform;\n");
		// Numeric validation runs before the callback chain. A failing form stops save before any
		// confirmation or request.
		writer.write("	if(!validNumericFields(aform)) return false;\n");
		writer.write("	validSaveForm(function() {\n");
		// Area 195000 runs inside the validation callback, before the save confirmation is shown.
		seqno = 195000;
		buf.setLength(0);
		buf.append("		//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("		//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("		confirmSave(function() {\n");
		writer.write("			startWaiting();\n");
		writer.write("			var xhr = jQuery.ajax({\n");
		writer.write("				url: \"" + pid + "_de_c.jsp\",\n");
		writer.write("				type: \"POST\",\n");
		writer.write("				data: $(aform).serialize(),\n");
		writer.write("				dataType: \"html\",\n");
		writer.write("				contentType: defaultContentType,\n");
		writer.write("				error : function(transport,status,errorThrown) {\n");
		writer.write("					submitFailure(transport,status,errorThrown);\n");
		writer.write("				},\n");
		writer.write("				success: function(data,status,transport){\n");
		writer.write("					stopWaiting();\n");
		writer.write("					successbox(function() { });\n");
		// Area 195500 runs only after a successful save response, right after the success box is
		// opened.
		seqno = 195500;
		buf.setLength(0);
		buf.append("					//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("					//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("				}\n");
		writer.write("			});\n");
		writer.write("		});\n");
		writer.write("	});\n");
		// save always returns false, because the request is asynchronous and its outcome arrives
		// in the callbacks.
		writer.write("	return false;\n");
		//programmer defined codes. area 20
		seqno = 200000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		writer.write("}\n");
		//programmer defined codes. area 21
		writer.write("function validSendForm(callback) {\n");
		seqno = 210000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("	return true;\n");
		//programmer defined codes. area 22
		seqno = 220000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("}\n");
		//programmer defined codes. area 23
		writer.write("function send(aform) {\n");
		seqno = 230000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());		
		writer.write("	if(!aform) aform = fsentryform;\n");
		writer.write("	if(!validNumericFields(aform)) return false;\n");
		writer.write("	validSendForm(function() {\n");
		// Area 235000 runs inside the validation callback, before the send confirmation.
		seqno = 235000;
		buf.setLength(0);
		buf.append("		//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("		//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("		confirmSend(function() {\n");
		writer.write("			startWaiting();\n");
		writer.write("			var xhr = jQuery.ajax({\n");
		writer.write("				url: \"" + pid + "_se_c.jsp\",\n");
		writer.write("				type: \"POST\",\n");
		writer.write("				data: $(aform).serialize(),\n");
		writer.write("				dataType: \"html\",\n");
		writer.write("				contentType: defaultContentType,\n");
		writer.write("				error : function(transport,status,errorThrown) {\n");
		writer.write("					submitFailure(transport,status,errorThrown);\n");
		writer.write("				},\n");
		writer.write("				success: function(data,status,transport){ \n");
		writer.write("					stopWaiting();\n");
		writer.write("					successbox(function() { });\n");
		// Area 235500 runs only after a successful send response.
		seqno = 235500;
		buf.setLength(0);
		buf.append("					//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("					//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("				}\n");
		writer.write("			});\n");
		writer.write("		});\n");
		writer.write("	});\n");
		writer.write("	return false;\n");
		//programmer defined codes. area 24
		seqno = 240000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("}\n");
		//programmer defined codes. area 25
		StringBuilder delbuf = new StringBuilder();
		StringBuilder keybuf = new StringBuilder();
		StringBuilder parabuf = new StringBuilder();
		if(keyfields != null) {
			int idx = 0;
			Iterator it = keyfields.keySet().iterator();
			while(it.hasNext()) {
				Input inputKey = (Input)keyfields.get(it.next());
				String keyName = inputKey.parseName();
				// This keeps the key names comma-separated with no leading comma. For keys a and b
				// it yields "a,b", giving submitRetrieve(rowIndex,a,b).
				if(idx > 0) keybuf.append(",");
				keybuf.append(keyName);				
				parabuf.append("	aform." + keyName + ".value = " + keyName + ";\n");				
				// Key i takes its value from fsParams[i]. For keys a and b the delete data becomes
				// "fsAction=delete&fsDatatype=json"+"&a="+fsParams[0]+"&b="+fsParams[1], so
				// callers must pass key values in this order.
				delbuf.append("+\"&" + keyName + "=\"+fsParams[" + idx + "]");
				idx++;
			}
		}
		// The row index comes first, then one argument per key field, in the same order as the
		// fsParams indexes used by deleteRecord.
		writer.write("function submitRetrieve(rowIndex," + keybuf.toString() + ") {\n");
		seqno = 250000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());			
		writer.write("	var aform = fslistform;\n");
		// Prefixing "" turns rowIndex into a string before it is assigned to the field.
		writer.write("	aform.fsRowid.value = \"\"+rowIndex;\n");
		writer.write("	aform.fsDatatype.value = \"text\";\n");
		writer.write(parabuf.toString());
		writer.write("	aform.action = \"" + pid + "_ke_c.jsp\";\n");
		writer.write("	aform.submit();\n");
		//programmer defined codes. area 26
		seqno = 260000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());			
		writer.write("}\n");
		//programmer defined codes. area 27
		writer.write("function submitChapter(aform,index) {\n");
		seqno = 270000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("	startWaiting();\n");
		writer.write("	var xhr = jQuery.ajax({\n");
		writer.write("		url: \"" + pid + "_c.jsp\",\n");
		writer.write("		type: \"POST\",\n");
		writer.write("		contentType: defaultContentType,\n");
		writer.write("		data: $(aform).serialize(),\n");
		writer.write("		dataType: \"html\",\n");
		writer.write("		error : function(transport,status,errorThrown) {\n");
		writer.write("			submitFailure(transport,status,errorThrown);\n");
		writer.write("		},\n");
		writer.write("		success: function(data,status,transport){\n");
		writer.write("			stopWaiting();\n");
		writer.write("			$(\"#listpanel\").html(data);\n");
		writer.write("		}\n");
		writer.write("	});\n");
		//programmer defined codes. area 28
		seqno = 280000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());			
		writer.write("}\n");
		//programmer defined codes. area 29
		writer.write("function submitOrder(fsParams) {\n");
		seqno = 290000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		writer.write("	startWaiting();\n");
		writer.write("	var xhr = jQuery.ajax({\n");
		writer.write("		url: \"" + pid + "_cd.jsp\",\n");
		writer.write("		type: \"POST\",\n");
		writer.write("		contentType: defaultContentType,\n");
		// Here the data is sent as given, not serialized from a form, so fsParams must already be
		// in a form jQuery accepts as request data.
		writer.write("		data: fsParams,\n"); 
		writer.write("		dataType: \"html\",\n");
		writer.write("		error : function(transport,status,errorThrown) {\n");
		writer.write("			submitFailure(transport,status,errorThrown);\n");
		writer.write("		},\n");
		writer.write("		success: function(data,status,transport){\n");
		writer.write("			stopWaiting();\n");
		writer.write("			$(\"#listpanel\").html(data);\n");
		writer.write("		}\n");
		writer.write("	});\n");
		writer.write("	return false;\n");
		//programmer defined codes. area 30
		seqno = 300000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());			
		writer.write("}\n");
		//programmer defined codes. area 31
		writer.write("function submitDelete(fsParams) {\n");
		seqno = 310000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());			
		// Only the first parameter, which per the order above is the first key's value, is handed
		// to the delete confirmation.
		writer.write("	confirmDelete([fsParams[0]],function() {\n");
		writer.write("		deleteRecord(fsParams);\n");
		writer.write("	});\n");
		//programmer defined codes. area 32
		seqno = 320000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("}\n");
		//programmer defined codes. area 33
		writer.write("function deleteRecord(fsParams) {\n");
		seqno = 330000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());			
		writer.write("	startWaiting();\n");
		writer.write("	jQuery.ajax({\n");
		writer.write("		url: \"" + pid + "_de_c.jsp\",\n");
		writer.write("		type: \"POST\",\n");
		writer.write("		data: \"fsAction=delete&fsDatatype=json\"" + delbuf.toString() + ",\n"); 
		writer.write("		dataType: \"html\",\n");
		writer.write("		contentType: defaultContentType,\n");
		writer.write("		error : function(transport,status,errorThrown) {\n");
		writer.write("			submitFailure(transport,status,errorThrown);\n");
		writer.write("		},\n");
		writer.write("		success: function(data,status,transport){\n");
		writer.write("			stopWaiting();\n");
		// Copying the list's page number into the search form before search() reloads the same
		// page after a delete.
		writer.write("			fssearchform.fsPage.value = fslistform.fsPage.value;\n");
		writer.write("			search();\n");
		writer.write("		}\n");
		writer.write("	});\n");
		//programmer defined codes. area 34
		seqno = 340000;
		buf.setLength(0);
		buf.append("	//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("	//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("}\n");
		//programmer defined codes. area 35
		seqno = 350000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null){
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("\n");
		// leftover programmer code with no matching area is kept inside a comment block
		if(hat != null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("/*\n");
			for(Enumeration els = hat.keys();els.hasMoreElements();) {
				String key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf != null) buf.append(pbuf.toString().trim() + "\n");				
			}
			buf.append("*/\n");
			writer.write(buf.toString());
		}
		writer.close();
	}
	
}
