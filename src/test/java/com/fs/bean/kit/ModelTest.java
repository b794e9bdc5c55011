/*
 * Tests the screen model classes directly on small XML fragments, with no files involved. The
 * parse helper turns text into a DOM element. The section helper builds a section whose one table
 * row holds a labelled input for each name. The names helper collects input names through
 * enumerateInputs. The tests cover record-set table naming, leaving record sets out of
 * verification, splitting the kit by size at section boundaries, a schema per record set,
 * record-set listing and detail output, and attribute rules on rows and inputs.
 */
package com.fs.bean.kit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The rules of the screen model that the page jobs rest on.
 */
class ModelTest {
	/**
	 * The default factory does not handle namespaces, so an xmlns attribute stays an ordinary
	 * attribute of the element.
	 */
	static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	/**
	 * For example, section("", "One", "a") yields <section
	 * ><label>One</label><table><row><col><input name="a"
	 * label="a"/></col></row></table></section>.
	 */
	static String section(String attrs, String label, String... names) {
		StringBuilder buf = new StringBuilder("<section " + attrs + "><label>" + label + "</label><table><row>");
		for (String name : names) {
			buf.append("<col><input name=\"" + name + "\" label=\"" + name + "\"/></col>");
		}
		return buf.append("</row></table></section>").toString();
	}

	static List<String> names(Article item, boolean verify) {
		List<Input> inputs = new ArrayList<Input>();
		item.enumerateInputs(inputs, true, verify);
		List<String> result = new ArrayList<String>();
		for (Input input : inputs) result.add(input.getName());
		return result;
	}

	@Test
	void recordSetTableNameIsKeptOnceSet() throws Exception {
		Section set = new Section(parse(section("recordset=\"true\"", "Lines", "a")));
		// The first call sets tabc1; the second call, with 0, must leave that name as it is.
		set.ensureTableName("tabc", 1);
		set.ensureTableName("tabc", 0);
		assertEquals("tabc1", set.parseTableName());
		// The bean name is the table name with its first letter in upper case.
		assertEquals("Tabc1", set.parseTableBeanName());
		// An explicit table name is lower-cased and stripped of spaces, and the index passed to
		// ensureTableName is ignored.
		Section named = new Section(parse(section("recordset=\"true\" tablename=\" My Lines \"", "Lines", "a")));
		named.ensureTableName("tabc", 2);
		assertEquals("mylines", named.parseTableName());
	}

	@Test
	void verifySkipsRecordSets() throws Exception {
		Screen screen = new Screen(parse("<screen>" + section("", "Main", "a", "b") + section("recordset=\"true\"", "Lines", "c")
				+ section("", "More", "d") + "</screen>"));
		// With verify true, the inputs of the record-set section are left out; with verify false,
		// they are listed in document order.
		assertEquals(List.of("a", "b", "d"), names(screen, true));
		assertEquals(List.of("a", "b", "c", "d"), names(screen, false));
		assertEquals(1, screen.getRecordSets().size());
		assertEquals("Lines", screen.getRecordSets().get(0).getLabel().getText());
		assertTrue(new Screen(parse("<screen>" + section("", "Main", "a") + "</screen>")).getRecordSets().isEmpty());
	}

	@Test
	void kitIsSplitAtSectionBoundaries() throws Exception {
		Screen screen = new Screen(parse("<screen>" + section("", "One", "a") + section("", "Two", "b", "c", "d", "e", "f")
				+ section("", "Three", "g") + "</screen>"));
		// The trailing newline matches how serializeArray joins sections, so chunks[0] can be
		// compared exactly.
		String one = new Section(parse(section("", "One", "a"))).serialize(null, "fs", "fsBean", 1, true) + "\n";
		String filters = "<div>filters</div>\n";
		// The limit fits the filters and section One exactly, so section Two has to start a new
		// chunk.
		screen.setMaxSize(filters.length() + one.length());
		String[] chunks = screen.serializeArray(null, "fs", "fsBean", 1, true, new StringBuilder(filters));
		assertEquals(3, chunks.length);
		assertEquals(filters + one, chunks[0]);
		// Chunk 1 may exceed the limit, because a single section is never split.
		assertTrue(chunks[1].contains("Two") && chunks[1].contains("name=\"s_f\"") && chunks[1].length() > filters.length() + one.length());
		assertTrue(chunks[2].contains("Three"));
		screen.setMaxSize(200000);
		String[] whole = screen.serializeArray(null, "fs", "fsBean", 1, true, new StringBuilder(filters));
		// Under a large limit, everything fits in one chunk that equals the filters plus the plain
		// serialize output.
		assertArrayEquals(new String[] { filters + screen.serialize(null, "fs", "fsBean", 1, true) }, whole);
	}

