/*
 * Builds table definitions from program input fields, compares them with a table's live
 * definition, and sends the JDBC statements that add missing columns or widen existing ones, in
 * the dialect of the connection's data source. obtain and obtainRecordSet fill the inherited
 * schema through addSchema. differ compares this table's metadata with another table's and returns
 * a new DbTable that holds only the difference. alter and modify set alterflag and modifyflag
 * around execute, and the overridden start, create and end definition hooks read these flags to
 * emit ALTER TABLE text instead of the inherited create path. main drives these steps from the
 * command line.
 */
package com.fs.bean.kit;

import com.fs.bean.ctrl.SchemaTable;
import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.misc.Trace;
import com.fs.bean.tool.BeanInput;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.OrderedProperties;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;

public class DbTable extends SchemaTable
{
	/**
	 * True only while alter or modify runs. It switches the definition hooks from the inherited
	 * create path to ALTER TABLE output.
	 */
	private boolean alterflag = false;

	/**
	 * Precisions that obtain gives to check box and radio inputs when the input sets no precision
	 * of its own.
	 */
	private int defaultCheckboxPrecision = 100, defaultRadioPrecision = 10;

	/**
	 * Used only on the create path: for MySQL, a non-blank value becomes an ENGINE= clause.
	 */
	private String engine;

	/**
	 * Has effect only while alterflag is also set. It then chooses column modification over column
	 * addition.
	 */
	private boolean modifyflag = false;

	public DbTable()
	{
		super();
	}

	public DbTable( RelatableInterface parent )
	{
		super( parent );
	}

	public DbTable( RelatableInterface parent, String tablename )
	{
		super( parent, tablename );
	}

	public DbTable( String tablename )
	{
		super( tablename );
	}

	/**
	 * True for the six fixed and variable character types, including the national and long
	 * variants. Every other type, such as Types.CLOB or Types.INTEGER, gives false.
	 */
	public static boolean isStringField( int datatype )
	{
		switch( datatype )
		{
			case Types.LONGNVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				return true;
			default:
				return false;
		}
	}

	/**
	 * 
	 * @param connection
	 * @param tablename
	 * @return true if the table could be found
	 */
	public static boolean isTableExists( Connection connection, String tablename )
	{
		// Stays false unless a query succeeds. Any exception is logged and leaves it false.
		boolean chk = false;
		try
		{
			String ds = GlobalConfig.getDataSource( connection );
			StringBuffer sql = new StringBuffer();
			boolean known = true;

			// quote-escaped name for use inside SQL string literals
			String name = tablename == null ? null : tablename.replace( "'", "''" );

			// Each listed data source looks the name up in its own catalogue. For example, MySQL
			// with table cust runs: show tables like 'cust'.
			if( GlobalConfig.SQLSERVER.equals( ds ) )
			{
				sql.append( "SELECT * FROM INFORMATION_SCHEMA.TABLES  " );

				sql.append( "WHERE TABLE_NAME = '" + name + "' " );
			}
			else if( GlobalConfig.INFORMIX.equals( ds ) )
			{
				sql.append( "select * from systables where tabname='" + name + "' " );
			}
			else if( GlobalConfig.MYSQL.equals( ds ) )
			{
				sql.append( "show tables like '" + name + "' " );
			}
			else if( GlobalConfig.ORACLE.equals( ds ) )
			{
				sql.append( "SELECT * FROM dba_tables where table_name = '" + name + "';" );
			}
			else if( GlobalConfig.DB2.equals( ds ) )
			{
				sql.append( "select * from sysibm.systables where owner = 'SCHEMA' and type = 'T' and name ='" + name + "' " );
			}
			else
			{
				// Unlisted data sources query the table itself and use the name as given, not the
				// escaped copy.
				sql.append( "select * from " + tablename + " " );

				// this query fails on a missing table, so an empty table exists too
				known = false;
			}

			if( sql.length() > 0 )
			{
				Trace.info( sql );

				try( Statement stm = connection.createStatement();

						ResultSet rs = stm.executeQuery( sql.toString() ) )
				{
					// True when the query of a listed data source returns at least one row, or the
					// plain query runs at all. Any exception is logged and yields false.
					if( rs != null && ( !known || rs.next() ) )
					{
						chk = true;
					}
				}
			}
		}
		catch( Exception ex )
		{
			Trace.error( ex );
		}

		// Logged for every call, whether the check succeeded or failed.
		Trace.debug( "isTableExists[" + tablename + "]=" + chk );

		return chk;
	}

