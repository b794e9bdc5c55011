/*
 * Runs the page generator end to end through JProgram.main on the example definition, writing into
 * a per-test temporary folder and reading the generated pages back to check their text. The run
 * helper captures what main prints. The generate helper puts the -f and -d arguments ahead of any
 * extra options. The read and write helpers address files in the sord subfolder where the
 * generator puts this program's pages. The tests cover the full page set, record-set pages, kit
 * splitting, lookups, calculated fields, and keeping hand-written code across regeneration. They
 * also cover saving and reloading the definition, single-file output, prefix-path numbering,
 * definitions without keys, text options, and a default.properties file in the working directory.
 */
package com.fs.bean.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page generator's jobs, run through JProgram.main on the README's example definition.
 */
class JProgramTest {
	/**
	 * This path is relative, so the tests must run from a directory that holds example/sord.xml; a
	 * relative path would also break the child process in defaultPropertiesOfTheWorkingDirectory,
	 * which is why that test passes an absolute path.
	 */
	static final String EXAMPLE = "example/sord.xml";

	/**
	 * JUnit gives each test a fresh empty folder, so pages from one test never show up in another,
	 * and writesOnlyTheKitOrTheSchema can count exactly two entries.
	 */
	@TempDir
	Path out;

	/**
	 * Swaps System.out for an in-memory stream while main runs, so its printed text can be
	 * returned. The finally block puts the old stream back even if main throws; otherwise later
	 * tests would print into this buffer.
	 */
	static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			JProgram.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	/**
	 * A page the generator did not write makes this throw, which fails the test instead of
	 * comparing against empty text.
	 */
	String read(String name) throws Exception {
		return Files.readString(out.resolve("sord").resolve(name), StandardCharsets.UTF_8);
	}

	/**
	 * Overwrites a generated page to stand in for hand edits made before the next regeneration.
	 */
	void write(String name, String text) throws Exception {
		Files.writeString(out.resolve("sord").resolve(name), text, StandardCharsets.UTF_8);
	}

	/**
	 * Appends the extra options after the base four arguments, so generate("-max", "3000") passes
	 * {-f, example/sord.xml, -d, <out>, -max, 3000}; copyOf pads with nulls that arraycopy then
	 * fills.
	 */
	void generate(String... more) {
		String[] args = { "-f", EXAMPLE, "-d", out.toString() };
		String[] all = Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		run(all);
	}

	@Test
	void usageWithoutArguments() {
		// With no arguments main prints a usage line naming its class in Class.toString form.
		assertTrue(run().contains("USAGE : class com.fs.bean.kit.JProgram"));
	}

	@Test
	void writesThePageSet() throws Exception {
		generate();
		for (String suffix : new String[] { "_kit.jsp", "_init.jsp", ".jsp", ".js", "_c.jsp", "_cd.jsp", "_d.jsp", "_de_c.jsp", "_de.jsp",
				"_ke_c.jsp", "_ke.jsp", "_m.jsp", "_me.jsp", "_se_c.jsp", ".css", "_ke.js", "_init.js", "_main.jsp" }) {
			// Files.size throws for a missing page, and a zero size fails the assertion; the
			// suffix is the message, so a failure names the page.
			assertTrue(Files.size(out.resolve("sord").resolve("sord" + suffix)) > 0, suffix);
		}
		String kit = read("sord_kit.jsp");
		// The display-layer block must come before the label of the first section.
		assertTrue(kit.indexOf("display-layer") < kit.indexOf("<label class=\"control-label\">Order</label>"));
		assertTrue(kit.contains("name=\"s_custname\"") && kit.contains("getString('s_custname')"));
		assertTrue(kit.contains("<hr  class=\"entry-horizontal\"/>") && kit.contains("id=\"amountpart\""));
		// Fails if any attribute is written with the literal text null.
		assertFalse(kit.contains("\"null\""));
		String init = read("sord_init.jsp");
		// The arguments are the field name, the SQL type, the name again, a length of 15 and a
		// scale of 0.
		assertTrue(init.contains("fsBean.addSchema(\"s_orderno\",java.sql.Types.VARCHAR,\"s_orderno\",15,0);"));
		assertTrue(init.contains("fsBean.setKeyfield(\"s_orderno\");"));
		assertTrue(init.contains("fsBean.setMultiValueFields(new String[] {\"s_urgent\"});"));
		assertTrue(init.contains("fsBean.setFilterfield(\"s_orderdate\",\"between\");"));
		String ke = read("sord_ke.jsp");
		assertTrue(ke.contains("name=\"s_orderno\"") && ke.contains("<jsp:include page=\"sord_kit.jsp\"/>"));
		assertTrue(ke.contains("<jsp:include page=\"sord_dialog.jsp\"/>"));
		assertTrue(read("sord_me.jsp").contains("id=\"orderdate_range\""));
	}

