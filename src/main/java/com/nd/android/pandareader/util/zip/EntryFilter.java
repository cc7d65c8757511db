/*
 * Called per zip entry; returning true takes the entry.
 */
package com.nd.android.pandareader.util.zip;

import b.a.b.a.r;

/**
 * Picks entries of a zip file.
 */
public interface EntryFilter {

	boolean accept(r entry);
}
