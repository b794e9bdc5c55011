package com.fs.bean.kit;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Writes the JSP pages for one program. Each page carries numbered "programmer code" blocks, and
 * hat holds the code to put back into them, keyed by the block number as a string, so the code
 * survives when a page is generated again.
 */
public class JProgram extends Program
{

	public void generateM( Hashtable hat , String fileName ) throws Exception
	{
		// The default header is the info text followed by the prefix. The record set and dialog
		// variants pass only the prefix.
		generateM( hat , fileName , getDefaultInfo() + getDefaultPrefix() ) ;
	}

	public void generateM( Hashtable hat , String fileName , String prefix ) throws Exception
	{
		// A null or blank file name makes this a silent no-op and no file is created.
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName );

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		generateM( hat , fos , prefix );
		// The stream is already closed by the writer inside generateM, and a second close of a
		// FileOutputStream has no effect.
		fos.close();
	}

	public void generateMain( Hashtable hat , OutputStream out , String prefix ) throws Exception
	{
		generateMain( hat , out , prefix , getBeanName() , getMasterBeanName() ) ;
	}

	public void generateMain( Hashtable hat , OutputStream out , String prefix , String beanName , String masterBean ) throws Exception
	{
		OutputStreamWriter writer = new OutputStreamWriter( out , getFileEncoding() ) ;
		if ( prefix != null )
		{
			writer.write( prefix ) ;
			writer.write( "\n" ) ;
		}

		// The lowercased program id is used for the launcher call, the permission check and the
		// forward path. For example, "Sample" gives "/sample/sample.jsp".
		String pid = getProgid().toLowerCase() ;

		writer.write( "<" + "%@ page import=\"com.fs.bean.util.*\"" + "%" + ">\n" ) ;
		writer.write( "<" + "%@ page import=\"com.fs.bean.misc.*\"" + "%" + ">\n" ) ;
		writer.write( "<" + "%@ page import=\"com.fs.dev.servlet.*\" " + "%" + ">\n" ) ;
		writer.write( "<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/" + ">\n" ) ;
		writer.write( "<jsp:setProperty name=\"fsAccessor\" property=\"*\"/" + ">\n" ) ;
		writer.write( "<jsp:useBean id=\"fsPermission\" scope=\"page\" class=\"com.fs.bean.util.PermissionBean\"/" + ">\n" ) ;
		writer.write( "<jsp:setProperty name=\"fsPermission\" property=\"*\"/" + ">\n" ) ;
		writer.write( "<" + "%\n" ) ;

		StringBuilder buf = new StringBuilder() ;
		int seqno = 10000 ;
		// Each block is framed by markers such as "//#(10000) programmer code begin;" and
		// "//#(10000) programmer code end;", and the matching hat value goes between them. If hat
		// is null or has no entry for that number, an empty block is written.
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			// The entry is taken out of hat once it has been placed. This keeps it out of the
			// leftover dump at the end of the method, so the dump must stay after the last block.
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "String fs_target = request.getParameter(\"target\");\n" ) ;
		writer.write( "TheLauncher.launchApplication(session,\"" + pid + "\",fs_target!=null,request);\n" ) ;
		writer.write( "fsPermission.setProgram(\"" + pid + "\");\n" ) ;
		writer.write( "fsAccessor.addPermission(fsPermission);\n" ) ;
		writer.write( "String fs_forwarder = \"/" + pid + "/" + pid + ".jsp\";\n" ) ;

		// Block 20000 is written after fs_forwarder has been set, so code placed here can still
		// change the forward target before the dispatch.
		seqno = 20000 ;
		buf.setLength( 0 ) ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		seqno = 30000 ;
		buf.setLength( 0 ) ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n" ) ;
		writer.write( "rd.forward(request, response);\n" ) ;

		// Block 50000 is written after rd.forward, so its code runs only after the forward call
		// returns.
		seqno = 50000 ;
		buf.setLength( 0 ) ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "" + "%" + ">\n" ) ;

		// programmer code left without a known place is kept inside a JSP comment
		if ( hat != null && !hat.isEmpty() )
		{
			buf.setLength( 0 ) ;
			buf.append( "<" + "%/*\n" ) ;
			// Hashtable gives no fixed key order, so leftover pieces can appear in any order
			// between runs. Keys must be Strings and values StringBuffers, or the casts throw
			// ClassCastException.
			Enumeration els = hat.keys() ;
			while ( els.hasMoreElements() )
			{
				String key = (String) els.nextElement() ;
				StringBuffer pbuf = (StringBuffer) hat.get( key ) ;
				if ( pbuf != null ) buf.append( pbuf.toString().trim() + "\n" ) ;
			}
			buf.append( "*" + "/%>\n" ) ;
			writer.write( buf.toString() ) ;
		}

		// Closing the writer flushes its buffer and also closes the stream passed in. Without it
		// the tail of the page can be lost, and callers must not write to out afterwards.
		writer.close() ;
	}

	public void generateMain( Hashtable hat , String fileName ) throws Exception
	{
		// Uses the same default header as generateM: the info text followed by the prefix.
		generateMain( hat , fileName , getDefaultInfo() + getDefaultPrefix() ) ;
	}

	public void generateMain( Hashtable hat , String fileName , String prefix ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName ) ;

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		generateMain( hat , fos , prefix );
		fos.close();
	}


	public void generateME( Hashtable hat , OutputStream out , String prefix , Map filterfields , List<Item> filterlist ) throws Exception
	{
		generateME( hat , out , prefix , getBeanName() , getMasterBeanName() , filterfields , filterlist ) ;
	}

	public void generateME( Hashtable hat , OutputStream out , String prefix , String beanName , String masterBean , Map filterfields , List<Item> filterlist ) throws Exception
	{
		OutputStreamWriter writer = new OutputStreamWriter( out , getFileEncoding() ) ;
		if ( prefix != null )
		{
			writer.write( prefix ) ;
			writer.write( "\n" ) ;
		}

		writer.write( "<" + "%" + "\n" ) ;

		StringBuilder buf = new StringBuilder() ;
		int seqno = 10000 ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "" + "%" + ">\n" ) ;

		if ( getFilters() != null )
		{
			// The filter section is written between two scriptlets, so it is plain page content,
			// not Java. When getFilters() is null, this section is left out.
			writer.write( getFilters().serialize( this , "fs" , beanName , 2 , true , filterlist ) ) ;
		}

		writer.write( "\n" ) ;

		writer.write( "<" + "%" + "\n" ) ;

		seqno = 20000 ;
		buf.setLength( 0 ) ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		// The button row below is static markup. Its labels are resolved at page time through
		// fsLabel, and the second argument is the fallback text.
		writer.write( "" + "%" + ">\n" ) ;

		writer.write( "\t\t\t\t\t<div class=\"row\">\n" ) ;
		writer.write( "\t\t\t\t\t\t<div class=\"col-md-12\" style=\"padding-left: 0px; padding-right: 10px;\">\n" ) ;
		writer.write( "\t\t\t\t\t\t\t<div class=\"pull-right\">\n" ) ;
		writer.write( "\t\t\t\t\t\t\t\t<button type=\"button\" id=\"insertbutton\" class=\"btn btn-dark btn-sm\" style=\"\">${fsLabel.getText('insertbutton','Insert')}</button>\n" ) ;
		writer.write( "\t\t\t\t\t\t\t</div>\n" ) ;
		writer.write( "\t\t\t\t\t\t\t<div class=\"pull-right\" style=\"margin-left: 20px;\"></div>\n" ) ;
		writer.write( "\t\t\t\t\t\t\t<div class=\"pull-right\">\n" ) ;
		writer.write( "\t\t\t\t\t\t\t\t<button type=\"button\" id=\"searchbutton\" class=\"btn btn-dark btn-sm\" style=\"\">${fsLabel.getText('searchbutton','Search')}</button>\n" ) ;
		writer.write( "\t\t\t\t\t\t\t</div>\n" ) ;
		writer.write( "\t\t\t\t\t\t</div>\n" ) ;
		writer.write( "\t\t\t\t\t</div>\n" ) ;

		writer.write( "<" + "%" + "\n" ) ;

		seqno = 30000 ;
		buf.setLength( 0 ) ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "" + "%" + ">\n" ) ;

		// programmer code left without a known place is kept inside a JSP comment
		if ( hat != null && !hat.isEmpty() )
		{
			buf.setLength( 0 ) ;
			buf.append( "<" + "%/*\n" ) ;
			Enumeration els = hat.keys() ;
			while ( els.hasMoreElements() )
			{
				String key = (String) els.nextElement() ;
				StringBuffer pbuf = (StringBuffer) hat.get( key ) ;
				if ( pbuf != null ) buf.append( pbuf.toString().trim() + "\n" ) ;
			}
			buf.append( "*" + "/%>\n" ) ;
			writer.write( buf.toString() ) ;
		}

		// Closes out as well. The file overloads then close their stream a second time, which does
		// no harm.
		writer.close() ;
	}

	public void generateME( Hashtable hat , String fileName , Map filterfields , List<Item> filterlist ) throws Exception
	{
		generateME( hat , fileName , getDefaultInfo() + getDefaultPrefix() , filterfields , filterlist ) ;
	}

	public void generateME( Hashtable hat , String fileName , String prefix , Map filterfields , List<Item> filterlist ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName ) ;

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		generateME( hat , fos , prefix , filterfields , filterlist ) ;
		fos.close() ;
	}

	public void generateRecordSet( Hashtable hat , OutputStream out , String prefix , String suffix , Section section ) throws Exception
	{
		OutputStreamWriter writer = new OutputStreamWriter( out , getFileEncoding() ) ;
		if ( prefix != null )
		{
			writer.write( prefix ) ;
		}
		// The newline is written even when prefix is null, unlike generateMain, where it only
		// follows a non-null prefix.
		writer.write( "\n" ) ;

		writer.write( "<" + "%" + "\n" ) ;

		StringBuilder buf = new StringBuilder() ;
		int seqno = 10000 ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "" + "%" + ">\n" ) ;

		if ( section != null )
		{
			// The record set bean name is the program bean name with the section's table bean name
			// added to it. When section is null, no record set markup is written.
			String beanname = getBeanName() + section.parseTableBeanName() ;
			writer.write( section.serializeRecordSet( this , "fs" , beanname , 1 , true ) ) ;
		}

		writer.write( "\n" ) ;

		if ( suffix != null )
		{
			writer.write( suffix ) ;
		}
		// The suffix goes between the record set and block 20000. A null suffix still leaves the
		// newline.
		writer.write( "\n" ) ;

		writer.write( "<" + "%" + "\n" ) ;

		seqno = 20000 ;
		buf.setLength( 0 ) ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "" + "%" + ">\n" ) ;

		// programmer code left without a known place is kept inside a JSP comment
		if ( hat != null && !hat.isEmpty() )
		{
			buf.setLength( 0 ) ;
			buf.append( "<" + "%/*\n" ) ;
			Enumeration els = hat.keys() ;
			while ( els.hasMoreElements() )
			{
				String key = (String) els.nextElement() ;
				StringBuffer pbuf = (StringBuffer) hat.get( key ) ;
				if ( pbuf != null ) buf.append( pbuf.toString().trim() + "\n" ) ;
			}
			buf.append( "*" + "/%>\n" ) ;
			writer.write( buf.toString() ) ;
		}

		writer.close() ;

	}

	public void generateRecordSet( Hashtable hat , String fileName , Section section ) throws Exception
	{
		generateRecordSet( hat , fileName , getDefaultPrefix() , getDefaultSuffix() , section ) ;
	}

	public void generateRecordSet( Hashtable hat , String fileName , String prefix , String suffix , Section section ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName ) ;

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		generateRecordSet( hat , fos , prefix , suffix , section ) ;
		fos.close() ;
	}

	public void generateRecordSetDialog( Hashtable hat , String fileName , Section section , String jspfile ) throws Exception
	{
		generateRecordSetDialog( hat , fileName , getDefaultPrefix() , getDefaultSuffix() , section , jspfile ) ;
	}

	public void generateRecordSetDialog( Hashtable hat , String fileName , String prefix , String suffix , Section section , String jspfile ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName ) ;

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		// A single section is wrapped into one-element arrays, so it shares the multi-dialog
		// layout.
		generateRecordSetDialogs( hat , fos , prefix , suffix , new Section[] { section } , new String[] { jspfile } ) ;
		fos.close() ;
	}

	public void generateRecordSetDialogs( Hashtable hat , OutputStream out , String prefix , String suffix , Section[] sections , String[] jspfiles ) throws Exception
	{
		OutputStreamWriter writer = new OutputStreamWriter( out , getFileEncoding() ) ;
		if ( prefix != null )
		{
			writer.write( prefix ) ;
		}
		writer.write( "\n" ) ;

		writer.write( "<" + "%" + "\n" ) ;

		StringBuilder buf = new StringBuilder() ;
		int seqno = 10000 ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "" + "%" + ">\n" ) ;

		// sections and jspfiles are read in parallel by index. jspfiles must be at least as long
		// as sections, and neither array nor any section may be null, or this loop throws.
		for ( int i = 0 , isz = sections.length ; i < isz ; i++ )
		{
			Section section = sections[ i ] ;
			// The parsed table name prefixes the dialog, modal-dialog and detail-layer ids. Two
			// sections with the same table name would produce duplicate ids in the page.
			String tabname = section.parseTableName() ;
			String label = section.getLabel().getText() ;
			// A missing label gives an empty modal title rather than the text "null".
			if ( label == null ) label = "" ;
			buf.setLength( 0 ) ;
			buf.append( "<div id=\"" + tabname + "_dialog\" class=\"modal fade pt-page pt-page-item\" tabindex=\"-1\" role=\"dialog\">\n" ) ;
			buf.append( "\t<div id=\"" + tabname + "_modal_dialog\" class=\"modal-dialog\">\n" ) ;
			buf.append( "\t\t<div class=\"modal-content portal-area\">\n" ) ;
			buf.append( "\t\t\t<div class=\"modal-header\">\n" ) ;
			buf.append( "\t\t\t\t<button type=\"button\" class=\"close\" data-dismiss=\"modal\">" + "&times;" + "</button>\n" ) ;
			buf.append( "\t\t\t\t<h4 class=\"modal-title\">" + label + "</h4>\n" ) ;
			buf.append( "\t\t\t</div>\n" ) ;
			buf.append( "\t\t\t<div id=\"" + tabname + "_detail_layer\" class=\"recordset-detail-class\">\n" ) ;
			// The detail form comes from the matching jspfiles entry and is included at request
			// time inside the dialog body.
			buf.append( "\t\t\t\t<jsp:include page=\"" + jspfiles[ i ] + "\"" + "/>\n" ) ;
			buf.append( "\t\t\t</div>\n" ) ;
			buf.append( "\t\t\t<div class=\"row-heighter modal-footer\">\n" ) ;
			buf.append( "\t\t\t\t<div class=\"col-md-9 col-height pull-right\">\n" ) ;
			buf.append( "\t\t\t\t\t<input type=\"button\" class=\"btn btn-dark btn-sm\" value=\"${fsLabel.getText('recordset_savebutton','OK')}\"/>\n" ) ;
			buf.append( "\t\t\t\t\t<input type=\"button\" class=\"btn btn-dark btn-sm\" data-dismiss=\"modal\" value=\"${fsLabel.getText('recordset_cancelbutton','Cancel')}\"/>\n" ) ;
			buf.append( "\t\t\t\t</div>\n" ) ;
			buf.append( "\t\t\t</div>\n" ) ;
			buf.append( "\t\t</div>\n" ) ;
			buf.append( "\t</div>\n" ) ;
			buf.append( "</div>\n" ) ;
			writer.write( buf.toString() ) ;
		}

		writer.write( "\n" ) ;

		writer.write( "<" + "%" + "\n" ) ;

		seqno = 20000 ;
		buf.setLength( 0 ) ;
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "" + "%" + ">\n" ) ;

		// This variant has no leftover dump. Any hat entries other than 10000 and 20000 are not
		// written to the page.
		writer.close() ;
	}

	public void generateRecordSetDialogs( Hashtable hat , String fileName , Section[] sections , String[] jspfiles ) throws Exception
	{
		generateRecordSetDialogs( hat , fileName , getDefaultPrefix() , getDefaultSuffix() , sections , jspfiles ) ;
	}

	public void generateRecordSetDialogs( Hashtable hat , String fileName , String prefix , String suffix , Section[] sections , String[] jspfiles ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		// Like the other file overloads, a null or blank name returns without opening a file.
		System.out.println( "generating : " + fileName ) ;

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		generateRecordSetDialogs( hat , fos , prefix , suffix , sections , jspfiles ) ;
		fos.close() ;
	}

	public void generateSC( Hashtable hat , OutputStream out , String prefix , Map keyfields ) throws Exception
	{
		// Uses the program's own bean and master bean names.
		generateSC( hat , out , prefix , getBeanName() , getMasterBeanName() , keyfields ) ;
	}

}
