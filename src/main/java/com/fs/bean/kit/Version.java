/*
 * Holds the kit's version record as fixed text: fetchDefinition builds a multi-line change log,
 * and fetchVersion returns a single revision marker. Both implement
 * com.fs.interfaces.VersionDefinitionInterface, and main prints them one after the other so the
 * record can be read from the command line. Neither method reads or keeps any state, so they can
 * be called in any order and any number of times with the same result.
 */
package com.fs.bean.kit;

public class Version implements com.fs.interfaces.VersionDefinitionInterface {
	/**
	 * Creates a fresh instance and prints the change log first, then the revision marker; the
	 * arguments are ignored.
	 */
	public static void main(String[] args) {
		Version v = new Version();

		System.out.println(v.fetchDefinition());
		System.out.println(v.fetchVersion());
	}

	/**
	 * Appends every entry in turn to one buffer and returns the joined text. Each appended piece
	 * ends in a newline, so the result always ends with a line break. Entries run oldest first, so
	 * a new entry belongs just before the return.
	 */
	public String fetchDefinition() {
		StringBuffer buffer = new StringBuffer();
		
		// Concatenating a Class with a String calls its toString, which yields the word class, a
		// space and the fully qualified name, so the first line reads "class
		// com.fs.bean.kit.Version".
		buffer.append( Version.class + "\n");
		// Each top-level entry is an identifier followed by a colon and a one-line summary of the
		// change.
		buffer.append( "FS-20170722-144000 : Start version definition.\n");
		buffer.append( "FS-20170725-170000 : DbTable class added in order to alter table schema.\n");
		buffer.append( "FS-20170726-162500 : JProgram generate xxx_ke.js in order to script control.\n");
		buffer.append( "FS-20170727-100500 : Can auto generate table and update program info table.\n");
		buffer.append( "FS-20170807-161616 : Program change tag using caption instead of title field.\n");
		buffer.append( "FS-20170809-174500 : Input class serialize with label (in case of selected box generate suffix label).\n");
		// A line starting with a tab and a dash adds detail to the top-level entry above it rather
		// than starting a new one.
		buffer.append( "\t- provide method updateProgramConfig.\n");
		buffer.append( "FS-20170810-140400 : Refactor class Program change name->progid, table->tablename.\n");
		buffer.append( "FS-20170811-115500 : JProgram can generate split kit file (entry screen).\n");
		buffer.append( "FS-20170815-164000 : Input serialize with label.\n");
		// This entry matches the xmlns name that Table keeps in its excludes array and strips when
		// serializing.
		buffer.append( "FS-20170816-113000 : Ignore attribute xmlns and fixed serialize on section.\n");
		buffer.append( "FS-20170821-174500 : Row can serialize with custom attributes.\n");
		buffer.append( "FS-20170823-094500 : Label & Input support serialize style with tagstyle.\n");
		buffer.append( "FS-20170825-111500 : Input remove attribute type when serialize to custom tag.\n");
		buffer.append( "FS-20170826-105000 : Input support width attribute.\n");
		buffer.append( "FS-20170828-100500 : DbTable support engine.\n");
		buffer.append( "FS-20171113-164500 : Can generate lookup field.\n");
		// This entry describes the input-count check Table.serialize performs when no class
		// attribute is given.
		buffer.append( "FS-20171121-111500 : Verify number of input to determine css table class.\n");
		buffer.append( "FS-20171129-135000 : Fixed bug on Row serialize.\n");
		buffer.append( "FS-20171201-165500 : Fixed bug on generate header label on filtering.\n");
		buffer.append( "\t- JProgram generate lookup grid with default search items.\n");
		buffer.append( "FS-20171206-155500: JProgram fixed bug on generate check box control.\n");
		buffer.append( "\t- add tag <saveasnew> and <warningrequired> in xml descriptor file.\n");
		buffer.append( "FS-20171207-114500 : JProgram support input select with options.\n");
		buffer.append( "\t- change required fields wtih warning message and then confirm save.\n");
		buffer.append( "FS-20171208-163500 : JProgram support maxlength and precision as maxlength to limit keyin.\n");
		buffer.append( "\t- Part can serialize with collapse and expand.\n");
		buffer.append( "\t- Can generate image input file name.\n");
		buffer.append( "FS-20171212-104000 : Input id & name return to lower case & trim (no white space).\n");
		buffer.append( "FS-20171213-112233 : Generate link image title.\n");
		buffer.append( "FS-20171214-103000 : JProgram can generate select box control.\n");
		buffer.append( "FS-20171220-144400 : Input fixed bug on serialize id.\n");
		buffer.append( "FS-20171221-103000 : JProgram generate script handleControls using js library(fslib.js).\n");
		buffer.append( "FS-20171222-160500 : JProgram generate script initialControls using js library(fslib.js).\n");
		buffer.append( "\t- Support display reserved fields.\n");
		buffer.append( "FS-20180104-145500 : JProgram support identity or serial field.\n");
		buffer.append( "FS-20180105-102500 : JProgram support lookup data from table reference.\n");
		buffer.append( "FS-20180108-174000 : JProgram generate disable layer when transaction complete and do not show save & send button.\n");
		buffer.append( "\t- generate change send button to complete button.\n");
		buffer.append( "\t- support generate int and decimal picture formating.\n");
		buffer.append( "FS-20180109-131000 : JProgram generate list box.\n");
		buffer.append( "\t- support multiple selection on lookup table.\n");
		buffer.append( "FS-20180110-160500 : JProgram support generate calculate field (display only field).\n");
		buffer.append( "FS-20180111-092000 : Program serializeSchema with option control verifier as parameters.\n");
		buffer.append( "FS-20180112-155500 : JProgram import com.fs.bean.fun package into init jsp.\n");
		buffer.append( "\t- fixed bug Input class serializeToDisplay with id generate.\n");
		buffer.append( "FS-20180114-123500 : Program serializeSchema with CalField when add calculator class.\n");
		buffer.append( "\t- JProgram can generate interactive calfield scripts.\n");
		buffer.append( "FS-20180117-121500 : Program serializeSchema fixed on generate input as control.\n");
		buffer.append( "FS-20180123-095000 : JProgram fixed bug on change sendbutton to completebutton.\n");
		buffer.append( "FS-20180124-170000 : Input serializeToDisplay with label too.\n");
		buffer.append( "FS-20180125-163000 : JProgram generate html page with include jsp/scripts.jsp.\n");
		buffer.append( "FS-20180129-174500 : JProgram generate xxx_init.js and xxx_main.jsp.\n");
		buffer.append( "\t-t Support lookup mapping fields.\n");
		buffer.append( "FS-20180131-154000 : Fixed bug on filter serialize range input.\n");
		buffer.append( "\t- Change lookup section db to LOOKUP.\n");
		buffer.append( "\t- Input fixed bug on serialize tag with header label.\n");
		buffer.append( "\t- Filter serialize with label id.\n");
		buffer.append( "FS-20180201-093500 : JProgram generate emphasis (completed & required) mark sign (*).\n");
		buffer.append( "\t- Input fixed bug on generate height attribute.\n");
		buffer.append( "FS-20180202-140400 : JProgram generate time field with short style.\n");
		buffer.append( "FS-20180205-112000 : Serialize schema with setFieldStyle on filter fields.\n");
		buffer.append( "FS-20180208-163500 : Program serializeSchema change method setFieldStyle to setFieldstyle.\n");
		buffer.append( "\t- Program can setDbPrefix in order to defined prefix column name in db.\n");
		buffer.append( "\t- Input support readonly property.\n");
		buffer.append( "\t- Input serialize time with editable = false when readonly.\n");
		buffer.append( "FS-20180209-101000 : Input serialize input to display ignore verify header label.\n");
		buffer.append( "FS-20180210-111111 : DbTable alter table support modify data type in case of lentgh more than existing.\n");
		buffer.append( "FS-20180212-145000 : Fixed bug on generate readonly field on tag (time).\n");
		buffer.append( "\t- Input parse tag money & int with precision.\n");
		buffer.append( "\t- JProgram generate js with validNumericFields.\n");
		buffer.append( "FS-20180213-162500 : Input fixed bug on serialize readonly field.\n");
		buffer.append( "\t- fixed bug on serialize filter with range field.\n");
		buffer.append( "FS-20180215-100500 : JProgram generate lookup map field with function assignControlValue in order to control select options in case of readonly.\n");
		buffer.append( "FS-20180217-105500 : JProgram generate sub table (detail table) manipulation.\n");
		buffer.append( "FS-20180220-112500 : Program support get/set section and init method.\n");
		buffer.append( "\t- JProgram fixed bug on generate xxx_m.jsp with hard code master bean name.\n");
		buffer.append( "FS-2018-221-103500 : Input serialize required & completed field with name in case of check box or radio box.\n");
		buffer.append( "\t- JProgram do not generate validCompletedFields & validRequiredFields that it move to js library.\n");
		buffer.append( "FS-20180222-140400 : JProgram generate fsScreen.createScripts with out jstl.\n");
		buffer.append( "FS-20180226-132500 : JProgram generate assignValues & assignElementValues to detail data bean from master.\n");
		buffer.append( "FS-20180227-145000 : Input fixed bug on serializeToDisplay with header label.\n");
		buffer.append( "\t- ensure record set table name before save.\n");
		buffer.append( "FS-20180228-105500 : Input fixed bug on serialize precision with none string field.\n");
		buffer.append( "FS-20180302-144500 : Section do no serialize label if on design time.\n");
		buffer.append( "\t- Entry screen can edit by administrator role.\n");
		buffer.append( "\t- JProgram generate support post data from rest.\n");
		buffer.append( "FS-20180305-160500 : JProgram generate support increase/decrease font size feature.\n");
		buffer.append( "\t- Generate support getting lookup from services.\n");
		buffer.append( "FS-20180312-102000 : JProgram generate getting lookup with option getting: true.\n");
		buffer.append( "FS-20180329-110000 : JProgram updateProgramInfo support table name as parameter.\n");
		buffer.append( "FS-20180402-170500 : JProgram support none stroke application.\n");
		buffer.append( "FS-20180403-164500 : JProgram change mode from edit to update and enter to insert.\n");
		buffer.append( "\t- Can load default.properties file to set default option values.\n");
		// Last entry; its identifier is the one fetchVersion reports, so adding an entry after it
		// without also changing fetchVersion leaves the two out of step.
		buffer.append( "FS-20180404-094000 : JProgram provide option -sbai & Program reload default on instantiated.\n");
		
		return buffer.toString();
	}

	/**
	 * Builds the class text, an equals sign, and the dollar-delimited Revision keyword holding the
	 * newest change-log identifier, for example "class com.fs.bean.kit.Version=$Revision: ... $".
	 */
	public String fetchVersion() {
		return Version.class + "=$Revision: FS-20180404-094000 $";
	}
}
