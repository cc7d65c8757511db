/*
 * Passed by reference so readEncInt and the PMGL header reader advance one shared position within
 * a chunk.
 */
package com.nd.android.pandareaderlib.parser.chm;

/**
 * Read position in a byte array, advanced by the readers of CHM headers.
 */
final class ReadCursor {
	int offset;

	ReadCursor(int offset) {
		this.offset = offset;
	}
}
