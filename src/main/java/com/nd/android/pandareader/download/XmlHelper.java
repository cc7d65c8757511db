/*
 * Creates a new DOM DocumentBuilder with the factory's default settings on each call, so no parser
 * is shared between callers.
 */
package com.nd.android.pandareader.download;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Makes the XML parsers of the download clients.
 */
final class XmlHelper {

	static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}
