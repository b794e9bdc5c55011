/*
 * Generates the JSP, JavaScript and CSS pages of one web program from an XML program description,
 * and can also record the program in database tables. main turns command-line flags into settings
 * on a JProgram, loads the XML and may save it back. It then either writes a single kit or init
 * page (-jsp, -schema), or calls generate() and may then update the program table and alter the
 * data table over one connection. generate() reads each existing output file with BeanReader into
 * a Hashtable of hand-written blocks, deletes the files, and hands each table to a generateX
 * method. That method writes fresh template text, puts each stored block back between its numbered
 * '//#(n) programmer code begin/end' markers and removes it from the table; in most generators,
 * blocks that no slot claims go into a trailing comment. The field maps created empty in
 * generate() go to generateInit first, and the same objects then go to the list, script and
 * controller generators, so generateInit has to stay ahead of them.
 */
package com.fs.bean.kit;

import com.fs.bean.fun.CalculateInterface;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.tool.BeanReader;
import com.fs.bean.util.OrderedProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Every generator reads the program id, directory, bean names, encodings, section, record sets and
 * default template texts through inherited getters at the moment it runs. The values set by load
 * and by main's setters therefore decide the output and must be in place before any generateX
 * call. progid in particular has to be non-null, because nearly every generator calls toLowerCase
 * on it.
 */
public class JProgram extends Program
{
	
	/**
	 * Creates an empty description; main uses this form and fills it later through setters and
	 * load(fileName).
	 */
	public JProgram()
	{
		super();
	}
	
	/**
	 * Builds the description from an already parsed DOM element instead of a file name; Program's
	 * constructor decides how the element is read.
	 */
	public JProgram(Element element)
	{
		super(element);
	}
	
