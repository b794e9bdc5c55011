/*
 * Integration tests that run the schema, SQL and generator jobs against the database of the STROK
 * section and check the outcome through information_schema and plain queries. Each test opens its
 * own connection in connect, which first drops the test tables and deletes the dbsord program
 * rows, so tests can run in any order; close releases the connection afterwards. Definitions are
 * the JProgramTest example copied into the temporary folder with the table renamed to tdbsord and
 * optional text swaps, and dbtable runs DbTable.main and returns what it printed.
 */
package com.fs.bean.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.ctrl.SchemaTable;
import com.fs.bean.misc.KnSQL;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database jobs against the MariaDB of global_config.xml's STROK section (sql/setup.sh).
 */
class DatabaseTest {
	/**
	 * JUnit makes a fresh folder per test for definitions and generated files.
	 */
	@TempDir
	Path dir;

	Connection conn;

	@BeforeEach
	void connect() throws Exception {
		// Fails at once when global_config.xml has no STROK section, rather than with a null error
		// later.
		conn = SchemaTable.getNewConnection("STROK");
		assertNotNull(conn);
		// Cleanup runs before each test, so leftovers of an earlier failed run do not change the
		// outcome.
		update("drop table if exists tdbsord, tdbsord1, tdbtest");
		update("delete from tprog where programid = 'dbsord'");
		update("delete from tprg where programid = 'dbsord'");
		update("delete from tprogconfig where progid = 'dbsord'");
	}

	@AfterEach
	void close() throws Exception {
		conn.close();
	}

	int update(String sql) throws SQLException {
		try (Statement stm = conn.createStatement()) {
			return stm.executeUpdate(sql);
		}
	}

	String query(String sql) throws SQLException {
		StringBuilder buf = new StringBuilder();
		try (Statement stm = conn.createStatement(); ResultSet rs = stm.executeQuery(sql)) {
			while (rs.next()) {
				// Each row becomes its columns joined by | with a newline after the last; an SQL
				// NULL prints as null, which several assertions expect.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) buf.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "|" : "\n");
			}
		}
		return buf.toString();
	}

	String columns(String table) throws SQLException {
		// One line per column as name|type|extra in table order, such as
		// s_lineid|int(11)|auto_increment, so assertions can match the exact type text.
		return query("select column_name, column_type, extra from information_schema.columns where table_schema = database() and table_name = '" + table
				+ "' order by ordinal_position");
	}

	/** The example with its table named tdbsord, changed by the replacements given in pairs. */
	String definition(String... replace) throws Exception {
		// The jobs then create tdbsord, which connect drops before each test.
		String xml = Files.readString(Path.of(JProgramTest.EXAMPLE)).replace("<tablename>tsord</tablename>", "<tablename>tdbsord</tablename>");
		// Pairs are applied in order, each to the text left by the ones before.
		for (int i = 0; i < replace.length; i += 2) xml = xml.replace(replace[i], replace[i + 1]);
		Path file = Files.createTempFile(dir, "def", ".xml");
		Files.writeString(file, xml);
		return file.toString();
	}

	static String dbtable(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes each println reach buf before it is read; the finally puts the old
		// stream back even when main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			DbTable.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	void alterCreatesThenGrowsTheTables() throws Exception {
		// Shared by all three runs; the definition path is appended last, after -f.
		String[] args = { "-d", dir.toString(), "-id", "dbsord", "-alt", "true", "-ms", "STROK", "-f" };
		JProgramTest.run(append(args, definition()));
		assertTrue(columns("tdbsord").contains("s_remark|varchar(200)|\n") && !columns("tdbsord").contains("s_total"));
		assertTrue(columns("tdbsord1").startsWith("s_lineid|int(11)|auto_increment\ns_itemcode|varchar(20)|\n"));
		// Widens remark from 200 to 250, adds a note input, and widens the last decimal, which
		// sits in the record set table, from 12 to 14 digits.
		String grown = definition("precision=\"200\"/>", "precision=\"250\"/><input name=\"note\" datatype=\"VARCHAR\" precision=\"40\"/>",
				"precision=\"12\" decimal=\"2\"/></col>\n\t\t\t\t</row>\n\t\t\t</table>\n\t\t</section>\n\t</screen>",
				"precision=\"14\" decimal=\"2\"/></col>\n\t\t\t\t</row>\n\t\t\t</table>\n\t\t</section>\n\t</screen>");
		JProgramTest.run(append(args, grown));
		String main = columns("tdbsord"), set = columns("tdbsord1");
		assertTrue(main.contains("s_remark|varchar(250)|\n") && main.endsWith("s_note|varchar(40)|\n"));
		assertTrue(set.contains("s_itemprice|decimal(14,2)|") && set.contains("auto_increment"));
		// A third run with the same definition must leave both tables exactly as they were.
		JProgramTest.run(append(args, grown));
		assertEquals(main, columns("tdbsord"));
		assertEquals(set, columns("tdbsord1"));
	}

