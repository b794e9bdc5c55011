/*
 * Writes log text to the standard streams: info and debug both print to standard out, and error
 * prints a Throwable's stack trace or other text to standard error.
 */
package com.fs.bean.misc;

/**
 * Writes messages and exceptions out.
 */
public class Trace {
	private Trace() {
	}

	public static void info(Object message) {
		System.out.println(message);
	}

	public static void debug(Object message) {
		System.out.println(message);
	}

	public static void error(Object message) {
		if (message instanceof Throwable) {
			((Throwable) message).printStackTrace();
		} else {
			System.err.println(message);
		}
	}
}
