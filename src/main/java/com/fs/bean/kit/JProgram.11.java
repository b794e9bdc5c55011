package com.fs.bean.kit;

import com.fs.bean.fun.CalculateInterface;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Writes generated page scripts and kit files that carry hand-written blocks from hat, keyed by
 * their sequence number as a decimal string.
 */
public class JProgram extends Program {
	
	/**
	 * Block order: 10000 before the ready handler; inside it 20000, lookup setup, 30000, calculate
	 * scripts, 40000; then 100000 after it. The caller's stream is closed on return.
	 */
	public void generateKInitJS(final Hashtable hat, 
			final OutputStream out, final String prefix,
			final String beanName, final String masterBean,
            final Map keyfields, final Map inputfields,
            final List<CalculateInterface> cilist)
 throws Exception {
		List<Input> inputs = new ArrayList<Input>();
		if (getScreen()!=null) getScreen().enumerateInputs(inputs, true, false);

		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if (prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

		StringBuilder buf=new StringBuilder();
		// Each block is looked up as ""+seqno, e.g. "10000", so hat keys must be those exact
		// strings and the values StringBuffers, or the cast throws.
		int seqno=10000;
		buf.append("//#("+seqno+") programmer code begin;\n");				
		if (hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if (pbuf!=null) {
				buf.append(pbuf.toString());
			}
			// Removing each emitted block is what lets the leftover dump further down hold only
			// blocks that had no slot here.
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");							
		writer.write(buf.toString());
		
		writer.write("$(function(){\n");
		seqno=20000;
		buf.setLength(0);
		buf.append("\t//#("+seqno+") programmer code begin;\n");				
		if (hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if (pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(""+seqno);
		}
		buf.append("\t//#("+seqno+") programmer code end;\n");							
		writer.write(buf.toString());

		String pid=getProgid().toLowerCase();		
		String naming;
		String ids;
		String lookup_id;
		String lookup_url;
		String lookup_dialog_title;
		StringBuilder buf1 = new StringBuilder();
		StringBuilder buf2 = new StringBuilder();
		StringBuilder buf3 = new StringBuilder();
		int i;
		
		buf.setLength(0);
		for (Input input : inputs) {
			if (input!=null) {
				naming = input.getName();
				// Setup is emitted only for a table lookup or one with a non-blank lookup URL;
				// other inputs produce nothing.
				if (input.isLookup() &&
					("table".equalsIgnoreCase(input.getLookupType())
					|| (input.getLookupUrl()!=null && input.getLookupUrl().trim().length()>0)
					)
				) {
					ids = input.getId();			
					// A blank or null id falls back to the input name for the jQuery selector.
					lookup_id = (ids!=null && ids.trim().length()>0?ids:naming);		
					// Always derived from program id and input name, e.g. progid "ABC" and name
					// "custno" give "../abc/custno_lookup.jsp".
					lookup_url = "../"+pid+"/"+naming+"_lookup.jsp";		
					lookup_dialog_title= input.getLookupDialogTitle()!=null && input.getLookupDialogTitle().trim().length()>0
						? input.getLookupDialogTitle()
						: "table".equalsIgnoreCase(input.getLookupType())?"Lookup":"Lookup Service";
					if (input.isMappingLookup()
						&& input.hasOptions()
					) {
						buf.append("	$(\"#"+lookup_id+"\").combobox({ "+(input.isGettingLookup()?"getting: true,":"")+"\n");
						buf.append("		beforeLookup : function() {\n");
						if (input.isGettingLookup()) {
							buf.append("			$(\"#"+lookup_id+"\").getting({\n");
							buf.append("				url: \""+lookup_url+"\",\n");
							
							buf3.setLength(0);
							final int isz=input.getOptions().size();
							for(i=0;i<isz;i++) {
								final Option opt = (Option)input.getOptions().get(i);
								// Option order fixes the mapping: the i-th option's control
								// receives acell[i] from the returned row.
								buf3.append("						assignControlValue(\""+opt.getControl()+"\",acell["+i+"]);\n");	
							}		
							buf.append("				afterPopulate : function(data) {\n");
							// The response may be an array of rows or a single row; only the first
							// row's cell is used.
							buf.append("					var acell = $.isArray(data)?data[0].cell:data.cell;\n");
							buf.append("					if(acell) {\n");
							buf.append(buf3.toString());
							buf.append("					}\n");
							buf.append("				}\n");
							buf.append("			});\n");
							buf.append("			return true;\n");
						}
						else {
							buf.append("			$(\"#"+lookup_id+"\").lookup({\n");
							buf.append("				title : \"&#160;\",\n");
							buf.append("				singleSelect : true,\n");
							buf.append("				showReloadBtn : true,\n");
							buf.append("				defaultSearchItems : false,\n");
							buf.append("				defaultColumnModel : false,\n");							
							buf.append("				dialogTitle : \""+lookup_dialog_title+"\",\n");
							buf.append("				dataType : \"json\",\n");
							buf.append("				url: \""+lookup_url+"\",\n");
							
							buf1.setLength(0);
							buf2.setLength(0);
							buf3.setLength(0);
							final int isz=input.getOptions().size();
							for(i=0;i<isz;i++) {
								final Option opt = (Option)input.getOptions().get(i);
								// Separators go only between entries, so the generated arrays have
								// no trailing comma.
								if(i>0) { buf1.append(", \n");buf2.append(", \n");} 
								buf1.append("					{display: \""+opt.getText()+"\", name : \""+opt.getValue()+"\", "
										+"width : 120, align: \"center\", textalign: \"left\"}");
								// Only the first option becomes the default search item.
								buf2.append("					{display: \""+opt.getText()+"\", name : \""+opt.getValue()+"\""+(i==0?", isdefault: true":"")+"}");
								buf3.append("						assignControlValue(\""+opt.getControl()+"\",acell["+i+"]);\n");	
							}		
							buf.append("				columnModel : [\n");
							buf.append(buf1.toString()+"\n");
							buf.append("				],\n");
							buf.append("				searchItems : [\n");
							buf.append(buf2.toString()+"\n");
							buf.append("				],\n");
							buf.append("				afterLookup : function(data) {\n");
							buf.append("					var acell = $.isArray(data)?data[0].cell:data.cell;\n");
							buf.append("					if(acell) {\n");
							buf.append(buf3.toString());
							buf.append("					}\n");
							buf.append("				}\n");
							buf.append("			});\n");
							buf.append("			return false;\n");
						}
						buf.append("		}\n");
						buf.append("	});\n");
					}
					else {
						buf.append("	$(\"#"+lookup_id+"\").combobox({\n");
						buf.append("		beforeLookup : function() {\n");
						
						if (input.isGettingLookup()) {
							buf.append("			$(\"#"+lookup_id+"\").getting({\n");
							buf.append("				url: \""+lookup_url+"\"\n");
							buf.append("			});\n");
							buf.append("			return true;\n");
						}
						else {
							buf.append("			$(\"#"+lookup_id+"\").lookup({\n");
							buf.append("				title : \"&#160;\",\n");
							// Multiple-selection inputs turn single selection off.
							buf.append("				singleSelect : "+!input.isMultipleLookup()+",\n");
							buf.append("				showReloadBtn : true,\n");
							buf.append("				defaultSearchItems : true,\n");
							buf.append("				dialogTitle : \""+lookup_dialog_title+"\",\n");
							buf.append("				dataType : \"json\",\n");
							buf.append("				url: \""+lookup_url+"\"\n");
							buf.append("			});\n");
							buf.append("			return false;\n");
						}
						buf.append("		}\n");
						buf.append("	});\n");						
					}
				}
			}
		}
		writer.write(buf.toString());
		
		seqno=30000;
		buf.setLength(0);
		buf.append("\t//#("+seqno+") programmer code begin;\n");				
		if (hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if (pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(""+seqno);
		}
		buf.append("\t//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		// Null entries and null script results are skipped.
		if (cilist !=null) {
			for (CalculateInterface ci : cilist) {
				if (ci!=null) {
					String scripts = ci.createScripts();
					if (scripts !=null) {
						writer.write(scripts);						
					}
				}
			}
		}
		
		seqno=40000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");				
		if (hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if (pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");							
		writer.write(buf.toString());

		writer.write("});\n");
		
		seqno=100000;							
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");				
		if (hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if (pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");							
		writer.write(buf.toString());
		
		// keep any leftover programmer code blocks as a trailing comment
		if (hat!=null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("/*\n");
			Enumeration els=hat.keys();
			while (els.hasMoreElements()) {
				final String key=(String) els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if (pbuf!=null) {
					// Each leftover is trimmed and placed on its own line inside one block
					// comment.
					buf.append(""+pbuf.toString().trim()+"\n");
				}
			}			
			buf.append("*/\n");
			writer.write(buf.toString());
		}
		
		// Closing the writer flushes it and also closes the underlying stream.
		writer.close();
	}
	
	public void generateKInitJS(Hashtable hat, 
			String fileName, 
            Map keyfields, Map inputfields,
            List<CalculateInterface> cilist)
 throws Exception {
		generateKInitJS(hat,fileName,null,keyfields, inputfields,cilist);
	}
	public void generateKInitJS(Hashtable hat, 
			String fileName, String prefix, 
            Map keyfields, Map inputfields,
            List<CalculateInterface> cilist)
 throws Exception {
		// A null or blank file name writes nothing and returns without error.
		if (fileName ==null || fileName.trim().length()==0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos=new FileOutputStream(fileName);
		generateKInitJS(hat,fos,prefix,keyfields, inputfields,cilist);
		fos.close();
	}	
	
	public void generateKit(final Hashtable hat, final OutputStream out) throws Exception {
		// With no contents given, the serialized program becomes the body.
		generateKit(hat,out, getDefaultPrefix(), getDefaultSuffix(), serialize());
	}
	public void generateKit(final Hashtable hat, final OutputStream out, final String contents) throws Exception {
		generateKit(hat,out, getDefaultPrefix(), getDefaultSuffix(), contents);
	}
	/**
	 * Layout: prefix, scriptlet with block 10000, contents, suffix, scriptlet with block 20000,
	 * then leftovers as a commented scriptlet.
	 */
	public void generateKit(final Hashtable hat, final OutputStream out, final String prefix, final String suffix, final String contents) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if (prefix!=null) writer.write(prefix);
		// The newline is written even when prefix is null, so the first scriptlet always starts on
		// its own line.
		writer.write("\n");
		writer.write("<%\n");
		
		StringBuilder buf=new StringBuilder();
		int seqno=10000;
		buf.append("//#("+seqno+") programmer code begin;\n");				
		if (hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if (pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");							
		writer.write(buf.toString());
		writer.write("%>\n");
		// Null contents are skipped, but the following newline still keeps the suffix on a new
		// line.
		if (contents!=null) writer.write(contents);
		writer.write("\n");
		if (suffix!=null) writer.write(suffix);
		writer.write("\n");
		writer.write("<%\n");
		
		seqno=20000;							
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");				
		if (hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if (pbuf!=null) {
				buf.append(pbuf.toString());
			}
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");							
		writer.write(buf.toString());
		writer.write("%>\n");
		
		// keep any leftover programmer code blocks as a trailing comment
		if (hat!=null && !hat.isEmpty()) {
			buf.setLength(0);
			// Wrapping the leftover comment in a scriptlet keeps it inside the JSP code rather
			// than in the page output.
			buf.append("<%/*\n");
			Enumeration els=hat.keys();
			while (els.hasMoreElements()) {
				final String key=(String) els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if (pbuf!=null) {
					buf.append(""+pbuf.toString().trim()+"\n");
				}
			}			
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}
		
		writer.close();
		
	}
	
	public void generateKit(Hashtable hat, String fileName, String contents) throws Exception {
		generateKit(hat,fileName, getDefaultPrefix(), getDefaultSuffix(), contents);
	}
	public void generateKit(Hashtable hat, String fileName, String prefix, String suffix, String contents) throws Exception {
		if (fileName ==null || fileName.trim().length()==0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos=new FileOutputStream(fileName);
		generateKit(hat,fos,prefix,suffix,contents);
		fos.close();
	}	
	
	public void generateKit(String fileName) throws Exception {
		// With a null hat every block is written as just its begin and end markers and no leftover
		// comment is produced.
		generateKit(null,fileName, getDefaultPrefix(), getDefaultSuffix(), serialize());
	}
	
	public void generateKJS(final Hashtable hat, final OutputStream out, String prefix, 
            final Map keyfields, final Map inputfields,
            final List<CalculateInterface> cilist) throws Exception {
		generateKJS(hat, out, prefix, getBeanName(), getMasterBeanName(), 
				keyfields, inputfields, cilist);
	}
	
}
