/*
 * Opens an EPUB zip and builds its chapter list. open parses once per path and keeps the last book
 * in a static slot. readRootFile finds the OPF; readPackage fills the book data and the spine and
 * returns the NCX href; readNcx turns nav points into levelled chapters, and the spine stands in
 * when that yields none. unpack then copies every file under "temp/" plus the cache folder. The
 * chapter list is fixed after open; extract fetches single files into that folder later, and
 * getNextIndex and getPreviousIndex step over entries that share a file.
 */
package com.nd.android.pandareader.bookread.epub;

import android.util.Xml;

import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB book: META-INF/container.xml names the package file (OPF), whose metadata, manifest
 * and spine give the book data; the table of contents (NCX) gives the chapters with their levels,
 * else every spine item is a chapter. The book is unpacked under "temp/" + getCacheDir(), where
 * the reader opens the chapter files.
 */
public final class EpubFileHelper {
	/**
	 * The last book opened; open returns it for the same path without parsing again.
	 */
	private static EpubFileHelper current;

	private final String path;
	private final String cacheDir;
	private final EpubBookData bookData;
	private final List chapters = new ArrayList();

	private EpubFileHelper(String path) {
		this.path = path;
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// The file name without its last extension, plus "/": "story.epub" gives "story/", while a
		// name whose only dot comes first, such as ".epub", is kept whole.
		this.cacheDir = (dot > 0 ? name.substring(0, dot) : name) + "/";
		this.bookData = new EpubBookData(path);
	}

	/** Opens and reads the book, unpacking it when it is not yet; null when it cannot be read */
	public static synchronized EpubFileHelper open(String path) {
		if (current != null && current.path.equals(path)) {
			return current;
		}
		EpubFileHelper helper = new EpubFileHelper(path);
		// On failure null is returned, and the book cached before stays in place.
		try {
			helper.parse();
		} catch (IOException e) {
			LogUtils.error(e);
			return null;
		}
		current = helper;
		return helper;
	}

	/** The book at path, or null when it cannot be read */
	public static EpubFileHelper getInstance(String path) {
		return open(path);
	}

	/** Forgets the book opened last */
	public static synchronized void release() {
		current = null;
	}

	public final EpubBookData getBookData() {
		return bookData;
	}

	/** Folder of the unpacked book under "temp/", ending with "/" */
	public final String getCacheDir() {
		return cacheDir;
	}

	public final int getChapterCount() {
		return chapters.size();
	}

	public final EpubChapterEntry getChapter(int index) {
		return index >= 0 && index < chapters.size() ? (EpubChapterEntry) chapters.get(index) : null;
	}

	/** The next chapter after index with a file of its own (a heading may share its parent's); -1 at the end */
	public final int getNextIndex(int index) {
		// Each candidate is compared with the entry at index itself. Example: paths a, a, b give
		// getNextIndex(0) = 2. An index out of range matches nothing, so the next slot, if any, is
		// returned.
		for (int i = index + 1; i < chapters.size(); i++) {
			if (!samePath(index, i)) {
				return i;
			}
		}
		return -1;
	}

	/** The previous chapter before index with a file of its own; -1 at the start */
	public final int getPreviousIndex(int index) {
		// Mirror of getNextIndex: with paths a, b, b, getPreviousIndex(2) = 0.
		for (int i = index - 1; i >= 0; i--) {
			if (!samePath(index, i)) {
				return i;
			}
		}
		return -1;
	}

	private boolean samePath(int a, int b) {
		EpubChapterEntry first = getChapter(a);
		EpubChapterEntry second = getChapter(b);
		return first != null && second != null && first.getPath().equals(second.getPath());
	}

