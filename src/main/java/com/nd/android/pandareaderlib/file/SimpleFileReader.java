/*
 * Reads a file by position, building little-endian shorts, ints and longs by hand from bytes read
 * into small buffers. Instances come only from open, which returns null when the file is not
 * found, so callers must check the result. seekIfValid ignores negative positions and swallows
 * seek errors; getPositionOrNegative turns an IOException into -1. close sets the file to null, so
 * a second close does nothing.
 */
package com.nd.android.pandareaderlib.file;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A helper class to read binary files; multi-byte values are little-endian.
 */
public final class SimpleFileReader implements Closeable {

	private RandomAccessFile file = null;

	private String path;

	private SimpleFileReader(final String path) throws FileNotFoundException {
		this.path = path;
		file = new RandomAccessFile(path, "r");
	}

	public static SimpleFileReader open(String path) {
		SimpleFileReader reader = null;
		try {
			reader = new SimpleFileReader(path);
		} catch (FileNotFoundException e) {
		}
		return reader;
	}

	public final int readUnsignedByte() throws IOException {
		// Returns 0 to 255, or -1 at end of file, as RandomAccessFile.read does.
		return file.read();
	}

	public final int skipBytes(int length) throws IOException {
		return file.skipBytes(length);
	}

	public final int readInto(final byte[] buffer) throws IOException {
		return file.read(buffer, 0, buffer.length);
	}

	public final int readInto(final byte[] buffer, final int length)
			throws IOException {
		// Always fills from the start of buffer; length must not exceed buffer.length.
		return file.read(buffer, 0, length);
	}

	public final void seek(final long offset) throws IOException {
		file.seek(offset);
	}

	public final byte readByte() throws IOException {
		return file.readByte();
	}

	public final void seekIfValid(final long position) {
		if (position >= 0) {
			try {
				seek(position);
			} catch (IOException e) {
			}
		}
	}

	public final short readShort() throws IOException {
		byte[] buffer = new byte[2];
		file.read(buffer);

		// Little-endian: the bytes 0x34,0x12 give 0x1234. The cast keeps the sign, so 0xFF,0xFF
		// gives -1.
		return (short) ((buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8));
	}

	@Override
	public final void close() throws IOException {
		if (file != null) {
			file.close();
			file = null;
		}
	}

	public final int readInt() throws IOException {
		byte[] buffer = new byte[4];
		file.read(buffer);

		// The bytes 01 00 00 00 give 1; each byte is masked so sign extension cannot spread into
		// higher bits.
		return (buffer[3] & 0xFF) << 24 | (buffer[2] & 0xFF) << 16
				| (buffer[1] & 0xFF) << 8 | (buffer[0] & 0xFF);
	}

	public final long readLong() throws IOException {
		byte[] buffer = new byte[8];
		file.read(buffer);
		// Each byte is widened to long before shifting, because an int shifted by 32 or more would
		// wrap.
		return (((long) (buffer[7] & 0xFF)) << 56)
				| (((long) (buffer[6] & 0xFF)) << 48)
				| (((long) (buffer[5] & 0xFF)) << 40)
				| (((long) (buffer[4] & 0xFF)) << 32)
				| (((long) (buffer[3] & 0xFF)) << 24)
				| (((long) (buffer[2] & 0xFF)) << 16)
				| (((long) (buffer[1] & 0xFF)) << 8) | buffer[0] & 0xFF;
	}

	public final long length() throws IOException {
		return file.length();
	}

	public final boolean isAtEnd() throws IOException {
		// True once the pointer reaches or passes the file's length.
		return file.getFilePointer() >= file.length();
	}

	public final long getPosition() throws IOException {
		return file.getFilePointer();
	}

	public final long getPositionOrNegative() {
		try {
			return file.getFilePointer();
		} catch (IOException e) {
			return -1;
		}
	}

	public final String getPath() {
		return path;
	}
}
