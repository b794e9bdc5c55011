/*
 * Builds a calculator by reflection; the named class needs a public constructor taking two
 * CalField and a CalField array, else getConstructor throws.
 */
package com.fs.bean.fun;

/**
 * Creates calculators by class name.
 */
public class CalculateFactory {
	private CalculateFactory() {
	}

	public static CalculateInterface getInstance(String className, CalField verify, CalField field, CalField[] parameters) throws Exception {
		return (CalculateInterface) Class.forName(className).getConstructor(CalField.class, CalField.class, CalField[].class)
				.newInstance(verify, field, parameters);
	}
}
