package com.fs.bean.gener;

/**
 * One column of a schema: its name, java.sql.Types type, precision, scale and identity flag.
 */
public interface BeanFieldInterface {
	public String getName();

	public int getType();

	public int getPrecision();

	public int getScale();

	public boolean isIdentity();
}
