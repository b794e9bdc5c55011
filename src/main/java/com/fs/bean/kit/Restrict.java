package com.fs.bean.kit;

import org.w3c.dom.Element;

/**
 * The "restrict" element: inputs held and laid out as Filters does, usually the key inputs that
 * the key entry page draws.
 */
public class Restrict extends Filters {

	public Restrict(Element root) {
		super(root);
		setTagName("restrict");
	}

}
