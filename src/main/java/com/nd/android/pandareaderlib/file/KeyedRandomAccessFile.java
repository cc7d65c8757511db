/*
 * A RandomAccessFile that, when XorCodec marks the path as encoded, decodes each three-argument
 * read in place. It uses a key offset fixed at open time and the file position where the read
 * began.
 */
package com.nd.android.pandareaderlib.file;

import com.nd.android.pandareaderlib.digest.XorCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class KeyedRandomAccessFile extends RandomAccessFile {
	private boolean keyed = false;
	private int keyOffset = 0;

	public KeyedRandomAccessFile(String fileName, String mode)
			throws FileNotFoundException {
		super(fileName, mode);
		if ((keyed = XorCodec.isEncoded(fileName))) {
			// The key offset is (path length + file size) mod 8; a 20-character path to a 100-byte
			// file gives 120 % 8 = 0.
			keyOffset = (int) ((fileName.length() + new File(fileName).length()) % 8);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// The position is taken before reading because super.read moves it forward.
		long pos = super.getFilePointer();
		int count = super.read(buffer, offset, length);
		if (keyed) {
			XorCodec.decode(keyOffset, buffer, offset, count, (int) pos);
		}
		return count;
	}
}
