package com.fs.bean.kit;

import com.fs.bean.fun.CalculateInterface;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JProgram extends Program {
	
	/**
	 * Writes a complete JSP entry page to out. The programmer code in hat is placed into the
	 * numbered blocks 10000, 11000, 12000, 13000, 15000 and 20000. Each block is written with
	 * begin and end marker lines even when hat is null or has no entry for it. hat is changed:
	 * claimed entries are removed, and whatever remains is emitted at the end inside a comment.
	 */
	public void generateKE(Hashtable hat,OutputStream out,String prefix,String beanName,String masterBean,Map keyfields,String[] includeFiles,String[] dialogFiles) throws Exception {
		int seqno;
		String ss;
		OutputStreamWriter writer;
		Enumeration els;
		StringBuilder buf;
		StringBuffer pbuf;
		String pid;
		String keyField;
		Input input;
		StringBuilder buffer;
		String completefield;
		
		// Closing this writer at the end also closes out, so callers get the stream back already
		// closed.
		writer=new OutputStreamWriter(out,this.getFileEncoding());
			
		if (prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}
				
		// The lowercased program id names the companion files and the page class. For example,
		// "AB01" gives ab01.css, ab01.js, ab01_ke.js, ab01_init.js and the class ab01-entry-pager.
		pid=this.getProgid().toLowerCase();
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>"+"\n");
		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>"+"\n");		
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>"+"\n");					
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>"+"\n");		
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>"+"\n");
		writer.write("<jsp:useBean id=\""+beanName+"\" scope=\"request\" class=\"com.fs.bean.dba.CustomBean\"/>"+"\n");				
		writer.write("<c:if test=\"${fsScreen."+this.getInitMethod()+"('"+pid+"',pageContext.request, pageContext.response,true)}\"></c:if>"+"\n");
		
		// each numbered block carries the programmer code kept in hat under that number
		writer.write("<%"+"\n");
		buf=new StringBuilder();
		seqno=10000;
		buf.append("//#("+seqno+") programmer code begin;"+"\n");
		if(hat!=null){
			pbuf=(StringBuffer)hat.get(seqno+"");
			if(pbuf!=null)
				buf.append(pbuf.toString());
			// Removing the key is what keeps this block out of the trailing comment dump, and
			// every numbered block below repeats this step. The key is the number as a string,
			// e.g. "10000".
			hat.remove(seqno+"");			
		}
		buf.append("//#("+seqno+") programmer code end;"+"\n");		
		writer.write(buf.toString());
		writer.write("%>"+"\n");
		
		writer.write("<!DOCTYPE html>"+"\n");
		writer.write("<html>"+"\n");
		writer.write("\t<head>"+"\n");
		// A null caption renders as an empty title rather than the text "null". The headline,
		// sub-headline and h1 follow the same rule.
		writer.write("\t\t<title>"+(this.getCaption()==null ? "":this.getCaption())+"</title>\t\t"+"\n");
		writer.write("\t\t"+"<jsp:include page=\"../jsp/meta.jsp\"/>"+"\n");			
		writer.write("\t\t"+"<link href=\"../img/favicon.ico\" rel=\"shortcut icon\" type=\"image/x-icon\" />"+"\n");
		writer.write("\t\t"+"<c:out value=\"${fsScreen.createStyles()}\" escapeXml=\"false\"></c:out>"+"\n");	
		writer.write("\t\t"+"<jsp:include page=\"../jsp/styles.jsp\"/>"+"\n");
		writer.write("\t\t"+"<%=fsScreen.createScripts(request, response)%>"+"\n");	
		writer.write("\t\t"+"<jsp:include page=\"../jsp/scripts.jsp\"/>"+"\n");
		writer.write("\t\t"+"<link rel=\"stylesheet\" type=\"text/css\" href=\"../css/program_style.css\" />"+"\n");
		// The currentTime value changes the URL on each render, so the browser does not reuse a
		// cached stylesheet or script.
		writer.write("\t\t"+"<link rel=\"stylesheet\" type=\"text/css\" href=\""+pid+".css?${fsScreen.currentTime()}\" />"+"\n");	
		writer.write("\t\t"+"<script  type=\"text/javascript\" src=\""+pid+".js?${fsScreen.currentTime()}\"></script>"+"\n");
		writer.write("\t\t"+"<script  type=\"text/javascript\" src=\""+pid+"_ke.js?${fsScreen.currentTime()}\"></script>"+"\n");
		writer.write("\t\t"+"<script  type=\"text/javascript\" src=\""+pid+"_init.js?${fsScreen.currentTime()}\"></script>"+"\n");
		writer.write("<%"+"\n");
		// The builder is reused across blocks, so it has to be cleared before each one.
		buf.setLength(0);
		seqno=11000;
		buf.append("//#("+seqno+") programmer code begin;"+"\n");
		if(hat!=null){
			pbuf=(StringBuffer)hat.get(seqno+"");
			if(pbuf!=null)
				buf.append(pbuf.toString());
			hat.remove(seqno+"");			
		}
		buf.append("//#("+seqno+") programmer code end;"+"\n");		
		writer.write(buf.toString());
		writer.write("%>"+"\n");
		writer.write("\t</head>"+"\n");
		writer.write("\t<body class=\"portalbody portalbody-off\">"+"\n");
		writer.write("\t\t<c:out value=\"${fsScreen.createDialogLayer()}\" escapeXml=\"false\"></c:out>"+"\n");		
		writer.write("\t\t<c:out value=\"${fsScreen.createWaitLayer()}\" escapeXml=\"false\"></c:out>"+"\n");				
		writer.write("\t\t<div id=\"ptmainpager\" class=\"pt-page pt-page-current pt-page-controller "+pid+"-entry-pager\">"+"\n");
		if(!this.isControlFontSize()) {
			writer.write("\t\t\t<h1 class=\"page-header-title\" title=\""+pid+"\">"+(this.getCaption()==null ? "":this.getCaption())+"</h1>"+"\n");
		} else {
			writer.write("\t\t\t<div class=\"header-layer\">"+"\n");				
			writer.write("\t\t\t\t"+"<h1 class=\"page-header-title\" title=\""+pid+"\">"+"\n");
			writer.write("\t\t\t\t\t"+"<label>"+(this.getCaption()==null ? "":this.getCaption())+"</label>"+"\n");
			writer.write("\t\t\t\t\t"+"<div id=\"fsfontcontrollayer\" class=\"pull-right font-size-layer\">"+"\n");
			writer.write("\t\t\t\t\t\t"+"<a href=\"javascript:void(0)\" class=\"increase-linker\" onclick=\"increaseFontSize()\"><i class=\"fa fa-plus-square fa-class\" aria-hidden=\"true\" title=\"Increase Font Size\"></i></a><a href=\"javascript:void(0)\" class=\"decrease-linker\" onclick=\"decreaseFontSize()\" title=\"Decrease Font Size\"><i class=\"fa fa-minus-square fa-class\" aria-hidden=\"true\"></i></a>"+"\n");				
			writer.write("\t\t\t\t\t"+"</div>"+"\n");
			writer.write("\t\t\t\t"+"</h1>"+"\n");
			writer.write("\t\t\t"+"</div>"+"\n");
		}
		writer.write("\t\t\t"+"<div id=\"entrypanel\">"+"\n");
		writer.write("\t\t\t\t"+"<div id=\"entrylayer\" class=\"entry-layer\">"+"\n");			
		writer.write("\t\t\t\t\t"+"<h3 class=\"program-header-title\" style=\"text-align:center; margin-top:5px;\">"+(this.getHeadLine()==null ? "":this.getHeadLine())+"</h3>"+"\n");	
		writer.write("\t\t\t\t\t"+"<h4 class=\"program-header-title\" style=\"text-align:center;\">"+(this.getSubHeadLine()==null ? "":this.getSubHeadLine())+"</h4>"+"\n");
		writer.write("\t\t\t\t\t"+"<form id=\"fsentryform\" name=\"fsentryform\" method=\"post\">\t"+"\n");
		writer.write("\t\t\t\t\t\t"+"<input type=\"hidden\" name=\"fsAction\" value=\"${"+beanName+".parseAction()}\"/>"+"\n");
		writer.write("\t\t\t\t\t\t"+"<input type=\"hidden\" name=\"fsAjax\" value=\"true\"/>"+"\n");
		writer.write("\t\t\t\t\t\t"+"<input type=\"hidden\" name=\"fsDatatype\" value=\"json\"/>"+"\n");		
		writer.write("\t\t\t\t\t\t"+"<input type=\"hidden\" name=\"fsChapter\" value=\"${fsPager.chapter}\"/>"+"\n");
		writer.write("\t\t\t\t\t\t"+"<input type=\"hidden\" name=\"fsLimit\" value=\"${fsPager.limit}\"/>"+"\n");
		writer.write("\t\t\t\t\t\t"+"<input type=\"hidden\" name=\"fsPage\" value=\"${fsGlobal.fsPage}\"/>\t"+"\n");		
		writer.write("\t\t\t\t\t\t"+"<input type=\"hidden\" name=\"fsLanguage\" value=\"${fsGlobal.fsLanguage}\"/>\t"+"\n");
		writer.write("\t\t\t\t\t\t<div class=\"row portal-area sub-entry-layer\" style=\"padding-left:5px;\">"+"\n");
		
		writer.write("<%"+"\n");
		buf.setLength(0);
		seqno=12000;
		buf.append("//#("+seqno+") programmer code begin;"+"\n");
		if(hat!=null){
			pbuf=(StringBuffer)hat.get(seqno+"");
			if(pbuf!=null)
				buf.append(pbuf.toString());
			hat.remove(seqno+"");
		}

		buf.append("//#("+seqno+") programmer code end;"+"\n");		
		writer.write(buf.toString());
		writer.write("%>"+"\n");
		
		// Each key input is wrapped in a row div and a key-column div. Inputs are written in the
		// map's own iteration order.
		if(keyfields!=null && !keyfields.isEmpty()){
			for(Iterator its=keyfields.keySet().iterator();its.hasNext();){
				keyField=(String)its.next();
				input=(Input)keyfields.get(keyField);
			
				buffer=new StringBuilder();
				buffer.append("\t\t\t\t\t\t\t"+"<div class=\""+this.getDefault("layerrow-class", null)+"\">"+"\n");
				buffer.append("\t\t\t\t\t\t\t\t"+"<div class=\""+this.getDefault("colkey-class", null)+"\">"+"\n");
				buffer.append(input.serializeToInput(this,"fs",beanName,9,true)).append("\n");
				buffer.append("\t\t\t\t\t\t\t\t"+"</div>"+"\n");
				buffer.append("\t\t\t\t\t\t\t"+"</div>"+"\n");
				writer.write(buffer.toString());				
			}
		} else {				
			// With no key fields, a single hidden input carries the default key id, so the form
			// still posts a key.
			keyField=parseName(Default.getDefault("keyid"));
			  writer.write("\t\t\t\t\t\t\t"+"<input type=\"hidden\" name=\""+keyField+"\" value=\"${"+beanName+".getString('"+keyField+"')}\"/>"+"\n");
		}		
		writer.write("\n");
		// Null or blank names are skipped. An absent or empty array falls back to the pair
		// <pid>_kit.jsp and <pid>_kitx.jsp. A non-empty array whose names are all blank includes
		// nothing.
		if(includeFiles!=null && includeFiles.length>0) {
			for(String filename : includeFiles) {
				if(filename==null || filename.trim().length()<=0)
					continue;
				writer.write("\t\t\t\t\t\t\t"+"<jsp:include page=\""+filename+"\"/>"+"\n");
			}
		} else {
			writer.write("\t\t\t\t\t\t\t"+"<jsp:include page=\""+pid+"_kit.jsp\"/>"+"\n");
			writer.write("\t\t\t\t\t\t\t"+"<jsp:include page=\""+pid+"_kitx.jsp\"/>"+"\n");			
		}		
	
		writer.write("<%"+"\n");
		buf.setLength(0);
		seqno=13000;
		buf.append("//#("+seqno+") programmer code begin;"+"\n");
		if(hat!=null){
			pbuf=(StringBuffer)hat.get(seqno+"");
			if(pbuf!=null)
				buf.append(pbuf.toString());
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;"+"\n");		
		writer.write(buf.toString());
		writer.write("%>"+"\n");
		
		writer.write("\t\t\t\t\t\t</div>"+"\n");
		writer.write("\t\t\t\t\t"+"</form>"+"\n");
		writer.write("\t\t\t\t"+"</div>"+"\n");
		writer.write("\t\t\t"+"</div>"+"\n");
		writer.write("\t\t"+"</div>"+"\n");				
		
		completefield=this.getCompleteFieldName();
		// The completed-layer test here must stay the exact negation of the footer test further
		// down. The layer then shows only when the Save and Complete buttons are hidden, and the
		// reverse.
		if (this.isStrokPrograming()) {
			writer.write("\t\t"+"<c:if test=\"${"+beanName+".isNotNull('"+completefield+"') && !fsScreen.isAdministrator(fsAccessor)}\">"+"\n");
			writer.write("\t\t\t"+"<div id=\"fs_completedcontrollayer\"></div>"+"\n");
			writer.write("\t\t"+"</c:if>"+"\n");
		}			
		
		writer.write("<%"+"\n");
		buf.setLength(0);
		seqno=15000;
		buf.append("//#("+seqno+") programmer code begin;"+"\n");
		if(hat!=null){
			pbuf=(StringBuffer)hat.get(seqno+"");
			if(pbuf!=null)
				buf.append(pbuf.toString());
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;"+"\n");		
		writer.write(buf.toString());
		writer.write("%>"+"\n");
			
		writer.write("\t\t"+"<nav id=\"buttonfooterbar\" class=\"navbar-fixed-bottom\">"+"\n");
		writer.write("\t\t\t"+"<div class=\"row\">"+"\n");
		writer.write("\t\t\t\t"+"<div id=\"fs_controlbuttonfooterlayer\" class=\"col-md-4 pull-right text-right\" style=\"margin-right: 20px; margin-bottom:5px;\">"+"\n");
		if (this.isStrokPrograming()) {
			// This is the inverse of the completed-layer test above. Administrators always get
			// Save and Complete, and other users get them only while the complete field is null.
			writer.write("\t\t\t\t\t"+"<c:if test=\"${!"+beanName+".isNotNull('"+completefield+"') || fsScreen.isAdministrator(fsAccessor)}\">"+"\n");
			writer.write("\t\t\t\t\t"+"<input type=\"button\" id=\"savebutton\" class=\"btn btn-dark btn-sm\" value=\"${fsLabel.getText('savebutton','Save')}\"/>"+"\n");
			writer.write("\t\t\t\t\t"+"&nbsp;&nbsp;"+"\n");
			writer.write("\t\t\t\t\t"+"<input type=\"button\" id=\"completebutton\" class=\"btn btn-dark btn-sm\" value=\"${fsLabel.getText('completebutton','Complete')}\"/>"+"\n");
			writer.write("\t\t\t\t\t"+"&nbsp;&nbsp;"+"\n");	
			writer.write("\t\t\t\t\t"+"</c:if>"+"\n");
		} else {
			writer.write("\t\t\t\t\t"+"<input type=\"button\" id=\"savebutton\" class=\"btn btn-dark btn-sm\" value=\"${fsLabel.getText('savebutton','Save')}\"/>"+"\n");				
		}	
		writer.write("\t\t\t\t\t"+"<input type=\"button\" id=\"cancelbutton\" class=\"btn btn-dark btn-sm\" value=\"${fsLabel.getText('cancelbutton','Cancel')}\"/>"+"\n");
		writer.write("\t\t\t\t"+"</div>"+"\n");
		writer.write("\t\t\t"+"</div>"+"\n");
		writer.write("\t\t"+"</nav>"+"\n");
		
		// Dialog includes go after the footer bar, just before the closing body tag. Null or blank
		// names are skipped, and there is no default.
		if(dialogFiles!=null && dialogFiles.length>0) {
			for(String filename : dialogFiles) {
				if(filename==null || filename.trim().length()<=0)
					continue;
				writer.write("\t\t"+"<jsp:include page=\""+filename+"\"/>"+"\n");
			}
		}		
		
		writer.write("\t</body>"+"\n");
		writer.write("</html>"+"\n");
		writer.write("<%"+"\n");
		buf.setLength(0);
		seqno=20000;
		buf.append("//#("+seqno+") programmer code begin;"+"\n");
		if(hat!=null){
			pbuf=(StringBuffer)hat.get(seqno+"");
			if(pbuf!=null)
				buf.append(pbuf.toString());
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;"+"\n");		
		writer.write(buf.toString());
		writer.write("%>"+"\n");	
		
		// programmer code not claimed by any block is kept inside a JSP comment
		if(hat!=null && !hat.isEmpty()) {
			buf.setLength(0);
			// Leftover code is wrapped in a Java block comment inside a scriptlet. It stays in the
			// generated file but never runs.
			buf.append("<%/*"+"\n");		
			// Hashtable enumeration order is unspecified, so leftover blocks may appear in any
			// order. Each block is trimmed first.
			for(els=hat.keys();els.hasMoreElements();){
				ss=(String)els.nextElement();
				pbuf=(StringBuffer)hat.get(ss);
				if(pbuf==null)
					continue;
				buf.append(pbuf.toString().trim()).append("\n");
			}
			
			buf.append("*/%>"+"\n");		
			writer.write(buf.toString());		
		}
		writer.close();
	}
	
	/**
	 * Uses the default info text followed by the default prefix as the page prefix.
	 */
	public void generateKE(Hashtable hat,String fileName,Map keyfields,String[] includeFiles,String[] dialogFiles) throws Exception {
		this.generateKE(hat,fileName,getDefaultInfo()+getDefaultPrefix(),keyfields, includeFiles, dialogFiles);
	}
	
	/**
	 * A null or blank file name writes nothing and creates no file.
	 */
	public void generateKE(Hashtable hat,String fileName,String prefix,Map keyfields,String[] includeFiles,String[] dialogFiles) throws Exception {
		FileOutputStream fos;
		
		if (fileName==null || fileName.trim().length()<=0)
			return;
		
		System.out.println("generating : " + fileName);
		
		// An existing file with this name is overwritten.
		fos=new FileOutputStream(fileName);
		
		this.generateKE(hat,fos,prefix,keyfields, includeFiles, dialogFiles);
		
		fos.close();
		
		return;
	}
	
	/**
	 * Fills in the bean and master bean names from this program before delegating.
	 */
	public void generateKInitJS(Hashtable hat,OutputStream out,String prefix,Map keyfields,Map inputfields,List<CalculateInterface> cilist) throws Exception {
		this.generateKInitJS(hat, out, prefix, this.getBeanName(),this.getMasterBeanName(),keyfields, inputfields, cilist);
	}
}
