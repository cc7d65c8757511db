/*
 * Accepts files whose lowercased name ends with any suffix in the fileEndingImage array, read
 * through the owning HistoryOpener's activity on each call. HistoryOpener uses it to list sibling
 * images when reopening a .gif file.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;

final class ImageFileFilter implements FileFilter {

    final HistoryOpener owner;

    ImageFileFilter(HistoryOpener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(File f) {
        if (f.getName() != null) {
            String[] prop = owner.activity.getResources().getStringArray(R.array.fileEndingImage);
            for (int i = 0; i < prop.length; i++)

                if (f.getName().toLowerCase().endsWith(prop[i]))
                    return true;
        }
        return false;
    }
}
