/*
 * Exposes a KeyedRandomAccessFile opened read-only as both an InputStream and a DataInput, so
 * stream readers and typed readers share one file pointer. Every method passes straight to that
 * file. The byte-array reads go through its three-argument read, which undoes the XOR encoding
 * when the file is marked as encoded.
 */
package com.nd.android.pandareaderlib.file;

import java.io.DataInput;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DataFileStream extends InputStream implements DataInput {

	private KeyedRandomAccessFile file;
	
	/**
	 * Throws FileNotFoundException if the path cannot be opened for reading; the check for an
	 * encoded file runs in the file's constructor.
	 */
	public DataFileStream(String fileName) throws FileNotFoundException {
		file = new KeyedRandomAccessFile(fileName, "r");
	}

	/**
	 * The raw size on disk, which decoding does not change.
	 */
	public final long length() throws IOException {
		return file.length();
	}

	/**
	 * The three-argument read keys its decoding on the pointer at the start of each read, so
	 * decoding stays in step after a seek.
	 */
	public final void seek(final long pos) throws IOException {
		file.seek(pos);
	}

	@Override
	public final int read() throws IOException {
		// The single-byte read() is not overridden in KeyedRandomAccessFile, so this returns the
		// byte as stored.
		return file.read();
	}

	@Override
	public final int read(final byte[] buffer) throws IOException {
		// The inherited single-array read does not pass through the decoding override on every
		// platform, so this delegates to the three-argument read, which decodes.
		return file.read(buffer, 0, buffer.length);
	}

	@Override
	public final int read(final byte[] buffer, final int offset,
			final int count) throws IOException {
		// The bytes are decoded in place in buffer from offset, for as many bytes as were actually
		// read.
		return file.read(buffer, offset, count);
	}

	@Override
	public final boolean readBoolean() throws IOException {
		return file.readBoolean();
	}

	@Override
	public final byte readByte() throws IOException {
		return file.readByte();
	}

	@Override
	public final char readChar() throws IOException {
		return file.readChar();
	}

	@Override
	public final double readDouble() throws IOException {
		return file.readDouble();
	}

	@Override
	public final float readFloat() throws IOException {
		return file.readFloat();
	}

	@Override
	public final void readFully(final byte[] buffer) throws IOException {
		file.readFully(buffer);
	}

	@Override
	public final void readFully(final byte[] buffer, final int offset,
			final int count) throws IOException {
		file.readFully(buffer, offset, count);
	}

	@Override
	public final int readInt() throws IOException {
		return file.readInt();
	}

	@Override
	public final String readLine() throws IOException {
		return file.readLine();
	}

	@Override
	public final long readLong() throws IOException {
		return file.readLong();
	}

	@Override
	public final short readShort() throws IOException {
		return file.readShort();
	}

	@Override
	public final String readUTF() throws IOException {
		return file.readUTF();
	}

	@Override
	public final int readUnsignedByte() throws IOException {
		return file.readUnsignedByte();
	}

	@Override
	public final int readUnsignedShort() throws IOException {
		return file.readUnsignedShort();
	}

	@Override
	public final int skipBytes(final int count) throws IOException {
		return file.skipBytes(count);
	}

	@Override
	public final void close() throws IOException {
		// Closes the shared file; no read works after this.
		file.close();
	}

}
