/*
 * Static byte helpers: one decodes little-endian UTF-16 bytes to a string, one splits an int into
 * big-endian bytes, and one builds an opaque Android colour from the low 24 bits of an int.
 */
package com.nd.android.pandareaderlib.file;

import android.graphics.Color;

public final class ByteUtil {

	/**
	 * 字节数组转UTF16(UTF16-LE)编码的Unicode字符串
	 */
	public static String bytesToUtf16(final byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int count = bytes.length;
		// Odd-length input is rejected as a whole, not truncated; null, empty or odd input gives
		// an empty string.
		if (count == 0 || bytes.length % 2 != 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer(count / 2);

		for (int i = 0; i < count; i += 2) {
			// Low byte comes first, so the bytes 0x41,0x00 give 'A'.
			char c = (char) ((bytes[i] & 0xff) | ((bytes[i + 1] & 0xff) << 8));
			sb.append(c);
		}

		return sb.toString();
	}

	/**
	 * integer to bytes
	 */
	public static byte[] intToBytes(final int value) {
		return new byte[]{(byte) ((value >> 24) & 0xFF),
				(byte) ((value >> 16) & 0xFF), (byte) ((value >> 8) & 0xFF),
				(byte) (value & 0xFF)};
	}
	
	
	/**
	 * 获取Android本地显示的颜色
	 */
	public static int toArgbColor(final int value) {
		final byte[] cs = intToBytes(value);
		// The top byte is dropped and alpha is forced to 0xFF, so 0x80123456 gives opaque RGB
		// 0x12,0x34,0x56.
		return Color.argb(0xFF,
				cs[1] & 0xFF, cs[2] & 0xFF, cs[3] & 0xFF);
	}
	
}
