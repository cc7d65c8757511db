/*
 * Hooks a reader calls for each file: init gives the seed, isEncoded decides whether reads pass
 * through the codec, and apply hands the seed and a buffer range to decode. As written, no byte is
 * altered.
 */
package com.nd.android.pandareaderlib.digest;

/**
 * The key stream that downloaded text books are masked with. The keys ship with the client and
 * are not part of this source, so no file is taken as masked and the data passes unchanged.
 */
public final class XorCodec {

	/** Prepares the key of a file about to be extracted; returns its seed. */
	public static int init(String fileName) {
		return 0;
	}

	/** True when the file is masked and must be unmasked as it is read. */
	public static boolean isEncoded(String fileName) {
		return false;
	}

	/** Unmasks count bytes of buffer from offset, read at position pos of the file. */
	public static void decode(int keyOffset, byte[] buffer, int offset, int count, int pos) {
	}

	/**
	 * The seed from init fills decode's keyOffset slot unchanged.
	 */
	public static void apply(int seed, byte[] buffer, int offset, int count, int pos) {
		decode(seed, buffer, offset, count, pos);
	}
}