	/**
	 * Unpacks the file of the book that target (a path under the cache folder) stands for; false
	 * when the book has no such file.
	 */
	public final boolean extract(String target) {
		// Everything after the marker is taken as the entry name: ".../temp/story/OEBPS/ch1.html"
		// gives "OEBPS/ch1.html". A target without the marker returns false before the zip is
		// opened.
		String marker = "temp/" + cacheDir;
		int start = target.indexOf(marker);
		if (start < 0) {
			return false;
		}
		String name = target.substring(start + marker.length());
		ZipFile zip = null;
		try {
			// The zip is reopened on every call and closed in the finally block, even when the
			// entry is missing.
			zip = new ZipFile(path);
			ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				return false;
			}
			write(zip, entry, new File(target));
			return true;
		} catch (IOException e) {
			LogUtils.error(e);
			return false;
		} finally {
			close(zip);
		}
	}

	/** Unpacks target as extract does, on a thread of its own; true once it started */
	public final boolean extractInBackground(final String target) {
		new Thread() {
			@Override
			public void run() {
				extract(target);
			}
		}.start();
		// True is returned at once; the result of extract is dropped.
		return true;
	}

	private static void close(ZipFile zip) {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				LogUtils.error(e);
			}
		}
	}

	private static void write(ZipFile zip, ZipEntry entry, File file) throws IOException {
		// Missing parent folders are created first; an existing file is overwritten.
		file.getParentFile().mkdirs();
		InputStream in = zip.getInputStream(entry);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8 KB blocks until read returns 0 or -1; both streams are closed even
				// when the copy fails.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private void parse() throws IOException {
		ZipFile zip = new ZipFile(path);
		try {
			String opfPath = readRootFile(zip);
			if (opfPath == null) {
				throw new IOException("no package file in " + path);
			}
			// The folder of the OPF with its trailing slash: "OEBPS/content.opf" gives "OEBPS/",
			// and an OPF at the root gives "".
			String basePath = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
			bookData.setRootPath(opfPath);
			bookData.setBasePath(basePath);
			// The NCX href is relative to the OPF folder, while the NCX's content sources are
			// relative to its own folder, hence resolveBase.
			String ncx = readPackage(zip, opfPath, basePath);
			if (ncx != null && zip.getEntry(basePath + ncx) != null) {
				readNcx(zip, basePath + ncx, resolveBase(basePath + ncx));
			}
			// Fallback when there is no NCX or it gave no content: each spine href becomes a
			// level-one chapter titled with the href.
			if (chapters.isEmpty()) {
				for (int i = 0; i < spine.size(); i++) {
					String href = (String) spine.get(i);
					addChapter(1, href, basePath + href);
				}
			}
			bookData.setChapters(chapters);
			unpack(zip);
		} catch (XmlPullParserException e) {
			// Turned into an IOException, so open treats bad XML like an unreadable file.
			throw new IOException(e.toString());
		} finally {
			close(zip);
		}
	}

	private static String resolveBase(String file) {
		return file.lastIndexOf('/') >= 0 ? file.substring(0, file.lastIndexOf('/') + 1) : "";
	}

	/** Unpacks every file of the book into the cache folder, once */
	private void unpack(ZipFile zip) throws IOException {
		File root = new File(StoragePaths.resolveWritePath("temp/" + cacheDir));
		// An existing folder counts as done, even if files are missing from it; extract can fetch
		// single files later.
		if (root.exists()) {
			return;
		}
		Enumeration entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// Folders are skipped because write creates parent folders; names containing ".." are
			// skipped too.
			if (!entry.isDirectory() && !entry.getName().contains("..")) {
				write(zip, entry, new File(root, entry.getName()));
			}
		}
	}

	private static XmlPullParser parserOf(ZipFile zip, String name) throws IOException, XmlPullParserException {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			throw new IOException("missing " + name);
		}
		XmlPullParser parser = Xml.newPullParser();
		// With namespace handling off, tag names keep their prefix, which localName strips.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(zip.getInputStream(entry), null);
		return parser;
	}

	private static String localName(XmlPullParser parser) {
		String name = parser.getName();
		// "dc:title" gives "title"; with no colon, indexOf gives -1, so the whole name is kept.
		return name.substring(name.indexOf(':') + 1);
	}

	private static String readRootFile(ZipFile zip) throws IOException, XmlPullParserException {
		XmlPullParser parser = parserOf(zip, "META-INF/container.xml");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && localName(parser).equals("rootfile")) {
				// The first rootfile wins; null when the container names none.
				return parser.getAttributeValue(null, "full-path");
			}
		}
		return null;
	}

	/**
	 * Filled by readPackage with idrefs that are then turned into hrefs; parse falls back to it
	 * when the NCX gives no chapters.
	 */
	private final List spine = new ArrayList();

	/** Reads metadata, manifest and spine; returns the href of the NCX, or null */
	private String readPackage(ZipFile zip, String opfPath, String basePath) throws IOException, XmlPullParserException {
		XmlPullParser parser = parserOf(zip, opfPath);
		Map manifest = new HashMap();
		String ncxId = null;
		String coverId = null;
		// Metadata is matched by local name; when a tag repeats, the later value replaces the
		// earlier one.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = localName(parser);
			if (tag.equals("item")) {
				manifest.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
				if ("application/x-dtbncx+xml".equals(parser.getAttributeValue(null, "media-type"))) {
					ncxId = parser.getAttributeValue(null, "id");
				}
			} else if (tag.equals("spine")) {
				// A toc attribute on the spine overrides the id found by media type.
				if (parser.getAttributeValue(null, "toc") != null) {
					ncxId = parser.getAttributeValue(null, "toc");
				}
			} else if (tag.equals("itemref")) {
				spine.add(parser.getAttributeValue(null, "idref"));
			} else if (tag.equals("meta") && "cover".equals(parser.getAttributeValue(null, "name"))) {
				coverId = parser.getAttributeValue(null, "content");
			} else if (tag.equals("title")) {
				bookData.setTitle(parser.nextText());
			} else if (tag.equals("creator")) {
				bookData.setAuthor(parser.nextText());
			} else if (tag.equals("publisher")) {
				bookData.setPublisher(parser.nextText());
			} else if (tag.equals("date")) {
				bookData.setDate(parser.nextText());
			} else if (tag.equals("identifier")) {
				bookData.setIdentifier(parser.nextText());
			} else if (tag.equals("description")) {
				bookData.setDescription(parser.nextText());
			}
		}
		for (int i = 0; i < spine.size(); i++) {
			// Idrefs with no manifest item become null and are then all removed, so the spine
			// holds only known hrefs in reading order.
			spine.set(i, manifest.get(spine.get(i)));
		}
		while (spine.remove(null)) {
		}
		if (coverId != null && manifest.get(coverId) != null) {
			// The cover is the manifest item named by the cover meta, prefixed with the OPF
			// folder.
			bookData.setCoverPath(basePath + manifest.get(coverId));
		}
		return ncxId == null ? null : (String) manifest.get(ncxId);
	}

	/** Chapters from the nested navPoints of the NCX: depth is the level, from 1 */
	private void readNcx(ZipFile zip, String ncxPath, String base) throws IOException, XmlPullParserException {
		XmlPullParser parser = parserOf(zip, ncxPath);
		int depth = 0;
		String title = null;
		boolean inNavMap = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String tag = localName(parser);
				if (tag.equals("navMap")) {
					inNavMap = true;
				} else if (inNavMap && tag.equals("navPoint")) {
					// Each navPoint opening goes one level deeper and each closing one back, so
					// nested points get levels 1, 2 and so on; tags outside navMap are ignored.
					depth++;
					title = null;
				} else if (inNavMap && tag.equals("text") && title == null) {
					title = parser.nextText();
				} else if (inNavMap && tag.equals("content")) {
					addChapter(depth, title, base + parser.getAttributeValue(null, "src"));
				}
			} else if (event == XmlPullParser.END_TAG) {
				String tag = localName(parser);
				if (tag.equals("navPoint")) {
					depth--;
				} else if (tag.equals("navMap")) {
					inNavMap = false;
				}
			}
		}
	}

	private void addChapter(int level, String title, String path) {
		EpubChapterEntry entry = new EpubChapterEntry();
		entry.setLevel(level);
		entry.setTitle(title);
		entry.setPath(path);
		// The index is the entry's position in the list, and any level above 1 marks it a child.
		entry.setIndex(chapters.size());
		entry.setChild(level > 1);
		chapters.add(entry);
	}
}
