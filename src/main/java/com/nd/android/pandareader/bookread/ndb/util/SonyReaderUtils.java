/*
 * Holds the name handling for that bookmark file.
 */
package com.nd.android.pandareader.bookread.ndb.util;

/**
 * Helpers for the bookmark file shared with the Sony Reader.
 */
public final class SonyReaderUtils {
    /** longest bookmark name the reader shows */
    private static final int MAX_NAME_LENGTH = 30;

    /** The bookmark name, cut to MAX_NAME_LENGTH characters; null stays null */
    public static String LongNameEdit(String name) {
        // A 45-character name comes back as its first 30 characters. Names of 30 characters or
        // fewer, and null, are returned unchanged.
        if (name == null || name.length() <= MAX_NAME_LENGTH) {
            return name;
        }
        return name.substring(0, MAX_NAME_LENGTH);
    }
}
