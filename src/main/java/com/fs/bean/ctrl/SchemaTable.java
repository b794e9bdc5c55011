/*
 * Builds a CREATE TABLE statement from an ordered list of column definitions, runs it on a
 * connection, and can refill that list from a live table's result set meta data. Columns come in
 * through addSchema or read and are held in a Columns object, which getMetaData hands out as JDBC
 * meta data. createSchemaDefinitions walks the columns in order and asks parseDataType and
 * parseIdentity for each one's text, using the data source name from GlobalConfig.getDataSource;
 * startSchemaDefinitions and endSchemaDefinitions wrap the list and are protected, so subclasses
 * can override them. Both create and read put the table name into SQL as is, so a null name
 * becomes the word null. getNewConnection opens a JDBC connection from a named section of
 * global_config.xml.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalConfig;
import com.fs.interfaces.RelatableInterface;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A database table described by its columns: it builds the CREATE TABLE statement for them, runs
 * it, and reads the columns of a live table.
 */
public class SchemaTable {
	private RelatableInterface parent;

	/**
	 * Put unquoted into the CREATE TABLE and SELECT text; null until setTable is called.
	 */
	private String tableName;

	/**
	 * Shared by addSchema, read and createSchemaDefinitions; getMetaData returns this same object,
	 * so callers see later changes.
	 */
	protected Columns meta = new Columns();

	public SchemaTable() {
	}

	public SchemaTable(RelatableInterface parent) {
		this.parent = parent;
	}

	/**
	 * Goes through setTable rather than the field, so a subclass override of setTable also runs.
	 */
	public SchemaTable(RelatableInterface parent, String tableName) {
		this(parent);
		setTable(tableName);
	}

	public SchemaTable(String tableName) {
		setTable(tableName);
	}

