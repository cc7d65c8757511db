/*
 * Converts between bytes and Base64 text using Android's Base64 class, with each direction's flags
 * fixed in one place.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.util.Base64;

/**
 * Base64 of the store's payloads: the recharge parameters of an ndaction link
 * (RechargePandaCoinHandler) and the gzipped backup documents exchanged with the
 * cloud (CloudSync). Encoded text is one line, without line breaks.
 */
public final class Base64Codec {

	private Base64Codec() {
	}

	/** The bytes that the Base64 text stands for; line breaks in the text are skipped. */
	public static byte[] decode(String text) {
		// Text that is not valid Base64 makes Android's decoder throw IllegalArgumentException.
		return Base64.decode(text, Base64.DEFAULT);
	}

	/** The bytes as one line of Base64 text. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
