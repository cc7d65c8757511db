/*
 * Maps a character index in a block of text to a byte position in the file the text came from. It
 * encodes the text before that index in the chosen charset and adds the file offset where the text
 * starts. Byte counts are cached per index without the offset, so setOffset can change later. The
 * cache is not cleared when the text or charset change, and length is computed only once.
 */
package com.nd.android.pandareaderlib.file;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.HashMap;

public final class CharOffsetTable {

	private String text;

	private int length = -1;

	private int charset;

	// 响应文本文件在实际文件指针的位置
	private long offset = 0;
	
	/**
	 * 存放字符起始偏移位置值的表
	 */
	private HashMap offsetCache = null;
	

	

	public final int getLength() {
		// -1 means not yet computed; once set, the value stays even if setText gives new text.
		if (length == -1) {
			if (text != null && text.length() != 0) {
				length = text.length();
			} else {
				length = 0;
			}
		}

		return length;
	}

	public final void setCharset(final int charset) {
		this.charset = charset;
	}

	public final void setOffset(final long offset) {
		this.offset = offset;
	}

	public final void setText(final String text) {
		this.text = text;
	}

	/**
	 * 获取文件中一行字符串的偏移位置
	 * @param charIndex 字符位置
	 */
	public final long getCharLocation(final int charIndex) {
		// Index 0 is answered from the offset alone, with no cache entry and no charset lookup.
		if (charIndex == 0) {
			return offset;
		}
		
		if (offsetCache == null) {
			offsetCache = new HashMap();
		}
		Integer idx = new Integer(charIndex);
		Integer offsetI = (Integer) offsetCache.get(idx);
		if (offsetI != null) {
			return offset + offsetI.intValue();
		}
		
		int len = 0;
		try {
			int l = charIndex;
			// -1 is logged and treated as 0, giving a byte count of 0.
			if (l == -1) {
				LogUtils.error("index error -1");
				l = 0;
			}
			// Codes 1 to 5 pick GBK, UTF-16LE, UTF-8, UTF-16BE and Big5. In UTF-16LE the prefix
			// "ab" is 4 bytes, so index 2 maps to offset + 4.
			switch (charset) {
			case 1:
				len = text.substring(0, l).getBytes("GBK").length;
				break;

			case 2:
				len = text.substring(0, l).getBytes("UTF-16LE").length;
				break;

			case 3:
				len = text.substring(0, l).getBytes("utf8").length;
				break;

			case 4:
				len = text.substring(0, l).getBytes("UTF-16BE").length;
				break;

			case 5:
				len = text.substring(0, l).getBytes("Big5").length;
				break;

			default:
				LogUtils.info("getCharLocation() error code ....");
				break;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}

		// For an unknown code, or an exception such as an index past the text, len stays 0 and
		// that 0 is cached.
		offsetCache.put(idx, new Integer(len));
		return offset + len;
	}

	public final String getText() {
		return text;
	}

}
