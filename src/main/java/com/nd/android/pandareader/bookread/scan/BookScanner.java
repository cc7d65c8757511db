/*
 * Finds book files in two steps. scanDirectory gathers every plain file under a folder of the app
 * storage, depth first, in the order listFiles gives. filterFiles then keeps the entries a
 * FileFilter accepts, or only the first match. Both return new lists and leave their input as it
 * is.
 */
package com.nd.android.pandareader.bookread.scan;

import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Walks the cache folder of a book in the app storage and picks the files a filter accepts.
 */
public final class BookScanner {
    /** The files at any depth under the folder subDir of the app storage; empty when it is missing */
    public static ArrayList<File> scanDirectory(String subDir) {
        ArrayList<File> files = new ArrayList<File>();
        collect(new File(StoragePaths.getAppStorageDir(), subDir), files);
        return files;
    }

    private static void collect(File dir, ArrayList<File> files) {
        File[] children = dir.listFiles();
        // listFiles returns null for a missing folder, a plain file or an unreadable folder, so
        // such a path adds nothing instead of failing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A subfolder is walked at once, so its files come before the later siblings of that
            // subfolder.
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /** The files of list that filter accepts; firstOnly stops at the first one */
    public static ArrayList<File> filterFiles(ArrayList<File> list, FileFilter filter, boolean firstOnly) {
        ArrayList<File> found = new ArrayList<File>();
        for (File file : list) {
            if (filter.accept(file)) {
                found.add(file);
                // With firstOnly set, the result holds at most one file, and an empty list means
                // no match.
                if (firstOnly) {
                    break;
                }
            }
        }
        return found;
    }
}