	@Test
	void eachRecordSetSchemaHoldsOnlyItsColumns() throws Exception {
		JProgram prog = new JProgram();
		prog.loadXML("<program><progid>abc</progid><tablename>tabc</tablename><screen>" + section("", "Main", "m")
				+ section("recordset=\"true\"", "One", "first") + section("recordset=\"true\"", "Two", "second") + "</screen></program>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		prog.generateInit(null, out, null, null, null, null, null, null);
		String init = out.toString("UTF-8");
		// Each record set gets its own schema method, named from the program table plus its index:
		// tabc1, then tabc2.
		String two = init.substring(init.indexOf("createSchemasTabc2("), init.indexOf("public void createSchemas("));
		assertTrue(two.contains("\"s_second\"") && !two.contains("\"s_first\""));
		assertTrue(init.contains("createSchemasTabc1(fsTABC1);") && init.contains("createSchemasTabc2(fsTABC2);"));
	}

	@Test
	void recordSetListsItsInputsAndDetailForm() throws Exception {
		Section set = new Section(parse(section("recordset=\"true\" tablename=\"tabc1\"", "Lines", "item")));
		String listing = set.serialize(null, "fs", "fsBean", 1, true);
		assertTrue(listing.contains("<label class=\"control-label\">Lines</label>") && listing.contains("<th>item</th>"));
		assertTrue(listing.contains("${fsTABC1.elements()}") && listing.contains("getString('s_item')"));
		// The listing shows values only and has no editable input for the field.
		assertFalse(listing.contains("name=\"s_item\""));
		String detail = set.serializeRecordSet(null, "fs", "fsABCTabc1", 1, true);
		// The detail form uses the bean name it is given and leaves out the section label.
		assertTrue(detail.contains("getString('s_item')") && detail.contains("fsABCTabc1") && !detail.contains("Lines"));
	}

	@Test
	void rowWritesItsAttributesButXmlns() throws Exception {
		Row row = new Row(parse("<row xmlns=\"urn:x\" class=\"r\"><col><label>A</label></col></row>"));
		String text = row.serialize(null, "fs", "fsBean", 1, true);
		// At depth 1, the row opens with one tab and its cells with two.
		assertTrue(text.startsWith("\t<tr class=\"r\">\n\t\t<td") && text.endsWith("</td>\n\t</tr>"));
	}

	@Test
	void numericTagsCountEveryThousandSeparator() throws Exception {
		// An int with precision 7 allows 7 digits plus 2 thousands separators (1,234,567), so
		// maxlength is 9; tagid must be written only once.
		String text = new Input(parse("<input name=\"qty\" tag=\"int\" precision=\"7\" tagid=\"qtyid\"/>")).serialize(null, "fs", "fsBean", 0, true);
		assertTrue(text.contains("maxlength=\"9\""), text);
		assertEquals(1, text.split("tagid=").length - 1, text);
		text = new Input(parse("<input name=\"money\" tag=\"money\" precision=\"10\" decimal=\"2\"/>")).serialize(null, "fs", "fsBean", 0, true);
		// Money with precision 10 and decimal 2 allows 10 digits, 3 separators, a decimal point
		// and 2 decimals, so maxlength is 16.
		assertTrue(text.contains("maxlength=\"16\""), text);
	}

	@Test
	void optionWithoutValueSubmitsItsText() throws Exception {
		String text = new Input(parse("<input name=\"kind\" type=\"select\"><option>First</option><option value=\"B\">Second</option></input>"))
				.serialize(null, "fs", "fsBean", 0, true);
		// An option with no value attribute gets none in the output, and getSelected compares
		// against its text.
		assertTrue(text.contains("<option ${fsBean.getSelected('s_kind','First')}>First</option>"), text);
		assertTrue(text.contains("<option value=\"B\" ${fsBean.getSelected('s_kind','B')}>Second</option>"), text);
	}

	@Test
	void imageLinkUsesTheIdItWrote() throws Exception {
		Input input = new Input(parse("<input name=\"Pic\" type=\"image\"/>"));
		String text = input.serialize(null, "fs", "fsBean", 0, true);
		// The name is lower-cased and given the s_ prefix, and the upload call uses that same id
		// plus _img.
		assertTrue(text.contains("id=\"s_pic\"") && text.contains("uploadImageFile('s_pic_img','s_pic')"));
	}
}
