/*
 * Mutable holder that pairs a File with a display name and an integer type. The setters change
 * values in place, and hasName treats a null name and an empty name the same way.
 */
package com.nd.android.pandareader.bookshelf;

import android.text.TextUtils;

import java.io.File;

public final class FileEntry {
    private File file;
    private String name;
    private int type;

    public FileEntry(int type, File file, String name) {
        this.type = type;
        this.file = file;
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setType(int type) {
        // The guard only skips assigning an equal value, so the end state matches a plain
        // assignment.
        if (type != this.type) {
            this.type = type;
        }
    }

    public final void setFile(File file) {
        // This is a reference comparison, so an equal but distinct File object still replaces the
        // stored one.
        if (this.file != file) {
            this.file = file;
        }
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean hasName() {
        return !TextUtils.isEmpty(this.name);
    }

    public final int getType() {
        return this.type;
    }

    public final File getFile() {
        return this.file;
    }
}
