package com.fs.bean.tool;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Turns the data type names of a program definition into java.sql.Types values and those into
 * Java source text.
 */
public class BeanInput {
	private BeanInput() {
	}

	/**
	 * The java.sql.Types value of a type name in any case; null, blank or unknown gives VARCHAR.
	 */
	public static int parseFieldType(String datatype) {
		if (datatype == null || datatype.trim().length() <= 0) {
			return Types.VARCHAR;
		}
		try {
			return JDBCType.valueOf(datatype.trim().toUpperCase()).getVendorTypeNumber();
		} catch (IllegalArgumentException ex) {
			return Types.VARCHAR;
		}
	}

	/**
	 * The Java source text of the constant, such as java.sql.Types.VARCHAR; a type without a
	 * name is written as its number.
	 */
	public static String parseSQLType(int type) {
		try {
			return "java.sql.Types." + JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException ex) {
			return Integer.toString(type);
		}
	}
}
