/*
 * Generates jQuery script that recalculates a total whenever a watched input changes.
 * createScripts puts verify first and the parameters after it, joins the selectors of the input
 * operands into one change handler, and adds a sum line per operand; the last line writes the
 * total into field.
 */
package com.fs.bean.fun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sets the field to the sum of the verify input and every parameter: a control parameter's
 * input value, a literal parameter's number.
 */
public class Summary implements CalculateInterface {
	private final CalField verify;
	private final CalField field;
	private final CalField[] parameters;

	public Summary(CalField verify, CalField field, CalField... parameters) {
		this.verify = verify;
		this.field = field;
		// A null varargs array becomes empty, so createScripts can always iterate it.
		this.parameters = parameters == null ? new CalField[0] : parameters;
	}

	private static String selector(CalField f) {
		// Matches by id or by name attribute; the script's first() takes one of the matches.
		return "#" + f.id + ", [name='" + f.name + "']";
	}

	public String createScripts() {
		StringBuilder watch = new StringBuilder();
		StringBuilder sum = new StringBuilder();
		List<CalField> operands = new ArrayList<CalField>();
		operands.add(verify);
		operands.addAll(Arrays.asList(parameters));
		for (CalField p : operands) {
			if (p.text == null) {
				watch.append(watch.length() > 0 ? ", " : "").append(selector(p));
				// Commas are removed before Number(), so "1,234" adds 1234; text that is no number
				// gives NaN, which || 0 turns into 0.
				sum.append("\t\tsum += Number(String($(\"" + selector(p) + "\").first().val()).replace(/,/g, \"\")) || 0;\n");
			} else {
				try {
					// The literal is parsed once here, so " 12 " is written as sum += 12.0.
					sum.append("\t\tsum += " + Double.parseDouble(p.text.trim()) + ";\n");
				} catch (NumberFormatException ex) {
					// text that is no number adds nothing
				}
			}
		}
		StringBuilder buf = new StringBuilder();
		buf.append("\t$(\"" + watch + "\").change(function() {\n");
		buf.append("\t\tvar sum = 0;\n");
		buf.append(sum);
		buf.append("\t\t$(\"" + selector(field) + "\").val(sum);\n");
		buf.append("\t});\n");
		return buf.toString();
	}
}
