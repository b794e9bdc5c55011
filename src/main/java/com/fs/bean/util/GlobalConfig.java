package com.fs.bean.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;

/**
 * Names of the data sources, and where configuration files are found.
 */
public class GlobalConfig {
	public static final String SQLSERVER = "SQLSERVER";
	public static final String INFORMIX = "INFORMIX";
	public static final String MYSQL = "MYSQL";
	public static final String ORACLE = "ORACLE";
	public static final String DB2 = "DB2";

	private GlobalConfig() {
	}

	/**
	 * MariaDB and MySQL give MYSQL; any other product gives its name, upper-cased.
	 */
	public static String getDataSource(Connection connection) throws Exception {
		String product = connection.getMetaData().getDatabaseProductName().toUpperCase();
		if (product.contains("MARIADB") || product.contains("MYSQL")) {
			return MYSQL;
		}
		return product;
	}

	/**
	 * The named file in the folder, or in the working directory when the folder is null, else the
	 * resource of that name on the class path; null when there is none.
	 */
	public static InputStream getInputStream(String fileName, String folder) throws Exception {
		File file = folder == null ? new File(fileName) : new File(folder, fileName);
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		return GlobalConfig.class.getClassLoader().getResourceAsStream(fileName);
	}
}
