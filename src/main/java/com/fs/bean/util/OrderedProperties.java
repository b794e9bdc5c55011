package com.fs.bean.util;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in insertion order.
 */
public class OrderedProperties extends LinkedHashMap<Object, Object> {
	private static final long serialVersionUID = 1L;
}
