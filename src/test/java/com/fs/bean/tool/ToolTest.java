/*
 * Checks how BeanReader pulls the programmer-code regions out of a page, keyed by marker number,
 * and how BeanInput maps type names to java.sql.Types constants and back to source text.
 */
package com.fs.bean.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolTest {
	@TempDir
	Path dir;

	@Test
	void readerKeepsTheLinesBetweenMarkers() throws Exception {
		Path file = dir.resolve("page.jsp");
		Files.writeString(file, "<%\n\t//#(10000) programmer code begin;\n\tint a = 1;\n\n//#(10000) programmer code end;\n"
				+ "outside\n/*#(20000) programmer code begin;*/\n.x { }\n/*#(20000) programmer code end;*/\n");
		Hashtable<String, StringBuffer> hat = new BeanReader().read(file.toString());
		assertEquals(2, hat.size());
		assertEquals("\tint a = 1;\n\n", hat.get("10000").toString());
		assertEquals(".x { }\n", hat.get("20000").toString());
		// A missing file gives an empty table, not an exception.
		assertTrue(new BeanReader().read(dir.resolve("none.jsp").toString()).isEmpty());
	}

	@Test
	void typeNamesInAnyCase() {
		// Names are trimmed and matched without regard to case, while null, blank or unknown names
		// fall back to VARCHAR.
		assertEquals(Types.INTEGER, BeanInput.parseFieldType("integer"));
		assertEquals(Types.DECIMAL, BeanInput.parseFieldType(" DECIMAL "));
		assertEquals(Types.TIME, BeanInput.parseFieldType("Time"));
		assertEquals(Types.VARCHAR, BeanInput.parseFieldType(null));
		assertEquals(Types.VARCHAR, BeanInput.parseFieldType(" "));
		assertEquals(Types.VARCHAR, BeanInput.parseFieldType("money"));
		assertEquals("java.sql.Types.DATE", BeanInput.parseSQLType(Types.DATE));
	}
}