	/**
	 * Reads flag and value pairs. With -f, it loads the program XML and runs the -act action on a
	 * connection from the -ms section. Without -f, the test action creates a table of generated
	 * VARCHAR columns.
	 */
	public static void main( String[] args )
	{
		try
		{
			if( args.length > 0 )
			{
				String section = null, action = null, xmlfilename = null;

				// Used only by the test action. By default it produces field0 to field299, each
				// VARCHAR(50).
				int counter = 300, precision = 50;

				DbTable t = new DbTable();

				int isz = args.length;

				// Each recognised flag takes the following argument as its value. A flag given
				// last without a value is ignored.
				for( int i = 0; i < isz; i++ )
				{
					String para = args[i];

					if( para.equalsIgnoreCase( "-f" ) )
					{
						if( args.length > i + 1 )
						{
							xmlfilename = args[i + 1];
						}
					}
					else if( para.equalsIgnoreCase( "-ms" ) )
					{
						if( args.length > i + 1 )
						{
							section = args[i + 1];
						}
					}
					else if( para.equalsIgnoreCase( "-act" ) )
					{
						if( args.length > i + 1 )
						{
							action = args[i + 1];
						}
					}
					else if( para.equalsIgnoreCase( "-t" ) )
					{
						if( args.length > i + 1 )
						{
							// When -f is also given, obtain later replaces this name with the
							// program's table name.
							t.setTable( args[i + 1] );
						}
					}
					else if( para.equalsIgnoreCase( "-chksz" ) )
					{
						if( args.length > i + 1 )
						{
							t.setDefaultCheckboxPrecision( Integer.parseInt( args[i + 1] ) );
						}
					}
					else if( para.equalsIgnoreCase( "-radsz" ) )
					{
						if( args.length > i + 1 )
						{
							t.setDefaultRadioPrecision( Integer.parseInt( args[i + 1] ) );
						}
					}
					else if( para.equalsIgnoreCase( "-count" ) )
					{
						if( args.length > i + 1 )
						{
							counter = Integer.parseInt( args[i + 1] );
						}
					}
					else if( para.equalsIgnoreCase( "-sz" ) )
					{
						if( args.length > i + 1 )
						{
							precision = Integer.parseInt( args[i + 1] );
						}
					}
					else if( para.equalsIgnoreCase( "-engine" ) )
					{
						if( args.length > i + 1 )
						{
							t.setEngine( args[i + 1] );
						}
					}
				}

				if( xmlfilename != null )
				{
					Program prog = new Program(); // load XML

					prog.load( xmlfilename );

					// After this call the table name and columns come from the XML program, not
					// from -t.
					t.obtain( prog );

					System.out.println( "table : " + t );
					System.out.println( "meta data : " + t.getMetaData() );

					Connection conn = getNewConnection( section );
					if( conn != null )
					{
						try
						{
							// An action that matches none of these branches only prints the table
							// and its metadata.
							if( "create".equalsIgnoreCase( action ) )
							{
								t.create( conn );
							}
							else if( "read".equalsIgnoreCase( action ) )
							{
								// A separate table of the same name holds the definition read from
								// the database, so the XML definition in t stays untouched.
								DbTable dbt = new DbTable( t.getTableName() );

								dbt.read( conn );

								System.out.println( dbt );
								System.out.println( dbt.getMetaData() );
							}
							else if( "dif".equalsIgnoreCase( action ) )
							{
								DbTable dbt = new DbTable( t.getTableName() );

								dbt.read( conn );

								// Prints the columns in the XML definition that the database table
								// lacks.
								DbTable dft = t.differ( conn, dbt );

								System.out.println( dft );
								System.out.println( dft.getMetaData() );
							}
							else if( "alter".equalsIgnoreCase( action ) )
							{
								// Adds the missing columns and then widens the existing ones,
								// because alterTable(conn) passes difColumn as true.
								t.alterTable( conn );
							}
							else if( "modify".equalsIgnoreCase( action ) )
							{
								t.modifyTable( conn );
							}
						}
						finally
						{
							// The connection is closed even when the action throws.
							conn.close();
						}
					}
				}
				else if( "test".equalsIgnoreCase( action ) )
				{
					Connection conn = getNewConnection( section );

					if( conn != null && counter > 0 )
					{
						try
						{
							for( int i = 0; i < counter; i++ )
							{
								t.addSchema( "field" + i, Types.VARCHAR, precision );
							}

							t.create( conn );
						}
						finally
						{
							conn.close();
						}
					}
				}
			}
			else
			{
				System.out.println( "USAGE : " + DbTable.class );
				System.out.println( "\t-f \txml file name" );
				System.out.println( "\t-ms\tprivate db section" );
				System.out.println( "\t-t \ttable name" );
				System.out.println( "\t-act \tcreate/read/dif/alter table" );
				System.out.println( "\t-chksz   set default check box precision on selected field" );
				System.out.println( "\t-radsz   set default radio box precision on selected field" );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();

			// For database failures the vendor error code is printed after the stack trace.
			if( ex instanceof SQLException )
			{
				System.out.println( "ERROR CODE : " + ((SQLException) ex).getErrorCode() );
			}
		}
	}

	/**
	 * Decides whether differ may widen an existing column of this type. Character, decimal and
	 * floating types can always be widened. Integer types can be widened except on SQL Server and
	 * Informix, so Types.INTEGER with SQLSERVER gives false. Every other type, such as dates or
	 * long text, gives false.
	 */
	public static boolean modifyColumnType( int datatype, String dataSource )
	{
		switch( datatype )
		{
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.VARCHAR:
				return true;
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				if( GlobalConfig.SQLSERVER.equals( dataSource ) || GlobalConfig.INFORMIX.equals( dataSource ) )
				{
					return false;
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Default column size for a JDBC type when the input gives none. For example, VARCHAR gives
	 * 50, DECIMAL gives 16 and NVARCHAR gives 100. Types not listed give 0.
	 */
	public static int parsePrecision( int datatype )
	{
		switch( datatype )
		{
			case Types.LONGNVARCHAR:
				return 200;
			case Types.NCHAR:
				return 50;
			case Types.NVARCHAR:
				return 100;
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				return 11;
			case Types.BIGINT:
				return 11;
			case Types.LONGVARCHAR:
				return 200;
			case Types.CHAR:
				return 50;
			case Types.NUMERIC:
				return 16;
			case Types.DECIMAL:
				return 16;
			case Types.REAL:
				return 15;
			case Types.VARCHAR:
				return 50;
			default:
				return 0;
		}
	}

	/**
	 * Only NUMERIC and DECIMAL default to two decimal places. With parsePrecision, an unsized
	 * DECIMAL input therefore becomes precision 16, scale 2.
	 */
	public static int parseScale( int datatype )
	{
		switch( datatype )
		{
			case Types.NUMERIC: // decimal
				return 2;
			case Types.DECIMAL:// decimal
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * Builds one ALTER TABLE statement that adds every column in this table's metadata. For MySQL
	 * with columns a and b the text reads "ALTER TABLE t", then "ADD a ...,", then "ADD b ... ;".
	 * SQL Server and Oracle write ADD once in the header, DB2 writes ADD COLUMN for each column,
	 * and the other data sources write ADD for each column.
	 */
	protected StringBuffer createAlterSchemaDefinitions( Connection connection, String ds ) throws Exception
	{
		StringBuffer sb = new StringBuffer();

		startSchemaDefinitions( connection, ds, sb );

		BeanFieldInterface identity = null;

		boolean first = true;

		int isz = meta.getColumnCount();

		for( int i = 0; i < isz; i++ )
		{
			BeanFieldInterface dbp = meta.getColumn( i + 1 );

			// Null columns are skipped and leave first unchanged, so no separator is emitted for
			// them.
			if( dbp != null )
			{
				if( !first )
					if( GlobalConfig.DB2.equals( ds ) )
					{
						// DB2 separates ADD COLUMN clauses by whitespace
						sb.append( " \n" );
					}
					else
					{
						// others separate the added columns by ','
						sb.append( ",\n" );
					}

				first = false;

				sb.append( "\t " );

				if( GlobalConfig.DB2.equals( ds ) )
				{
					sb.append( " ADD COLUMN " );
				}
				else if( !GlobalConfig.SQLSERVER.equals( ds ) && !GlobalConfig.ORACLE.equals( ds ) )
				{
					sb.append( " ADD " );
				}

				sb.append( dbp.getName() );

				sb.append( " " );

				sb.append( parseDataType( dbp, ds ) );

				sb.append( " " );

				// Only the last identity column is remembered. On MySQL it receives the primary
				// key clause.
				if( dbp.isIdentity() )
				{
					sb.append( parseIdentity( dbp, ds ) );
					sb.append( " " );

					identity = dbp;
				}
			}
		}

		if( identity != null && GlobalConfig.MYSQL.equals( ds ) )
		{
			sb.append( ", ADD PRIMARY KEY (" + identity.getName() + ") " );
		}

		endSchemaDefinitions( connection, ds, sb );

		return sb;
	}

	/**
	 * Builds the statement that changes the types of the existing columns listed in the metadata.
	 * SQL Server and DB2 change one column per statement, so each later column starts a new ALTER
	 * TABLE after "; ". For example, with DB2 and columns a and b the output is "ALTER TABLE t
	 * ALTER COLUMN a SET DATA TYPE ...; ALTER TABLE t ALTER COLUMN b SET DATA TYPE ... ;". The
	 * other data sources join the columns with commas.
	 */
	protected StringBuffer createModifySchemaDefinitions( Connection connection, String ds ) throws Exception
	{
		StringBuffer sb = new StringBuffer();

		startSchemaDefinitions( connection, ds, sb );

		boolean first = true;

		int isz = meta.getColumnCount();

		for( int i = 0; i < isz; i++ )
		{
			BeanFieldInterface bfi = meta.getColumn( i + 1 );

			if( bfi != null )
			{
				if( !first )
				{
					if( GlobalConfig.SQLSERVER.equals( ds ) || GlobalConfig.DB2.equals( ds ) )
					{
						// one ALTER TABLE statement per column
						sb.append( "; \n" );

						sb.append( "ALTER TABLE " );
						sb.append( getTableName() );
					}
					else
					{
						// mysql using ',' like ALTER TABLE tn CHANGE COLUMN
						// field1 int
						// ,CHANGE COLUMN field2 char(16)
						sb.append( ",\n" );
					}
				}

				first = false;

				if( GlobalConfig.MYSQL.equals( ds ) )
				{
					// CHANGE COLUMN takes the old and the new column name
					sb.append( " CHANGE COLUMN " );
					sb.append( bfi.getName() );
					sb.append( " " );
				}
				else if( GlobalConfig.SQLSERVER.equals( ds ) )
				{
					sb.append( " ALTER COLUMN " );
				}
				else if( GlobalConfig.DB2.equals( ds ) )
				{
					sb.append( " ALTER COLUMN " );
				}
				else
				{
					// For Informix and Oracle the column sits inside the MODIFY ( list opened by
					// startModifySchemaDefinitions.
					sb.append( "\t " );
				}

				sb.append( bfi.getName() );

				sb.append( " " );

				if( GlobalConfig.DB2.equals( ds ) )
				{
					sb.append( " SET DATA TYPE " );
				}

				sb.append( parseDataType( bfi, ds ) );

				sb.append( " " );
			}
		}

		endSchemaDefinitions( connection, ds, sb );

		return sb;
	}

	/**
	 * The modifying flag counts only when altering is also set. With neither flag set, the
	 * inherited create text is built.
	 */
	@Override
	protected StringBuffer createSchemaDefinitions( Connection connection, String ds ) throws Exception
	{
		if( isAltering() )
		{
			if( isModifying() )
			{
				return createModifySchemaDefinitions( connection, ds );
			}

			return createAlterSchemaDefinitions( connection, ds );
		}

		return super.createSchemaDefinitions( connection, ds );
	}

	/**
	 * The alter and modify paths end with " ;". Oracle additions, and Informix or Oracle
	 * modifications, first close their opening parenthesis. The create path closes the column list
	 * with ")" and adds ENGINE= only for MySQL with a non-blank engine.
	 */
	protected void endSchemaDefinitions( Connection connection, String ds, StringBuffer sb ) throws Exception
	{
		if( sb == null )
		{
			return;
		}

		if( isAltering() )
		{
			if( isModifying() )
			{
				if( GlobalConfig.INFORMIX.equals( ds ) || GlobalConfig.ORACLE.equals( ds ) )
				{
					// closes MODIFY ( ... )
					sb.append( " )" );
				}

				sb.append( " ;" );

				return;
			}

			// else - alter

			if( GlobalConfig.ORACLE.equals( ds ) )
			{
				// ALTER TABLE tname ADD ( uuid number(11)) ;
				sb.append( " )" );
			}

			sb.append( " ;" );
			return;
		}

		sb.append( ")" );

		if( getEngine() != null && getEngine().trim().length() > 0 )
		{
			if( GlobalConfig.MYSQL.equals( ds ) )
			{
				sb.append( " ENGINE=" + getEngine() + ";" );
			}
		}
	}

	protected void setAltering( boolean altering )
	{
		alterflag = altering;
	}

	/**
	 * SQL Server takes a single ADD and Oracle an ADD ( list. The parenthesis is closed in
	 * endSchemaDefinitions, so both hooks must keep the same data source checks.
	 */
	protected void startAlterSchemaDefinitions( Connection connection, String ds, StringBuffer sb ) throws Exception
	{
		if( sb == null )
			return;

		// ALTER TABLE table_name ADD column_name datatype

		sb.append( "ALTER TABLE " );

		sb.append( getTableName() );

		if( GlobalConfig.SQLSERVER.equals( ds ) )
		{
			sb.append( " ADD " );
		}

		if( GlobalConfig.ORACLE.equals( ds ) )
		{
			sb.append( " ADD ( " );
		}

		sb.append( " \n" );
	}

	/**
	 * Opens the MODIFY ( list for Informix and Oracle. The matching ")" is added in
	 * endSchemaDefinitions.
	 */
	protected void startModifySchemaDefinitions( Connection connection, String ds, StringBuffer sb ) throws Exception
	{
		if( sb == null )
			return;

		sb.append( "ALTER TABLE " );

		sb.append( getTableName() );

		if( GlobalConfig.INFORMIX.equals( ds ) || GlobalConfig.ORACLE.equals( ds ) )
		{
			sb.append( " MODIFY ( " );
		}

		sb.append( " \n" );
	}

	/**
	 * Must choose the same branch as createSchemaDefinitions and endSchemaDefinitions. Otherwise
	 * the header, body and ending of the statement would come from different statement types.
	 */
	@Override
	protected void startSchemaDefinitions( Connection connection, String ds, StringBuffer sb ) throws Exception
	{
		if( isAltering() )
		{
			if( isModifying() )
			{
				startModifySchemaDefinitions( connection, ds, sb );

				return;
			}

			startAlterSchemaDefinitions( connection, ds, sb );

			return;
		}

		super.startSchemaDefinitions( connection, ds, sb );
	}

	/** append new columns: */
	public void alter( Connection conn ) throws Exception
	{
		try
		{
			ResultSetMetaData met = getMetaData();
			// With no columns, nothing is sent, so a bare ALTER TABLE never reaches the database.
			if( met.getColumnCount() <= 0 )
				return;

			setAltering( true );

			execute( conn );
		}
		finally
		{
			// Reset in finally, so the flag is cleared even if execute throws and a later create
			// on this object follows the create path.
			setAltering( false );
		}
	}

	/** append schema from difference */
	public void alterTable( DbTable table, Connection conn ) throws java.lang.Exception
	{
		alterTable( table, conn, true );
	}

	/**
	 * append or modify difference schema
	 * 
	 * @param table
	 * @param conn
	 * @param difColumn
	 *            - if true alter schema with modify, otherwise APPEND
	 * @throws java.lang.Exception
	 */
	public void alterTable( DbTable table, Connection conn, boolean difColumn ) throws java.lang.Exception
	{
		DbTable dft;

		dft = differ( conn, table );

		dft.alter( conn );

		if( difColumn )
		{
			dft = differ( conn, table, true );

			dft.modify( conn );
		}
	}

	/** append schema from existing table. */
	public void alterTable( Connection conn ) throws java.lang.Exception
	{
		alterTable( conn, true );
	}

	/**
	 * append/modify difference schema to table
	 * 
	 * @param conn
	 * @param difColumn
	 * @throws java.lang.Exception
	 */
	public void alterTable( Connection conn, boolean difColumn ) throws java.lang.Exception
	{
		// A fresh table of the same name holds the current database definition that this
		// definition is compared with.
		DbTable table = new DbTable( getTableName() );

		table.read( conn );

		DbTable dft = differ( conn, table );

		dft.alter( conn );

		if( difColumn )
		{
			dft = differ( conn, table, true );

			dft.modify( conn );
		}
	}

	/**
	 * return the columns of this table that are missing in the given table
	 */
	public DbTable differ( Connection conn, DbTable table ) throws Exception
	{
		return differ( conn, table, false );
	}

	/**
	 * return difference schema from DbTable: missing columns, or with modify the columns whose
	 * precision or scale exceed those of the given table
	 */
	public DbTable differ( Connection conn, DbTable table, boolean modify ) throws Exception
	{
		DbTable result = new DbTable( getTableName() );

		ResultSetMetaData met, meta = getMetaData();

		if( meta != null )
		{
			String ds = null;

			if( conn != null )
			{
				ds = GlobalConfig.getDataSource( conn );
			}

			int isz = meta.getColumnCount();

			for( int i = 1; i <= isz; i++ )
			{
				String colname = meta.getColumnName( i );

				int findex = -1;

				met = table == null ? null : table.getMetaData();

				if( met != null )
				{
					int jsz = met.getColumnCount();

					for( int j = 1; j <= jsz; j++ )
					{
						String fieldname = met.getColumnName( j );

						if( fieldname.equalsIgnoreCase( colname ) )
						{
							// column existing in metadata : ignore
							findex = j;

							break;
						}
					}
				}

				if( modify )
				{
					if( findex > 0 )
					{
						// field got in table
						int datatype = meta.getColumnType( i );

						if( modifyColumnType( datatype, ds ) )
						{
							int precision = meta.getPrecision( i );

							int scale = meta.getScale( i );

							int fprecision = met.getPrecision( findex );

							int fscale = met.getScale( findex );

							// A column that is narrower or equal here is never shrunk. It changes
							// only when this side asks for more precision or more scale.
							if( precision > fprecision || scale > fscale )
							{
								// different size: the larger scale and the larger number of
								// integer digits, so no side shrinks

								boolean autoIncrement = meta.isAutoIncrement( i );

								// The larger scale and the larger count of integer digits are
								// kept. For example, DECIMAL(10,4) here against DECIMAL(12,2) in
								// the table triggers because scale 4 > 2. The integer digits are
								// max(6, 10) = 10, so the result is DECIMAL(14,4).
								int wscale = Math.max( scale, fscale );

								result.addSchema( colname, datatype, Math.max( precision - scale, fprecision - fscale ) + wscale, wscale, true, autoIncrement );
							}
						}
					}
				}
				else if( findex < 0 )
				{
					// column not found in metadata : add to difference

					int datatype = meta.getColumnType( i );

					// Missing columns are copied with their own precision, scale and
					// auto-increment setting.
					int precision = meta.getPrecision( i );

					int scale = meta.getScale( i );

					boolean autoIncrement = meta.isAutoIncrement( i );

					result.addSchema( colname, datatype, precision, scale, true, autoIncrement );
				}
			}
		}

		return result;
	}

	@Override
	public String fetchVersion()
	{
		StringBuffer sb = new StringBuffer( String.valueOf( super.fetchVersion() ) );

		// Adds this class's revision tag to the version text of the superclass.
		sb.append( DbTable.class + "=" + "$Revision: FS-20180210-111111 $\n" );

		return sb.toString();
	}

	public int getDefaultCheckboxPrecision()
	{
		return defaultCheckboxPrecision;
	}

	public int getDefaultRadioPrecision()
	{
		return defaultRadioPrecision;
	}

	/**
	 * @return the engine
	 */
	public String getEngine()
	{
		return engine;
	}

	public boolean isAltering()
	{
		return alterflag;
	}

	public boolean isModifying()
	{
		return modifyflag;
	}

	/** modify columns: */
	public void modify( Connection conn ) throws Exception
	{
		try
		{
			ResultSetMetaData met = getMetaData();
			// As in alter, empty metadata sends nothing. Both flags are cleared in finally.
			if( met.getColumnCount() <= 0 )
				return;

			setAltering( true );
			setModifying( true );

			execute( conn );
		}
		finally
		{
			setAltering( false );
			setModifying( false );
		}
	}

	/** modify schema from difference */
	public void modifyTable( DbTable table, Connection conn ) throws java.lang.Exception
	{
		DbTable dft;

		dft = differ( conn, table, true );

		dft.modify( conn );
	}

	/** modify schema from existing table */
	public void modifyTable( Connection conn ) throws java.lang.Exception
	{
		DbTable table = new DbTable( getTableName() );

		table.read( conn );

		DbTable dft = differ( conn, table, true );

		dft.modify( conn );
	}

	/**
	 * add the input fields of the program as columns
	 * 
	 * @param prog
	 *            - program
	 */
	public void obtain( Program prog )
	{
		if( prog == null )
			return;

		setTable( prog.getTableName() );

		OrderedProperties inputfields = new OrderedProperties();

		OrderedProperties multifields = new OrderedProperties();
		OrderedProperties keyfields = new OrderedProperties();
		OrderedProperties filterfields = new OrderedProperties();

		prog.enumerateSchemas( inputfields, multifields, keyfields, filterfields, null );

		Iterator<Object> it = inputfields.keySet().iterator();
		while( it.hasNext() )
		{
			String name = (String) it.next();

			String fieldName = Article.parseName( name );

			Input input = (Input) inputfields.get( name );
			if( input.isCalfield() )
				continue;

			int fieldType = BeanInput.parseFieldType( input.getDatatype() );

			int precision = parsePrecision( fieldType );

			int scale = parseScale( fieldType );

			if( input.isCheckBox() )
			{
				precision = getDefaultCheckboxPrecision();
			}
			else if( input.isRadioBox() )
			{
				precision = getDefaultRadioPrecision();
			}

			int size = input.getPrecision();

			if( size > 0 )
			{
				precision = size;
			}

			int decimal = input.getDecimal();

			if( decimal > 0 )
			{
				scale = decimal;
			}

			addSchema( fieldName, fieldType, precision, scale, true, input.isIdentity() );
		}
	}

	/**
	 * add the input fields of a record set section as columns
	 * 
	 * @param prog
	 *            - program
	 * @param section
	 *            - record set section
	 * @param index
	 *            - section index used for the table name
	 */
	public void obtainRecordSet( Program prog, Section section, int index )
	{
		if( prog == null )
			return;

		String pid = prog.getProgid().toLowerCase();

		section.ensureTableName( "t" + pid, index );

		setTable( section.parseTableName() );

		OrderedProperties inputfields = new OrderedProperties();

		OrderedProperties multifields = new OrderedProperties();
		OrderedProperties keyfields = new OrderedProperties();
		OrderedProperties filterfields = new OrderedProperties();

		prog.enumerateRecordSet( section, inputfields, multifields, keyfields, filterfields, null );

		Iterator<Object> it = inputfields.keySet().iterator();
		while( it.hasNext() )
		{
			String name = (String) it.next();

			String fieldName = Article.parseName( name );

			Input input = (Input) inputfields.get( name );
			if( input.isCalfield() )
				continue;

			int fieldType = BeanInput.parseFieldType( input.getDatatype() );

			int precision = parsePrecision( fieldType );

			int scale = parseScale( fieldType );

			if( input.isCheckBox() )
			{
				precision = getDefaultCheckboxPrecision();
			}
			else if( input.isRadioBox() )
			{
				precision = getDefaultRadioPrecision();
			}

			int size = input.getPrecision();

			if( size > 0 )
			{
				precision = size;
			}

			int decimal = input.getDecimal();

			if( decimal > 0 )
			{
				scale = decimal;
			}

			addSchema( fieldName, fieldType, precision, scale, true, input.isIdentity() );
		}
	}

	/**
	 * No range check is made here. The value is used as given in obtain and obtainRecordSet.
	 */
	public void setDefaultCheckboxPrecision( int defaultPrecision )
	{
		this.defaultCheckboxPrecision = defaultPrecision;
	}

	public void setDefaultRadioPrecision( int defaultPrecision )
	{
		this.defaultRadioPrecision = defaultPrecision;
	}

	/**
	 * @param engine
	 *            the engine to set
	 */
	public void setEngine( String engine )
	{
		this.engine = engine;
	}

	public void setModifying( boolean modify )
	{
		modifyflag = modify;
	}
}
