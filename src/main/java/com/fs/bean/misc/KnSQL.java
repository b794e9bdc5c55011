/*
 * Collects SQL text and named string parameters, then runs the text as an update. executeUpdate
 * rewrites each ?name outside single quotes into a positional ? and records the names in order, so
 * a name used twice is bound twice. Every value is bound with setString, and a name in the text
 * with no value set throws before the statement runs.
 */
package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL text with named parameters: each ?name runs as a ? of a PreparedStatement, bound to the
 * value set under that name.
 */
public class KnSQL {
	private final Object owner;

	private final StringBuilder sql = new StringBuilder();

	private final Map<String, String> parameters = new HashMap<String, String>();

	public KnSQL(Object owner) {
		this.owner = owner;
	}

	public KnSQL append(String text) {
		sql.append(text);
		return this;
	}

	/**
	 * Forgets the text and the parameters.
	 */
	public void clear() {
		sql.setLength(0);
		parameters.clear();
	}

	public int executeUpdate(Connection connection) throws SQLException {
		List<String> names = new ArrayList<String>();
		StringBuilder text = new StringBuilder();
		// Each quote flips the flag, so ?x inside '...' stays text; a doubled quote flips it twice
		// and the state stays right.
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (ch == '\'') {
				quoted = !quoted;
			}
			// A ? not followed by an identifier start, such as a plain ? or ?1, is copied as is
			// and never bound.
			if (ch == '?' && !quoted && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				names.add(sql.substring(i + 1, end));
				text.append('?');
				// Resumes at the first character after the name once the loop's i++ runs.
				i = end - 1;
			} else {
				text.append(ch);
			}
		}
		Trace.debug(owner + " : " + text);
		PreparedStatement stm = connection.prepareStatement(text.toString());
		try {
			for (int i = 0; i < names.size(); i++) {
				String name = names.get(i);
				// Checks the key, not the value, so a name set to null is still bound, while a
				// name never set throws.
				if (!parameters.containsKey(name)) {
					throw new SQLException("parameter not set : " + name);
				}
				stm.setString(i + 1, parameters.get(name));
			}
			return stm.executeUpdate();
		} finally {
			// Closed even when binding or the update throws; the connection belongs to the caller.
			stm.close();
		}
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}
}
