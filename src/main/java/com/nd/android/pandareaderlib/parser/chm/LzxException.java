/*
 * Unchecked error thrown when Huffman lengths or symbols are malformed.
 */
package com.nd.android.pandareaderlib.parser.chm;

public final class LzxException extends RuntimeException {

	LzxException(String message) {
		super(message);
	}
}
