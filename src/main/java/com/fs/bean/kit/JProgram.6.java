package com.fs.bean.kit;

import com.fs.bean.fun.CalculateInterface;
import com.fs.bean.util.OrderedProperties;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JProgram extends Program {
    public void generateDC(Hashtable hat, String fileName, Map keyfields) throws Exception {
        generateDC(hat, fileName, getDefaultInfo() + getDefaultPrefix(), keyfields);
    }

    public void generateDC(Hashtable hat, String fileName, String prefix, Map keyfields) throws Exception {
        // A null or blank file name writes nothing and creates no file.
        if (fileName == null || fileName.trim().length() <= 0)
            return;

        System.out.println("generating : " + fileName);

        FileOutputStream fos = new FileOutputStream(fileName);
        generateDC(hat, fos, prefix, keyfields);
        // The generated writer has already closed this stream; closing a FileOutputStream a second
        // time does nothing.
        fos.close();
    }

    public void generateDE(Hashtable hat, OutputStream out, String prefix) throws Exception {
        generateDE(hat, out, prefix, getBeanName(), getMasterBeanName());
    }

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

        // The begin/end marker lines around each block are keyed by this number, matching the
        // string key "10000" used in the table.
        int seqno = 10000;
        buf.append("//#(" + seqno + ") programmer code begin;\n");

        if (hat != null) {
            StringBuffer pbuf = (StringBuffer) hat.get(seqno + "");

            if (pbuf != null)
                buf.append(pbuf.toString());

            // Removing the 10000 entry from the caller's table is what keeps this block out of the
            // commented leftovers below, so the caller's table loses that entry.
            hat.remove(seqno + "");
        }

        buf.append("//#(" + seqno + ") programmer code end;\n");
        writer.write(buf.toString());
        writer.write("%>\n");

        // remaining programmer code blocks are kept inside a comment
        if (hat != null && !hat.isEmpty()) {
            buf.setLength(0);
            // The leftovers go inside a JSP scriptlet comment, so they never run but stay in the
            // page for the next regeneration.
            buf.append("<%/*\n");

            // Hashtable key order is unspecified, so leftover blocks may come out in a different
            // order on each run.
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
        // A null or blank file name writes nothing and creates no file.
        if (fileName == null || fileName.trim().length() <= 0)
            return;

        System.out.println("generating : " + fileName);

        FileOutputStream fos = new FileOutputStream(fileName);
        generateDE(hat, fos, prefix);
        fos.close();
    }

    public void generateInit(Hashtable hat, OutputStream out, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) throws Exception {
        generateInit(hat, out, getDefaultPrefixSchema(), getBeanName(), getMasterBeanName(), inputfields, multifields, keyfields, filterfields, filterlist, cilist);
    }

    public void generateInit(Hashtable hat, OutputStream out, String prefix, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) throws Exception {
        generateInit(hat, out, prefix, getBeanName(), getMasterBeanName(), inputfields, multifields, keyfields, filterfields, filterlist, cilist);
    }

    public void generateInit(Hashtable hat, OutputStream out, String prefix, String beanName, String masterBean, Map inputfields, Map multifields, Map keyfields, Map filterfields, List<Item> filterlist, List<CalculateInterface> cilist) throws Exception {
        // Closing the writer flushes the buffer; without the close at the end, the last output
        // would not be written.
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, getFileEncoding()));
        StringBuilder buf = new StringBuilder();

        if (prefix != null) {
            writer.write(prefix);
            writer.write("\n");
        }

        writer.write("<%@ page import=\"com.fs.bean.dba.*\"%>\n");
        writer.write("<%@ page import=\"com.fs.bean.fun.*\"%>\n");
        writer.write("<jsp:useBean id=\"" + masterBean + "\" scope=\"session\" class=\"" + getBeanClass() + "\"/>\n");
        writer.write("<jsp:useBean id=\"" + beanName + "\" scope=\"request\" class=\"" + getBeanClass() + "\"/>\n");

        List<Section> recordsets = this.getRecordSets();
        if (recordsets != null && recordsets.size() > 0) {
            String pid = this.getProgid().toLowerCase();
            int isz = recordsets.size();

            for (int idx = 0; idx < isz; idx++) {
                Section sec = (Section) recordsets.get(idx);
                // Every loop over the record sets passes the same prefix and 1-based index, so the
                // bean id declared here matches the one used in the scriptlet below. For progid
                // "ABC" the prefix is "tabc" and the first section gets index 1.
                sec.ensureTableName("t" + pid, idx + 1);

                // The bean id is "fs" followed by the upper-cased table name.
                String setbeanname = "fs" + sec.parseTableName().toUpperCase();
                writer.write("<jsp:useBean id=\"" + setbeanname + "\" scope=\"request\" class=\"" + getBeanClass() + "\"/>\n");
            }
        }

        // A declaration block, so the createSchemas methods become members of the generated page
        // class rather than code that runs per request.
        writer.write("<%!\n");

        if (recordsets != null && recordsets.size() > 0) {
            // One set of collections is shared by all sections, so each section's serializer sees
            // what the earlier sections added.
            OrderedProperties rinputfields = new OrderedProperties();
            OrderedProperties rmultifields = new OrderedProperties();
            OrderedProperties rkeyfields = new OrderedProperties();
            OrderedProperties rfilterfields = new OrderedProperties();
            List<Item> rfilterlist = new ArrayList<Item>();
            List<CalculateInterface> rcilist = new ArrayList<CalculateInterface>();

            String pid = this.getProgid().toLowerCase();
            int isz = recordsets.size();

            for (int idx = 0; idx < isz; idx++) {
                Section sec = (Section) recordsets.get(idx);
                sec.ensureTableName("t" + pid, idx + 1);

                String tablename = sec.parseTableName();
                String tablebeanname = sec.parseTableBeanName();

                writer.write("	public void createSchemas" + tablebeanname + "(" + getBeanClass() + " fsBean) {\n");
                writer.write(serializeRecordSetSchema(sec, tablename, "fsBean", rinputfields, rmultifields, rkeyfields, rfilterfields, rfilterlist, rcilist));
                writer.write("	}\n");
            }
        }

        writer.write("	public void createSchemas(" + getBeanClass() + " fsBean) {\n");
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

        // These calls come after the 10000 block, so code preserved there runs before any schema
        // is created on the master or request bean.
        writer.write("	createSchemas(" + masterBean + ");\n");
        writer.write("	createSchemas(" + beanName + ");\n");

        buf.setLength(0);
        // Builds a comma-separated list of quoted key names. For keys a and b this gives "a","b";
        // with no key fields it stays empty.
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
        // Under isStrokPrograming the five edit and complete field names come first, ahead of the
        // key names.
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
                Section sec = (Section) recordsets.get(idx);
                sec.ensureTableName("t" + pid, idx + 1);

                String setbeanname = "fs" + sec.parseTableName().toUpperCase();
                String tablebeanname = sec.parseTableBeanName();

                writer.write("	createSchemas" + tablebeanname + "(" + setbeanname + ");\n");
                // The adapter reruns the same createSchemas method on any bean passed to it later,
                // so that bean gets the section's schema again.
                writer.write("	" + setbeanname + ".setInitialSchemaInterface(new InitialSchemaAdapter() {\n");
                writer.write("		public void initialSchema(CustomBean bean) {\n");
                writer.write("			createSchemas" + tablebeanname + "(bean);\n");
                writer.write("		}\n");
                writer.write("	});\n");
            }
        }

        // The 20000 block comes after every schema call, including the record-set ones, so code
        // preserved there sees fully built beans.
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

    public void generateInit(Hashtable hat, String fileName) throws Exception {
        // No field maps are given, so only the fixed parts and preserved blocks are written.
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
        generateInit(hat, fos, prefix, inputfields, multifields, keyfields, filterfields, filterlist, cilist);
        fos.close();
    }

    /**
     * Regenerates without preserved blocks, using the default schema prefix and no field maps.
     */
    public void generateInit(String fileName) throws Exception {
        generateInit(null, fileName, null, null, null, null, null, null);
    }

    public void generateJS(Hashtable hat, OutputStream out, String prefix, Map keyfields) throws Exception {
        generateJS(hat, out, prefix, getBeanName(), getMasterBeanName(), keyfields);

    }

}
