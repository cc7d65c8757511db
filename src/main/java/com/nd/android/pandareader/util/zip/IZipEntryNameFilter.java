package com.nd.android.pandareader.util.zip;

/**
 * Picks entries of a zip file by their names.
 */
public interface IZipEntryNameFilter extends EntryFilter {
}