	/**
	 * A connection to the database of the named section of global_config.xml, or null when the
	 * section or the file is missing.
	 */
	public static Connection getNewConnection(String section) throws Exception {
		// A null section name returns before the config file is opened.
		if (section == null) {
			return null;
		}
		// With a null folder, GlobalConfig looks in the working directory first, then on the class
		// path.
		InputStream is = GlobalConfig.getInputStream("global_config.xml", null);
		if (is == null) {
			return null;
		}
		try {
			// Scans every section element anywhere in the file; the first whose name attribute
			// matches wins, and later ones with the same name are never reached.
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName("section");
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				if (section.equals(element.getAttribute("name"))) {
					// getText gives null for a missing url, user or password element, and that
					// null is passed to DriverManager as is.
					return DriverManager.getConnection(getText(element, "url"), getText(element, "user"), getText(element, "password"));
				}
			}
		} finally {
			// Runs whether the loop returns a connection, finds no match or throws while parsing.
			is.close();
		}
		return null;
	}

	/**
	 * Only the first matching descendant counts, and its text is trimmed, so whitespace around the
	 * value in the XML does not reach the URL or the credentials.
	 */
	private static String getText(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
	}

	public void addSchema(String name, int sqlType, int precision) {
		// Short form: scale 0, nullable, not an identity column.
		addSchema(name, sqlType, precision, 0, true, false);
	}

	public void addSchema(String name, int sqlType, int precision, int scale, boolean nullable, boolean identity) {
		// Insertion order is the column order in CREATE TABLE and the 1-based index in Columns;
		// duplicate names are not checked.
		meta.columns.add(new Field(name, sqlType, precision, scale, nullable, identity));
	}

	public void create(Connection connection) throws Exception {
		execute(connection);
	}

	/**
	 * The CREATE TABLE statement: each column as name, type and identity, then the MySQL primary
	 * key of an identity column.
	 */
	protected StringBuffer createSchemaDefinitions(Connection connection, String ds) throws Exception {
		StringBuffer sb = new StringBuffer();
		startSchemaDefinitions(connection, ds, sb);
		// Keeps the last identity column seen, so with several only the last becomes the MySQL
		// primary key.
		BeanFieldInterface identity = null;
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			BeanFieldInterface field = meta.getColumn(i);
			// Separator before every column but the first; with no columns the statement ends in
			// empty parentheses.
			if (i > 1) {
				sb.append(",\n");
			}
			sb.append(field.getName()).append(" ").append(parseDataType(field, ds));
			if (field.isIdentity()) {
				sb.append(" ").append(parseIdentity(field, ds));
				identity = field;
			}
		}
		// MySQL rejects an AUTO_INCREMENT column that is not a key, so the primary key clause is
		// added there only; other data sources get the identity text alone.
		if (identity != null && GlobalConfig.MYSQL.equals(ds)) {
			sb.append(",\nPRIMARY KEY (").append(identity.getName()).append(")");
		}
		// Example on MYSQL with an identity INTEGER id of precision 11 and a VARCHAR name of 50:
		// the lines are id INT(11) AUTO_INCREMENT, name VARCHAR(50) and PRIMARY KEY (id), then the
		// closing parenthesis.
		endSchemaDefinitions(connection, ds, sb);
		return sb;
	}

	/**
	 * The base version only closes the column list; a subclass override can append text after it.
	 */
	protected void endSchemaDefinitions(Connection connection, String ds, StringBuffer sb) throws Exception {
		sb.append(")");
	}

	/**
	 * Runs the statement that createSchemaDefinitions builds for the connection's data source.
	 */
	public void execute(Connection connection) throws Exception {
		// The data source name decides between MySQL, SQL Server and generic syntax in
		// parseDataType and parseIdentity.
		String sql = createSchemaDefinitions(connection, GlobalConfig.getDataSource(connection)).toString();
		// Logged before it runs, so a failing statement is still printed.
		Trace.info(sql);
		// The statement is closed even when execute throws; the connection stays open and belongs
		// to the caller.
		Statement stm = connection.createStatement();
		try {
			stm.execute(sql);
		} finally {
			stm.close();
		}
	}

	public String fetchVersion() {
		// Class.toString gives "class " plus the full class name, so the text starts with that.
		return SchemaTable.class + "=$Revision: 1.0 $\n";
	}

	public ResultSetMetaData getMetaData() {
		return meta;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The column type text from the field's type, precision and scale.
	 */
	protected String parseDataType(BeanFieldInterface field, String ds) throws Exception {
		// Examples: DECIMAL with precision 16 and scale 2 gives DECIMAL(16,2); VARCHAR 50 gives
		// VARCHAR(50); INTEGER 11 gives INT(11) on MYSQL and plain INT elsewhere.
		int precision = field.getPrecision();
		switch (field.getType()) {
			case Types.CHAR:
				return "CHAR(" + precision + ")";
			case Types.VARCHAR:
				return "VARCHAR(" + precision + ")";
			case Types.NCHAR:
				return "NCHAR(" + precision + ")";
			case Types.NVARCHAR:
				return "NVARCHAR(" + precision + ")";
			// All long and large character types become TEXT, whatever their precision.
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return "TEXT";
			case Types.NUMERIC:
			case Types.DECIMAL:
				return "DECIMAL(" + precision + "," + field.getScale() + ")";
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				// MySQL keeps the display width, which read gives back as the precision
				String name = field.getType() == Types.INTEGER ? "INT" : JDBCType.valueOf(field.getType()).getName();
				// The width is written only on MYSQL and only when positive, so BIGINT with
				// precision 0 gives plain BIGINT.
				return GlobalConfig.MYSQL.equals(ds) && precision > 0 ? name + "(" + precision + ")" : name;
			case Types.TIMESTAMP:
				return GlobalConfig.MYSQL.equals(ds) ? "DATETIME" : "TIMESTAMP";
			case Types.BINARY:
			case Types.VARBINARY:
				return JDBCType.valueOf(field.getType()).getName() + "(" + precision + ")";
			case Types.LONGVARBINARY:
				return "BLOB";
			// Any other type is its JDBCType name with no size, such as DATE or TIME;
			// JDBCType.valueOf throws IllegalArgumentException for a number that is no
			// java.sql.Types constant.
			default:
				return JDBCType.valueOf(field.getType()).getName();
		}
	}

	/**
	 * Any other data source, null included, gets the SQL standard identity clause.
	 */
	protected String parseIdentity(BeanFieldInterface field, String ds) throws Exception {
		if (GlobalConfig.MYSQL.equals(ds)) {
			return "AUTO_INCREMENT";
		}
		if (GlobalConfig.SQLSERVER.equals(ds)) {
			return "IDENTITY";
		}
		return "GENERATED ALWAYS AS IDENTITY";
	}

	/**
	 * Replaces the columns with those of the live table; a missing table throws. On MySQL the
	 * precision of an integer column is its display width, as parseDataType writes it.
	 */
	public void read(Connection connection) throws Exception {
		// On MYSQL integer columns take their display size as precision, so a table written by
		// parseDataType reads back with the width it was given.
		boolean width = GlobalConfig.MYSQL.equals(GlobalConfig.getDataSource(connection));
		Statement stm = connection.createStatement();
		try {
			// WHERE 1=0 returns no rows, so only the meta data is fetched; a missing table makes
			// executeQuery throw.
			ResultSetMetaData md = stm.executeQuery("SELECT * FROM " + getTableName() + " WHERE 1=0").getMetaData();
			// Cleared only after the query succeeds, so a failed read leaves the previous columns
			// in place.
			meta.columns.clear();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				int type = md.getColumnType(i);
				boolean integer = type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER || type == Types.BIGINT;
				// An unknown nullability counts as nullable; only columnNoNulls gives false.
				// Closing the statement in finally also closes its result set under JDBC rules.
				addSchema(md.getColumnName(i), type, width && integer ? md.getColumnDisplaySize(i) : md.getPrecision(i), md.getScale(i),
						md.isNullable(i) != ResultSetMetaData.columnNoNulls, md.isAutoIncrement(i));
			}
		} finally {
			stm.close();
		}
	}

	public void setTable(String tableName) {
		this.tableName = tableName;
	}

	protected void startSchemaDefinitions(Connection connection, String ds, StringBuffer sb) throws Exception {
		// The name is written as given and unquoted; the column list follows from
		// createSchemaDefinitions.
		sb.append("CREATE TABLE ").append(getTableName()).append(" (\n");
	}

	@Override
	public String toString() {
		// For example table=t, columns=2.
		return "table=" + getTableName() + ", columns=" + meta.getColumnCount();
	}

	/**
	 * Immutable column definition; Columns reads its private fields directly, which nesting
	 * allows.
	 */
	private static class Field implements BeanFieldInterface {
		private final String name;
		private final int type, precision, scale;
		private final boolean nullable, identity;

		Field(String name, int type, int precision, int scale, boolean nullable, boolean identity) {
			this.name = name;
			this.type = type;
			this.precision = precision;
			this.scale = scale;
			this.nullable = nullable;
			this.identity = identity;
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

		public int getPrecision() {
			return precision;
		}

		public int getScale() {
			return scale;
		}

		public boolean isIdentity() {
			return identity;
		}
	}

	/**
	 * The columns as result set meta data, 1-based, with getColumn for the field itself.
	 */
	protected static class Columns implements ResultSetMetaData {
		/**
		 * Every accessor is 1-based, so column 1 is element 0; 0 or a number past the count throws
		 * IndexOutOfBoundsException from the list.
		 */
		private final List<Field> columns = new ArrayList<Field>();

		public BeanFieldInterface getColumn(int column) {
			return columns.get(column - 1);
		}

		public int getColumnCount() {
			return columns.size();
		}

		public boolean isAutoIncrement(int column) {
			return columns.get(column - 1).identity;
		}

		/**
		 * This flag and the ones below are fixed answers, not stored per column.
		 */
		public boolean isCaseSensitive(int column) {
			return false;
		}

		public boolean isSearchable(int column) {
			return true;
		}

		public boolean isCurrency(int column) {
			return false;
		}

		public int isNullable(int column) {
			return columns.get(column - 1).nullable ? columnNullable : columnNoNulls;
		}

		public boolean isSigned(int column) {
			return false;
		}

		/**
		 * Same stored number as getPrecision; on MYSQL, read stores the display size there for
		 * integer columns.
		 */
		public int getColumnDisplaySize(int column) {
			return columns.get(column - 1).precision;
		}

		public String getColumnLabel(int column) {
			return columns.get(column - 1).name;
		}

		public String getColumnName(int column) {
			return columns.get(column - 1).name;
		}

		/**
		 * Schema, table and catalog are not tracked and come back empty.
		 */
		public String getSchemaName(int column) {
			return "";
		}

		public int getPrecision(int column) {
			return columns.get(column - 1).precision;
		}

		public int getScale(int column) {
			return columns.get(column - 1).scale;
		}

		public String getTableName(int column) {
			return "";
		}

		public String getCatalogName(int column) {
			return "";
		}

		public int getColumnType(int column) {
			return columns.get(column - 1).type;
		}

		/**
		 * Throws IllegalArgumentException for a type number that JDBCType does not know.
		 */
		public String getColumnTypeName(int column) {
			return JDBCType.valueOf(getColumnType(column)).getName();
		}

		public boolean isReadOnly(int column) {
			return false;
		}

		public boolean isWritable(int column) {
			return true;
		}

		public boolean isDefinitelyWritable(int column) {
			return true;
		}

		/**
		 * Every column reports Object as its Java class.
		 */
		public String getColumnClassName(int column) {
			return Object.class.getName();
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			if (iface.isInstance(this)) {
				return iface.cast(this);
			}
			throw new SQLException("not a wrapper for " + iface);
		}

		public boolean isWrapperFor(Class<?> iface) {
			return iface.isInstance(this);
		}

		@Override
		public String toString() {
			// One line per column as name TYPE(precision,scale), such as d INTEGER(11,0) for an
			// INTEGER of precision 11; the tests compare differ results against this form.
			StringBuilder buf = new StringBuilder();
			for (Field f : columns) {
				buf.append(f.name).append(" ").append(JDBCType.valueOf(f.type).getName());
				buf.append("(").append(f.precision).append(",").append(f.scale).append(")");
				if (f.identity) {
					buf.append(" identity");
				}
				buf.append("\n");
			}
			return buf.toString();
		}
	}
}