	@Test
	void recordSetGetsItsOwnPages() throws Exception {
		generate();
		assertTrue(read("sord_tsord1.jsp").contains("getString('s_itemcode')"));
		String dialog = read("sord_dialog.jsp");
		assertTrue(dialog.contains("id=\"tsord1_dialog\"") && dialog.contains("<jsp:include page=\"sord_tsord1.jsp\"/>"));
		assertTrue(dialog.contains("<h4 class=\"modal-title\">Order Lines</h4>"));
		String init = read("sord_init.jsp");
		// This slice runs from the record-set schema method up to the main createSchemas method,
		// so the check depends on the record-set method being written first.
		String rs = init.substring(init.indexOf("createSchemasTsord1("), init.indexOf("public void createSchemas("));
		assertTrue(rs.contains("s_itemprice") && !rs.contains("s_custno"));
		// The record-set column must not also be declared in the main schema.
		assertFalse(init.substring(init.indexOf("public void createSchemas(")).contains("s_itemprice\","));
		String kit = read("sord_kit.jsp");
		assertTrue(kit.contains("${fsTSORD1.elements()}") && kit.contains("data-target=\"#tsord1_dialog\""));
		assertTrue(kit.contains("<th>Price</th>") && kit.contains("getString('s_itemprice')"));
	}

	@Test
	void splitsTheKitAtSections() throws Exception {
		// -max caps each kit part's size and -chr gives the first suffix letter, so the parts
		// become sord_kit, sord_kita and sord_kitb.
		generate("-max", "3000", "-chr", "a");
		String ke = read("sord_ke.jsp");
		int a = ke.indexOf("sord_kit.jsp"), b = ke.indexOf("sord_kita.jsp"), c = ke.indexOf("sord_kitb.jsp");
		// The entry page must include all three parts, in order.
		assertTrue(a > 0 && b > a && c > b);
		assertTrue(read("sord_kit.jsp").contains("display-layer"));
		assertTrue(read("sord_kita.jsp").contains("Amounts"));
		assertTrue(read("sord_kitb.jsp").contains("fsTSORD1"));
	}

	@Test
	void lookupsGetTheirPages() throws Exception {
		generate();
		assertTrue(read("custno_lookup.jsp").contains(" from tcust"));
		assertTrue(read("product_lookup.jsp").contains("fs_lookup.setUrl(\"/lookup/product\");"));
		String js = read("sord_init.js");
		assertTrue(js.contains("$(\"#custno\").combobox(") && js.contains("url: \"../sord/custno_lookup.jsp\""));
		assertTrue(js.contains("$(\"#product\").combobox("));
	}

	@Test
	void calculatedFieldShowsAndScripts() throws Exception {
		generate();
		assertTrue(read("sord_kit.jsp").contains("id=\"total\" value=\"${fsSORD.getCalculate('s_total')}\" disabled/>"));
		assertTrue(read("sord_init.jsp").contains("fsBean.addCalculator(\"s_total\",new Summary("));
		String js = read("sord_init.js");
		// The generated change handler must sit after the end marker of region 30000, outside the
		// text kept from hand edits.
		assertTrue(js.indexOf("$(\"#amount, [name='s_amount'], #freight, [name='s_freight']\").change(") > js.indexOf("//#(30000) programmer code end;"));
		assertTrue(js.contains("$(\"#total, [name='s_total']\").val(sum);"));
	}

