/*
 * Guesses a charset name from a byte sample with ICU's CharsetDetector and takes its best match.
 */
package com.nd.android.pandareader.bookread.chm.cache;

import android.icu.text.CharsetDetector;
import android.icu.text.CharsetMatch;

/**
 * Works out the text encoding of the index names of a CHM book from their raw bytes; the names
 * are then decoded with it.
 */
public final class ChmKeyHasher
{
	public final String computeKey(byte[] sample)
	{
		CharsetDetector detector = new CharsetDetector();
		detector.setText(sample);
		CharsetMatch match = detector.detect();
		// When the detector finds no match, "ISO-8859-1" is the fallback.
		return match == null ? "ISO-8859-1" : match.getName();
	}
}
