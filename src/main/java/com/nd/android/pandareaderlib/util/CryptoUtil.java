/*
 * getInstance hands out one shared instance whose encrypt turns UTF-8 text into DES ciphertext,
 * then into Base64. Any failure yields null.
 */
package com.nd.android.pandareaderlib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a password for sending: DES under the given key (its first 8 bytes, zero-padded),
 * Base64 encoded.
 */
public final class CryptoUtil {

	private static CryptoUtil instance;

	/**
	 * Made on first use; synchronized so that callers arriving together get the same instance.
	 */
	public static synchronized CryptoUtil getInstance() {
		if (instance == null) {
			instance = new CryptoUtil();
		}
		return instance;
	}

	/** The encrypted text, or null when it cannot be encrypted. */
	public String encrypt(String key, String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] keyBytes = new byte[8];
			byte[] given = key.getBytes(StandardCharsets.UTF_8);
			// Only the first 8 UTF-8 bytes of the key count; a 12-byte key uses bytes 0 to 7.
			System.arraycopy(given, 0, keyBytes, 0, Math.min(8, given.length));
			// PKCS5 padding rounds the output up to the next multiple of 8 bytes: a 5-byte text
			// gives 8 bytes, an 8-byte text 16. In Base64 that is 12 and 24 characters.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
			// NO_WRAP keeps the Base64 text on one line with no trailing newline.
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.error(e);
			return null;
		}
	}
}
