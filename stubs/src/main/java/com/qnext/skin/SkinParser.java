// Stand-in for the host skin's parser: the skin document a skin extension was loaded from.
package com.qnext.skin;

import org.w3c.dom.Document;

public class SkinParser {
	private final Document document;

	SkinParser(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