	@Test
	void regenerationKeepsHandWrittenCode() throws Exception {
		generate("-max", "3000", "-chr", "a");
		// Inserts a line just after a begin marker; this replace only matches if the generator
		// writes the marker followed by exactly one newline.
		write("sord_kita.jsp", read("sord_kita.jsp").replace("//#(20000) programmer code begin;\n", "//#(20000) programmer code begin;\n\tint kept = 1;\n"));
		write("sord.css", read("sord.css").replace("/*#(10000) programmer code begin;*/\n", "/*#(10000) programmer code begin;*/\n.kept { color: red; }\n"));
		// Region 30000 is appended here by hand, so this code is not in one of the kit's own
		// regions.
		write("sord_kit.jsp", read("sord_kit.jsp") + "<%\n//#(30000) programmer code begin;\nint orphan = 2;\n//#(30000) programmer code end;\n%>\n");
		generate("-max", "3000", "-chr", "a");
		assertTrue(read("sord_kita.jsp").contains("//#(20000) programmer code begin;\n\tint kept = 1;\n//#(20000) programmer code end;"));
		assertTrue(read("sord.css").contains("begin;*/\n.kept { color: red; }\n/*#(10000) programmer code end;*/"));
		String kit = read("sord_kit.jsp");
		assertTrue(kit.substring(kit.indexOf("<%/*")).contains("int orphan = 2;"));
	}

	@Test
	void savedDefinitionGivesTheSamePages() throws Exception {
		File saved = out.resolve("saved.xml").toFile();
		// -s writes the loaded definition to a file while the pages are generated into folder a.
		run("-f", EXAMPLE, "-d", out.resolve("a").toString(), "-s", saved.toString());
		assertTrue(Files.readString(saved.toPath()).contains("<section recordset=\"true\" tablename=\"tsord1\">"));
		run("-f", saved.toString(), "-d", out.resolve("b").toString());
		// Pages generated from the saved definition into folder b must match folder a byte for
		// byte, file by file, which shows that saving keeps everything the generator uses.
		for (File f : out.resolve("a/sord").toFile().listFiles()) {
			assertEquals(Files.readString(f.toPath()), Files.readString(out.resolve("b/sord").resolve(f.getName())), f.getName());
		}
	}

	@Test
	void writesOnlyTheKitOrTheSchema() throws Exception {
		run("-f", EXAMPLE, "-jsp", out.resolve("kit.jsp").toString(), "-schema", out.resolve("init.jsp").toString());
		// With -jsp and -schema only those two files are written, and no sord folder is created.
		assertEquals(2, out.toFile().list().length);
		assertTrue(Files.readString(out.resolve("kit.jsp")).contains("fsTSORD1"));
		assertTrue(Files.readString(out.resolve("init.jsp")).contains("createSchemasTsord1"));
	}

	@Test
	void prefixPathTakesTheNextFreeName() throws Exception {
		// The second run with the same prefix must take ord002, so the first run took ord001.
		generate("-ppath", "ord");
		generate("-ppath", "ord");
		assertTrue(Files.exists(out.resolve("ord002/ord002_ke.jsp")));
		// More taken folders than the directory listing keeps in name order, then the prefix in upper case.
		for (int i = 3; i <= 9; i++)
			Files.createDirectory(out.resolve("ord00" + i));
		generate("-ppath", "Ord");
		// The next name is one past the highest taken number, ord009 plus one; the prefix is
		// matched without regard to case and written in lower case.
		assertTrue(Files.exists(out.resolve("ord010/ord010_ke.jsp")));
		String saved = Files.readString(out.resolve("program/ord010_kit.xml"));
		// The saved definition takes the new name as its program id, and t plus that name as its
		// table name.
		assertTrue(saved.contains("<progid>ord010</progid>") && saved.contains("<tablename>tord010</tablename>"));
		// Folders that share the prefix without a number are not counted.
		Files.createDirectory(out.resolve("ord"));
		generate("-ppath", "ord");
		// A bare ord folder does not change the count, so the next name is ord011.
		assertTrue(Files.exists(out.resolve("ord011/ord011_ke.jsp")));
	}

