/*
 * Parses a CHM contents file, made of nested <UL>, <LI> and <OBJECT> tags, into a tree of entries
 * that hold a display name, a local page path and an optional merge target. readUntil skips or
 * copies bytes up to a tag, readTagName identifies the next tag, and parseParams reads one
 * object's <param> values. loadIndex and readList build the tree recursively from these three.
 * findEntryOffsets and readObjects instead record where each object starts and parse objects from
 * a chosen offset. flatten turns the tree into a list of page entries and consumes the tree in
 * doing so.
 */
package com.nd.android.pandareaderlib.parser.chm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.file.DataFileStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CHMIndex implements Parcelable {

	String name;
	String localPath;
	String mergeTarget;

	private int depth;
	/**
	 * Created lazily by addChild, so null means no children; holds CHMIndex nodes, which are both
	 * entries and nested lists.
	 */
	private List children;

	/**
	 * Each tag is kept in both cases because readUntil accepts, at each position, a byte from
	 * either array, so spellings such as <Ul also match.
	 */
	private static final byte[] ulTagUpper = "<UL".getBytes();
	private static final byte[] ulTagLower = "<ul".getBytes();
	private static final byte[] objectTagUpper = "<OBJECT".getBytes();
	private static final byte[] objectTagLower = "<object".getBytes();
	private static final byte[] objectEndTagUpper = "</OBJECT".getBytes();
	private static final byte[] objectEndTagLower = "</object".getBytes();

	private static final byte[] openTag = "<".getBytes();

	public CHMIndex() {
	}

	/**
	 * The name runs from the last '/' onward with the slash included: /html/a.htm gives /a.htm,
	 * and a path with no slash keeps its whole text.
	 */
	public CHMIndex(String localPath) {
		this.localPath = localPath;
		int pos = Math.max(0, localPath.lastIndexOf('/'));
		this.name = localPath.substring(pos);
	}

	/**
	 * Reads until openTag (or closeTag, matched position by position) has been consumed, and
	 * returns how many bytes came before it. With a buffer, those bytes are copied in, extra bytes
	 * are counted but dropped, and the result is capped at the buffer length. With null, only the
	 * count is returned, which findEntryOffsets relies on.
	 */
	private static int readUntil(InputStream stream, byte[] buffer,
			byte[] openTag, byte[] closeTag) throws IOException {
		boolean copying = buffer != null;
		byte[] outBuffer = new byte[openTag.length];
		int nInsert = 0;

		int found = 0;
		while (true) {
			int i = stream.read();
			if (i == -1)
				break;
			byte b = (byte) i;

			if (b == openTag[found] || b == closeTag[found]) {
				if (found == openTag.length - 1)
					break;
				outBuffer[found] = b;
				found++;
			} else {
				if (found != 0) {
					if (copying && nInsert < buffer.length)
						System.arraycopy(outBuffer, 0, buffer, nInsert,
								Math.min(found, buffer.length - nInsert));
					nInsert += found;
				}

				if (copying && nInsert < buffer.length) {
					buffer[nInsert] = b;
				}
				nInsert++;
				found = 0;
			}
		}
		return copying ? Math.min(nInsert, buffer.length) : nInsert;
	}

	/**
	 * Skips to the next <object tag, then decodes at most 1024 bytes of its body up to </object as
	 * ISO-8859-1, one char per byte, so decodeName can reinterpret them later.
	 */
	private static CHMIndex parseObject(InputStream stream) throws IOException {
		readUntil(stream, null, objectTagLower, objectTagUpper);

		byte[] dataBuffer = new byte[1024];
		int nRead = readUntil(stream, dataBuffer, objectEndTagLower,
				objectEndTagUpper);
		String str = new String(dataBuffer, 0, nRead, "ISO-8859-1");
		return parseParams(str);
	}

	public static CHMIndex loadIndex(String path) throws IOException {
		BufferedInputStream stream = new BufferedInputStream(
				new FileInputStream(path));
		readUntil(stream, null, ulTagLower, ulTagUpper);
		CHMIndex root = new CHMIndex();
		CHMIndex lastObj = null;
		while (stream.available() > 0) {
			String tag = readTagName(stream);
			if ("li".equals(tag)) {
				lastObj = parseObject(stream);
				root.addChild(lastObj);
				continue;
			}
			if ("ul".equals(tag)) {
				root.addChild(readList(stream));
				continue;
			}
			// An object outside an <li> is read only for its Merge value, which is copied onto the
			// entry just before it; clearing lastObj lets one entry take at most one such merge.
			if ("object".equals(tag)) {
				byte[] dataBuffer = new byte[1024];
				int nRead = readUntil(stream, dataBuffer, objectEndTagLower,
						objectEndTagUpper);
				String str = new String(dataBuffer, 0, nRead, "ISO-8859-1");
				CHMIndex succ = parseParams(str);
				if (lastObj != null && succ != null) {
					lastObj.mergeTarget = succ.mergeTarget;
				}
				lastObj = null;
			}
		}
		stream.close();
		root.fillDefaultNames();
		return root;
	}

	/**
	 * Parses up to maxCount objects from offset, such as one returned by findEntryOffsets, keeping
	 * only entries that have a local path and no merge target. It stops on an empty read, or once
	 * the bytes read plus the starting offset and tag length reach the stream length.
	 */
	public static ArrayList readObjects(DataFileStream stream, long offset,
			int maxCount, String charset) throws IOException {
		stream.seek(offset);
		ArrayList result = new ArrayList();
		long size = stream.length();
		byte[] dataBuffer = new byte[4096];
		while (maxCount-- > 0) {
			int nRead = readUntil(stream, dataBuffer, objectEndTagLower,
					objectEndTagUpper);
			if (nRead == 0 || nRead + offset + objectEndTagLower.length >= size)
				break;
			String str = new String(dataBuffer, 0, nRead,
					charset != null ? charset : "ISO-8859-1");
			CHMIndex index = parseParams(str);
			if (index != null && TextUtils.isEmpty(index.mergeTarget)
					&& !TextUtils.isEmpty(index.localPath))
				result.add(index);
		}
		return result;
	}

	private void addChild(CHMIndex index) {
		if (index != null) {
			if (children == null)
				children = new ArrayList();
			children.add(index);
		}
	}

	/**
	 * This is a pre-order walk, and it clears children afterwards, so a tree can be flattened only
	 * once.
	 */
	private void collectLeaves(List list) {
		if (localPath != null && TextUtils.isEmpty(mergeTarget)) {
			list.add(this);
		}
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				((CHMIndex) i.next()).collectLeaves(list);
			}
		}
		children = null;
	}

	/**
	 * Returns at the matching </ul, or when the stream has nothing more available.
	 */
	private static CHMIndex readList(InputStream stream) throws IOException {
		CHMIndex result = new CHMIndex();
		while (stream.available() > 0) {
			String tag = readTagName(stream);
			if ("li".equalsIgnoreCase(tag)) {
				result.addChild(parseObject(stream));
				continue;
			}
			if ("ul".equalsIgnoreCase(tag)) {
				result.addChild(readList(stream));
				continue;
			}
			if ("/ul".equalsIgnoreCase(tag)) {
				break;
			}
		}
		return result;
	}

	/**
	 * Sums each skipped span plus the tag length to find every <object offset. For
	 * "<ul><li><object" the first skip is 0 bytes, giving offset 3. The next skip is 5 bytes,
	 * giving 15, and the offset recorded is 15 - 7 = 8.
	 */
	public static int[] findEntryOffsets(String path) throws IOException {
		int[] entryOffsetArray = new int[10];
		File file = new File(path);
		int fileSize = (int) file.length();

		InputStream stream = new BufferedInputStream(new FileInputStream(file),
				16384);

		int offset = 0;
		offset += readUntil(stream, null, ulTagLower, ulTagUpper)
				+ ulTagLower.length;
		int offsetPos = 0;
		while (true) {
			int nRead = readUntil(stream, null, objectTagLower, objectTagUpper);
			offset += nRead + objectTagLower.length;
			if (nRead == 0 || offset >= fileSize)
				break;

			// Growth doubles, but by no more than 500 slots: 10, 20, 40 … 640, then 1140.
			if (offsetPos == entryOffsetArray.length) {
				int[] newEntryOffsetArray = new int[Math.min(
						entryOffsetArray.length * 2,
						entryOffsetArray.length + 500)];
				System.arraycopy(entryOffsetArray, 0, newEntryOffsetArray, 0,
						offsetPos);
				entryOffsetArray = newEntryOffsetArray;
			}

			entryOffsetArray[offsetPos++] = offset - objectTagLower.length;
		}

		stream.close();

		if (offsetPos != entryOffsetArray.length) {
			int[] newEntryOffsetArray = new int[offsetPos];
			System.arraycopy(entryOffsetArray, 0, newEntryOffsetArray, 0,
					offsetPos);
			entryOffsetArray = newEntryOffsetArray;
		}
		return entryOffsetArray;
	}

	/**
	 * Collects the letters and '/' after the next '<', so </UL> yields "/ul".
	 */
	private static String readTagName(InputStream stream) throws IOException {
		readUntil(stream, null, openTag, openTag);

		int inserted = 0;
		byte[] buffer = new byte[32];
		while (true) {
			int c = stream.read();
			if (c == -1
					|| !((c == '/' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))))
				break;
			buffer[inserted++] = (byte) c;
		}
		return new String(buffer, 0, inserted, "ISO-8859-1").toLowerCase();
	}

	/**
	 * Later params of the same kind overwrite earlier ones, while empty values and unknown names
	 * are ignored. Keys are lowercased, so NAME and name both match.
	 */
	private static CHMIndex parseParams(String str) {
		CHMIndex index = new CHMIndex();
		String strLC = str.toLowerCase();
		int strLen = str.length();

		int pos = 0;
		while (true) {
			pos = strLC.indexOf("<param", pos);
			if (pos < 0)
				break;

			int paramEnd = str.indexOf('>', pos);
			if (paramEnd == -1)
				paramEnd = strLen;
			String paramStr = str.substring(pos, paramEnd);

			Map params = new HashMap();
			Pattern p = Pattern
					.compile("\\s*(\\w+?)\\s*=\\s*[\'\"](.*?)[\'\"]");
			Matcher m = p.matcher(paramStr);

			int end = 0;
			while (m.find(end)) {
				params.put(m.group(1).toLowerCase(), m.group(2));
				end = m.end(m.groupCount());
				if (m.hitEnd())
					break;
			}

			String name = (String) params.get("name");
			String value = (String) params.get("value");

			if (!"".equals(value)) {
				if ("Name".equalsIgnoreCase(name)) {
					index.name = value;
				} else if ("Local".equalsIgnoreCase(name)) {
					// MS-ITS:book.chm::/html/a.htm#top becomes /html/a.htm, and a.htm becomes
					// /a.htm.
					if (value.toUpperCase().startsWith("MS-ITS:"))
						value = value.substring(value.indexOf("::") + 2);
					if (value.charAt(0) != '/')
						value = '/' + value;
					if (value.indexOf('#') > 0)
						value = value.substring(0, value.indexOf('#'));
					index.localPath = value;
				} else if ("Merge".equalsIgnoreCase(name)) {
					index.mergeTarget = value;
				}
			}

			pos = paramEnd;
		}

		return index;
	}

	private void fillDefaultNames() {
		if (name == null && localPath != null) {
			name = localPath;
		}
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				((CHMIndex) i.next()).fillDefaultNames();
			}
		}
	}

	public final String getName() {
		return name;
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final ArrayList flatten() {
		ArrayList result = new ArrayList();
		collectLeaves(result);
		return result;
	}

	/**
	 * Reverses the ISO-8859-1 decoding done while parsing: the chars are turned back into the
	 * original bytes, which are then decoded with the given encoding.
	 */
	public final void decodeName(String encoding)
			throws UnsupportedEncodingException {
		if (name != null) {
			name = new String(name.getBytes("ISO-8859-1"), encoding);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < depth; ++i) {
			if (i == depth - 1)
				builder.append("\t");
			else {
				builder.append("\t");
			}
		}
		String depthSpaces = builder.toString();
		if (children != null) {
			builder.append("{\n");
			for (Iterator i = children.iterator(); i.hasNext();) {
				CHMIndex child = (CHMIndex) i.next();
				builder.append(child.toString());
			}
			builder.append(depthSpaces).append("}\n");
		} else {
			builder.append(name).append("=").append(localPath).append("\n");
		}
		return builder.toString();
	}

	/**
	 * Only this node's three strings are written; children and depth are not parceled.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(localPath);
		out.writeString(mergeTarget);
	}

	public static final Parcelable.Creator CREATOR = new IndexCreator();
}
