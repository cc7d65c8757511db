/*
 * Parses XML from files, paths and streams into DOM documents, looks up elements by
 * slash-separated child paths, collects their text, and writes a document back to a string through
 * the Android XmlSerializer. The parse methods log failures and return null rather than throwing.
 * The lookup helpers return null or an empty list when any step is missing, so a null document
 * must be checked before its root is passed on. The alias methods at the end only forward to
 * findElement, findElements, getElementText and getTextAtPath.
 */
package com.nd.android.pandareaderlib.util;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlSerializer;

public final class XmlUtils {

	/**
	 * Starts from the root element, so comments or processing instructions outside it are not
	 * written. Serializer setup or finishing failures become a RuntimeException.
	 */
	public static String documentToString(Document doc) {
		XmlSerializer serial = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serial.setOutput(writer);
			serial.startDocument("UTF-8", true);
			writeNode(doc.getDocumentElement(), serial);
			serial.endDocument();
			return writer.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Only element and text nodes are written, and CDATA counts as text. Other node types are
	 * passed over, and errors are logged and swallowed per node, so the output can be partial.
	 */
	private static void writeNode(Node node, XmlSerializer serializer) {
		try {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				serializer.startTag("", node.getNodeName());
				String text = node.getNodeValue();
				if (text != null)
					serializer.text(text);
				NamedNodeMap attss = node.getAttributes();

				// Attributes are emitted right after the start tag and before any children, the
				// order XmlSerializer requires.
				for (int i = 0, len = attss.getLength(); i < len; i++) {
					Node atts = attss.item(i);
					serializer.attribute("", atts.getNodeName(), atts
							.getNodeValue());
				}

				NodeList nodes = node.getChildNodes();
				for (int j = 0, len = nodes.getLength(); j < len; j++)
					writeNode(nodes.item(j), serializer);
				serializer.endTag("", node.getNodeName());
			} else if (node instanceof Text) {
				serializer.text(node.getNodeValue());
			}
		} catch (Exception ex) {
			LogUtils.error(ex);
		}
	}

