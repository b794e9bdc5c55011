/*
 * Creates an empty DOM document from a default JAXP document builder.
 */
package com.fs.dom;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DOMReader {
	private DOMReader() {
	}

	public static Document createDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}
}
