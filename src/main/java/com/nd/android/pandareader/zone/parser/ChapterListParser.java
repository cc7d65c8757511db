/*
 * Parses a chapter list reply from XML, given as a file or a string, into BookLink entries. Each
 * constructor builds a DOM with a factory that turns off external entities and external DTD
 * loading. parseChapters then checks the reply's code, maps each item's chapterName and
 * downloadUrl onto a BookLink, and stores the page info in static fields. Those fields are shared
 * by all instances, so the static getters report whatever the last parse that found items stored.
 */
package com.nd.android.pandareader.zone.parser;

import com.nd.android.pandareader.bookread.book.BookLink;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 解析章节列表
 */
public final class ChapterListParser {
	private Document document;
	private String text = null;
	/**
	 * Set only by a parseChapters call that finds items; a reply with a non-zero code or no items
	 * leaves the earlier values in place.
	 */
	private static int recordCount;
	private static int pageCount;
	private static int pageIndex;

	/**
	 * 加载文件
	 */
	public ChapterListParser(File file) throws IOException, ParserConfigurationException, SAXException {
		
        DocumentBuilderFactory factory = newDocumentBuilderFactory();        
        DocumentBuilder builder = factory.newDocumentBuilder();
        document = builder.parse(file);
	}

	public ChapterListParser(String xmlStr) throws IOException, ParserConfigurationException, SAXException {
		if (xmlStr == null) {
			xmlStr = "";
		}
		
		// The br entities become newlines before the remaining &lt; and &gt; become spaces; in the
		// other order "&lt;br&gt;" would end up as " br ". For example, "a&lt;br&gt;b" becomes
		// "a", a newline, then "b".
		String cleanedXml = xmlStr.replace("&lt;br&gt;", "\n").replace("&lt;br /&gt;", "\n").
		replace("&lt;", " ").replace("&gt;", " ").replace("&amp;nbsp;", "  ");
		
        DocumentBuilderFactory factory = newDocumentBuilderFactory();        
        DocumentBuilder builder = factory.newDocumentBuilder();
        document = builder.parse(new InputSource(new StringReader(cleanedXml)));
	}
	
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Each feature is set on its own, so one the parser does not support is skipped without
		// stopping the others.
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	private static void setFeature(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			// not every parser implementation supports this feature
		}
	}

	public static int getPageCount() {
		return pageCount;
	}

	public static int getPageIndex() {
		return pageIndex;
	}

	public static int getRecordCount() {
		return recordCount;
	}

	/**
	 * 获得章节的信息
	 */
	public final BookLink[] parseChapters() {
		BookLink[] bookLinks = null;
		
		// The first code element's text decides everything, and any value but 0 returns null. A
		// document without a code element, or with a non-numeric value, throws instead of
		// returning.
		int result = Integer.parseInt(((Element)document.getElementsByTagName("code").item(0)).getChildNodes().item(0).getNodeValue().trim());

		if (result != 0) {
			return null;
		}

		NodeList items = document.getElementsByTagName("item");
		int size = items.getLength();
		
		// With no items the method also returns null and leaves the page fields untouched.
		if (size != 0) {
			bookLinks = new BookLink[size];
			
			for (int i = 0; i < size; ++i) {
				bookLinks[i] = new BookLink();
				
				Node item = items.item(i);
				
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					Element linkElement = (Element)item;
					
					// Each item needs a chapterName and a downloadUrl with text, or a
					// NullPointerException ends the parse. The chapter name is stored through
					// setBookId and the URL through setFilePath.
					Element bookIdElement = (Element)linkElement.getElementsByTagName("chapterName").item(0);
					NodeList bookId = bookIdElement.getChildNodes();
					bookLinks[i].setBookId(bookId.item(0).getNodeValue().trim());
					
					Element linkNameElement  = (Element)linkElement.getElementsByTagName("downloadUrl").item(0);
					NodeList linkName= linkNameElement.getChildNodes();
					String url = linkName.item(0).getNodeValue().trim();
					bookLinks[i].setFilePath(url);
				}
			}
			
			// The page info is read once, after all items, and pageinfo with its pagenum,
			// recordnum and pageindex children must all be present.
			Element pageInfoElement = (Element)document.getElementsByTagName("pageinfo").item(0);
			Element pageCountElement = (Element)pageInfoElement.getElementsByTagName("pagenum").item(0);
			NodeList pageCountList = pageCountElement.getChildNodes();
			pageCount = Integer.parseInt(pageCountList.item(0).getNodeValue().trim());
			
			
			Element pageRecordElement = (Element)pageInfoElement.getElementsByTagName("recordnum").item(0);
			NodeList pageRecordCount = pageRecordElement.getChildNodes();
			recordCount = Integer.parseInt(pageRecordCount.item(0).getNodeValue().trim());        				
			
			
			Element pageIndexElement = (Element)pageInfoElement.getElementsByTagName("pageindex").item(0);
			NodeList pageIndexList = pageIndexElement.getChildNodes();
			pageIndex = Integer.parseInt(pageIndexList.item(0).getNodeValue().trim());
		}
		
		return bookLinks;
	}
}
