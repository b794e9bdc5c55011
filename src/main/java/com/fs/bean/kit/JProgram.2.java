package com.fs.bean.kit;

import com.fs.bean.fun.CalculateInterface;
import com.fs.bean.tool.BeanReader;
import com.fs.bean.util.OrderedProperties;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the JSP, JS and CSS files for one program into a subdirectory named after the lower-cased
 * program id.
 */
public class JProgram extends Program {
  
    /**
     * Nothing is written when the directory is null or blank. Every file name starts with the
     * lower-cased program id, so ids that differ only in case write to the same files.
     */
    public void generate()
        throws Exception {

        if (this.getDirectory() != null &&
            this.getDirectory().trim().length() > 0) {

            String path =
                this.getDirectory() + File.separator + this.getProgid().toLowerCase();

            File dir = new File(path);
            if (dir.exists() == false) {
                dir.mkdirs();
            }

            // These start empty and are shared by several generators. generateInit receives all of
            // them and runs before any other generator that takes them, so keep it ahead of those
            // calls.
            OrderedProperties inputfields = new OrderedProperties();
            OrderedProperties multifields = new OrderedProperties();
            OrderedProperties keyfields = new OrderedProperties();
            OrderedProperties filterfields = new OrderedProperties();
            List<Item> filterlist = new ArrayList<Item>();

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

            // Each existing file is read into a table before deleteFiles runs, and that table goes
            // to the generator that rewrites the file. Moving the reads after the delete would
            // hand the generators tables read from files that are already gone.
            BeanReader reader = new BeanReader();
            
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
            Hashtable hat_file_dialog =
                reader.read(dir.getAbsolutePath() + File.separator + file_dialog);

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
 
            // The first serialized chunk goes to the main kit file. When serializeArray returns
            // null or an empty array, generateKit receives null.
            String[] contents = serializeArray();
            generateKit(hat_file_kit,
                        dir.getAbsolutePath() + File.separator +
                        file_kit,
                        (contents!=null && contents.length>0 ? contents[0] : null));
            int x = getSuffixChar();
            ArrayList<String> filelist = new ArrayList<String>();
            filelist.add(file_kit);
            // further contents go to kit files suffixed with consecutive characters
            if(contents!=null) for(int i=1; i<contents.length; i++) {
              String text = contents[i];
              // Chunk i gets the character i-1 places after the suffix character. If that
              // character were 'a', chunk 1 would go to "<pid>_kita.jsp" and chunk 2 to
              // "<pid>_kitb.jsp".
              char ch = (char)(x+(i-1));
              String file_kitx = pid + "_kit" + ch + ".jsp";
              deleteFiles(dir.getAbsolutePath(), file_kitx);
              Hashtable hat_file_kitx = reader.read(dir.getAbsolutePath() + File.separator + file_kitx);
              generateKit(hat_file_kitx, dir.getAbsolutePath() + File.separator + file_kitx, text);
              filelist.add(file_kitx);
            }
            // The main kit file comes first, then the suffixed files in chunk order. This array is
            // handed to generateKE as its include list.
            String[] includeFiles = new String[filelist.size()];
            filelist.toArray(includeFiles);
            ArrayList<String> dialoglist = new ArrayList<String>();
            
            List<Section> recordsets = getRecordSets();
            if(recordsets!=null && recordsets.size()>0) {
              int isz = recordsets.size(); 
              for(int idx=0; idx<isz; idx++) {
                Section sec = recordsets.get(idx);
                // The index passed here is 1-based and follows the order of the record set list.
                // Reordering the list can change the names of the generated tables and files.
                sec.ensureTableName("t"+pid, idx+1); 
                String tabname = sec.parseTableName();
                // The file name joins the program id and the parsed table name with an underscore,
                // so it follows whatever ensureTableName settles on.
                String file_name = pid + "_" + tabname + ".jsp";
                Hashtable hat_file_name =
                  reader.read(dir.getAbsolutePath() + File.separator + file_name);
                generateRecordSet(hat_file_name, dir.getAbsolutePath() + File.separator + file_name, sec);
                dialoglist.add(file_name); 
              }
              String[] dialogFiles = new String[dialoglist.size()];
              dialoglist.toArray(dialogFiles);
              
              Section[] sections = new Section[recordsets.size()];
              recordsets.toArray(sections);
              // The dialog file is generated only when there is at least one record set. It
              // receives every record set file name in the same order as the sections.
              generateRecordSetDialogs(hat_file_dialog, dir.getAbsolutePath() + File.separator + file_dialog, 
                               sections, dialogFiles); 
                     
            }
            
            List<CalculateInterface> cilist = new ArrayList<CalculateInterface>();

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
            // The dialog file is passed as an extra include only when record set files were
            // produced, and null is passed otherwise.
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


            // Lookup files are named after the input name rather than the program id, for example
            // "<input>_lookup.jsp".
            Iterator it = inputfields.keySet().iterator();
            while (it.hasNext()) {
                String inputName = (String) it.next();
                Input input = (Input) inputfields.get(inputName);
                if (input.isLookup()) {
                    String file_lookup = inputName + "_lookup.jsp";
                    Hashtable hat_file_lookup =
                        reader.read(dir.getAbsolutePath() + File.separator +
                                    file_lookup);

                    // The match on "table" ignores case. Any other lookup type, including null,
                    // produces a service lookup.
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
     * Uses this program's bean name and master bean name for the five-argument overload.
     */
    public void generateC(Hashtable hat, OutputStream out, String prefix) throws Exception {
      generateC(hat, out, prefix, this.getBeanName(), this.getMasterBeanName());
    }

}
