package com.fs.bean.kit;
import java.io.File;
import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * Command-line front end for Program. It parses options into a JProgram and loads an XML config.
 * It then either writes the kit or schema output, or runs generate() with optional table and
 * program-info updates.
 */
public class JProgram extends Program
{
	
	public JProgram()
	{
		super();
	}
	
	public JProgram(Element element)
	{
		super(element);
	}
	
	/**
	   * Command-line entry point.
	   */
	  public static void main(String[] args)
	  {
	    try
	    {
	      if (args.length > 0)
	      {
	    	String fileName = null;
	        String saveAsXmlFile = null;
	        String jspFile = null;
	        String infoFile = null;
	        String prefixFile = null;
	        String suffixFile = null;
	        String infoFileEncoding = null;
	        String prefixFileEncoding = null;
	        String suffixFileEncoding = null;
	        String prefixSchemaFile = null;
	        String prefixSchemaFileEncoding = null;
	        String jspSchemaFile = null;
 
	        String beanName = null;
	        String masterBeanName = null;
	        String section = null;
	        boolean alterTable = false;
	        
	        String progid = null;
	        String prefixPathName = null;
	        boolean autoTableName = true;
	        
	        boolean updateProgram = false;
	        
	        String progtable = "tprog";
	        
	        JProgram prog = new JProgram();
	        
	        int isz = args.length;
	        // The index moves by one, so every option value is also tested as an option name. A
	        // value spelled like an option, e.g. "-s -t", triggers both. A repeated option keeps
	        // its last value. An option given last with no value is ignored, except -alt, -auto
	        // and -update.
	        for(int i=0; i<isz; i++)
	        {
	          String para = args[i];
	          
	          if(para.equalsIgnoreCase("-f"))
	          {
	            if (args.length > i+1)
	              fileName = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-s"))
	          {
	            if (args.length > i+1)
	              saveAsXmlFile = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-jsp"))
	          {
	            if (args.length > i+1)
	              jspFile = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-enc"))
	          {
	            if (args.length > i+1)
	              prog.setEncoding(args[i+1]);
	          }
	          else if (para.equalsIgnoreCase("-fe"))
	          {
	            if (args.length > i+1)
	              prog.setFileEncoding(args[i+1]);
	          }
	          else if (para.equalsIgnoreCase("-bn"))
	          {
	            if (args.length > i+1)
	              beanName = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-bc"))
	          {
	            if (args.length > i+1)
	              prog.setBeanClass(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-info"))
	          {
	            if (args.length > i+1)
	              infoFile = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-prefile"))
	          {
	            if (args.length > i+1)
	              prefixFile = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-suffile"))
	          {
	            if (args.length > i+1)
	              suffixFile = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-infofe"))
	          {
	            if (args.length > i+1)
	              infoFileEncoding = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-prefe"))
	          {
	            if (args.length > i+1)
	              prefixFileEncoding = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-suffe"))
	          {
	            if (args.length > i+1)
	              suffixFileEncoding = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-presf"))
	          {
	            if (args.length > i+1)
	              prefixSchemaFile = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-presfe"))
	          {
	            if (args.length > i+1)
	              prefixSchemaFileEncoding = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-schema"))
	          {
	            if (args.length > i+1)
	              jspSchemaFile = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-t"))
	          {
	            if (args.length > i+1)
	              prog.setTableName(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-d"))
	          {
	            if (args.length > i+1)
	              prog.setDirectory(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-mbn"))
	          {
	            if (args.length > i+1)
	              masterBeanName = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-ms"))
	          {
	            if (args.length > i+1)
	              section = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-alt"))
	          {
	        	  // Boolean.valueOf is true only for "true" in any case, so "-alt yes" gives
	        	  // false. "-alt -f x" is also false, because "-f" is read as the value. Only
	        	  // "-alt true" or a trailing -alt enables it.
	        	  alterTable = true;
	        	  if (args.length > i+1)
	        		  alterTable = Boolean.valueOf(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-id"))
	          {
	        	  if (args.length > i+1)
	        		  progid = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-ppath"))
	          {
	        	  if (args.length > i+1)
	        		  prefixPathName = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-auto"))
	          {
	        	  // Parsed like -alt, but true is already the default, so only an explicit
	        	  // non-"true" value turns it off.
	        	  autoTableName = true;
	        	  if (args.length > i+1)
	        		  autoTableName = Boolean.valueOf(args[i+1]);
	          }
	          else if (para.equalsIgnoreCase("-update"))
	          {
	        	  updateProgram = true;
	        	  if (args.length > i+1)
	        		  updateProgram = Boolean.valueOf(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-chr"))
	          {
	            // An empty value makes charAt(0) throw, and the outer catch ends the run before
	            // anything is loaded.
	            if (args.length > i+1)
	              prog.setSuffixChar(args[i+1].charAt(0));
	          }
	          else if(para.equalsIgnoreCase("-max"))
	          {
	            // A non-numeric value throws NumberFormatException and ends the run the same way.
	            if (args.length > i+1)
	              prog.setMaxSize(Integer.parseInt(args[i+1]));
	          }
	          else if(para.equalsIgnoreCase("-emphasis"))
	          {
	            // The value is inverted: "-emphasis true" sets ignored emphasis to false.
	            if (args.length > i+1)
	              prog.setIgnoredEmphasis(!Boolean.valueOf(args[i+1]));
	          }
	          else if(para.equalsIgnoreCase("-ts"))
	          {
	            if (args.length > i+1)
	              prog.setTimeStyle(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-prefix"))
	          {
	            if (args.length > i+1)
	              prog.setDbPrefix(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-sec"))
	          {
	            if (args.length > i+1)
	              prog.setSection(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-init"))
	          {
	            if (args.length > i+1)
	              prog.setInitMethod(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-ctrlfz"))
	          {
	            if (args.length > i+1)
	              prog.setControlFontSize(Boolean.valueOf(args[i+1]));
	          }
	          else if(para.equalsIgnoreCase("-svc"))
	          {
	            //定制service package
	            if (args.length > i+1)
	              prog.setServicePackage(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-strok"))
	          {
	            //用于配置是否是stroks编程模式
	            if (args.length > i+1)
	              prog.setStrokPrograming(Boolean.valueOf(args[i+1]));
	          }
	          else if(para.equalsIgnoreCase("-prod"))
	          {
	            //用于配置程序的产品名称
	            if (args.length > i+1)
	              prog.setProduct(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-prog"))
	          {
	            //用于配置程序的table name
	            if (args.length > i+1)
	              progtable = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-df"))
	          {
	              if (args.length > i+1)
	              {
	                  String paramName = args[i+1];
	                  // The split is at the first '=', so "a=b=c" sets a to "b=c". idx > 0
	                  // requires a non-empty name, so "=x" and values without '=' are skipped.
	                  int idx = paramName.indexOf("=");
	                  if (idx > 0)
	                  {
	                      String name = paramName.substring(0, idx);
	                      String value = paramName.substring(idx+1);
	                      prog.setDefault(name, value);
	                  }
	              }
	          }
	          else if (para.equalsIgnoreCase("-sbai"))
	          {
	        	  // Overwrites section, program table and the settings below. Options placed after
	        	  // -sbai override it, and those placed before it are lost.
	        	  section = "ISBAI";
	        	  progtable = "tprg";
	        	  prog.setStrokPrograming(false);
	        	  prog.setSection("ISBAI");
	        	  prog.setProduct("ISBAI");
	        	  prog.setDbPrefix("");
	        	  prog.setServicePackage("com.fs.dev.sbai.service");
	          }
	        }
	        
	        // Without -f nothing is loaded or generated, and no usage text is printed.
	        if (fileName != null)
	        {
	        	boolean genflag = false;
	        	
		        if (infoFile != null)
		        	prog.setDefaultInfo(prog.readFile(infoFile, infoFileEncoding));
		        if (prefixFile != null)
		        	prog.setDefaultPrefix(prog.readFile(prefixFile, prefixFileEncoding));
		        if (suffixFile != null)
		        	prog.setDefaultSuffix(prog.readFile(suffixFile, suffixFileEncoding));
		        if (prefixSchemaFile != null)
		        	prog.setDefaultPrefixSchema(prog.readFile(prefixSchemaFile, prefixSchemaFileEncoding));
	        	
				prog.load(fileName);
				// Applied after load, so these options win over whatever load sets.
				if (beanName != null)
				  prog.setBeanName(beanName);
				if (masterBeanName != null)
				  prog.setMasterBeanName(masterBeanName);
				if (progid != null)
					prog.setProgid(progid);
				
				if (prefixPathName != null)
				{
					// For a folder name "Abc" this gives progid "abc" and table "tabc" (unless
					// -auto false). Without -s it also gives the file
					// "<directory>/program/abc_kit.xml". It overrides both -id and -t.
					String progname = prog.getNextFolderName(prefixPathName);
					if (progname != null)
					{
						progname = progname.toLowerCase();
						prog.setProgid(progname);
						if (autoTableName)
							prog.setTableName("t" + progname);
						if (saveAsXmlFile == null)
						{
							String progpath = prog.getDirectory() + File.separator + "program";
						    File dir = new File(progpath);
						    if (!dir.exists())
						    	dir.mkdirs();
						    saveAsXmlFile = progpath + File.separator + progname + "_kit.xml";
						}
					}
				}
				
				// Saved before any generation, so the XML is written in -jsp and -schema mode too.
				if (saveAsXmlFile != null)
				  prog.save(saveAsXmlFile);
				  
				if (jspFile != null)
				{
					genflag = true;
					prog.generateKit(jspFile);
				}
				
				if (jspSchemaFile != null)
				{
					genflag = true;
					prog.generateInit(jspSchemaFile);
				}
				
				// With -jsp or -schema, generate() and the database steps are skipped, so -alt and
				// -update have no effect.
				if (genflag)
					return;
				
				prog.generate();
				
				if (alterTable || updateProgram)
				{
					// section comes from -ms or -sbai and may be null. A null connection skips
					// both database steps without any message.
					Connection conn = DbTable.getNewConnection(section);
					if (conn != null)
					{
						// Program info is updated before the table is altered.
						if (updateProgram)
						{
							prog.updateProgramInfo(conn, progtable);
						}
						if (alterTable)
							prog.alterTable(conn);
					}
				}
				
	        }
	      }
	      else
	        usage();
	    }
	    catch (Exception ex)
	    {
	      // Errors are only printed, and main still returns normally.
	      ex.printStackTrace();
	    }
	  }
	  
	  /**
	   * Printed only when there are no arguments at all.
	   */
	  public static void usage()
	  {
	    System.out.println("USAGE : " + JProgram.class);
	    System.out.println("\t-d out put directory");
	    System.out.println("\t-f xml config file name");
	    System.out.println("\t-s save as xml config file name");
	    System.out.println("\t-jsp generate jsp file name");
	    
	    System.out.println("\t-enc xml encoding");
	    System.out.println("\t-fe jsp file encoding");
	    System.out.println("\t-bn bean name");
	    System.out.println("\t-bc bean class");
	    System.out.println("\t-info info file");
	    System.out.println("\t-prefile prefix file");
	    System.out.println("\t-suffile suffix file");
	    System.out.println("\t-infofe info file encoding");
	    System.out.println("\t-prefe prefix file encoding");
	    System.out.println("\t-suffe suffix file encoding");
	    
	    System.out.println("\t-presf prefix schema file");
	    System.out.println("\t-presfe prefix schema file encoding");
	    System.out.println("\t-schema jsp schema file");
	    System.out.println("\t-t table name");
	    System.out.println("\t-mbn master bean name");
	    System.out.println("\t-ms main section db via global_config.xml");
	    System.out.println("\t-alt alter table (true/false)");
	    System.out.println("\t-id program id or name");
	    System.out.println("\t-ppath prefix path name");
	    System.out.println("\t-auto auto table name (true/false)");
		System.out.println("\t-update update program info (true/false)");
	    System.out.println("\t-chr suffix character of concatinate files");
	    System.out.println("\t-max max size of concatinate file buffer");
	    
	    System.out.println("\t-ts time style (short/long)");
	    System.out.println("\t-prefix db prefix (default = s).\n");
	    System.out.println("\t-sec section db name\n");
	    System.out.println("\t-init init method name.\n");
	    System.out.println("\t-svc service package name.\n");
	    System.out.println("\t-strok strok programming true/false.\n");
	    System.out.println("\t-prod product name.\n");
	    System.out.println("\t-prog program table name.\n");
	    System.out.println("\t-df default name=value\n");
	  }

}