	static String[] append(String[] args, String last) {
		String[] all = java.util.Arrays.copyOf(args, args.length + 1);
		all[args.length] = last;
		return all;
	}

	@Test
	void updateRegistersTheProgramOnce() throws Exception {
		String def = definition();
		JProgramTest.run("-f", def, "-d", dir.toString(), "-id", "dbsord", "-update", "true", "-ms", "STROK");
		assertEquals("STROK|dbsord|G|F|Sales|Sales Order|application.png\n", query("select * from tprog where programid = 'dbsord'"));
		// Rerunning after the change brings progtype back to G in a single row, so the program row
		// is rewritten rather than inserted again.
		update("update tprog set progtype = 'X' where programid = 'dbsord'");
		JProgramTest.run("-f", def, "-d", dir.toString(), "-id", "dbsord", "-update", "true", "-ms", "STROK");
		assertEquals("G\n", query("select progtype from tprog where programid = 'dbsord'"));
		// Targeting tprg with -prog also leaves exactly one row.
		JProgramTest.run("-f", def, "-d", dir.toString(), "-id", "dbsord", "-update", "true", "-ms", "STROK", "-prog", "tprg");
		assertEquals("1\n", query("select count(*) from tprg where programid = 'dbsord'"));
	}

	@Test
	void programConfigIsInsertedThenUpdated() throws Exception {
		JProgram prog = new JProgram();
		prog.load(definition());
		prog.setProgid("dbsord");
		// The first call inserts and the second updates; each reports one row.
		assertEquals(1, prog.updateProgramConfig(conn, "<program/>"));
		assertEquals(1, prog.updateProgramConfig(conn, "<program>2</program>"));
		assertEquals("dbsord|Sales Order|tdbsord|null|<program>2</program>\n", query("select * from tprogconfig where progid = 'dbsord'"));
	}

	@Test
	void missingSectionSkipsTheDatabase() throws Exception {
		assertNull(SchemaTable.getNewConnection("NOSUCH"));
		// With an unknown section the kit page is still written, but no table is created.
		JProgramTest.run("-f", definition(), "-d", dir.toString(), "-id", "dbsord", "-alt", "true", "-update", "true", "-ms", "NOSUCH");
		assertTrue(Files.exists(dir.resolve("dbsord/dbsord_kit.jsp")));
		assertEquals("", query("show tables like 'tdbsord'"));
	}

	@Test
	void dbTableJobs() throws Exception {
		// No arguments prints the usage text.
		assertTrue(dbtable().contains("USAGE : class com.fs.bean.kit.DbTable"));
		String def = definition();
		// The option values show up in the created table: varchar(4) and varchar(30) columns and
		// the MyISAM engine.
		dbtable("-f", def, "-ms", "STROK", "-act", "create", "-chksz", "30", "-radsz", "4", "-engine", "MyISAM");
		String created = columns("tdbsord");
		assertTrue(created.contains("s_paytype|varchar(4)|\ns_urgent|varchar(30)|\n") && created.contains("s_quantity|int(5)|"));
		assertEquals("MyISAM\n", query("select engine from information_schema.tables where table_schema = database() and table_name = 'tdbsord'"));
		assertTrue(dbtable("-f", def, "-ms", "STROK", "-act", "read").contains("table=tdbsord, columns=15\ns_salesman VARCHAR(20,0)\n"));
		String grown = definition("precision=\"200\"/>", "precision=\"250\"/><input name=\"note\" datatype=\"VARCHAR\" precision=\"40\"/>");
		// Only the new note column is reported as different.
		assertTrue(dbtable("-f", grown, "-ms", "STROK", "-act", "dif").contains("table=tdbsord, columns=1\ns_note VARCHAR(40,0)\n"));
		// modify widens existing columns but adds none; alter then adds s_note at the end.
		dbtable("-f", grown, "-ms", "STROK", "-act", "modify");
		assertTrue(columns("tdbsord").contains("s_paytype|varchar(10)|") && columns("tdbsord").contains("s_remark|varchar(250)|"));
		assertTrue(!columns("tdbsord").contains("s_note"));
		dbtable("-f", grown, "-ms", "STROK", "-act", "alter");
		assertTrue(columns("tdbsord").endsWith("s_note|varchar(40)|\n"));
		// Makes count columns field0 to field2, each varchar of size 7.
		dbtable("-ms", "STROK", "-act", "test", "-t", "tdbtest", "-count", "3", "-sz", "7");
		assertEquals("field0|varchar(7)|\nfield1|varchar(7)|\nfield2|varchar(7)|\n", columns("tdbtest"));
	}

