package com.fs.bean.fun;

/**
 * One operand of a calculator: an input, known by its parsed name, its id and its
 * java.sql.Types type, or a literal text.
 */
public class CalField {
	final String name;
	final String id;
	final int type;
	final String text;

	public CalField(String name, String id, int type) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.text = null;
	}

	public CalField(String text) {
		this.name = null;
		this.id = null;
		this.type = java.sql.Types.VARCHAR;
		this.text = text;
	}
}
