/*
 * Accepts a file when its lowercased name ends with one of the suffixes in the fileEndingImage
 * string-array resource. The array is read from the controller's activity on every call.
 * Directories are judged by name just like files.
 */
package com.nd.android.pandareader.favorite;

import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;

final class ImageFileFilter implements FileFilter {
    final FavoriteController controller;

    ImageFileFilter(FavoriteController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean accept(File file) {
        boolean result = false;
        if (file.getName() == null) {
            return false;
        }
        String fileExtName;
        String[] extensions = controller.activity.getResources().getStringArray(R.array.fileEndingImage);
        for (String extension : extensions) {
            // Only the name is lowercased, not the resource suffixes, so a suffix that contains
            // capitals can never match.
            fileExtName = file.getName().toLowerCase();
            if (fileExtName.endsWith(extension)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
