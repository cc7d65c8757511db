/*
 * Signs requests by hashing the signed text with Md5.toHex, so every signature is 32 lowercase hex
 * digits.
 */
package ext.security.codec.digest.hash;

import ext.codec.digest.hash.util.Md5;

/**
 * The hash that signs requests: the MD5 of the signed text.
 */
public final class SignHasher {

	public static String hash(String text) {
		return Md5.toHex(text);
	}
}
