package com.fs.bean.kit;
import com.fs.bean.misc.KnSQL;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;

public class JProgram extends Program {

     public void generateSC(Hashtable hat, String fileName, Map keyfields) throws Exception {
          // The default prefix is the info text followed by the prefix.
          generateSC(hat, fileName, getDefaultInfo()+getDefaultPrefix(), keyfields);
     }

     public void generateSC(Hashtable hat, String fileName, String prefix, Map keyfields) throws Exception {
          // A missing or blank file name writes nothing and creates no file.
          if (fileName==null || fileName.trim().length()<=0) return;
          System.out.println("generating : " + fileName);
          FileOutputStream fos = new FileOutputStream(fileName);
          generateSC(hat, fos, prefix, keyfields);
          fos.close();
     }

     public int updateProgramConfig(Connection connection, String xmltext) throws Exception {
          String progid = getProgid();
          return updateProgramConfig(connection, progid, getCaption(), getTableName(), getFileName(), xmltext);
     }

     public int updateProgramConfig(Connection connection, String progid, String progname, String tablename, String xmlfile, String xmltext) throws Exception {
          // Returns 0 without touching the database when there is no connection or the program id
          // is blank.
          if (connection==null) return 0;
          if (progid==null || progid.trim().length()<=0) return 0;

          KnSQL knsql = new KnSQL(this);
          // All columns of an existing row for the program id are overwritten; the insert below
          // runs only when no row matched.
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

     public int updateProgramInfo(Connection connection) throws Exception {
          return updateProgramInfo(connection, "tprog");
     }

     public int updateProgramInfo(Connection connection, String tablename) throws Exception {
          String progid = getProgid();
          // A null caption gives an empty name, but the description stays null.
          String progname = getCaption()==null?"":getCaption();
          String description = getCaption();

          // the program name is the first word of the caption
          int idx = progname.indexOf(" ");
          // Using idx>0 means a caption that starts with a space is kept whole; for example "Sales
          // Report" gives the name "Sales" while the description keeps "Sales Report".
          if (idx>0) progname = progname.substring(0, idx);
          // Every program registered through this overload gets type "G".
          return updateProgramInfo(connection, tablename, getProduct(), progid, "G", progname, description, getIconfile());
     }

     public int updateProgramInfo(Connection connection, String tablename, String product, String progid, String progtype, String progname, String description, String iconfile) throws Exception {
          if (connection==null) return 0;
          if (progid==null || progid.trim().length()<=0) return 0;

          KnSQL knsql = new KnSQL(this);

          // An existing row keyed by product and program id only has its type changed; its name,
          // description and icon keep their stored values.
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
               // New rows are always inserted with the system flag "F", which the update path
               // never touches.
               knsql.setParameter("system", "F");
               knsql.setParameter("progname", progname);
               knsql.setParameter("description", description);
               knsql.setParameter("iconfile", iconfile);
               rows = knsql.executeUpdate(connection);
          }

          return rows;
     }
}
