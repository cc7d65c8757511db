/*
 * Hashes the text with Md5.toHex, treating null as an empty string.
 */
package com.nd.android.pandareaderlib.util.crypto;

import ext.codec.digest.hash.util.Md5;

/**
 * Signs request parameters: the signature is the MD5 of the signed text, in lowercase hex.
 */
public final class Signer {

	public String sign(String text) {
		return Md5.toHex(text == null ? "" : text);
	}
}
