package com.fs.bean.fun;

/**
 * A calculator of a calculated field.
 */
public interface CalculateInterface {
	/**
	 * JavaScript statements, each ending with a newline, that keep the field up to date on the
	 * page.
	 */
	public String createScripts();
}
