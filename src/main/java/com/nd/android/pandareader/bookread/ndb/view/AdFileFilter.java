/*
 * Selects regular files by extension, ignoring case.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import java.io.File;
import java.io.FileFilter;

/**
 * The ad pages unpacked from the ad package: HTML files.
 */
public final class AdFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName().toLowerCase();
        // Lower-casing lets INDEX.HTM match. Directories are rejected even with such a name.
        return file.isFile() && (name.endsWith(".html") || name.endsWith(".htm"));
    }
}
