/*
 * Moves one cursor forward through the bytes. Every read is bounded by limit(), the end of the
 * innermost open record, or the end of the data when no record is open. recordBegin pushes an end
 * and recordEnd pops it and jumps there, so nested records close in reverse order. headCheck
 * resets the cursor and the stack, so it is the call to make first.
 */
package com.nd.netprotocol.netreader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Reads a binary response of the server. Layout: a head, the int length of the whole response;
 * then ints (4 bytes, little-endian), strings (an int byte count, then that many UTF-8 bytes) and
 * records (an int byte count, then the record's fields). recordEnd moves to the end of the record
 * begun last, so fields a reader does not know are skipped. Reading past the end gives 0 and "".
 */
public class NetReader {

	private final byte[] data;

	private int position;

	/**
	 * Stack of record end offsets; the last element belongs to the innermost record.
	 */
	private final ArrayList<Integer> recordEnds = new ArrayList<Integer>();

	public NetReader(byte[] data) {
		this.data = data == null ? new byte[0] : data;
	}

	/**
	 * Reads the head; true when the length it gives is the length of the data.
	 */
	public boolean headCheck() {
		position = 0;
		recordEnds.clear();
		if (data.length < 4) {
			return false;
		}
		// Example: 12 bytes starting 0C 00 00 00 pass, and the cursor is left at 4.
		return readInt() == data.length;
	}

	public int readInt() {
		// A short read moves to the limit, so every later read in the same record also returns 0.
		if (position + 4 > limit()) {
			position = limit();
			return 0;
		}
		// Low byte first: 10 00 00 00 gives 16.
		int value = (data[position] & 0xff) | ((data[position + 1] & 0xff) << 8)
				| ((data[position + 2] & 0xff) << 16) | ((data[position + 3] & 0xff) << 24);
		position += 4;
		return value;
	}

	public String readString() {
		int length = readInt();
		if (length <= 0) {
			return "";
		}
		// A string longer than the limit is cut at the limit instead of failing.
		int end = Math.min(position + length, limit());
		String value;
		try {
			value = new String(data, position, end - position, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			value = "";
		}
		position = end;
		return value;
	}

	public void recordBegin() {
		int length = readInt();
		// A negative length counts as 0, and an end past the enclosing limit is cut to that limit,
		// so an inner record never reaches beyond its outer one.
		recordEnds.add(Math.min(position + Math.max(length, 0), limit()));
	}

	public void recordEnd() {
		if (!recordEnds.isEmpty()) {
			position = recordEnds.remove(recordEnds.size() - 1);
		}
	}

	private int limit() {
		return recordEnds.isEmpty() ? data.length : recordEnds.get(recordEnds.size() - 1);
	}
}