	@Test
	void differAddsMissingAndModifiesOnlyGrown() throws Exception {
		DbTable live = new DbTable("tdbtest");
		live.addSchema("a", Types.VARCHAR, 20);
		live.addSchema("b", Types.DECIMAL, 10, 2, true, false);
		live.addSchema("c", Types.DATE, 0);
		live.addSchema("e", Types.DECIMAL, 16, 2, true, false);
		live.create(conn);
		DbTable read = new DbTable("tdbtest");
		read.read(conn);
		DbTable def = new DbTable("tdbtest");
		def.addSchema("A", Types.VARCHAR, 30);
		def.addSchema("b", Types.DECIMAL, 10, 3, true, false);
		def.addSchema("c", Types.DATE, 20);
		def.addSchema("d", Types.INTEGER, 11);
		def.addSchema("e", Types.DECIMAL, 12, 4, true, false);
		// Without the flag only columns missing from the live table come back; A matches the live
		// a, so names compare without regard to case.
		assertEquals("d INTEGER(11,0)\n", def.differ(conn, read).getMetaData().toString());
		// neither the integer digits nor the decimals shrink
		assertEquals("A VARCHAR(30,0)\nb DECIMAL(11,3)\ne DECIMAL(18,4)\n", def.differ(conn, read, true).getMetaData().toString());
		// A missing table makes read throw SQLException.
		assertThrows(SQLException.class, () -> new DbTable("tdbnone").read(conn));
	}

	@Test
	void createTextFollowsTypesAndSizes() throws Exception {
		DbTable t = new DbTable("tdbtest");
		t.addSchema("id", Types.INTEGER, 11, 0, true, true);
		t.addSchema("name", Types.VARCHAR, 50);
		t.addSchema("amount", Types.DECIMAL, 16, 2, true, false);
		t.addSchema("born", Types.DATE, 0);
		t.addSchema("at", Types.TIME, 0);
		t.addSchema("stamp", Types.TIMESTAMP, 0);
		t.addSchema("big", Types.BIGINT, 0);
		t.create(conn);
		// BIGINT with precision 0 comes back as bigint(20), and the TIMESTAMP stamp as datetime.
		assertEquals("id|int(11)|auto_increment\nname|varchar(50)|\namount|decimal(16,2)|\nborn|date|\nat|time|\nstamp|datetime|\nbig|bigint(20)|\n",
				columns("tdbtest"));
		// Only id is a key column, from the primary key clause added for the identity column.
		assertEquals("id\n", query("select column_name from information_schema.key_column_usage where table_schema = database() and table_name = 'tdbtest'"));
	}

	@Test
	void namedParametersBindInOrder() throws Exception {
		KnSQL sql = new KnSQL(this);
		sql.append("insert into tprog(product,programid,progtype,system,progname,description,iconfile) ");
		// The quoted '?' stays literal, and ?type appears twice, so T is bound in both places.
		sql.append("values(?product, ?programid, ?type, '?', ?type, ?description, null)");
		sql.setParameter("product", "P");
		sql.setParameter("programid", "dbsord");
		sql.setParameter("type", "T");
		sql.setParameter("description", null);
		assertEquals(1, sql.executeUpdate(conn));
		assertEquals("P|dbsord|T|?|T|null|null\n", query("select * from tprog where programid = 'dbsord'"));
		sql.clear();
		sql.append("delete from tprog where programid = ?programid");
		// clear dropped the parameters too, so ?programid is unset and executeUpdate throws before
		// anything runs.
		assertThrows(SQLException.class, () -> sql.executeUpdate(conn));
	}
}