	public static String getElementText(Element ele) {
		if (ele == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		NodeList list = ele.getChildNodes();
		for (int i = 0, len = list.getLength(); i < len; i++) {
			Node node = list.item(i);
			// Only direct text children are joined, so for <a>x<b>y</b>z</a> the result is "xz".
			if (node instanceof Text) {
				buffer.append(((Text) node).getNodeValue());
			} else {
				LogUtils.verbose(node.getClass().getName());
			}
		}
		return buffer.toString().trim();
	}

	/**
	 * Returns null for a null or missing file and for any read or parse failure.
	 */
	public static Document parseFile(File file) {
		Document doc = null;
		if (file != null && file.exists()) {
			try {
				InputStream stream = new BufferedInputStream(new FileInputStream(file));
				doc = parseStream(stream);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
		return doc;
	}
	
    public static Document parseStream(InputStream stream) {
		Document doc = null;
		if (stream != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				doc = builder.parse(stream);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
		return doc;
    	
    }
	public static Document parsePath(String path) {
		Document doc = null;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			doc = parseFile(file);
		}
		return doc;
	}

	/**
	 * Each segment of a path such as "book/title" selects the first child element with that tag
	 * under the previous match. The result is that first match for the last segment, or null once
	 * a segment has no match or root is null.
	 */
	public static Element findElement(Element root, String subPath) {
		Element dst = null;
		if (root != null) {
			String[] nodeNames = subPath.split("/");
			for (int i = 0; i < nodeNames.length; i++) {
				String nodeName = nodeNames[i];
				NodeList nodes = root.getChildNodes();
				// root becomes the cursor for the next level; when no intermediate match is found
				// it stays null, which ends the walk.
				root = null;
				for (int j = 0, size = nodes.getLength(); j < size; j++) {
					Node node = nodes.item(j);
					if (node instanceof Element) {
						Element ele = (Element) node;
						if (ele.getTagName().equals(nodeName)) {
							if (i == nodeNames.length - 1) {
								dst = ele;
							} else {
								root = ele;
							}
							break;
						}
					}
				}
				if (dst != null) {
					break;
				}
				if (root == null) {
					break;
				}
			}
		}
		return dst;
	}

	public static String getTextAtPath(Element root, String subPath) {
		return getElementText(findElement(root, subPath));
	}

	/**
	 * Intermediate segments follow only the first matching child, as in findElement. At the last
	 * segment, every matching child of that one element is added in document order, so with "a/b"
	 * and two <a> siblings the second <a> is never searched.
	 */
	public static List findElements(Element root, String subPath) {
		List list = new ArrayList();
		if (root != null) {
			String[] nodeNames = subPath.split("/");
			for (int i = 0; i < nodeNames.length; i++) {
				String nodeName = nodeNames[i];
				NodeList nodes = root.getChildNodes();
				root = null;
				for (int j = 0, size = nodes.getLength(); j < size; j++) {
					Node node = nodes.item(j);
					if (node instanceof Element) {
						Element ele = (Element) node;
						if (ele.getTagName().equals(nodeName)) {
							if (i == nodeNames.length - 1) {
								list.add(ele);
							} else {
								root = ele;
								break;
							}
						}
					}
				}
				if (root == null) {
					break;
				}
			}
		}
		return list;
	}

	/**
	 * Rewrites the predefined entities amp, lt, gt, apos and quot in place. Any other "&"
	 * sequence, or one whose ";" lies more than six characters on, is left as it is.
	 */
	public static void unescapeXml(StringBuffer buffer) {
		int p1 = 0;
		while (true) {
			// The search restarts one past the last "&". After a replacement that position lies
			// past the character just written, so "&amp;lt;" becomes "&lt;" rather than "<".
			p1 = buffer.indexOf("&", p1+1);
			int p2 = buffer.indexOf(";", p1);
			if (p1 == -1 || p2 == -1) {
				break;
			}
			if (p2 - p1 > 6) {
				continue;
			}
			switch (buffer.charAt(p1 + 1)) {
			case 'a':
				if (buffer.charAt(p1 + 2) == 'm'
						&& buffer.charAt(p1 + 3) == 'p'
						&& buffer.charAt(p1 + 4) == ';') {
					// ++p2 makes the end index exclusive, so the ";" is replaced too.
					buffer.replace(p1, ++p2, "&");
				} else if (buffer.charAt(p1 + 2) == 'p'
						&& buffer.charAt(p1 + 3) == 'o'
						&& buffer.charAt(p1 + 4) == 's') {
					buffer.replace(p1, ++p2, "'");
				}
				break;
			case 'l':
				if (buffer.charAt(p1 + 2) == 't'
						&& buffer.charAt(p1 + 3) == ';') {
					buffer.replace(p1, ++p2, "<");
				}
				break;
			case 'g':
				if (buffer.charAt(p1 + 2) == 't'
						&& buffer.charAt(p1 + 3) == ';') {
					buffer.replace(p1, ++p2, ">");
				}
				break;
			case 'q':
				if (buffer.charAt(p1 + 2) == 'u'
						&& buffer.charAt(p1 + 3) == 'o'
						&& buffer.charAt(p1 + 4) == 't') {
					buffer.replace(p1, ++p2, "\"");
				}
				break;
			}
		}
	}

	// The names other parts of the app use for the lookups above.

	public static Element getElement(Element root, String subPath) {
		return findElement(root, subPath);
	}

	public static Element getElementAtPath(Element root, String subPath) {
		return findElement(root, subPath);
	}

	public static List getElements(Element root, String subPath) {
		return findElements(root, subPath);
	}

	public static List getElementsAtPath(Element root, String subPath) {
		return findElements(root, subPath);
	}

	public static String getText(Element ele) {
		return getElementText(ele);
	}

	public static String getText(Element root, String subPath) {
		return getTextAtPath(root, subPath);
	}

	public static String getNodeText(Element root, String subPath) {
		return getTextAtPath(root, subPath);
	}

	public static String getString(Element root, String subPath) {
		return getTextAtPath(root, subPath);
	}
}