	/**
	   * Command-line entry point.
	   */
	  public static void main(String[] args)
	  {
	    // Any exception thrown while parsing values, reading or writing files, generating pages or
	    // working with the database ends up in the catch at the bottom. That catch only prints the
	    // stack trace, so main returns normally and the remaining steps of the run are skipped.
	    try
	    {
	      // With no arguments only usage() is printed. With arguments but no -f, the flags are
	      // parsed and nothing else happens, because every later step sits inside the fileName
	      // check.
	      if (args.length > 0)
	      {
	    	// Options held in these locals are applied after load(fileName). Options that map
	    	// straight to a setter on prog are applied during parsing, before load runs, so
	    	// whether load keeps or replaces those values is up to load.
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
	        // Both database steps stay off unless -alt or -update turns them on. Table-name
	        // derivation starts on, so a -ppath run names the table after the program unless
	        // '-auto false' is given.
	        boolean alterTable = false;
	        
	        String progid = null;
	        String prefixPathName = null;
	        boolean autoTableName = true;
	        
	        boolean updateProgram = false;
	        
	        // Table that updateProgramInfo writes to. -prog replaces it and -sbai sets it to tprg;
	        // the value is used only when -update is on.
	        String progtable = "tprog";
	        
	        JProgram prog = new JProgram();
	        
	        // The loop advances one element at a time and does not skip a flag's value, so each
	        // value is also tested as a flag on the next pass; a value that matches no flag name
	        // falls through every branch. Flags compare case-insensitively, so -F and -f are the
	        // same. When a flag repeats, the later occurrence wins.
	        int isz = args.length;
	        for(int i=0; i<isz; i++)
	        {
	          String para = args[i];
	          
	          if(para.equalsIgnoreCase("-f"))
	          {
	            // Every value-taking flag reads args[i+1] only when it exists, so a flag given as
	            // the last argument is ignored and its default stays.
	            if (args.length > i+1)
	              fileName = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-s"))
	          {
	            // The save path is only remembered here; the description is written to it after
	            // all overrides, and a -ppath run fills it in when it stays null.
	            if (args.length > i+1)
	              saveAsXmlFile = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-jsp"))
	          {
	            // A -jsp file makes the run write only that kit page and return before generate().
	            if (args.length > i+1)
	              jspFile = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-enc"))
	          {
	            // -enc and -fe set two different encodings. The usage text calls -enc the XML
	            // encoding, while getFileEncoding, set by -fe, is the charset that every generator
	            // below passes to its OutputStreamWriter.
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
	            // The bean name is applied after load, so it overrides the XML; it becomes the
	            // request-scoped bean of the save, submit, key and entry pages.
	            if (args.length > i+1)
	              beanName = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-bc"))
	          {
	            // The class named here is written by generateInit as the class of the master and
	            // request beans, and by generateInit, generateDC, generateKC and generateSC as the
	            // class of every record-set bean.
	            if (args.length > i+1)
	              prog.setBeanClass(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-info"))
	          {
	            // The info, prefix, suffix and prefix-schema files are only remembered here. They
	            // are read after parsing, each with the encoding given by its own -...fe flag, or
	            // with null when that flag is absent.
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
	            // A -schema file makes the run write only the init page and return before
	            // generate(); it can be combined with -jsp, and then both pages are written.
	            if (args.length > i+1)
	              jspSchemaFile = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-t"))
	          {
	            // A table name given here is replaced later when -ppath yields a program name and
	            // -auto is left on, because that step runs after parsing.
	            if (args.length > i+1)
	              prog.setTableName(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-d"))
	          {
	            // Output root. generate() writes nothing at all when it stays blank, and a -ppath
	            // run also puts its default saved XML under <dir>/program.
	            if (args.length > i+1)
	              prog.setDirectory(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-mbn"))
	          {
	            // The master bean is the session-scoped bean of the entry, search, search
	            // controller, list and sort pages; it is applied after load, so it overrides the
	            // XML.
	            if (args.length > i+1)
	              masterBeanName = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-ms"))
	          {
	            // Section handed to DbTable.getNewConnection for the -alt and -update steps. It is
	            // separate from -sec, which is written into the generated pages through
	            // prog.setSection.
	            if (args.length > i+1)
	              section = args[i+1];
	          }
	          else if(para.equalsIgnoreCase("-alt"))
	          {
	        	  // A bare -alt turns the flag on, but a following argument is always parsed with
	        	  // Boolean.valueOf, which is true only for 'true' in any case. '-alt -f x.xml'
	        	  // therefore leaves alterTable false, while '-alt TRUE' turns it on.
	        	  alterTable = true;
	        	  if (args.length > i+1)
	        		  alterTable = Boolean.valueOf(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-id"))
	          {
	        	  // The id is set after load, so it wins over the id in the XML; a later -ppath
	        	  // step can still replace it.
	        	  if (args.length > i+1)
	        		  progid = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-ppath"))
	          {
	        	  // Prefix path from which getNextFolderName derives the program name once the XML
	        	  // is loaded.
	        	  if (args.length > i+1)
	        		  prefixPathName = args[i+1];
	          }
	          else if (para.equalsIgnoreCase("-auto"))
	          {
	        	  // Same pattern as -alt. A bare -auto keeps it true, while '-auto false', or any
	        	  // value other than 'true', stops the table name from being derived from the
	        	  // program name.
	        	  autoTableName = true;
	        	  if (args.length > i+1)
	        		  autoTableName = Boolean.valueOf(args[i+1]);
	          }
	          else if (para.equalsIgnoreCase("-update"))
	          {
	        	  // A bare -update turns on writing the program row; a following argument decides
	        	  // through Boolean.valueOf, exactly as for -alt.
	        	  updateProgram = true;
	        	  if (args.length > i+1)
	        		  updateProgram = Boolean.valueOf(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-chr"))
	          {
	            // Only the first character of the value is kept. It is the starting letter of the
	            // extra kit files, so '-chr x' names them <id>_kitx.jsp, <id>_kity.jsp and so on.
	            // An empty value throws StringIndexOutOfBoundsException, which ends the run
	            // through the outer catch.
	            if (args.length > i+1)
	              prog.setSuffixChar(args[i+1].charAt(0));
	          }
	          else if(para.equalsIgnoreCase("-max"))
	          {
	            // A non-numeric value throws NumberFormatException and ends the run through the
	            // outer catch.
	            if (args.length > i+1)
	              prog.setMaxSize(Integer.parseInt(args[i+1]));
	          }
	          else if(para.equalsIgnoreCase("-emphasis"))
	          {
	            // The value is inverted before it is stored: '-emphasis true' sets
	            // ignored-emphasis to false, and '-emphasis false' or any other text sets it to
	            // true.
	            if (args.length > i+1)
	              prog.setIgnoredEmphasis(!Boolean.valueOf(args[i+1]));
	          }
	          else if(para.equalsIgnoreCase("-ts"))
	          {
	            // Time style goes to setTimeStyle as given; the usage text lists short and long as
	            // the expected values.
	            if (args.length > i+1)
	              prog.setTimeStyle(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-prefix"))
	          {
	            // The usage text gives s as the default db prefix; -sbai sets it to the empty
	            // string.
	            if (args.length > i+1)
	              prog.setDbPrefix(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-sec"))
	          {
	            // The section set here is written into the controller pages as the
	            // fsGlobal.setFsSection argument; lookup pages always write LOOKUP instead.
	            if (args.length > i+1)
	              prog.setSection(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-init"))
	          {
	            // The name given here becomes the fsScreen method that the generated pages call in
	            // their opening c:if test, so '-init init' yields
	            // ${fsScreen.init('abc01',pageContext.request, ...)}.
	            if (args.length > i+1)
	              prog.setInitMethod(args[i+1]);
	          }
	          else if(para.equalsIgnoreCase("-ctrlfz"))
	          {
	            // When true, generateKE and generateM write a header layer with increase and
	            // decrease font-size links instead of a plain h1 title.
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
	              // -df takes name=value and splits at the first '='. 'a=b=c' stores name 'a' with
	              // value 'b=c'. '=x' (idx 0) and 'abc' (no '=') are ignored, because idx must be
	              // above zero.
	              if (args.length > i+1)
	              {
	                  String paramName = args[i+1];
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
	        	  // -sbai is a preset applied at the moment it is seen: it overwrites the section,
	        	  // program table, strok mode, product, db prefix and service package. Flags after
	        	  // it override the preset, and flags before it are overridden by it. It sets both
	        	  // the local section used for the database connection and the section written
	        	  // into pages.
	        	  section = "ISBAI";
	        	  progtable = "tprg";
	        	  prog.setStrokPrograming(false);
	        	  prog.setSection("ISBAI");
	        	  prog.setProduct("ISBAI");
	        	  prog.setDbPrefix("");
	        	  prog.setServicePackage("com.fs.dev.sbai.service");
	          }
	        }
	        
	        // Everything past parsing requires -f; without it the run ends here with no output.
	        if (fileName != null)
	        {
	        	boolean genflag = false;
	        	
		        // The template texts are read before load. A missing encoding flag passes null to
		        // readFile, and readFile decides what null means.
		        if (infoFile != null)
		        	prog.setDefaultInfo(prog.readFile(infoFile, infoFileEncoding));
		        if (prefixFile != null)
		        	prog.setDefaultPrefix(prog.readFile(prefixFile, prefixFileEncoding));
		        if (suffixFile != null)
		        	prog.setDefaultSuffix(prog.readFile(suffixFile, suffixFileEncoding));
		        if (prefixSchemaFile != null)
		        	prog.setDefaultPrefixSchema(prog.readFile(prefixSchemaFile, prefixSchemaFileEncoding));
	        	
				// Loading happens after the template texts and after every setter called during
				// parsing, and before the bean name, master bean name and id overrides, which is
				// why those three are held in locals.
				prog.load(fileName);
				if (beanName != null)
				  prog.setBeanName(beanName);
				if (masterBeanName != null)
				  prog.setMasterBeanName(masterBeanName);
				if (progid != null)
					prog.setProgid(progid);
				
				// With -ppath, the name from getNextFolderName is lowercased and becomes the id.
				// For example, 'Abc01' gives id 'abc01', table 'tabc01' when -auto is on, and, if
				// -s was not given, a save path of <dir>/program/abc01_kit.xml; the program folder
				// is created first when missing. A null name leaves the id, table and save path
				// untouched.
				if (prefixPathName != null)
				{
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
				
				// The description is saved after every override, so the saved XML holds the final
				// id, table and bean names.
				if (saveAsXmlFile != null)
				  prog.save(saveAsXmlFile);
				  
				// -jsp and -schema each write a single page and set genflag. When either is given,
				// the run returns before generate() and before any database step, so they never
				// combine with -alt or -update.
				if (jspFile != null)
				{
					genflag = true;
					// This overload passes a null table, so a kit page written this way starts
					// with empty programmer slots instead of the blocks of an existing file with
					// that name.
					prog.generateKit(jspFile);
				}
				
				if (jspSchemaFile != null)
				{
					genflag = true;
					// The file-name-only form also passes a null table and null field maps, so
					// only the schema declarations are written and existing programmer blocks in
					// that file are not carried over.
					prog.generateInit(jspSchemaFile);
				}
				
				if (genflag)
					return;
				
				// Full generation of every page; it finishes before any database step starts.
				prog.generate();
				
				// A connection is opened only when a database step was requested; if
				// getNewConnection returns null, both steps are skipped without a message.
				if (alterTable || updateProgram)
				{
					Connection conn = DbTable.getNewConnection(section);
					if (conn != null)
					{
						try
						{
							// The program row is written before the table is altered, and the
							// finally closes the connection even when either step throws.
							if (updateProgram)
							{
								prog.updateProgramInfo(conn, progtable);
							}
							if (alterTable)
								prog.alterTable(conn);
						}
						finally
						{
							conn.close();
						}
					}
				}
				
	        }
	      }
	      else
	        usage();
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	  }
	  
	  /**
	   * Prints one line per flag to standard output; -emphasis, -ctrlfz and -sbai are accepted by
	   * main but have no line here. The last entries carry an embedded \n, so each of them prints
	   * followed by a blank line.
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


  
    /**
     * Regenerates every page of the program in <directory>/<progid lowercased> and keeps its
     * hand-written blocks. Each output file is read into its own table before it is deleted and
     * rewritten, so the reads must stay ahead of deleteFiles. Nothing happens when the directory
     * is null or blank; the id must be non-null.
     */
    public void generate()
        throws Exception {

        if (this.getDirectory() != null &&
            this.getDirectory().trim().length() > 0) {

            // The folder name is the lowercased id, so progid 'ABC01' under directory 'out' gives
            // out/abc01.
            String path =
                this.getDirectory() + File.separator + this.getProgid().toLowerCase();

            File dir = new File(path);
            // The folder and any missing parents are created. An existing folder is reused, and
            // files in it that are not on the delete list stay as they are.
            if (dir.exists() == false) {
                dir.mkdirs();
            }

            // These collections start empty and are shared by the calls below. generateInit
            // receives them first; generateD, generateJS, generateDC, generateKC, generateKE,
            // generateME, generateSC, generateKJS and generateKInitJS then get the same objects.
            // The lookup loop at the end walks inputfields.
            OrderedProperties inputfields = new OrderedProperties();
            OrderedProperties multifields = new OrderedProperties();
            OrderedProperties keyfields = new OrderedProperties();
            OrderedProperties filterfields = new OrderedProperties();
            List<Item> filterlist = new ArrayList<Item>();

            // Every page name is the lowercased id plus a fixed ending: with id 'abc01' the list
            // fragment is abc01_d.jsp, the save controller abc01_de_c.jsp and the entry page
            // abc01_ke.jsp. The generated pages refer to one another by these endings, so changing
            // one here also needs the matching string in the generator that links to it.
            String pid = this.getProgid().toLowerCase();
            String file_kit = pid + "_kit.jsp";
            String file_init = pid + "_init.jsp";
            String file_jsp = pid + ".jsp";
            String file_js = pid + ".js";
            String file_c = pid + "_c.jsp";
            String file_cd = pid + "_cd.jsp";
            String file_d = pid + "_d.jsp";
            String file_dc = pid + "_de_c.jsp";
            String file_de = pid + "_de.jsp";
            String file_kc = pid + "_ke_c.jsp";
            String file_ke = pid + "_ke.jsp";
            String file_m = pid + "_m.jsp";
            String file_me = pid + "_me.jsp";
            String file_sc = pid + "_se_c.jsp";
            String file_css = pid + ".css";
            String file_kjs = pid + "_ke.js";
            String file_init_js = pid + "_init.js";
            String file_main = pid + "_main.jsp";
            String file_dialog = pid + "_dialog.jsp";

            // One reader serves every file. Each read returns that file's hand-written blocks as a
            // table, which the generators look up by the decimal text of a slot number.
            BeanReader reader = new BeanReader();
            
            // All reads happen before deleteFiles, so the old contents are still on disk when they
            // are read.
            Hashtable hat_file_kit =
                reader.read(dir.getAbsolutePath() + File.separator + file_kit);
            Hashtable hat_file_init =
                reader.read(dir.getAbsolutePath() + File.separator + file_init);
            Hashtable hat_file_jsp =
                reader.read(dir.getAbsolutePath() + File.separator + file_jsp);
            Hashtable hat_file_js =
                reader.read(dir.getAbsolutePath() + File.separator + file_js);
            Hashtable hat_file_c =
                reader.read(dir.getAbsolutePath() + File.separator + file_c);
            Hashtable hat_file_cd =
                reader.read(dir.getAbsolutePath() + File.separator + file_cd);
            Hashtable hat_file_d =
                reader.read(dir.getAbsolutePath() + File.separator + file_d);
            Hashtable hat_file_dc =
                reader.read(dir.getAbsolutePath() + File.separator + file_dc);
            Hashtable hat_file_de =
                reader.read(dir.getAbsolutePath() + File.separator + file_de);
            Hashtable hat_file_kc =
                reader.read(dir.getAbsolutePath() + File.separator + file_kc);
            Hashtable hat_file_ke =
                reader.read(dir.getAbsolutePath() + File.separator + file_ke);
            Hashtable hat_file_m =
                reader.read(dir.getAbsolutePath() + File.separator + file_m);
            Hashtable hat_file_me =
                reader.read(dir.getAbsolutePath() + File.separator + file_me);
            Hashtable hat_file_sc =
                reader.read(dir.getAbsolutePath() + File.separator + file_sc);
            Hashtable hat_file_css =
                reader.read(dir.getAbsolutePath() + File.separator + file_css);
            Hashtable hat_file_kjs =
                reader.read(dir.getAbsolutePath() + File.separator + file_kjs);
            Hashtable hat_file_init_js =
                reader.read(dir.getAbsolutePath() + File.separator + file_init_js);
            Hashtable hat_file_main =
                reader.read(dir.getAbsolutePath() + File.separator + file_main);
            // The dialog page is read but is not on the deleteFiles list. It is rewritten only
            // when record sets exist; otherwise any old dialog file stays as it is.
            Hashtable hat_file_dialog =
                reader.read(dir.getAbsolutePath() + File.separator + file_dialog);

            // The listed files are removed before any new one is written. A page that is not
            // rewritten later in this run, for example because an earlier generator threw, is
            // therefore left missing rather than stale.
            deleteFiles(dir.getAbsolutePath(),
                        file_kit,
                        file_init,
                        file_jsp,
                        file_js,
                        file_c,
                        file_cd,
                        file_d,
                        file_dc,
                        file_de,
                        file_kc,
                        file_ke,
                        file_m,
                        file_me,
                        file_sc,
                        file_css,
                        file_kjs,
                        file_init_js,
                        file_main);
 
            // serializeArray splits the screen content into parts. The first part goes into
            // <id>_kit.jsp; a null or empty result still writes that file, with no contents
            // between its slots.
            String[] contents = serializeArray();
            generateKit(hat_file_kit,
                        dir.getAbsolutePath() + File.separator +
                        file_kit,
                        (contents!=null && contents.length>0 ? contents[0] : null));
            // Extra parts go to files named with consecutive characters starting at the -chr
            // character, computed as suffixChar + (i - 1). With 'a' and three parts, parts 1 and 2
            // become abc01_kita.jsp and abc01_kitb.jsp. Each of these files is read, deleted and
            // rewritten on its own, and its name is added to the include list.
            int suffixChar = getSuffixChar();
            ArrayList<String> filelist = new ArrayList<String>();
            filelist.add(file_kit);
            // further contents go to kit files suffixed with consecutive characters
            if(contents!=null) for(int i=1; i<contents.length; i++) {
              String text = contents[i];
              char ch = (char)(suffixChar+(i-1));
              String file_kitx = pid + "_kit" + ch + ".jsp";
              Hashtable hat_file_kitx = reader.read(dir.getAbsolutePath() + File.separator + file_kitx);
              deleteFiles(dir.getAbsolutePath(), file_kitx);
              generateKit(hat_file_kitx, dir.getAbsolutePath() + File.separator + file_kitx, text);
              filelist.add(file_kitx);
            }
            // The collected kit names become the entry page's include list. The list always holds
            // at least the main kit file, so generateKE's fallback includes are not used when it
            // is called from here.
            String[] includeFiles = new String[filelist.size()];
            filelist.toArray(includeFiles);
            ArrayList<String> dialoglist = new ArrayList<String>();
            
            // Each record set gets a table name through ensureTableName, with base 't'+id and a
            // one-based index, and then a page <id>_<table>.jsp. generateInit, generateDC,
            // generateKC and generateSC repeat the same call with the same arguments, so all of
            // them derive the same names.
            List<Section> recordsets = getRecordSets();
            if(recordsets!=null && recordsets.size()>0) {
              int isz = recordsets.size(); 
              for(int idx=0; idx<isz; idx++) {
                Section sec = recordsets.get(idx);
                sec.ensureTableName("t"+pid, idx+1); 
                String tabname = sec.parseTableName();
                String file_name = pid + "_" + tabname + ".jsp";
                Hashtable hat_file_name =
                  reader.read(dir.getAbsolutePath() + File.separator + file_name);
                generateRecordSet(hat_file_name, dir.getAbsolutePath() + File.separator + file_name, sec);
                // Record-set page names are kept in record-set order. generateRecordSetDialogs
                // pairs sections[i] with dialogFiles[i], so both arrays must stay in step.
                dialoglist.add(file_name); 
              }
              String[] dialogFiles = new String[dialoglist.size()];
              dialoglist.toArray(dialogFiles);
              
              Section[] sections = new Section[recordsets.size()];
              recordsets.toArray(sections);
              generateRecordSetDialogs(hat_file_dialog, dir.getAbsolutePath() + File.separator + file_dialog, 
                               sections, dialogFiles); 
                     
            }
            
            // The calculate list starts empty and goes to generateInit with the other collections;
            // generateKJS and generateKInitJS receive the same list later, and generateKInitJS
            // writes the script of each entry.
            List<CalculateInterface> cilist = new ArrayList<CalculateInterface>();

            // generateInit runs before every other call that takes the shared collections and
            // hands them to serializeSchema. Whatever that step puts into them is already there
            // when generateD, generateJS and the rest read them.
            generateInit(hat_file_init,
                         dir.getAbsolutePath() + File.separator +
                         file_init,
                         inputfields,
                         multifields,
                         keyfields,
                         filterfields,
                         filterlist,
                         cilist);
            generateJSP(hat_file_jsp,
                        dir.getAbsolutePath() + File.separator +
                        file_jsp);
            // The search page script needs only the key fields, which decide submitRetrieve's
            // parameters, the hidden-field assignments and the delete query string.
            generateJS(hat_file_js,
                       dir.getAbsolutePath() + File.separator +
                       file_js,
                       keyfields);
            generateC(hat_file_c,
                      dir.getAbsolutePath() + File.separator +
                      file_c);
            generateCD(hat_file_cd,
                      dir.getAbsolutePath() + File.separator +
                      file_cd);
            // The list fragment uses inputfields to pick the listing columns and keyfields for the
            // row links and hidden key inputs.
            generateD(hat_file_d,
                      dir.getAbsolutePath() + File.separator +
                      file_d,
                      inputfields,
                      keyfields);
            generateDC(hat_file_dc,
                       dir.getAbsolutePath() + File.separator +
                       file_dc,
                       keyfields);
            generateDE(hat_file_de,
                       dir.getAbsolutePath() + File.separator +
                       file_de);
            generateKC(hat_file_kc,
                       dir.getAbsolutePath() + File.separator +
                       file_kc,
                       keyfields);
            // The entry page includes every kit file collected above. Only when record sets
            // produced dialog pages does it also include the single dialog page; with no record
            // sets the dialog array is null and nothing more is included.
            generateKE(hat_file_ke,
                       dir.getAbsolutePath() + File.separator +
                       file_ke,
                       keyfields,
                       includeFiles,
                       (dialoglist.size()>0 ? new String[]{file_dialog} : null));
            generateM(hat_file_m,
                      dir.getAbsolutePath() + File.separator +
                      file_m);
            generateME(hat_file_me,
                       dir.getAbsolutePath() + File.separator +
                       file_me,
                       filterfields,
                       filterlist);
            generateSC(hat_file_sc,
                       dir.getAbsolutePath() + File.separator +
                       file_sc,
                       keyfields);
            // The CSS file and the three script files (generateJS, generateKJS, generateKInitJS)
            // are written through overloads that pass a null prefix, so the info and prefix texts
            // used for the JSP pages never reach them.
            generateCSS(hat_file_css,
                        dir.getAbsolutePath() + File.separator +
                        file_css);
            generateKJS(hat_file_kjs,
                       dir.getAbsolutePath() + File.separator +
                       file_kjs,
                       keyfields, inputfields, cilist);
            generateKInitJS(hat_file_init_js,
                       dir.getAbsolutePath() + File.separator +
                        file_init_js,
                       keyfields, inputfields, cilist);
            generateMain(hat_file_main,
                         dir.getAbsolutePath() + File.separator +
                         file_main);


            // Lookup pages come last and are named after the input, not the program, so an input
            // 'country' gives country_lookup.jsp in the program folder. They are not on the delete
            // list; FileOutputStream overwrites any old one after its blocks are read.
            Iterator it = inputfields.keySet().iterator();
            while (it.hasNext()) {
                String inputName = (String) it.next();
                // A value that is not an Input throws ClassCastException here.
                Input input = (Input) inputfields.get(inputName);
                if (input.isLookup()) {
                    String file_lookup = inputName + "_lookup.jsp";
                    Hashtable hat_file_lookup =
                        reader.read(dir.getAbsolutePath() + File.separator +
                                    file_lookup);

                    // Only the lookup type 'table', in any case, gets the SQL-based page; any
                    // other value, null included, gets the service-based page.
                    if ("table".equalsIgnoreCase(input.getLookupType())) {
                        generateLookupTable(hat_file_lookup,
                                            dir.getAbsolutePath() + File.separator +
                                            file_lookup,
                                            input);
                    } else {
                        generateLookupService(hat_file_lookup,
                                              dir.getAbsolutePath() + File.separator +
                                              file_lookup,
                                              input);
                    }
                }
            }

        }
    }

    /**
     * Uses the instance's bean and master bean names; the five-argument form lets a caller write
     * the page for other names.
     */
    public void generateC(Hashtable hat, OutputStream out, String prefix) throws Exception {
      generateC(hat, out, prefix, this.getBeanName(), this.getMasterBeanName());
    }



	/**
	 * Writes the search controller <id>_c.jsp, which search() and submitChapter() in <id>.js post
	 * to. The session master bean is filled from the request and transported, and the pager gets
	 * its row count. The response is JSON or XML when the request asks for it; otherwise the page
	 * forwards to the list fragment <id>_d.jsp.
	 */
	public void generateC(Hashtable hat, OutputStream out,String prefix,
			String beanName, String masterBean) throws Exception {

		// The writer is not buffered. Closing it at the end also closes out, because
		// OutputStreamWriter.close closes the stream it wraps, so the file overload's later
		// fos.close() is a second close of the same stream.
		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());
		// A null prefix writes nothing, not even the newline.
		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

		String pid = getProgid().toLowerCase();

		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.dba.*\"%>\n");
		// jsp:setProperty with property="*" copies every request parameter whose name matches a
		// bean property, so fsAccessor, fsGlobal and the master bean are filled from the request
		// before the scriptlet runs.
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsAccessor\" property=\"*\"/>\n");
		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		// The master bean lives in session scope, so the rows it holds after this request remain
		// available to the list, sort and search pages that follow.
		writer.write("<jsp:useBean id=\""+masterBean+"\" scope=\"session\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<jsp:setProperty name=\""+masterBean+"\" property=\"*\"/>\n");
		// This page passes false as the last argument of the init call, where the other
		// controllers pass true.
		writer.write("<c:if test=\"${fsScreen."+this.getInitMethod()+"('"+pid+"',pageContext.request, pageContext.response,false)}\"></c:if>\n");
		writer.write("<jsp:include page=\""+pid+"_init.jsp\"/>\n");
		writer.write("<%\n");

		StringBuilder buf = new StringBuilder();

		// The pattern repeated in this method and every other generator: each slot writes a begin
		// marker, the stored block for its number if there is one, and an end marker, then removes
		// that number from the table. The pair is written even with no table or no block, so the
		// regenerated file always has every slot. Keys are decimal text, '10000' here, and a
		// stored value that is not a StringBuffer throws ClassCastException.
		int seqno = 10000;

		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(seqno+"");
			if(pbuf!=null) {
				buf.append(pbuf.toString());
			}
			// Removing each used key is what limits the trailing leftover comment to blocks that
			// no slot claimed.
			hat.remove(seqno+"");
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		// The request-type flags are declared after slot 10000, so code kept in that slot cannot
		// use them, while slots 20000 and later can.
		writer.write("boolean fsIsAjax = fsGlobal.isAjax();\n");
		writer.write("boolean fsIsJSON = fsGlobal.isJson();\n");
		writer.write("boolean fsIsJSONData = fsGlobal.isJsondata();\n");
		writer.write("boolean fsIsXML = fsGlobal.isXml();\n");
		writer.write("boolean fsIsXMLData = fsGlobal.isXmldata();\n");
		writer.write("fsGlobal.setFsProg(\""+pid+"\");\n");
		writer.write("fsGlobal.setFsSection(\""+this.getSection()+"\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");
		// The forward target is a plain local written before slot 20000, so code kept in that slot
		// or later can point the forward elsewhere.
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

		// Slots 30000 to 50000 sit inside the generated try, so an exception from code kept there
		// is handled by the same catch as the transport call.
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

		// The generated page fills the master bean from fsGlobal, then from the request, then from
		// the formParameter request attribute when one is present. Slot 40000 comes next and the
		// transport comes after it, so kept code can adjust the bean before the action runs.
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

		// For an Ajax request the error status is written and the page stops. Otherwise execution
		// falls through with the throwable kept in fsGlobal, and the page still sets the pager
		// rows and forwards.
		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");
		writer.write("}\n");
		// The row count and the second session obtain are outside the try, so they also run after
		// a non-Ajax failure.
		writer.write("fsPager.setRows("+masterBean+".size());\n");

		writer.write(masterBean+".obtain(session,request);\n");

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

		// The output checks run in a fixed order (JSON data, JSON, XML data, XML), and the first
		// true flag prints and returns, so the forward below runs only when none is set.
		writer.write("if(fsIsJSONData) {\n");
		writer.write("\tout.print("+masterBean+".toJSONData(\"rows\"));\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsJSON) {\n");
		writer.write("\tout.print("+masterBean+".toJSON());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXMLData) {\n");
		// Each \\\" in this Java literal becomes \" in the JSP source, an escaped quote inside the
		// scriptlet's string, so the client receives an XML declaration whose encoding comes from
		// GlobalVariable.getEncoding() at request time.
		writer.write("\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");
		writer.write("\tout.print("+masterBean+".toXMLDatas());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXML) {\n");
		writer.write("\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");
		writer.write("\tout.print("+masterBean+".toXML());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");

		writer.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
		writer.write("rd.forward(request, response);\n");

		// Slot 70000 follows the forward, in the same scriptlet, so code kept there runs after
		// rd.forward returns.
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

	/**
	 * The prefix is the info text followed by the prefix text; string concatenation writes the
	 * word null for a part that is null.
	 */
	public void generateC(Hashtable hat, String fileName) throws Exception {
		generateC(hat, fileName, getDefaultInfo()+getDefaultPrefix());
	}

	/**
	 * A null or blank file name is a silent no-op. Otherwise the name is echoed to standard
	 * output, and the file is created or truncated before writing.
	 */
	public void generateC(Hashtable hat, String fileName,String prefix) throws Exception {
		if (fileName == null || fileName.trim().length() <= 0)
			return;

		System.out.println("generating : " + fileName);
		// The finally closes the stream even when generation throws, and the exception still
		// reaches the caller.
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			generateC(hat, fos,prefix);
		} finally {
			fos.close();
		}
	}

	/**
	 * Same delegation as generateC: the instance's bean names.
	 */
	public void generateCD(Hashtable hat, OutputStream out,String prefix) throws Exception {
		generateCD(hat, out, prefix, getBeanName(), getMasterBeanName());
	}

	/**
	 * Writes the sort controller <id>_cd.jsp that submitOrder() in <id>.js posts to. The session
	 * master bean is re-sorted by the fsSorter parameter and the page number is read again from
	 * the request. The page then forwards to the list fragment <id>_d.jsp without running a new
	 * query. The master bean is declared without setProperty here, so request parameters are not
	 * copied into it.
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
		// Unlike <id>_c.jsp, this page passes true as the init call's last argument.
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

		// Only the Ajax flag is declared, because this page always forwards and has no JSON or XML
		// output.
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

		// Sorting happens only when fsSorter is present. Its value comes from the header links of
		// <id>_d.jsp, which send a parsed field name such as fsSorter=docid.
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

		// On an Ajax failure the status is returned; otherwise the page still forwards to the list
		// with whatever order the bean has.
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

		writer.write(masterBean+".obtain(session,request);\n");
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
		if (fileName == null || fileName.trim().length() <= 0)
			return;

		System.out.println("generating : " + fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			generateCD(hat, fos,prefix);
		} finally {
			fos.close();
		}
	}

	public void generateCSS(Hashtable hat, OutputStream out,String prefix) throws Exception {
		generateCSS(hat, out, prefix, getBeanName(), getMasterBeanName());
	}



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
		writer.close();
	}

	/**
	 * Passes a null prefix, so the CSS file starts directly with its slot marker.
	 */
	public void generateCSS(Hashtable hat, String fileName) throws Exception {
		generateCSS(hat, fileName, null);
	}

	public void generateCSS(Hashtable hat, String fileName, String prefix) throws Exception {
		if(fileName==null||fileName.trim().length()<=0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			generateCSS(hat, fos, prefix);
		} finally {
			fos.close();
		}
	}

	/**
	 * Delegates with the instance's bean names; the maps pass through unchanged.
	 */
	public void generateD(Hashtable hat, OutputStream out, String prefix, Map inputfields, Map keyfields) throws Exception {
		generateD(hat, out, prefix, getBeanName(), getMasterBeanName(), inputfields, keyfields);
	}

	/**
	 * Writes the list fragment <id>_d.jsp. <id>_c.jsp and <id>_cd.jsp forward to it and <id>_m.jsp
	 * includes it. It holds a hidden form that submitRetrieve() submits to <id>_ke_c.jsp, a
	 * sortable table of the master bean's rows, and a paging form. Columns come from inputs marked
	 * as listing; without any, default ID, Date and Time columns are built from the keyid, keydate
	 * and keytime defaults.
	 */
	public void generateD(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean, Map inputfields, Map keyfields) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}
		// colspan counts the table's columns for the empty-result row: 2 for No. and Action, plus
		// one per listing field, or plus 3 for the default columns. Four listing fields give 6.
		int colspan = 2;
		// Listing fields keep the iteration order of inputfields; a null or listing-free map
		// leaves this empty and selects the default columns.
		OrderedProperties listingfields = new OrderedProperties();
		if(inputfields!=null) {
			Iterator it = inputfields.keySet().iterator();
			while(it.hasNext()) {
				String name = (String)it.next();
				Input input = (Input)inputfields.get(name);
				if(input.isListing()&&listingfields.get(name)==null) listingfields.put(name, input);
			}
		}
		// After the key loop this holds the last key field; it names the first default column when
		// there are no listing fields.
		Input keyInput = null;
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
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");
		// submitRetrieve() and insert() in <id>.js fill these hidden fields before submitting; one
		// hidden input per key field is added below.
		writer.write("<form name=\"fslistform\" id=\"fslistform\" method=\"post\" autocomplete=\"off\" action=\""+pid+"_ke_c.jsp\">\n");
		writer.write("\t<input type=\"hidden\" name=\"fsAction\" value=\"view\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsAjax\" value=\"true\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsDatatype\" value=\"text\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsRowid\" value=\"\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsChapter\" value=\"${fsPager.chapter}\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsLimit\" value=\"${fsPager.limit}\"/>\n");
		writer.write("\t<input type=\"hidden\" name=\"fsPage\" value=\"${fsGlobal.fsPage}\"/>\n");
		// keybuf becomes the argument list of the row links. Keys k1 and k2 give
		// '${fsElement.getString('k1')}','${fsElement.getString('k2')}', so each link passes the
		// row's key values as quoted strings. With no key fields it stays empty.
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
				idx++; keyInput = inputKey;
			}
		}
		writer.write("<%\n");
		// Slot 11000 is inside the form, after the key inputs, so code kept there can add hidden
		// inputs to it.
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
		// Calculated fields get a plain label. The other fields get a link that calls submitOrder
		// with fsSorter set to the parsed field name plus the current chapter and page, which
		// <id>.js posts to <id>_cd.jsp.
		if(!listingfields.isEmpty()) {
			Iterator it = listingfields.keySet().iterator();
			while(it.hasNext()) {
				colspan++;
				String name = (String)it.next();
				Input input = (Input)listingfields.get(name);
				// The header text is the input's label, or its name in upper case when no label is
				// set.
				String inputLabel = input.getLabel()==null?input.getName().toUpperCase():input.getLabel();
				name = parseName(name);
				if(input.isCalfield()) {
					writer.write("\t\t\t<th class=\"text-center\"><label>"+inputLabel+"</label></th>\n");
				} else {
					writer.write("\t\t\t<th class=\"text-center\"><a href=\"javascript:void(0)\" class=\"alink-sorter\" onclick=\"submitOrder(\'fsAjax=true&fsSorter="+name+"&fsChapter=${fsPager.chapter}&fsPage=${fsGlobal.fsPage}\')\"><label>"+inputLabel+"</label></a></th>\n");
				}
			}
		} else {
			colspan+=3;
			// The default headers sort by the parsed names of the keyid, keydate and keytime
			// defaults and take their text from fs:label tags.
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
		// A row is written only where fsGlobal.nextChapter(records.count) is false. The number
		// shown is records.count, which the forEach counts from 1 over all elements.
		writer.write("\t\t\t\t\t<c:if test=\"${!fsGlobal.nextChapter(records.count)}\">\n");
		writer.write("\t\t\t\t\t\t<tr>\n");
		writer.write("\t\t\t\t\t\t\t<td class=\"text-center\"><c:out value=\"${records.count}\"></c:out></td>\n");
		if(!listingfields.isEmpty()) {
			Iterator it = listingfields.keySet().iterator();
			while(it.hasNext()) {
				String name = (String)it.next();
				Input input = (Input)listingfields.get(name);
				name = parseName(name);
				// Calculated fields read through getCalculate and the others through getString;
				// every data cell links to submitRetrieve with the row number and the row's keys.
				if(input.isCalfield()) {
					writer.write("\t\t\t\t\t\t\t<td><a href=\"javascript:void(0)\" class=\"alink-data\" onclick=\"submitRetrieve(${records.count},"+keybuf.toString()+");\"><c:out value=\"${fsElement.getCalculate('"+name+"')}\"></c:out></a></td>\n");
				} else {
					writer.write("\t\t\t\t\t\t\t<td><a href=\"javascript:void(0)\" class=\"alink-data\" onclick=\"submitRetrieve(${records.count},"+keybuf.toString()+");\"><c:out value=\"${fsElement.getString('"+name+"')}\"></c:out></a></td>\n");
				}
			}
		} else {
			// With no listing fields, the first column shows the last key field, or the keyid
			// default when there is no key field, and only that column carries the retrieve link.
			String name = keyInput==null?parseName(Default.getDefault("keyid")):keyInput.parseName();
			writer.write("\t\t\t\t\t\t\t<td><a href=\"javascript:void(0)\" class=\"alink-data\" onclick=\"submitRetrieve(${records.count},"+keybuf.toString()+");\"><c:out value=\"${fsElement.getString('"+name+"')}\"></c:out></a></td>\n");
			writer.write("\t\t\t\t\t\t\t<td><c:out value=\"${fsElement.getString('"+parseName(Default.getDefault("keydate"))+"')}\"></c:out></td>\n");
			writer.write("\t\t\t\t\t\t\t<td><c:out value=\"${fsElement.getString('"+parseName(Default.getDefault("keytime"))+"')}\"></c:out></td>\n");
		}
		writer.write("\t\t\t\t\t\t\t<td class=\"text-center\">\n");
		// Edit calls the same retrieve as the data links. Delete passes the keys as an array
		// literal, and submitDelete in <id>.js confirms with its first element before posting.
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
		// The not-found row is written only when the screen is not in view state, and it spans
		// colspan columns.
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
		// Slots 15000 and 20000 bracket the paging table. Its form carries the chapter, limit,
		// page and an empty sorter in hidden fields.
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
		// Paging links come from fsGlobal.createPaging and are written only when
		// fsGlobal.hasPaging(fsPager.rows) is true.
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

	/**
	 * The prefix is the info text followed by the prefix text, as for the other JSP pages.
	 */
	public void generateD(Hashtable hat, String fileName, Map inputfields, Map keyfields) throws Exception {
		generateD(hat, fileName, getDefaultInfo()+getDefaultPrefix(), inputfields, keyfields);
	}

	public void generateD(Hashtable hat, String fileName, String prefix, Map inputfields, Map keyfields) throws Exception {
		if(fileName==null||fileName.trim().length()<=0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			generateD(hat, fos, prefix, inputfields, keyfields);
		} finally {
			fos.close();
		}
	}

	public void generateDC(Hashtable hat, OutputStream out, String prefix, Map keyfields) throws Exception {
		generateDC(hat, out, prefix, getBeanName(), getMasterBeanName(), keyfields);
	}


	/**
	 * Writes the save controller <id>_de_c.jsp, which save() and deleteRecord() in <id>.js post
	 * to. The request-scoped bean is filled and transported. If an update action affected nothing,
	 * the page switches to insert mode and transports again, so a save of a record that does not
	 * exist yet inserts it. Record-set beans are filled alongside and attached with addList. The
	 * response is JSON or XML when asked, otherwise a forward to <id>_de.jsp.
	 */
	public void generateDC(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean, Map keyfields) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if(prefix!=null) {
			writer.write(prefix); writer.write("\n");
		}
		// keybuf lists the parsed key names as quoted Java strings, for example "k1","k2", ready
		// to append after the bean argument in the assign calls.
		StringBuilder keybuf = new StringBuilder();
		if(keyfields!=null) {
			int idx=0; for(Iterator it=keyfields.keySet().iterator(); it.hasNext();) {
				Input inputKey = (Input)keyfields.get(it.next()); String keyName = inputKey.parseName();
				if(idx>0) keybuf.append(",");
				keybuf.append("\"").append(keyName).append("\""); idx++;
			}
		}		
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
		// This page uses the request-scoped bean named by beanName, not the session master bean,
		// so the bean lives only for this request and the pages it forwards to.
		writer.write("<jsp:useBean id=\""+beanName+"\" scope=\"request\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<jsp:setProperty name=\""+beanName+"\" property=\"*\"/>\n");
		List<Section> recordsets = getRecordSets();
		if(recordsets!=null && recordsets.size()>0) {
			for(int idx=0, isz=recordsets.size(); idx<isz; idx++) {
				Section sec = recordsets.get(idx);
				// Record-set bean ids are 'fs' plus the upper-cased table name, so a table named
				// items gives fsITEMS. generateInit declares the same ids and builds their
				// schemas, so the ensureTableName call and this naming rule must match there.
				sec.ensureTableName("t"+pid, idx+1); String setbeanname = "fs"+sec.parseTableName().toUpperCase();
				writer.write("<jsp:useBean id=\""+setbeanname+"\" scope=\"request\" class=\""+getBeanClass()+"\"/>\n");
			}
		}
		writer.write("<c:if test=\"${fsScreen."+getInitMethod()+"('"+pid+"',pageContext.request, pageContext.response,true)}\"></c:if>\n");
		writer.write("<jsp:include page=\""+pid+"_init.jsp\"/>\n");
		writer.write("<%\n");
		
		StringBuilder buf = new StringBuilder(); int seqno = 10000;
		buf.append("//#(").append(seqno).append(") programmer code begin;\n");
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
		
		writer.write("try { \n");

		seqno = 30000; buf.setLength(0);
		buf.append("\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());
		
		// fs_action and the update flag are read before the bean is filled; the update flag later
		// decides the insert fallback.
		writer.write("\tint fs_action = fsGlobal.parseAction();\n");
		writer.write("\tboolean fsIsUpdateAction = fsGlobal.isUpdateAction();\n");
		writer.write("\t"+beanName+".forceObtain(fsGlobal);\n");
		writer.write("\t"+beanName+".obtainFrom(request);\n");
		writer.write("\tjava.util.Map fs_map = (java.util.Map)request.getAttribute(\"formParameter\");\n");
		writer.write("\tif(fs_map!=null) "+beanName+".obtain(fs_map);\n");
		
		// In strok mode the edit date, time and user are set on the bean before slot 35000 and the
		// transport; the field names come from the matching Default keys through parseName.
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
		
		// fieldbuf is the field list appended after the bean in assignValues and
		// assignElementValues: the three edit fields and then the keys in strok mode, only the
		// keys otherwise, with a leading comma when the list is not empty. Non-strok with keys k1
		// and k2 gives assignValues(fsBean,"k1","k2"); with no keys it gives assignValues(fsBean).
		if(recordsets!=null && recordsets.size()>0) {
			StringBuilder fieldbuf = new StringBuilder();
			if(isStrokPrograming()) {
				fieldbuf.append("\"").append(this.parseName(Default.getDefault("editdate")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("edittime")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("edituser")));
				// The comma before the keys is added only when keys exist, so strok mode without
				// keys ends after the edit-user field.
				fieldbuf.append("\"").append(keybuf.length()>0 ? "," : "").append(keybuf.toString());
			} else fieldbuf.append(keybuf.toString());
			if(fieldbuf.length()>0) fieldbuf.insert(0, ",");
			for(int idx=0, isz=recordsets.size(); idx<isz; idx++) {
				Section sec = recordsets.get(idx);
				sec.ensureTableName("t"+pid, idx+1); String setbeanname = "fs"+sec.parseTableName().toUpperCase();
				// Each record-set bean is filled in a fixed order: forced values, values copied
				// from the main bean, request values, request elements, element values copied from
				// the main bean, and forced element values. It is then attached with addList
				// before slot 40000 and the main transport.
				writer.write("\t"+setbeanname+".forceObtain(fsGlobal);\n");
				writer.write("\t"+setbeanname+".assignValues("+beanName+fieldbuf.toString()+");\n");
				writer.write("\t"+setbeanname+".obtain(session,request);\n");
				writer.write("\t"+setbeanname+".obtainElements(request);\n");
				writer.write("\t"+setbeanname+".assignElementValues("+beanName+fieldbuf.toString()+");\n");
				writer.write("\t"+setbeanname+".forceObtainElements(fsGlobal);\n");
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
		// If the transport affected no rows and the action was an update, the generated page
		// switches fsGlobal to insert mode, refills the bean the same way and transports again.
		// Any other action that affected nothing falls through unchanged.
		writer.write("\tif("+beanName+".effectedTransactions()<=0) {\n");
		writer.write("\t\tif(fsIsUpdateAction) {\n");
		writer.write("\t\t\tfsGlobal.setFsAction(GlobalBean.INSERT_MODE);\n");
		writer.write("\t\t\t"+beanName+".forceObtain(fsGlobal);\n");
		writer.write("\t\t\t"+beanName+".obtainFrom(request);\n");
		writer.write("\t\t\tif(fs_map!=null) "+beanName+".obtain(fs_map);\n");
		
		// The insert fallback also stamps the key date and time, which the first pass does not.
		if(isStrokPrograming()) {
			writer.write("\t\t\t"+beanName+".setString(new java.util.Date(),\""+this.parseName(Default.getDefault("editdate"))+"\");\n");
			writer.write("\t\t\t"+beanName+".setString(new java.sql.Time(System.currentTimeMillis()),\""+this.parseName(Default.getDefault("edittime"))+"\");\n");
			writer.write("\t\t\t"+beanName+".setString(new java.util.Date(),\""+this.parseName(Default.getDefault("keydate"))+"\");\n");
			writer.write("\t\t\t"+beanName+".setString(new java.sql.Time(System.currentTimeMillis()),\""+this.parseName(Default.getDefault("keytime"))+"\");\n");
			writer.write("\t\t\t"+beanName+".setString(\""+this.parseName(Default.getDefault("edituser"))+"\",fsGlobal.getFsUser());\n");			
		}

		seqno = 41000; buf.setLength(0);
		buf.append("\t\t\t//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("\t\t\t//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());
		
		// The insert-mode field list adds the key date and time after the edit fields. The
		// record-set beans are refilled but not added again; the addList calls above already
		// attached these same request-scoped objects.
		if(recordsets!=null && recordsets.size()>0) {
			StringBuilder fieldbuf = new StringBuilder();
			if(isStrokPrograming()) {
				fieldbuf.append("\"").append(this.parseName(Default.getDefault("editdate")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("edittime")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("edituser")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("keydate")));
				fieldbuf.append("\",\"").append(this.parseName(Default.getDefault("keytime")));
				fieldbuf.append("\"").append(keybuf.length()>0 ? "," : "").append(keybuf.toString());
			} else fieldbuf.append(keybuf.toString());
			if(fieldbuf.length()>0) fieldbuf.insert(0, ",");
			for(int idx=0, isz=recordsets.size(); idx<isz; idx++) {
				Section sec = recordsets.get(idx);
				sec.ensureTableName("t"+pid, idx+1); String setbeanname = "fs"+sec.parseTableName().toUpperCase();
				writer.write("\t\t\t"+setbeanname+".forceObtain(fsGlobal);\n");
				writer.write("\t\t\t"+setbeanname+".assignValues("+beanName+fieldbuf.toString()+");\n");
				writer.write("\t\t\t"+setbeanname+".obtain(session,request);\n");
				writer.write("\t\t\t"+setbeanname+".obtainElements(request);\n");
				writer.write("\t\t\t"+setbeanname+".assignElementValues("+beanName+fieldbuf.toString()+");\n");
				writer.write("\t\t\t"+setbeanname+".forceObtainElements(fsGlobal);\n");
			}
		}
		
		// Slots 41000, 42000 and 43000 exist only inside the insert fallback, so code kept there
		// runs only when the first transport of an update affected nothing.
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
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");
		writer.write("}\n");

		// After the try, the main and record-set beans are stored with obtain(session,request)
		// before the output checks, unless the Ajax error path has already returned.
		writer.write(beanName+".obtain(session,request);\n");		
		if(recordsets!=null && recordsets.size()>0) {
			for(int idx=0, isz=recordsets.size(); idx<isz; idx++) {
				Section sec = recordsets.get(idx);
				sec.ensureTableName("t"+pid, idx+1); String setbeanname = "fs"+sec.parseTableName().toUpperCase();
				writer.write(setbeanname+".obtain(session,request);\n");				
			}
		}
		
		seqno = 60000; buf.setLength(0);
		buf.append("//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());		
		
		writer.write("if(fsIsJSONData) {\n");
		writer.write("\tout.print("+beanName+".toJSONData(\"rows\"));\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsJSON) {\n");
		writer.write("\tout.print("+beanName+".toJSON());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXMLData) {\n");
		writer.write("\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");		
		writer.write("\tout.print("+beanName+".toXMLDatas());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXML) {\n");
		writer.write("\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");		
		writer.write("\tout.print("+beanName+".toXML());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
		writer.write("rd.forward(request, response);\n");

		seqno = 70000; buf.setLength(0);
		buf.append("//#(").append(seqno).append(") programmer code begin;\n");
		if(hat!=null) { StringBuffer pbuf = (StringBuffer)hat.get(seqno+""); if(pbuf!=null) buf.append(pbuf.toString()); hat.remove(seqno+""); }
		buf.append("//#(").append(seqno).append(") programmer code end;\n");		
		writer.write(buf.toString());		

		writer.write("%>\n");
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
		writer.close();
	}

    public void generateDC(Hashtable hat, String fileName, Map keyfields) throws Exception {
        generateDC(hat, fileName, getDefaultInfo() + getDefaultPrefix(), keyfields);
    }

    public void generateDC(Hashtable hat, String fileName, String prefix, Map keyfields) throws Exception {
        if (fileName == null || fileName.trim().length() <= 0)
            return;

        System.out.println("generating : " + fileName);

        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            generateDC(hat, fos, prefix, keyfields);
        } finally {
            fos.close();
        }
    }

    public void generateDE(Hashtable hat, OutputStream out, String prefix) throws Exception {
        generateDE(hat, out, prefix, getBeanName(), getMasterBeanName());
    }

    /**
     * Writes <id>_de.jsp, the forward target of the save and submit controllers. It contains only
     * the shared bean declarations and slot 10000, so whatever the page shows comes from code kept
     * in that slot.
     */
    public void generateDE(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean) throws Exception {
        OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
        StringBuilder buf = new StringBuilder();

        if (prefix != null) {
            writer.write(prefix);
            writer.write("\n");
        }

        writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");

        writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
        writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");

        writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");

        writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");

        writer.write("<%\n");
        buf.setLength(0);

        int seqno = 10000;
        buf.append("//#(" + seqno + ") programmer code begin;\n");

        if (hat != null) {
            StringBuffer pbuf = (StringBuffer) hat.get(seqno + "");

            if (pbuf != null)
                buf.append(pbuf.toString());

            hat.remove(seqno + "");
        }

        buf.append("//#(" + seqno + ") programmer code end;\n");
        writer.write(buf.toString());
        writer.write("%>\n");

        // remaining programmer code blocks are kept inside a comment
        if (hat != null && !hat.isEmpty()) {
            buf.setLength(0);
            buf.append("<%/*\n");

            Enumeration els = hat.keys();
            String key = null;
            while (els.hasMoreElements()) {
                key = (String) els.nextElement();
                StringBuffer pbuf = (StringBuffer) hat.get(key);

                if (pbuf != null)
                    buf.append(pbuf.toString().trim() + "\n");
            }

            buf.append("*/%>\n");
            writer.write(buf.toString());
        }

        writer.close();
    }

    public void generateDE(Hashtable hat, String fileName) throws Exception {
        generateDE(hat, fileName, getDefaultInfo() + getDefaultPrefix());
    }

    public void generateDE(Hashtable hat, String fileName, String prefix) throws Exception {
        if (fileName == null || fileName.trim().length() <= 0)
            return;

        System.out.println("generating : " + fileName);

        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            generateDE(hat, fos, prefix);
        } finally {
            fos.close();
        }
    }

    /**
     * Uses the schema prefix text (getDefaultPrefixSchema) rather than the info-plus-prefix text
     * of the other JSP pages; generate() reaches the same choice through the file-name overload.
     */
    public void generateInit(Hashtable hat, OutputStream out, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) throws Exception {
        generateInit(hat, out, getDefaultPrefixSchema(), getBeanName(), getMasterBeanName(), inputfields, multifields, keyfields, filterfields, filterlist, cilist);
    }

    public void generateInit(Hashtable hat, OutputStream out, String prefix, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) throws Exception {
        generateInit(hat, out, prefix, getBeanName(), getMasterBeanName(), inputfields, multifields, keyfields, filterfields, filterlist, cilist);
    }

    /**
     * Writes <id>_init.jsp, which every controller includes. It declares the master and request
     * beans with the configured bean class, one request bean per record set, and in a JSP
     * declaration block one createSchemas method per record set plus one for the main schema; the
     * scriptlet then applies them. This is the only generator whose writer is wrapped in a
     * BufferedWriter, so text reaches the stream in chunks and the rest on close.
     */
    public void generateInit(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) throws Exception {
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, getFileEncoding()));
        StringBuilder buf = new StringBuilder();

        if (prefix != null) {
            writer.write(prefix);
            writer.write("\n");
        }

        writer.write("<%@ page import=\"com.fs.bean.dba.*\"%>\n");
        writer.write("<%@ page import=\"com.fs.bean.fun.*\"%>\n");
        // jsp:useBean reuses an attribute already stored under the same id and scope, so when a
        // controller has declared these beans earlier in the request, the init page works on those
        // same objects.
        writer.write("<jsp:useBean id=\"" + masterBean + "\" scope=\"session\" class=\"" + getBeanClass() + "\"/>\n");
        writer.write("<jsp:useBean id=\"" + beanName + "\" scope=\"request\" class=\"" + getBeanClass() + "\"/>\n");

        List<Section> recordsets = this.getRecordSets();
        if (recordsets != null && recordsets.size() > 0) {
            String pid = this.getProgid().toLowerCase();
            int isz = recordsets.size();

            for (int idx = 0; idx < isz; idx++) {
                Section sec = recordsets.get(idx);
                sec.ensureTableName("t" + pid, idx + 1);

                String setbeanname = "fs" + sec.parseTableName().toUpperCase();
                writer.write("<jsp:useBean id=\"" + setbeanname + "\" scope=\"request\" class=\"" + getBeanClass() + "\"/>\n");
            }
        }

        // Code inside <%! %> becomes members of the generated page class, so the createSchemas
        // methods are defined once per page class; the calls to them come in the scriptlet below.
        writer.write("<%!\n");

        if (recordsets != null && recordsets.size() > 0) {
            String pid = this.getProgid().toLowerCase();
            int isz = recordsets.size();

            for (int idx = 0; idx < isz; idx++) {
                Section sec = recordsets.get(idx);
                // Each section gets its own set of collections, so its schema holds only its own
                // columns.
                OrderedProperties rinputfields = new OrderedProperties();
                OrderedProperties rmultifields = new OrderedProperties();
                OrderedProperties rkeyfields = new OrderedProperties();
                OrderedProperties rfilterfields = new OrderedProperties();
                List<Item> rfilterlist = new ArrayList<Item>();
                List<CalculateInterface> rcilist = new ArrayList<CalculateInterface>();
                sec.ensureTableName("t" + pid, idx + 1);

                // The method suffix comes from parseTableBeanName and the bean id from
                // parseTableName, and both rest on the same ensureTableName call as in the other
                // generators.
                String tablename = sec.parseTableName();
                String tablebeanname = sec.parseTableBeanName();

                writer.write("	public void createSchemas" + tablebeanname + "(" + getBeanClass() + " fsBean) {\n");
                // The per-section collections are created inside the loop and discarded after this
                // call, so record-set columns do not reach the maps that generate() passes to the
                // main pages.
                writer.write(serializeRecordSetSchema(sec, tablename, "fsBean", rinputfields, rmultifields, rkeyfields, rfilterfields, rfilterlist, rcilist));
                writer.write("	}\n");
            }
        }

        writer.write("	public void createSchemas(" + getBeanClass() + " fsBean) {\n");
        // This is the call that receives the caller's collections; whatever serializeSchema puts
        // into them is there when generate() passes the same objects to the later pages.
        writer.write(serializeSchema("fsBean", inputfields, multifields, keyfields, filterfields, filterlist, cilist));
        writer.write("	}\n");
        writer.write("%>\n");

        writer.write("<%\n");
        buf.setLength(0);

        int seqno = 10000;
        buf.append("	//#(" + seqno + ") programmer code begin;\n");

        if (hat != null) {
            StringBuffer pbuf = (StringBuffer) hat.get(seqno + "");

            if (pbuf != null)
                buf.append(pbuf.toString());

            hat.remove(seqno + "");
        }

        buf.append("	//#(" + seqno + ") programmer code end;\n");
        writer.write(buf.toString());

        // Every request through the init page rebuilds the schemas of the master and request
        // beans, after slot 10000 and before the record-set schemas.
        writer.write("	createSchemas(" + masterBean + ");\n");
        writer.write("	createSchemas(" + beanName + ");\n");

        buf.setLength(0);
        if (keyfields != null) {
            int idx = 0;
            Iterator it = keyfields.keySet().iterator();

            while (it.hasNext()) {
                Input inputKey = (Input) keyfields.get(it.next());

                String keyName = inputKey.parseName();

                if (idx > 0)
                    buf.append(",");

                buf.append("\"" + keyName + "\"");

                idx++;
            }
        }

        StringBuilder fieldbuf = new StringBuilder();
        if (isStrokPrograming()) {
            fieldbuf.append("\"" + parseName(Default.getDefault("editdate")));
            fieldbuf.append("\",\"" + parseName(Default.getDefault("edittime")));
            fieldbuf.append("\",\"" + parseName(Default.getDefault("edituser")));
            fieldbuf.append("\",\"" + parseName(Default.getDefault("completedate")));
            fieldbuf.append("\",\"" + parseName(Default.getDefault("completetime")));
            fieldbuf.append("\"," + buf.toString());
        }
        else {
            fieldbuf.append(buf.toString());
        }

        if (recordsets != null && recordsets.size() > 0) {
            String pid = this.getProgid().toLowerCase();
            int isz = recordsets.size();

            for (int idx = 0; idx < isz; idx++) {
                Section sec = recordsets.get(idx);
                sec.ensureTableName("t" + pid, idx + 1);

                String setbeanname = "fs" + sec.parseTableName().toUpperCase();
                String tablebeanname = sec.parseTableBeanName();

                // Each record-set bean gets its schema now. It also gets an InitialSchemaAdapter
                // whose initialSchema(bean) runs the same createSchemas method on whatever bean it
                // is given, so that set's schema can be applied to other beans as well.
                writer.write("	createSchemas" + tablebeanname + "(" + setbeanname + ");\n");
                writer.write("	" + setbeanname + ".setInitialSchemaInterface(new InitialSchemaAdapter() {\n");
                writer.write("		public void initialSchema(CustomBean bean) {\n");
                writer.write("			createSchemas" + tablebeanname + "(bean);\n");
                writer.write("		}\n");
                writer.write("	});\n");
            }
        }

        // Slot 20000 follows every schema call, so code kept there sees beans with their schemas
        // already built.
        seqno = 20000;
        buf = new StringBuilder();
        buf.append("	//#(" + seqno + ") programmer code begin;\n");

        if (hat != null) {
            StringBuffer pbuf = (StringBuffer) hat.get(seqno + "");

            if (pbuf != null)
                buf.append(pbuf.toString());

            hat.remove(seqno + "");
        }

        buf.append("	//#(" + seqno + ") programmer code end;\n");
        writer.write(buf.toString());

        writer.write("%>\n");
        // remaining programmer code blocks are kept inside a comment
        if (hat != null && !hat.isEmpty()) {
            buf.setLength(0);
            buf.append("<%/*\n");

            Enumeration els = hat.keys();
            String key = null;
            while (els.hasMoreElements()) {
                key = (String) els.nextElement();
                StringBuffer pbuf = (StringBuffer) hat.get(key);

                if (pbuf != null)
                    buf.append(pbuf.toString().trim() + "\n");
            }

            buf.append("*" + "/%>\n");
            writer.write(buf.toString());
        }

        writer.close();
    }

    /**
     * Passes null for every collection, so the main createSchemas method is serialized without
     * caller maps to fill.
     */
    public void generateInit(Hashtable hat, String fileName) throws Exception {
        generateInit(hat, fileName, null, null, null, null, null, null);
    }

    public void generateInit(Hashtable hat, String fileName, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) throws Exception {
        generateInit(hat, fileName, getDefaultPrefixSchema(), inputfields, multifields, keyfields, filterfields, filterlist, cilist);
    }

    public void generateInit(Hashtable hat, String fileName, String prefix, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) throws Exception {
        if (fileName == null || fileName.trim().length() <= 0)
            return;

        System.out.println("generating : " + fileName);

        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            generateInit(hat, fos, prefix, inputfields, multifields, keyfields, filterfields, filterlist, cilist);
        } finally {
            fos.close();
        }
    }

    /**
     * main's -schema option uses this form. No table of kept blocks is read, so existing
     * programmer code in that file is replaced by empty slots.
     */
    public void generateInit(String fileName) throws Exception {
        generateInit(null, fileName, null, null, null, null, null, null);
    }

    public void generateJS(Hashtable hat, OutputStream out, String prefix, Map keyfields) throws Exception {
        generateJS(hat, out, prefix, getBeanName(), getMasterBeanName(), keyfields);

    }



	//建立程式語法
	public void generateJS(Hashtable hat,OutputStream out,String prefix,String beanName,String masterBean,Map keyfields) throws Exception {
		// Writes the search page script <id>.js. On load it wires the search, insert, save, cancel
		// and complete buttons. Search and paging post to <id>_c.jsp, sorting to <id>_cd.jsp, save
		// and delete to <id>_de_c.jsp and send to <id>_se_c.jsp; insert and retrieve submit
		// fslistform to <id>_ke_c.jsp as a full page load. Slots run from 10000 to 350000 in steps
		// of 10000, plus 195000, 195500, 235000 and 235500 inside the save and send callbacks.
		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());
		if(prefix != null) {
			writer.write(prefix);writer.write("\n");
		}
		String pid = this.getProgid().toLowerCase();
		// The two dialog variables are filled on page load from #fsdialoglayer and #fsacceptlayer,
		// and the mouse coordinates are updated on every mousedown.
		writer.write("var mouseX = 0;\n");
		writer.write("var mouseY = 0;\n");
		writer.write("var msgdialog;\n");
		writer.write("var acceptdialog;\n");
		//programmer defined codes. area 1
		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer)hat.get("" + seqno);
			if(pbuf != null) buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("$(function(){\n");
		writer.write("	$(this).mousedown(function(e) { mouseX = e.pageX; mouseY = e.pageY; });\n");
		writer.write("	msgdialog = createDialog(\"#fsdialoglayer\");\n");
		writer.write("	acceptdialog = createDialog(\"#fsacceptlayer\");\n");
		// A failure in startApplication is caught by the empty catch, so initialApplication still
		// runs.
		writer.write("	try { startApplication(\"" + pid + "\"); }catch(ex) { }\n");
		writer.write("	initialApplication();\n");
		//programmer defined codes. area 2
		seqno = 20000;
		buf.setLength(0);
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
		// search() posts the form it is given, or fssearchform when called with none, and
		// searchComplete puts the returned HTML into #listpanel.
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
		// insert() empties fsRowid and every key field of fslistform before submitting to
		// <id>_ke_c.jsp. With blank keys, that page creates a new ID in strok mode and skips
		// retrieval otherwise.
		writer.write("	var aform = fslistform;\n");
		writer.write("	aform.fsRowid.value = \"\";\n");
		writer.write("	aform.fsDatatype.value = \"text\";\n");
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
		// cancel() asks confirmCancel and then reloads <id>.jsp in the same window with a random
		// seed parameter, so each call uses a different URL.
		writer.write("	confirmCancel(function() {\n");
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
		// The default validSaveForm returns true. generateKJS writes another validSaveForm into
		// <id>_ke.js, and because the entry page loads that script after <id>.js, the later global
		// function is the one that runs there.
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
		// save() returns false at once when validNumericFields fails. Otherwise it posts only
		// inside the callbacks of validSaveForm and confirmSave, and it returns false in either
		// case.
		writer.write("	if(!aform) aform = fsentryform;\n");
		writer.write("	if(!validNumericFields(aform)) return false;\n");
		writer.write("	validSaveForm(function() {\n");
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
		// Saving posts the whole entry form to the save controller; on success the callback stops
		// the wait indicator and shows successbox before slot 195500.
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
		// send() mirrors save() but checks validSendForm and posts to <id>_se_c.jsp, the submit
		// controller from generateSC.
		writer.write("	validSendForm(function() {\n");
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
		// For keys k1 and k2 these build three pieces: keybuf 'k1,k2' as submitRetrieve's
		// parameter names; parabuf, two lines copying those parameters into fslistform; and delbuf
		// +"&k1="+fsParams[0]+"&k2="+fsParams[1] for the delete query string. All three follow key
		// order, which matches the order the list fragment writes keys into its links.
		StringBuilder keybuf = new StringBuilder();
		StringBuilder parabuf = new StringBuilder();
		if(keyfields != null) {
			int idx = 0;
			Iterator it = keyfields.keySet().iterator();
			while(it.hasNext()) {
				Input inputKey = (Input)keyfields.get(it.next());
				String keyName = inputKey.parseName();
				if(idx > 0) keybuf.append(",");
				keybuf.append(keyName);				
				parabuf.append("	aform." + keyName + ".value = " + keyName + ";\n");				
				delbuf.append("+\"&" + keyName + "=\"+fsParams[" + idx + "]");
				idx++;
			}
		}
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
		// The row number goes into fsRowid as a string, the key parameters go into the hidden key
		// fields written by the list fragment, and the form then submits to <id>_ke_c.jsp.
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
		// submitOrder sends its argument unchanged as the request body, so callers pass an already
		// encoded query string such as 'fsAjax=true&fsSorter=...'.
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
		// Only the first key value is passed to confirmDelete; the whole array goes on to
		// deleteRecord.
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
		// The delete request body starts with fsAction=delete and fsDatatype=json and appends each
		// key from delbuf. On success the search form takes the list form's page number and
		// search() reloads the list.
		writer.write("		data: \"fsAction=delete&fsDatatype=json\"" + delbuf.toString() + ",\n"); 
		writer.write("		dataType: \"html\",\n");
		writer.write("		contentType: defaultContentType,\n");
		writer.write("		error : function(transport,status,errorThrown) {\n");
		writer.write("			submitFailure(transport,status,errorThrown);\n");
		writer.write("		},\n");
		writer.write("		success: function(data,status,transport){\n");
		writer.write("			stopWaiting();\n");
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
	

	/**
	 * Passes a null prefix, so the script starts with its variable declarations.
	 */
	public void generateJS(Hashtable hat,String fileName,Map keyfields) throws Exception
	{
		generateJS(hat,fileName,null,keyfields);
	}
	public void generateJS(Hashtable hat,String fileName,String prefix,Map keyfields) throws Exception {
		if (fileName == null || fileName.trim().length() <= 0) return;
		System.out.println("generating : " + fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			generateJS(hat, fos, prefix, keyfields);
		} finally {
			fos.close();
		}
	}
	public void generateJSP(Hashtable hat,OutputStream out,String prefix)  throws Exception {
		generateJSP(hat, out, prefix, getBeanName(), getMasterBeanName());
	}
	/**
	 * Writes the program entry page <id>.jsp. A 'clear' parameter removes the master bean from the
	 * session before jsp:useBean runs, so that request starts with a new bean. The page then fills
	 * the bean from the request, sets the pager row count from the bean's current size and
	 * forwards to the search page <id>_m.jsp. No transport call is written, so no query runs here.
	 */
	public void generateJSP(Hashtable hat,OutputStream out,String prefix,String beanName,String masterBean)  throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if (prefix != null) writer.write(prefix+"\n");
		String pid = getProgid().toLowerCase();
		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.dba.*\"%>\n");
		writer.write("<%if(request.getParameter(\"clear\")!=null) {\n");
		// The removal has to precede the useBean line; after it, useBean would already have bound
		// the old session bean.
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
		int seqno = 10000;
		buf.append("//#("+seqno+") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(""+seqno);
			if (pbuf != null) buf.append(pbuf.toString());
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
		// Only this page also passes fsPager to fsGlobal.obtain before forwarding.
		writer.write("fsGlobal.obtain(fsPager);\n");
		writer.write("String fs_forwarder = \"/"+pid+"/"+pid+"_m.jsp\";\n");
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
		try {
			generateJSP(hat, fos, prefix);
		} finally {
			fos.close();
		}
	}
	public void generateKC(Hashtable hat,OutputStream out,String prefix,Map keyfields) throws Exception
	{
		generateKC(hat, out, prefix, getBeanName(), getMasterBeanName(), keyfields);
	}


	/**
	 * Writes the key controller <id>_ke_c.jsp, which insert(), submitRetrieve() and the edit
	 * buttons submit to. The request bean is filled, record-set beans receive the first key's
	 * value, and the record is retrieved when its keys are present; the page then forwards to the
	 * entry page <id>_ke.jsp. In strok mode a blank key, or one that retrieves nothing, gets a new
	 * value from DBAUtility.createID().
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
		// Only the first key's name is used for the strok branch and the record sets; with no key
		// fields it falls back to the keyid default.
		String keyName = (inputKey == null) ? parseName(Default.getDefault("keyid"))
				: inputKey.parseName();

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
				sec.ensureTableName(("t" + pid), (idx + 1));
				String sectionName = sec.parseTableName();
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
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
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
				// Each record-set bean receives the main bean's first-key value, is filled, and is
				// attached with addList before slot 40000 and the retrieve.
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

		// Strok example with key docid: a blank docid goes to the else branch and gets createID().
		// docid '123' sets retrieve mode and transports; if nothing was affected, docid is
		// replaced by a new ID before slot 42000.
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
			// Non-strok mode declares one fs_<key> local per key and joins the non-blank tests
			// with &&. Keys k1 and k2 give if((fs_k1!=null && fs_k1.trim().length()>0) &&
			// (fs_k2!=null && ...)). No new ID is created when the test fails.
			StringBuilder keybuf = new StringBuilder();
			StringBuilder validbuf = new StringBuilder();
			if (keyfields != null) {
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
			// Retrieval runs only when every key field is non-blank after trimming, and never
			// without key fields.
			writer.write("\tif(" + (validbuf.length() > 0 ? validbuf.toString() : "false") + ") {\n");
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
			// In this mode slot 42000 follows 41000 directly inside the retrieve branch, with no
			// new-ID step between them.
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
		// The main and record-set beans are stored with obtain(session,request) after the try and
		// before the forward.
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
		if (fileName == null || fileName.trim().length() <= 0)
			return;// file did not specified
		System.out.println("generating : " + fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			generateKC(hat, fos, prefix, keyfields);
		} finally {
			fos.close();
		}
	}

	public void generateKE(Hashtable hat, OutputStream out, String prefix,
			Map keyfields, String[] includeFiles, String[] dialogFiles)
			throws Exception {
		generateKE(hat, out, prefix, getBeanName(), getMasterBeanName(), keyfields,
				includeFiles, dialogFiles);
	}


	
	/**
	 * Writes the entry page <id>_ke.jsp. It contains the HTML head with shared styles and the
	 * three program scripts, a title (plain or with font-size controls), and the entry form with
	 * hidden state fields, one input per key field and the kit pages. A footer holds the save,
	 * complete and cancel buttons that <id>.js wires up, and record-set dialogs are included at
	 * the end of the body. Slots are 10000, 11000, 12000, 13000, 15000 and 20000.
	 */
	public void generateKE(Hashtable hat,OutputStream out,String prefix,String beanName,String masterBean,Map keyfields,String[] includeFiles,String[] dialogFiles) throws Exception {
		int seqno;
		String key;
		OutputStreamWriter writer;
		Enumeration els;
		StringBuilder buf;
		StringBuffer pbuf;
		String pid;
		String keyField;
		Input input;
		StringBuilder buffer;
		String completefield;
		
		writer=new OutputStreamWriter(out,this.getFileEncoding());
			
		if (prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}
				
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
			hat.remove(seqno+"");			
		}
		buf.append("//#("+seqno+") programmer code end;"+"\n");		
		writer.write(buf.toString());
		writer.write("%>"+"\n");
		
		writer.write("<!DOCTYPE html>"+"\n");
		writer.write("<html>"+"\n");
		writer.write("\t<head>"+"\n");
		// A null caption gives an empty title; the headline and sub-headline below use the same
		// rule.
		writer.write("\t\t<title>"+(this.getCaption()==null ? "":this.getCaption())+"</title>\t\t"+"\n");
		writer.write("\t\t"+"<jsp:include page=\"../jsp/meta.jsp\"/>"+"\n");			
		writer.write("\t\t"+"<link href=\"../img/favicon.ico\" rel=\"shortcut icon\" type=\"image/x-icon\" />"+"\n");
		writer.write("\t\t"+"<c:out value=\"${fsScreen.createStyles()}\" escapeXml=\"false\"></c:out>"+"\n");	
		writer.write("\t\t"+"<jsp:include page=\"../jsp/styles.jsp\"/>"+"\n");
		writer.write("\t\t"+"<%=fsScreen.createScripts(request, response)%>"+"\n");	
		writer.write("\t\t"+"<jsp:include page=\"../jsp/scripts.jsp\"/>"+"\n");
		writer.write("\t\t"+"<link rel=\"stylesheet\" type=\"text/css\" href=\"../css/program_style.css\" />"+"\n");
		writer.write("\t\t"+"<link rel=\"stylesheet\" type=\"text/css\" href=\""+pid+".css?${fsScreen.currentTime()}\" />"+"\n");	
		// Scripts load in this order: <id>.js, <id>_ke.js, <id>_init.js. A global function
		// declared again in a later file, such as validSaveForm, replaces the earlier one.
		writer.write("\t\t"+"<script  type=\"text/javascript\" src=\""+pid+".js?${fsScreen.currentTime()}\"></script>"+"\n");
		writer.write("\t\t"+"<script  type=\"text/javascript\" src=\""+pid+"_ke.js?${fsScreen.currentTime()}\"></script>"+"\n");
		writer.write("\t\t"+"<script  type=\"text/javascript\" src=\""+pid+"_init.js?${fsScreen.currentTime()}\"></script>"+"\n");
		writer.write("<%"+"\n");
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
		// fsAction is taken from beanName.parseAction() when the page renders, and fsDatatype is
		// json, the format this form posts in.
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
		
		// Each key field is wrapped in row and column divs whose classes come from the
		// layerrow-class and colkey-class defaults, and serializeToInput writes the control at
		// indent depth 9. With no key fields, a hidden input carries the keyid default's value
		// from the bean.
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
			keyField=parseName(Default.getDefault("keyid"));
			  writer.write("\t\t\t\t\t\t\t"+"<input type=\"hidden\" name=\""+keyField+"\" value=\"${"+beanName+".getString('"+keyField+"')}\"/>"+"\n");
		}		
		writer.write("\n");
		// Include names arrive in the order generate() collected them: the main kit, then the
		// suffixed ones; blank entries are skipped. With no list the page falls back to
		// <id>_kit.jsp and <id>_kitx.jsp.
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
		
		// In strok mode the completed layer appears only when the complete field has a value and
		// the user is not an administrator. The save and complete buttons appear under the
		// opposite test, so a non-administrator sees neither on a completed record; cancel is
		// written in every case.
		completefield=this.getCompleteFieldName();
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
		
		// Dialog pages are included after the footer, inside body; null or blank names are
		// skipped.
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
			buf.append("<%/*"+"\n");		
			for(els=hat.keys();els.hasMoreElements();){
				key=(String)els.nextElement();
				pbuf=(StringBuffer)hat.get(key);
				if(pbuf==null)
					continue;
				buf.append(pbuf.toString().trim()).append("\n");
			}
			
			buf.append("*/%>"+"\n");		
			writer.write(buf.toString());		
		}
		writer.close();
	}
	
	public void generateKE(Hashtable hat,String fileName,Map keyfields,String[] includeFiles,String[] dialogFiles) throws Exception {
		this.generateKE(hat,fileName,getDefaultInfo()+getDefaultPrefix(),keyfields, includeFiles, dialogFiles);
	}
	
	public void generateKE(Hashtable hat,String fileName,String prefix,Map keyfields,String[] includeFiles,String[] dialogFiles) throws Exception {
		FileOutputStream fos;
		
		if (fileName==null || fileName.trim().length()<=0)
			return;
		
		System.out.println("generating : " + fileName);
		
		fos=new FileOutputStream(fileName);
		try {
			this.generateKE(hat,fos,prefix,keyfields, includeFiles, dialogFiles);
		} finally {
			fos.close();
		}
		
		return;
	}
	
	public void generateKInitJS(Hashtable hat,OutputStream out,String prefix,Map keyfields,Map inputfields,List<CalculateInterface> cilist) throws Exception {
		this.generateKInitJS(hat, out, prefix, this.getBeanName(),this.getMasterBeanName(),keyfields, inputfields, cilist);
	}

	
	/**
	 * Writes <id>_init.js, the lookup and calculation script of the entry page, inside one
	 * $(function(){...}) ready handler. For every screen input with a table lookup or a lookup
	 * URL, it wires a combobox whose beforeLookup starts either a getting call or a lookup dialog
	 * against ../<id>/<name>_lookup.jsp. It then writes the script of each CalculateInterface in
	 * cilist.
	 */
	public void generateKInitJS(final Hashtable hat, 
			final OutputStream out, final String prefix,
			final String beanName, final String masterBean,
            final Map keyfields, final Map inputfields,
            final List<CalculateInterface> cilist)
 throws Exception {
		List<Input> inputs = new ArrayList<Input>();
		// Inputs come from the screen rather than from the inputfields map, so the lookups written
		// here follow whatever enumerateInputs returns with these two flags.
		if (getScreen()!=null) getScreen().enumerateInputs(inputs, true, false);

		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if (prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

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
		String id;
		String lookup_id;
		String lookup_url;
		String lookup_dialog_title;
		StringBuilder columnbuf = new StringBuilder();
		StringBuilder searchbuf = new StringBuilder();
		StringBuilder assignbuf = new StringBuilder();
		int i;
		
		buf.setLength(0);
		// Null entries in the input list are skipped; an input qualifies only when it is a lookup
		// and is either of table type or has a non-blank lookup URL.
		for (Input input : inputs) {
			if (input!=null) {
				naming = input.getName();
				if (input.isLookup() &&
					("table".equalsIgnoreCase(input.getLookupType())
					|| (input.getLookupUrl()!=null && input.getLookupUrl().trim().length()>0)
					)
				) {
					id = input.getId();			
					// The element id is the input's id when it is non-blank, else its name, while
					// the URL always uses the name. An input named country with id ctry binds
					// #ctry to ../abc01/country_lookup.jsp.
					lookup_id = (id!=null && id.trim().length()>0?id:naming);		
					lookup_url = "../"+pid+"/"+naming+"_lookup.jsp";		
					// A blank dialog title falls back to Lookup for table lookups and to Lookup
					// Service otherwise.
					lookup_dialog_title= input.getLookupDialogTitle()!=null && input.getLookupDialogTitle().trim().length()>0
						? input.getLookupDialogTitle()
						: "table".equalsIgnoreCase(input.getLookupType())?"Lookup":"Lookup Service";
					// Mapping lookups with options copy several columns: option i fills control
					// opt.getControl() from acell[i]. The table lookup page selects the option
					// fields in the same order, so cell positions and controls stay aligned.
					if (input.isMappingLookup()
						&& input.hasOptions()
					) {
						// A getting lookup adds getting: true to the combobox and returns true
						// from beforeLookup after starting the call; the dialog variant returns
						// false.
						buf.append("	$(\"#"+lookup_id+"\").combobox({ "+(input.isGettingLookup()?"getting: true,":"")+"\n");
						buf.append("		beforeLookup : function() {\n");
						if (input.isGettingLookup()) {
							buf.append("			$(\"#"+lookup_id+"\").getting({\n");
							buf.append("				url: \""+lookup_url+"\",\n");
							
							assignbuf.setLength(0);
							final int isz=input.getOptions().size();
							for(i=0;i<isz;i++) {
								final Option opt = input.getOptions().get(i);
								assignbuf.append("						assignControlValue(\""+opt.getControl()+"\",acell["+i+"]);\n");	
							}		
							buf.append("				afterPopulate : function(data) {\n");
							buf.append("					var acell = $.isArray(data)?data[0].cell:data.cell;\n");
							buf.append("					if(acell) {\n");
							buf.append(assignbuf.toString());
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
							
							columnbuf.setLength(0);
							searchbuf.setLength(0);
							assignbuf.setLength(0);
							final int isz=input.getOptions().size();
							for(i=0;i<isz;i++) {
								final Option opt = input.getOptions().get(i);
								// Options A and B produce two column entries and two search items,
								// each pair joined by a comma and newline, with only the first
								// search item marked isdefault. They also produce
								// assignControlValue lines for acell[0] and acell[1].
								if(i>0) { columnbuf.append(", \n");searchbuf.append(", \n");} 
								columnbuf.append("					{display: \""+opt.getText()+"\", name : \""+opt.getValue()+"\", "
										+"width : 120, align: \"center\", textalign: \"left\"}");
								searchbuf.append("					{display: \""+opt.getText()+"\", name : \""+opt.getValue()+"\""+(i==0?", isdefault: true":"")+"}");
								assignbuf.append("						assignControlValue(\""+opt.getControl()+"\",acell["+i+"]);\n");	
							}		
							buf.append("				columnModel : [\n");
							buf.append(columnbuf.toString()+"\n");
							buf.append("				],\n");
							buf.append("				searchItems : [\n");
							buf.append(searchbuf.toString()+"\n");
							buf.append("				],\n");
							buf.append("				afterLookup : function(data) {\n");
							buf.append("					var acell = $.isArray(data)?data[0].cell:data.cell;\n");
							buf.append("					if(acell) {\n");
							buf.append(assignbuf.toString());
							buf.append("					}\n");
							buf.append("				}\n");
							buf.append("			});\n");
							buf.append("			return false;\n");
						}
						buf.append("		}\n");
						buf.append("	});\n");
					}
					else {
						// Without mapping options the combobox gets only the URL: singleSelect is
						// the negation of isMultipleLookup, and the dialog uses its default search
						// items.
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
		// The lookup code is written in one piece after the loop; when no input qualifies, nothing
		// appears between slots 20000 and 30000.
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

		// Calculation scripts follow slot 30000 in list order; null entries and null script texts
		// are skipped.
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
		
		// Slot 100000 sits after the ready handler, at top level.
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
					buf.append(pbuf.toString().trim()+"\n");
				}
			}			
			buf.append("*/\n");
			writer.write(buf.toString());
		}
		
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
		if (fileName ==null || fileName.trim().length()==0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos=new FileOutputStream(fileName);
		try {
			generateKInitJS(hat,fos,prefix,keyfields, inputfields,cilist);
		} finally {
			fos.close();
		}
	}	
	
	/**
	 * Writes a kit page with the default prefix and suffix around the whole serialize() output.
	 */
	public void generateKit(final Hashtable hat, final OutputStream out) throws Exception {
		generateKit(hat,out, getDefaultPrefix(), getDefaultSuffix(), serialize());
	}
	public void generateKit(final Hashtable hat, final OutputStream out, final String contents) throws Exception {
		generateKit(hat,out, getDefaultPrefix(), getDefaultSuffix(), contents);
	}
	/**
	 * Kit page layout: prefix, newline, slot 10000, screen contents, suffix, slot 20000,
	 * leftovers. A null prefix, contents or suffix is skipped, but the newline after it is still
	 * written.
	 */
	public void generateKit(final Hashtable hat, final OutputStream out, final String prefix, final String suffix, final String contents) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if (prefix!=null) writer.write(prefix);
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
			buf.append("<%/*\n");
			Enumeration els=hat.keys();
			while (els.hasMoreElements()) {
				final String key=(String) els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if (pbuf!=null) {
					buf.append(pbuf.toString().trim()+"\n");
				}
			}			
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}
		
		writer.close();
		
	}
	
	/**
	 * generate() uses this form, writing one part of serializeArray() per file.
	 */
	public void generateKit(Hashtable hat, String fileName, String contents) throws Exception {
		generateKit(hat,fileName, getDefaultPrefix(), getDefaultSuffix(), contents);
	}
	public void generateKit(Hashtable hat, String fileName, String prefix, String suffix, String contents) throws Exception {
		if (fileName ==null || fileName.trim().length()==0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos=new FileOutputStream(fileName);
		try {
			generateKit(hat,fos,prefix,suffix,contents);
		} finally {
			fos.close();
		}
	}	
	
	/**
	 * main's -jsp option uses this form. With a null table, programmer code in an existing file of
	 * that name is not carried into the new one.
	 */
	public void generateKit(String fileName) throws Exception {
		generateKit(null,fileName, getDefaultPrefix(), getDefaultSuffix(), serialize());
	}
	
	public void generateKJS(final Hashtable hat, final OutputStream out, String prefix, 
            final Map keyfields, final Map inputfields,
            final List<CalculateInterface> cilist) throws Exception {
		generateKJS(hat, out, prefix, getBeanName(), getMasterBeanName(), 
				keyfields, inputfields, cilist);
	}
	


	public void generateKJS(Hashtable hat,String fileName,Map keyfields,Map inputfields,List<CalculateInterface> cilist) throws Exception {
		generateKJS(hat,fileName,null,keyfields,inputfields,cilist);
	}

	public void generateKJS(Hashtable hat,String fileName,String prefix,Map keyfields,Map inputfields,List<CalculateInterface> cilist) throws Exception {
		if(fileName==null || fileName.trim().length()==0) return;
		System.out.println("generating : "+fileName);
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			generateKJS(hat,fos,prefix,keyfields,inputfields,cilist);
		} finally {
			fos.close();
		}
	}

	/**
	 * Writes the entry-page control script <id>_ke.js. It groups screen inputs into radio,
	 * checkbox, select, required and completed sets and serializes each into a JavaScript object
	 * literal. It also writes validSaveForm and validSendForm, which check those objects.
	 */
	public void generateKJS(Hashtable hat,OutputStream out,String prefix,
							String beanName,String masterBean,
							Map keyfields,Map inputfields,List<CalculateInterface> cilist) throws Exception {
	
		// Linked maps keep screen order by the first appearance of each key.
		Map<String,List<Input>> radio_map = new LinkedHashMap<String,List<Input>>();
		Map<String,List<Input>> check_map = new LinkedHashMap<String,List<Input>>();
		Map<String,List<Input>> select_map = new LinkedHashMap<String,List<Input>>();

		List<Input> inputs = new ArrayList<Input>();
		if(getScreen()!=null) getScreen().enumerateInputs(inputs,true);

		Map<String,Input> req_map = new LinkedHashMap<String,Input>();
		Map<String,Input> com_map = new LinkedHashMap<String,Input>();

		for(Input input : inputs) {
			if(input==null) continue;
			String naming = input.getName();
			// The required and completed sets are keyed by input name, so a later input with the
			// same name replaces the earlier one there; the grouped maps instead collect every
			// input that shares a key.
			if(input.isRequired()) req_map.put(naming,input);
			if(input.isCompleted()) com_map.put(naming,input);
			if(input.hasControl()) {
				// Checkboxes are grouped by id and radios by name, so two radio inputs named
				// gender end up as one list under 'gender'. Because of the else, an input that
				// reports both checkbox and radio counts only as a checkbox.
				if(input.isCheckBox()) {
					String id = input.getId();
					List<Input> inlist = check_map.get(id);
					if(inlist==null) {
						inlist = new ArrayList<Input>();
						check_map.put(id,inlist);
					}
					inlist.add(input);
				} else
				if(input.isRadioBox()) {
					List<Input> inlist = radio_map.get(naming);
					if(inlist==null) {
						inlist = new ArrayList<Input>();
						radio_map.put(naming,inlist);
					}
					inlist.add(input);
				}
			}
			// Select boxes are grouped only when they also have an option control; this test does
			// not depend on hasControl.
			if(input.isSelectBox() && input.hasOptionControl()) {
				List<Input> inlist = select_map.get(naming);
				if(inlist==null) {
					inlist = new ArrayList<Input>();
					select_map.put(naming,inlist);
				}
				inlist.add(input);
			}
		}

		StringBuilder radio_buf = serializeRadioControl(radio_map);
		StringBuilder check_buf = serializeCheckboxControl(check_map);
		StringBuilder select_buf = serializeSelectControl(select_map);
		StringBuilder req_buf = serializeRequiredControl(req_map);
		StringBuilder com_buf = serializeCompletedControl(com_map);

		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());

		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

		StringBuilder buf = new StringBuilder();

		int seqno = 10000;
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("$(function(){\n");
		writer.write("	startEntryPage();\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		// handleControls runs before slot 30000 and initialControls after it, both with the three
		// control objects declared further down in the file.
		writer.write("	handleControls(fs_radiocontrols,fs_checkboxcontrols,fs_selectcontrols);\n");
		seqno = 30000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("	initialControls(fs_radiocontrols,fs_checkboxcontrols,fs_selectcontrols);\n");
		seqno = 40000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("});\n");
		seqno = 50000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		// validSendForm checks the completed fields first and returns false when they fail; only
		// after that does it apply the required-field check with the callback.
		writer.write("function validSaveForm(callback) {\n");
		writer.write("	return validRequiredFields(callback,fs_requiredfields);\n");
		writer.write("}\n");
		writer.write("function validSendForm(callback) {\n");
		writer.write("	var valid = validCompletedFields(fs_completedfields);\n");
		writer.write("	if(!valid) return false;\n");
		writer.write("	return validRequiredFields(callback,fs_requiredfields);\n");
		writer.write("}\n");

		// Each object literal is opened, filled with its serialized entries and left open for a
		// slot before it is closed, so code kept in that slot sits inside the literal.
		writer.write("var fs_radiocontrols = {\n");
		if(radio_buf!=null) writer.write(radio_buf.toString());
		writer.write("\n");
		seqno = 60000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");

		writer.write("var fs_checkboxcontrols = {\n");
		if(check_buf!=null) writer.write(check_buf.toString());
		writer.write("\n");
		seqno = 70000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");

		writer.write("var fs_selectcontrols = {\n");
		if(select_buf!=null) writer.write(select_buf.toString());
		writer.write("\n");
		seqno = 75000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");

		writer.write("var fs_requiredfields = {\n");
		if(req_buf!=null) writer.write(req_buf.toString());
		writer.write("\n");
		seqno = 80000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");

		writer.write("var fs_completedfields = {\n");
		if(com_buf!=null) writer.write(com_buf.toString());
		writer.write("\n");
		seqno = 90000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("};\n");
		seqno = 100000;
		buf.setLength(0);
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());

		// leftover programmer code that matched no section is kept inside a comment block
		if(hat!=null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("/*\n");
			Enumeration els = hat.keys();
			String key;
			while(els.hasMoreElements()) {
				key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) buf.append(pbuf.toString().trim()+"\n");
			}
			buf.append("*/\n");
			writer.write(buf.toString());
		}

		writer.close();

	}

	public void generateLookupService(Hashtable hat,OutputStream out,String prefix,Input lookupInput) throws Exception {
		generateLookupService(hat,out,prefix,getBeanName(),getMasterBeanName(),lookupInput);
	}

	/**
	 * Writes a service lookup page <name>_lookup.jsp. With a lookup URL it builds a TheLookup call
	 * that forwards the prm parameter and writes a non-null result straight to the response, then
	 * returns. The page ends with the text {} after the scriptlet, which is what the response
	 * carries when nothing was written and no return ran.
	 */
	public void generateLookupService(Hashtable hat,OutputStream out,String prefix,
									  String beanName,String masterBean, Input lookupInput) throws Exception {

		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());

		if(prefix!=null) {
			writer.write(prefix);
			writer.write("\n");
		}

		String pid = getProgid().toLowerCase();

		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.lookup.*\"%>\n");
		// Imports every class of the configured service package (-svc, or the -sbai preset) into
		// the generated page.
		writer.write("<%@ page import=\""+getServicePackage()+".*\"%>\n");
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		writer.write("<%\n");

		StringBuilder buf = new StringBuilder();

		int seqno = 10000;
		buf.append("//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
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
		writer.write("fsGlobal.setFsSection(\"LOOKUP\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");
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
		writer.write("try { \n");
		seqno = 30000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		// Without a lookup URL no lookup call is written, and the try holds only the slots.
		if(lookupInput.getLookupUrl()!=null) {
			// Mapping lookups pass the option values as the field list, so options code and name
			// give new String[]{"code", "name"}. A null category is written as the literal null
			// rather than as a quoted string.
			if(lookupInput.isMappingLookup() && lookupInput.getOptions()!=null && lookupInput.getOptions().size()>0) {
				StringBuilder fieldbuf = new StringBuilder();
				int isz = lookupInput.getOptions().size();
				for(int i=0;i<isz;i++) {
					Option opt = lookupInput.getOptions().get(i);
					if(i>0) fieldbuf.append(", ");
					fieldbuf.append("\"").append(opt.getValue()).append("\"");
				}
				writer.write("	String fs_lookup_category = "+(lookupInput.getLookupCategory()==null?"null":"\""+lookupInput.getLookupCategory()+"\"")+";\n");
				writer.write("	TheLookup fs_lookup = new TheLookup();\n");
				writer.write("	fs_lookup.addParameter(\"prm\",request.getParameter(\"prm\"));\n");
				writer.write("	fs_lookup.setUrl(\""+lookupInput.getLookupUrl()+"\");\n");
				writer.write("	String fs_result = fs_lookup.lookupCategory(fs_lookup_category,new String[]{"+fieldbuf.toString()+"});\n");
				writer.write("	if(fs_result!=null) {\n");
				writer.write("		out.write(fs_result);\n");
				writer.write("		return;\n");
				writer.write("	}\n");
			} else {
				// Plain lookups pass the key field, value field and category, each written as a
				// quoted string or as the bare literal null.
				writer.write("	String fs_lookup_key_field = "+(lookupInput.getLookupKeyField()==null?"null":"\""+lookupInput.getLookupKeyField()+"\"")+";\n");
				writer.write("	String fs_lookup_value_field = "+(lookupInput.getLookupValueField()==null?"null":"\""+lookupInput.getLookupValueField()+"\"")+";\n");
				writer.write("	String fs_lookup_category = "+(lookupInput.getLookupCategory()==null?"null":"\""+lookupInput.getLookupCategory()+"\"")+";\n");
				writer.write("	TheLookup fs_lookup = new TheLookup();\n");
				writer.write("	fs_lookup.addParameter(\"prm\",request.getParameter(\"prm\"));\n");
				writer.write("	fs_lookup.setUrl(\""+lookupInput.getLookupUrl()+"\");\n");
				writer.write("	String fs_result = fs_lookup.lookup(fs_lookup_key_field,fs_lookup_value_field,fs_lookup_category);\n");
				writer.write("	if(fs_result!=null) {\n");
				writer.write("		out.write(fs_result);\n");
				writer.write("		return;\n");
				writer.write("	}\n");
			}
		}
		seqno = 50000;
		buf.setLength(0);
		buf.append("	//#("+seqno+") programmer code begin;\n");
		if(hat!=null) {
			StringBuffer pbuf = (StringBuffer)hat.get(""+seqno);
			if(pbuf!=null) buf.append(pbuf.toString());
			hat.remove(""+seqno);
		}
		buf.append("	//#("+seqno+") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("}catch(Exception ex) { \n");
		writer.write("	Trace.error(fsAccessor,ex);\n");
		writer.write("	fsGlobal.setThrowable(ex);\n");
		writer.write("	if(fsIsAjax) {\n");
		writer.write("		fsGlobal.createResponseStatus(out, response);\n");
		writer.write("		return;\n");
		writer.write("	}\n");
		writer.write("}\n");
		seqno = 60000;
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
		
		// leftover programmer code that matched no section is kept inside a JSP comment block
		if(hat!=null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			String key;
			while(els.hasMoreElements()) {
				key = (String)els.nextElement();
				StringBuffer pbuf = (StringBuffer)hat.get(key);
				if(pbuf!=null) buf.append(pbuf.toString().trim()+"\n");
			}
			buf.append("*/%>\n");
			writer.write(buf.toString());
		}

		// The {} is written after the leftover comment, so it is the last text of the page.
		writer.write("{}\n");
		writer.close();

	}



	
	/**
	 * Uses the schema info and prefix fields directly; both lookup page types get this same pair
	 * of texts.
	 */
	public void generateLookupService(Hashtable hat, String fileName, Input lookupInput) throws Exception {
		generateLookupService(hat, fileName, default_info_schema + default_prefix_schema,lookupInput);
	}
	
	public void generateLookupService(Hashtable hat, String fileName, String prefix, Input lookupInput) throws Exception {
		if(fileName == null || fileName.trim().length() == 0) return;
		System.out.println("generating : " + fileName);
		FileOutputStream fos =new FileOutputStream(fileName);
		try {
			generateLookupService(hat, fos,prefix,lookupInput);
		} finally {
			fos.close();
		}
	}
	
	public void generateLookupTable(Hashtable hat, String fileName, Input lookupInput) throws Exception {
		generateLookupTable(hat, fileName, default_info_schema + default_prefix_schema,lookupInput);
	}
	
	public void generateLookupTable(Hashtable hat, String fileName, String prefix, Input lookupInput) throws Exception {
		if(fileName == null || fileName.trim().length() == 0) return;
		System.out.println("generating : " + fileName);
		FileOutputStream fos =new FileOutputStream(fileName);
		try {
			generateLookupTable(hat, fos,prefix,lookupInput);
		} finally {
			fos.close();
		}
	}
	
	public void generateLookupTable(Hashtable hat, OutputStream out, String prefix, Input lookupInput) throws Exception {
		generateLookupTable(hat, out, prefix,getBeanName(), getMasterBeanName(), lookupInput);
	}

	/**
	 * Writes a table lookup page. A page-scoped ExecuteBean runs a select on the lookup table in
	 * collect mode, and the rows are printed as JSON: a rows/cell array over the option fields for
	 * mapping lookups, or key/value elements otherwise.
	 */
	public void generateLookupTable(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean, Input lookupInput) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());
		if(prefix != null) {
			writer.write(prefix);
			writer.write("\n");
		}
		String pid = getProgid().toLowerCase();
		writer.write("<%@ page import=\"com.fs.bean.*\" %>\n");
		writer.write("<%@ page import=\"com.fs.bean.util.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.misc.*\"%>\n");
		writer.write("<%@ page import=\"com.fs.bean.lookup.*\"%>\n");
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsGlobal\" property=\"*\"/>\n");
		writer.write("<jsp:useBean id=\"fsLookupBean\" scope=\"page\" class=\"com.fs.bean.ExecuteBean\"/>\n");
		writer.write("<jsp:setProperty name=\"fsLookupBean\" property=\"*\"/>\n");
		writer.write("<%\n");
		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("boolean fsIsAjax = fsGlobal.isAjax();\n");
		writer.write("boolean fsIsJSON = fsGlobal.isJson();\n");
		writer.write("boolean fsIsJSONData = fsGlobal.isJsondata();\n");
		writer.write("boolean fsIsXML = fsGlobal.isXml();\n");
		writer.write("boolean fsIsXMLData = fsGlobal.isXmldata();\n");		
		writer.write("fsGlobal.setFsProg(\"" + pid + "\");\n");
		writer.write("fsGlobal.setFsSection(\"LOOKUP\");\n");
		writer.write("fsGlobal.obtain(session);\n");
		writer.write("fsGlobal.obtain(fsAccessor);\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		
		writer.write("try { \n");
		seqno = 30000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		
		StringBuilder fieldbuf = new StringBuilder();
		// With mapping options code and name on table tcountry, the generated statement text is
		// 'select code,name' followed by ' from tcountry '. The same loop builds fieldbuf as
		// "code", "name" for the JSON output, so cell positions follow option order.
		if(lookupInput.isMappingLookup() && lookupInput.getOptions() != null && lookupInput.getOptions().size() > 0) {
			writer.write("\tfsGlobal.setFsAction(GlobalBean.COLLECT_MODE);\n");
			writer.write("\tKnSQL sql = fsLookupBean.getKnSQL();\n");
			writer.write("\tsql.clear();\n");
			writer.write("\tsql.append(\"select ");
			int isz = lookupInput.getOptions().size();
			for(int i=0;i<isz;i++) {
				Option opt = lookupInput.getOptions().get(i);
				if(i>0) {
					writer.write(",");
					fieldbuf.append(", ");
				}
				writer.write(opt.getValue());
				fieldbuf.append("\"").append(opt.getValue()).append("\"");
			}
			writer.write("\");\n");
			writer.write("\tsql.append(\" from " + lookupInput.getLookupTable() + " \");\n");
			writer.write("\tfsGlobal.obtain(fsAccessor);\n");
			writer.write("\tfsLookupBean.transport(fsGlobal);\n");			
		}
		else if(lookupInput.getLookupTable() != null && lookupInput.getLookupTable().trim().length() > 0 && lookupInput.getLookupKeyField() != null && lookupInput.getLookupKeyField().trim().length() > 0 && lookupInput.getLookupValueField() != null && lookupInput.getLookupValueField().trim().length() > 0) {
			writer.write("\tfsGlobal.setFsAction(GlobalBean.COLLECT_MODE);\n");
			writer.write("\tKnSQL sql = fsLookupBean.getKnSQL();\n");
			writer.write("\tsql.clear();\n");
			writer.write("\tsql.append(\"select " + lookupInput.getLookupKeyField() + "," + lookupInput.getLookupValueField() + " from " + lookupInput.getLookupTable() + "\");\n");
			writer.write("\tfsGlobal.obtain(fsAccessor);\n");
			writer.write("\tfsLookupBean.transport(fsGlobal);\n");
		}
		seqno = 50000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");		
		writer.write("}\n");
		writer.write("fsLookupBean.obtain(session,request);\n");
		seqno = 60000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());	
		
		writer.write("%>\n");
		
		if(hat != null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			while(els.hasMoreElements()) {
				String key = (String) els.nextElement();
				StringBuffer pbuf = (StringBuffer) hat.get(key);
				if(pbuf != null) buf.append(pbuf.toString().trim() + "\n");
			}
			buf.append("*/%>\n");	
			writer.write(buf.toString());
		}
		
		// The output choice tests only isMappingLookup, so a mapping lookup without options prints
		// a rows array with an empty field list.
		if(lookupInput.isMappingLookup()) {
			writer.write("<%=fsLookupBean.toJSONArray(\"rows\",\"cell\",true,BeanUtility.UNICODE,new String[] {" + fieldbuf.toString() + "})%>\n");
		}else {
			writer.write("<%=fsLookupBean.toJSONDataElements(\"" + lookupInput.getLookupKeyField() + "\",\"" + lookupInput.getLookupValueField() + "\",BeanUtility.UNICODE)%>\n");
		}


		writer.close();
	}	
	public void generateM(Hashtable hat, OutputStream out, String prefix) throws Exception {
		generateM(hat, out, prefix,getBeanName(), getMasterBeanName());
	}
	
	/**
	 * Writes the search page <id>_m.jsp that <id>.jsp forwards to. It contains a head with styles
	 * and <id>.js, a title, and the search form fssearchform, which posts collect, starts at page
	 * 1 and includes the filter fragment <id>_me.jsp. A list panel includes <id>_d.jsp. Slots are
	 * 10000, 11000, 12000, 13000 and 20000.
	 */
	public void generateM(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(out,getFileEncoding());
		if(prefix != null) {
			writer.write(prefix);
			writer.write("\n");
		}
		String pid = getProgid().toLowerCase();		
		writer.write("<jsp:useBean id=\"fsAccessor\" scope=\"session\" class=\"com.fs.bean.util.AccessorBean\"/>\n");
		writer.write("<jsp:useBean id=\"fsScreen\" scope=\"request\" class=\"com.fs.dev.library.ScreenUtility\"/>\n");
		writer.write("<jsp:useBean id=\"fsLabel\" scope=\"request\" class=\"com.fs.bean.util.LabelConfig\"/>\n");
		writer.write("<jsp:useBean id=\"fsPager\" scope=\"request\" class=\"com.fs.bean.util.Pager\"/>\n");
		writer.write("<jsp:useBean id=\"fsGlobal\" scope=\"request\" class=\"com.fs.bean.util.GlobalBean\"/>\n");
		writer.write("<jsp:useBean id=\"" + masterBean + "\" scope=\"session\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<c:if test=\"${fsScreen." + getInitMethod() +"('" + pid + "',pageContext.request, pageContext.response,true)}\"></c:if>\n");
		writer.write("<%\n");
		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");		
		writer.write("<!DOCTYPE html>\n");
		writer.write("<html>\n");
		writer.write("\t<head>\n");
		writer.write("\t\t<title>" + (getCaption() == null ? "" :  getCaption())  +"</title>\t\t\n");
		writer.write("\t\t<jsp:include page=\"../jsp/meta.jsp\"/>\n");
		writer.write("\t\t<link href=\"../img/favicon.ico\" rel=\"shortcut icon\" type=\"image/x-icon\" />\n");
		writer.write("\t\t<c:out value=\"${fsScreen.createStyles()}\" escapeXml=\"false\"></c:out>\n");
		writer.write("\t\t<jsp:include page=\"../jsp/styles.jsp\"/>\n");
		writer.write("\t\t<%=fsScreen.createScripts(request, response)%>\n");
		writer.write("\t\t<jsp:include page=\"../jsp/scripts.jsp\"/>\n");
		writer.write("\t\t<link rel=\"stylesheet\" type=\"text/css\" href=\"../css/program_style.css?${fsScreen.currentTime()}\" />\n");		
		writer.write("\t\t<link rel=\"stylesheet\" type=\"text/css\" href=\"" + pid + ".css?${fsScreen.currentTime()}\" />\n");
		writer.write("\t\t<script  type=\"text/javascript\" src=\"" + pid + ".js?${fsScreen.currentTime()}\"></script>\n");
		writer.write("<%\n");
		seqno = 11000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");	
		writer.write("\t</head>\n");
		writer.write("\t<body class=\"portalbody portalbody-off\">\n");
		writer.write("\t\t<c:out value=\"${fsScreen.createDialogLayer()}\" escapeXml=\"false\"></c:out>\n");
		writer.write("\t\t<c:out value=\"${fsScreen.createWaitLayer()}\" escapeXml=\"false\"></c:out>\n");
		writer.write("\t\t<div id=\"ptsearchpager\" class=\"pt-page pt-page-current pt-page-controller " + pid + "-search-pager\">\n");
		if(!isControlFontSize()) {
			writer.write("\t\t\t<h1 class=\"page-header-title\" title=\"" + pid + "\">" + (getCaption() == null ? "" :  getCaption())  +"</h1>\n");
		}else {
			writer.write("\t\t\t<div class=\"header-layer\">\n");
			writer.write("\t\t\t\t<h1 class=\"page-header-title\" title=\"" + pid + "\">\n");
			writer.write("\t\t\t\t\t<label>" + (getCaption() == null ? "" :  getCaption())  +"</label>\n");
			writer.write("\t\t\t\t\t<div id=\"fsfontcontrollayer\" class=\"pull-right font-size-layer\">\n");
			writer.write("\t\t\t\t\t\t<a href=\"javascript:void(0)\" class=\"increase-linker\" onclick=\"increaseFontSize()\"><i class=\"fa fa-plus-square fa-class\" aria-hidden=\"true\" title=\"Increase Font Size\"></i></a><a href=\"javascript:void(0)\" class=\"decrease-linker\" onclick=\"decreaseFontSize()\" title=\"Decrease Font Size\"><i class=\"fa fa-minus-square fa-class\" aria-hidden=\"true\"></i></a>\n");			
			writer.write("\t\t\t\t\t</div>\n");
			writer.write("\t\t\t\t</h1>\n");
			writer.write("\t\t\t</div>\n");		
		}
		writer.write("\t\t\t<div id=\"searchpanel\" class=\"panel-body\">\n");
		writer.write("\t\t\t\t<form id=\"fssearchform\" name=\"fssearchform\" method=\"post\">\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsAction\" value=\"collect\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsAjax\" value=\"true\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsDatatype\" value=\"text\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsChapter\" value=\"${fsPager.chapter}\"/>\n");
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsLimit\" value=\"${fsPager.limit}\"/>\n");
		// The search form is written with fsPage 1, so a fresh search starts at the first page;
		// deleteRecord in <id>.js copies the list form's page into this field before searching
		// again.
		writer.write("\t\t\t\t\t<input type=\"hidden\" name=\"fsPage\" value=\"1\"/>\n");
		writer.write("<%\n");
		seqno = 12000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");	
		writer.write("\t\t\t\t\t<jsp:include page=\"" + pid + "_me.jsp\"/>\n");
		writer.write("<%\n");
		seqno = 13000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");			
		writer.write("\t\t\t\t</form>\n");
		writer.write("\t\t\t\t<div id=\"listpanel\" class=\"table-responsive\" style=\"padding-top: 20px;\">\n");
		writer.write("\t\t\t\t\t<jsp:include page=\"" + pid + "_d.jsp\"/>\n");
		writer.write("\t\t\t\t</div>\n");		
		writer.write("\t\t\t</div>\n");

		writer.write("\t\t</div>\n");
		writer.write("\t</body>\n");
		writer.write("</html>\n");
		writer.write("<%\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if(hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get(seqno+"");
			if(pbuf != null) {
				buf.append(pbuf.toString());
			}
			hat.remove(seqno+"");
		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());
		writer.write("%>\n");		
		if(hat != null && !hat.isEmpty()) {
			buf.setLength(0);
			buf.append("<%/*\n");
			Enumeration els = hat.keys();
			while(els.hasMoreElements()) {
				String key = (String) els.nextElement();
				StringBuffer pbuf = (StringBuffer) hat.get(key);
				if(pbuf != null) buf.append(pbuf.toString().trim() + "\n");
			}
			buf.append("*/%>\n");	
			writer.write(buf.toString());
		}		
		writer.close();
	}	
	


	public void generateM( Hashtable hat , String fileName ) throws Exception
	{
		generateM( hat , fileName , getDefaultInfo() + getDefaultPrefix() ) ;
	}

	public void generateM( Hashtable hat , String fileName , String prefix ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName );

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		try
		{
			generateM( hat , fos , prefix );
		}
		finally
		{
			fos.close();
		}
	}

	public void generateMain( Hashtable hat , OutputStream out , String prefix ) throws Exception
	{
		generateMain( hat , out , prefix , getBeanName() , getMasterBeanName() ) ;
	}

	/**
	 * Writes the launcher <id>_main.jsp. It calls TheLauncher.launchApplication with a flag saying
	 * whether a target parameter was sent, registers a PermissionBean for the program on the
	 * session accessor, and forwards to <id>.jsp. Splitting '<' + '%' changes only the Java
	 * source; the written text is the same as '<%'.
	 */
	public void generateMain( Hashtable hat , OutputStream out , String prefix , String beanName , String masterBean ) throws Exception
	{
		OutputStreamWriter writer = new OutputStreamWriter( out , getFileEncoding() ) ;
		if ( prefix != null )
		{
			writer.write( prefix ) ;
			writer.write( "\n" ) ;
		}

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
		buf.append( "//#" + "(" + seqno + ") programmer code begin;\n" ) ;
		if ( hat != null )
		{
			StringBuffer pbuf = (StringBuffer) hat.get( "" + seqno ) ;
			if ( pbuf != null ) buf.append( pbuf.toString() ) ;
			hat.remove( "" + seqno ) ;
		}
		buf.append( "//#" + "(" + seqno + ") programmer code end;\n" ) ;
		writer.write( buf.toString() ) ;

		writer.write( "String fs_target = request.getParameter(\"target\");\n" ) ;
		writer.write( "TheLauncher.launchApplication(session,\"" + pid + "\",fs_target!=null,request);\n" ) ;
		writer.write( "fsPermission.setProgram(\"" + pid + "\");\n" ) ;
		writer.write( "fsAccessor.addPermission(fsPermission);\n" ) ;
		writer.write( "String fs_forwarder = \"/" + pid + "/" + pid + ".jsp\";\n" ) ;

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

		// This page has no slot 40000, so a block stored under 40000 in an old launcher goes to
		// the leftover comment.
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

	public void generateMain( Hashtable hat , String fileName ) throws Exception
	{
		generateMain( hat , fileName , getDefaultInfo() + getDefaultPrefix() ) ;
	}

	public void generateMain( Hashtable hat , String fileName , String prefix ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName ) ;

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		try
		{
			generateMain( hat , fos , prefix );
		}
		finally
		{
			fos.close();
		}
	}


	public void generateME( Hashtable hat , OutputStream out , String prefix , Map filterfields , List<Item> filterlist ) throws Exception
	{
		generateME( hat , out , prefix , getBeanName() , getMasterBeanName() , filterfields , filterlist ) ;
	}

	/**
	 * Writes the filter fragment <id>_me.jsp, included inside the search form. It holds the
	 * filters' serialized inputs at indent 2, then the Insert and Search buttons whose ids <id>.js
	 * binds. Slots are 10000, 20000 and 30000.
	 */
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

		// Filters are written only when getFilters() is non-null; filterlist is handed to
		// serialize together with this program, the 'fs' prefix and the bean name.
		if ( getFilters() != null )
		{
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
		try
		{
			generateME( hat , fos , prefix , filterfields , filterlist ) ;
		}
		finally
		{
			fos.close() ;
		}
	}

	/**
	 * Writes one record-set page: prefix, slot 10000, the section's record-set markup, suffix,
	 * slot 20000 and leftovers. A null prefix or suffix is skipped, but the newline after it is
	 * still written.
	 */
	public void generateRecordSet( Hashtable hat , OutputStream out , String prefix , String suffix , Section section ) throws Exception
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

		if ( section != null )
		{
			// The markup uses the bean name followed by the section's table bean name, so fsBean
			// with table bean name Items gives fsBeanItems.
			String beanname = getBeanName() + section.parseTableBeanName() ;
			writer.write( section.serializeRecordSet( this , "fs" , beanname , 1 , true ) ) ;
		}

		writer.write( "\n" ) ;

		if ( suffix != null )
		{
			writer.write( suffix ) ;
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
		try
		{
			generateRecordSet( hat , fos , prefix , suffix , section ) ;
		}
		finally
		{
			fos.close() ;
		}
	}

	/**
	 * Single-section form: it writes one dialog through generateRecordSetDialogs with one-element
	 * arrays.
	 */
	public void generateRecordSetDialog( Hashtable hat , String fileName , Section section , String jspfile ) throws Exception
	{
		generateRecordSetDialog( hat , fileName , getDefaultPrefix() , getDefaultSuffix() , section , jspfile ) ;
	}

	public void generateRecordSetDialog( Hashtable hat , String fileName , String prefix , String suffix , Section section , String jspfile ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName ) ;

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		try
		{
			generateRecordSetDialogs( hat , fos , prefix , suffix , new Section[] { section } , new String[] { jspfile } ) ;
		}
		finally
		{
			fos.close() ;
		}
	}

	/**
	 * Writes the dialog page <id>_dialog.jsp with one modal per section. Modal ids derive from the
	 * section's table name, the title from its label text, and the body includes the matching
	 * record-set page jspfiles[i]. jspfiles needs at least as many entries as sections, and each
	 * section needs a non-null label. This generator writes no leftover comment, so stored blocks
	 * other than 10000 and 20000 are not carried into the new file.
	 */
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

		for ( int i = 0 , isz = sections.length ; i < isz ; i++ )
		{
			Section section = sections[ i ] ;
			// With table name items the ids are items_dialog, items_modal_dialog and
			// items_detail_layer; a null label text becomes an empty title.
			String tabname = section.parseTableName() ;
			String label = section.getLabel().getText() ;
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
			buf.append( "\t\t\t\t<jsp:include page=\"" + jspfiles[ i ] + "\"" + "/>\n" ) ;
			buf.append( "\t\t\t</div>\n" ) ;
			buf.append( "\t\t\t<div class=\"row-heighter modal-footer\">\n" ) ;
			buf.append( "\t\t\t\t<div class=\"col-md-9 col-height pull-right\">\n" ) ;
			// The OK button carries no handler in this markup, while the Cancel button closes the
			// modal through data-dismiss.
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

		if ( suffix != null )
		{
			writer.write( suffix ) ;
			writer.write( "\n" ) ;
		}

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

		writer.close() ;
	}

	public void generateRecordSetDialogs( Hashtable hat , String fileName , Section[] sections , String[] jspfiles ) throws Exception
	{
		generateRecordSetDialogs( hat , fileName , getDefaultPrefix() , getDefaultSuffix() , sections , jspfiles ) ;
	}

	public void generateRecordSetDialogs( Hashtable hat , String fileName , String prefix , String suffix , Section[] sections , String[] jspfiles ) throws Exception
	{
		if ( fileName == null || fileName.trim().length() <= 0 ) return ;

		System.out.println( "generating : " + fileName ) ;

		FileOutputStream fos = new FileOutputStream( fileName ) ;
		try
		{
			generateRecordSetDialogs( hat , fos , prefix , suffix , sections , jspfiles ) ;
		}
		finally
		{
			fos.close() ;
		}
	}

	public void generateSC( Hashtable hat , OutputStream out , String prefix , Map keyfields ) throws Exception
	{
		generateSC( hat , out , prefix , getBeanName() , getMasterBeanName() , keyfields ) ;
	}



	/**
	 * Writes the JSP page source for this program: bean setup, the programmer-code hooks, and the
	 * request handling and output sections.
	 */
	@SuppressWarnings("unchecked")
	public void generateSC(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean,
			Map keyfields) throws Exception {
		// Writes the submit controller <id>_se_c.jsp that send() in <id>.js posts to. It follows
		// the save controller step for step and forwards to <id>_de.jsp. In strok mode each
		// stamping call names two fields, the edit and the complete date or time, where the save
		// controller names only the edit field.
		OutputStreamWriter writer = new OutputStreamWriter(out, getFileEncoding());
		if (prefix != null) {
			writer.write(prefix);
			writer.write("\n");
		}

		// Keys become quoted names such as "k1","k2" for the record-set assign calls.
		StringBuilder keybuf = new StringBuilder();
		if (keyfields != null) {
			int idx = 0;
			Iterator it = keyfields.keySet().iterator();
			while (it.hasNext()) {
				Input inputKey = (Input) keyfields.get(it.next());
				String keyName = inputKey.parseName();

				if (idx > 0)
					keybuf.append(",");

				keybuf.append("\"" + keyName + "\"");
				idx++;
			}
		}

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

		writer.write("<jsp:useBean id=\"" + beanName
				+ "\" scope=\"request\" class=\"com.fs.bean.dba.CustomBean\"/>\n");
		writer.write("<jsp:setProperty name=\"" + beanName + "\" property=\"*\"/>\n");

		List<Section> recordsets = getRecordSets();
		if (recordsets != null && recordsets.size() > 0) {
			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);
				sec.ensureTableName("t" + pid, idx + 1);
				String setbeanname = "fs" + sec.parseTableName().toUpperCase();
				writer.write("<jsp:useBean id=\"" + setbeanname + "\" scope=\"request\" class=\"" + getBeanClass()
						+ "\"/>\n");
			}
		}

		writer.write("<c:if test=\"${fsScreen." + getInitMethod() + "('" + pid
				+ "',pageContext.request, pageContext.response,true)}\"></c:if>\n");
		writer.write("<jsp:include page=\"" + pid + "_init.jsp\"/>\n");

		writer.write("<%\n");

		// each numbered block carries the programmer code stored in hat under its sequence number
		StringBuilder buf = new StringBuilder();
		int seqno = 10000;
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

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

		writer.write("String fs_forwarder = \"/" + pid + "/" + pid + "_de.jsp\";\n");
		seqno = 20000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("try { \n");

		seqno = 30000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\tint fs_action = fsGlobal.parseAction();\n");
		writer.write("\tboolean fsIsUpdateAction = fsGlobal.isUpdateAction();\n");
		writer.write("\t" + beanName + ".forceObtain(fsGlobal);\n");
		writer.write("\t" + beanName + ".obtainFrom(request);\n");
		writer.write("\tjava.util.Map fs_map = (java.util.Map)request.getAttribute(\"formParameter\");\n");
		writer.write("\tif(fs_map!=null) " + beanName + ".obtain(fs_map);\n");
		if (isStrokPrograming()) {
			writer.write("\t" + beanName + ".setString(new java.util.Date(),\""
					+ parseName(Default.getDefault("editdate")) + "\",\"" + parseName(Default.getDefault("completedate"))
					+ "\");\n");
			writer.write("\t" + beanName + ".setString(new java.sql.Time(System.currentTimeMillis()),\""
					+ parseName(Default.getDefault("edittime")) + "\",\"" + parseName(Default.getDefault("completetime"))
					+ "\");\n");
			writer.write("\t" + beanName + ".setString(\"" + parseName(Default.getDefault("edituser"))
					+ "\",fsGlobal.getFsUser());\n");
		}

		seqno = 35000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		// This record-set field list holds only the edit fields and keys, without the complete
		// fields the main bean is stamped with; the insert fallback below adds the key date and
		// time.
		if (recordsets != null && recordsets.size() > 0) {
			StringBuilder fieldbuf = new StringBuilder();
			if (isStrokPrograming()) {
				fieldbuf.append("\"" + parseName(Default.getDefault("editdate")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("edittime")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("edituser")));
				fieldbuf.append("\"" + (keybuf.length() > 0 ? "," : "") + keybuf.toString());
			} else {
				fieldbuf.append(keybuf.toString());
			}
			if (fieldbuf.length() > 0)
				fieldbuf.insert(0, ",");

			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);

				sec.ensureTableName("t" + pid, idx + 1);
				String setbeanname = "fs" + sec.parseTableName().toUpperCase();

				writer.write("\t" + setbeanname + ".forceObtain(fsGlobal);\n");
				writer.write("\t" + setbeanname + ".assignValues(" + beanName + fieldbuf.toString() + ");\n");

				writer.write("\t" + setbeanname + ".obtain(session,request);\n");
				writer.write("\t" + setbeanname + ".obtainElements(request);\n");
				writer.write("\t" + setbeanname + ".assignElementValues(" + beanName + fieldbuf.toString()
						+ ");\n");
				writer.write("\t" + setbeanname + ".forceObtainElements(fsGlobal);\n");

				writer.write("\t" + beanName + ".addList(" + setbeanname + ");\n");

			}

		}

		seqno = 40000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\t" + beanName + ".obtain(session,request);\n");
		writer.write("\t" + beanName + ".transport(fsGlobal);\n");
		// Insert fallback as in the save controller. When an update affected no row, the page
		// switches to insert mode, refills the bean, stamps the key date and time in strok mode,
		// refills the record sets and transports again.
		writer.write("\tif(" + beanName + ".effectedTransactions()<=0) {\n");
		writer.write("\t\tif(fsIsUpdateAction) {\n");
		writer.write("\t\t\tfsGlobal.setFsAction(GlobalBean.INSERT_MODE);\n");
		writer.write("\t\t\t" + beanName + ".forceObtain(fsGlobal);\n");
		writer.write("\t\t\t" + beanName + ".obtainFrom(request);\n");
		writer.write("\t\t\tif(fs_map!=null) " + beanName + ".obtain(fs_map);\n");
		if (isStrokPrograming()) {
			writer.write("\t\t\t" + beanName + ".setString(new java.util.Date(),\""
					+ parseName(Default.getDefault("editdate")) + "\",\"" + parseName(Default.getDefault("completedate"))
					+ "\");\n");
			writer.write("\t\t\t" + beanName + ".setString(new java.sql.Time(System.currentTimeMillis()),\""
					+ parseName(Default.getDefault("edittime")) + "\",\"" + parseName(Default.getDefault("completetime"))
					+ "\");\n");
			writer.write("\t\t\t" + beanName + ".setString(new java.util.Date(),\""
					+ parseName(Default.getDefault("keydate")) + "\");\n");
			writer.write("\t\t\t" + beanName + ".setString(new java.sql.Time(System.currentTimeMillis()),\""
					+ parseName(Default.getDefault("keytime")) + "\");\n");
			writer.write("\t\t\t" + beanName + ".setString(\"" + parseName(Default.getDefault("edituser"))
					+ "\",fsGlobal.getFsUser());\n");
		}

		seqno = 41000;
		buf.setLength(0);
		buf.append("\t\t\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}
		buf.append("\t\t\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		if (recordsets != null && recordsets.size() > 0) {
			StringBuilder fieldbuf = new StringBuilder();
			if (isStrokPrograming()) {
				fieldbuf.append("\"" + parseName(Default.getDefault("editdate")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("edittime")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("edituser")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("keydate")));
				fieldbuf.append("\",\"" + parseName(Default.getDefault("keytime")));
				fieldbuf.append("\"" + (keybuf.length() > 0 ? "," : "") + keybuf.toString());
			} else {
				fieldbuf.append(keybuf.toString());
			}
			if (fieldbuf.length() > 0)
				fieldbuf.insert(0, ",");

			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);

				sec.ensureTableName("t" + pid, idx + 1);
				String setbeanname = "fs" + sec.parseTableName().toUpperCase();

				writer.write("\t\t\t" + setbeanname + ".forceObtain(fsGlobal);\n");
				writer.write("\t\t\t" + setbeanname + ".assignValues(" + beanName + fieldbuf.toString()
						+ ");\n");

				writer.write("\t\t\t" + setbeanname + ".obtain(session,request);\n");
				writer.write("\t\t\t" + setbeanname + ".obtainElements(request);\n");
				writer.write("\t\t\t" + setbeanname + ".assignElementValues(" + beanName + fieldbuf.toString()
						+ ");\n");
				writer.write("\t\t\t" + setbeanname + ".forceObtainElements(fsGlobal);\n");
			}

		}

		seqno = 42000;
		buf.setLength(0);
		buf.append("\t\t\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t\t\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\t\t\t" + beanName + ".transport(fsGlobal);\n");

		seqno = 43000;
		buf.setLength(0);
		buf.append("\t\t\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());
			hat.remove("" + seqno);
		}

		buf.append("\t\t\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("\t\t}\n");
		writer.write("\t}\n");

		seqno = 50000;
		buf.setLength(0);
		buf.append("\t//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("\t//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("}catch(Exception ex) { \n");
		writer.write("\tTrace.error(fsAccessor,ex);\n");
		writer.write("\tfsGlobal.setThrowable(ex);\n");
		writer.write("\tif(fsIsAjax) {\n");
		writer.write("\t\tfsGlobal.createResponseStatus(out, response);\n");
		writer.write("\t\treturn;\n");
		writer.write("\t}\n");
		writer.write("}\n");
		writer.write(beanName + ".obtain(session,request);\n");

		if (recordsets != null && recordsets.size() > 0) {
			int isz = recordsets.size();
			for (int idx = 0; idx < isz; idx++) {
				Section sec = recordsets.get(idx);
				sec.ensureTableName("t" + pid, idx + 1);

				String setbeanname = "fs" + sec.parseTableName().toUpperCase();

				writer.write(setbeanname + ".obtain(session,request);\n");
			}
		}

		seqno = 60000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("if(fsIsJSONData) {\n");
		writer.write("\tout.print(" + beanName + ".toJSONData(\"rows\"));\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsJSON) {\n");
		writer.write("\tout.print(" + beanName + ".toJSON());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXMLData) {\n");
		writer.write(
				"\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");
		writer.write("\tout.print(" + beanName + ".toXMLDatas());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");
		writer.write("if(fsIsXML) {\n");
		writer.write(
				"\tout.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\"+GlobalVariable.getEncoding()+\"\\\"?>\");\n");
		writer.write("\tout.print(" + beanName + ".toXML());\n");
		writer.write("\treturn;\n");
		writer.write("}\n");

		writer.write("RequestDispatcher rd = application.getRequestDispatcher(fs_forwarder);\n");
		writer.write("rd.forward(request, response);\n");

		seqno = 70000;
		buf.setLength(0);
		buf.append("//#(" + seqno + ") programmer code begin;\n");
		if (hat != null) {
			StringBuffer pbuf = (StringBuffer) hat.get("" + seqno);
			if (pbuf != null)
				buf.append(pbuf.toString());

			hat.remove("" + seqno);

		}
		buf.append("//#(" + seqno + ") programmer code end;\n");
		writer.write(buf.toString());

		writer.write("%>\n");

		// programmer code left under sequence numbers not used above is kept in a JSP comment
		if (hat != null && hat.isEmpty() == false) {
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



     public void generateSC(Hashtable hat, String fileName, Map keyfields) throws Exception {
          generateSC(hat, fileName, getDefaultInfo()+getDefaultPrefix(), keyfields);
     }

     public void generateSC(Hashtable hat, String fileName, String prefix, Map keyfields) throws Exception {
          if (fileName==null || fileName.trim().length()<=0) return;
          System.out.println("generating : " + fileName);
          FileOutputStream fos = new FileOutputStream(fileName);
          try {
              generateSC(hat, fos, prefix, keyfields);
          } finally {
              fos.close();
          }
     }

     /**
      * Uses the caption as the program name and the loaded file name as xmlfile.
      */
     public int updateProgramConfig(Connection connection, String xmltext) throws Exception {
          String progid = getProgid();
          return updateProgramConfig(connection, progid, getCaption(), getTableName(), getFileName(), xmltext);
     }

     /**
      * Updates first and inserts when no row matched, returning the row count of the last
      * statement run. A null connection or blank progid returns 0 without touching the database.
      * Parameters are bound by name through KnSQL's ?name placeholders. clear() is called before
      * the insert text is appended, and every parameter is set again after it.
      */
     public int updateProgramConfig(Connection connection, String progid, String progname, String tablename, String xmlfile, String xmltext) throws Exception {
          if (connection==null) return 0;
          if (progid==null || progid.trim().length()<=0) return 0;

          KnSQL knsql = new KnSQL(this);
          knsql.append("update tprogconfig set progname=?progname, xmlfile=?xmlfile, tablename=?tablename, xmltext=?xmltext ");
          knsql.append("where progid=?progid ");
          knsql.setParameter("progid", progid);
          knsql.setParameter("progname", progname);
          knsql.setParameter("tablename", tablename);
          knsql.setParameter("xmlfile", xmlfile);
          knsql.setParameter("xmltext", xmltext);
          int rows = knsql.executeUpdate(connection);

          // no existing row was updated, so insert a new one
          if (rows<=0) {
               knsql.clear();
               knsql.append("insert into tprogconfig(progid,progname,tablename,xmlfile,xmltext) ");
               knsql.append("values(?progid, ?progname, ?tablename, ?xmlfile, ?xmltext)");
               knsql.setParameter("progid", progid);
               knsql.setParameter("progname", progname);
               knsql.setParameter("tablename", tablename);
               knsql.setParameter("xmlfile", xmlfile);
               knsql.setParameter("xmltext", xmltext);
               rows = knsql.executeUpdate(connection);
          }

          return rows;
     }

     /**
      * Writes to tprog, the same default table that main uses when -prog is absent.
      */
     public int updateProgramInfo(Connection connection) throws Exception {
          return updateProgramInfo(connection, "tprog");
     }

     /**
      * The program name is the caption up to its first space: 'Sales Order Entry' gives progname
      * 'Sales' and description 'Sales Order Entry'. A caption starting with a space keeps its
      * whole text, since idx must be above 0. A null caption gives progname '' and a null
      * description. The row is written with type G.
      */
     public int updateProgramInfo(Connection connection, String tablename) throws Exception {
          String progid = getProgid();
          String progname = getCaption()==null?"":getCaption();
          String description = getCaption();

          // the program name is the first word of the caption
          int idx = progname.indexOf(" ");
          if (idx>0) progname = progname.substring(0, idx);
          return updateProgramInfo(connection, tablename, getProduct(), progid, "G", progname, description, getIconfile());
     }

     /**
      * On an existing row matched by product and programid, only progtype is updated; name,
      * description and icon are written only when a row is inserted, with system set to F. The
      * table name is joined into the SQL text because identifiers cannot be bound as parameters,
      * so it has to be a plain table name such as tprog or tprg.
      */
     public int updateProgramInfo(Connection connection, String tablename, String product, String progid, String progtype, String progname, String description, String iconfile) throws Exception {
          if (connection==null) return 0;
          if (progid==null || progid.trim().length()<=0) return 0;

          KnSQL knsql = new KnSQL(this);

          knsql.append("update "+tablename+" set progtype=?progtype ");
          knsql.append("where product=?product and programid=?programid ");
          knsql.setParameter("progtype", progtype);
          knsql.setParameter("product", product);
          knsql.setParameter("programid", progid);
          int rows = knsql.executeUpdate(connection);

          // no existing row was updated, so insert a new one
          if (rows<=0) {
               knsql.clear();
               knsql.append("insert into "+tablename+"(product,programid,progtype,system,progname,description,iconfile) ");
               knsql.append("values(?product, ?programid, ?progtype, ?system, ?progname, ?description, ?iconfile)");
               knsql.setParameter("product", product);
               knsql.setParameter("programid", progid);
               knsql.setParameter("progtype", progtype);
               knsql.setParameter("system", "F");
               knsql.setParameter("progname", progname);
               knsql.setParameter("description", description);
               knsql.setParameter("iconfile", iconfile);
               rows = knsql.executeUpdate(connection);
          }

          return rows;
     }
}