	@Test
	void programWithoutKeysWritesWholeCalls() throws Exception {
		Path def = out.resolve("nokey.xml");
		// (?s) lets the dot cross line breaks, and the greedy match removes everything from the
		// first <restrict> to the last </restrict>, leaving a definition without keys.
		Files.writeString(def, Files.readString(Path.of(EXAMPLE)).replaceAll("(?s)<restrict>.*</restrict>", ""));
		for (String strok : new String[] { "true", "false" }) {
			run("-f", def.toString(), "-d", out.toString(), "-strok", strok);
			for (String page : new String[] { "sord_de_c.jsp", "sord_se_c.jsp" }) {
				String text = read(page);
				// Without keys, the record-set assignValues call must still name fsSORD and must
				// not leave a trailing comma before the closing parenthesis, whichever -strok
				// value is used.
				assertTrue(text.contains("fsTSORD1.assignValues(fsSORD") && !text.contains(",)"), page + strok);
			}
		}
		// Without keys, the key-entry page writes an if(false) guard.
		assertTrue(read("sord_ke_c.jsp").contains("\tif(false) {\n"));
	}

	@Test
	void optionsShapeTheText() throws Exception {
		Files.writeString(out.resolve("info.txt"), "<%-- header --%>\n");
		Files.writeString(out.resolve("prefix.txt"), "<%-- prefix --%>\n");
		try {
			// -info text heads the _c page, -prefile text heads the pages, -bn renames the bean,
			// -prefix changes the field prefix, and -df overrides one default.
			generate("-info", out.resolve("info.txt").toString(), "-prefile", out.resolve("prefix.txt").toString(), "-bn", "fsOrder", "-prefix", "x",
					"-df", "section-class=my-section");
			String kit = read("sord_kit.jsp");
			assertTrue(kit.startsWith("<%-- prefix --%>") && kit.contains("<div class=\"my-section\">"));
			assertTrue(kit.contains("${fsOrder.getString('x_custname')}"));
			assertTrue(read("sord_c.jsp").startsWith("<%-- header --%>\n<%-- prefix --%>"));
		} finally {
			// These options change the static Default.defaultMap, which other tests in the same
			// JVM share, so the values those tests expect are put back even when an assertion
			// fails.
			Default.defaultMap.put("db.prefix", "s");
			Default.defaultMap.put("section-class", "col-md-12 col-height");
		}
	}

	@Test
	void defaultPropertiesOfTheWorkingDirectory() throws Exception {
		Files.writeString(out.resolve("default.properties"), "section-class=props-section\n");
		// A separate JVM is needed because default.properties is read from the working directory,
		// and the running JVM's own directory cannot be changed; the child gets the same java
		// binary and classpath.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				JProgram.class.getName(), "-f", new File(EXAMPLE).getAbsolutePath(), "-d", out.toString()).directory(out.toFile()).start();
		// Reading the child's standard output to the end keeps it from blocking on a full pipe
		// before waitFor.
		p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
		assertEquals(0, p.waitFor());
		assertTrue(read("sord_kit.jsp").contains("<div class=\"props-section\">"));
	}

	@Test
	void versionPrintsTheChangeLog() {
		// Same capture as run, but around Version.main.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Version.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Both the change-log entry and the class revision line must be printed.
		assertTrue(buf.toString().contains("FS-20170722-144000 : Start version definition."));
		assertTrue(buf.toString().contains("class com.fs.bean.kit.Version=$Revision: FS-20180404-094000 $"));
	}
}
