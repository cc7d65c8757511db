/*
 * Lists and extracts entries of the RAR archive at the inherited path, always going through the
 * RARFile that RARFile.getInstance returns for that path. extractFile2 writes one named entry to a
 * storage location chosen under /temp, after checking that the name cannot climb out of /temp.
 * extractFile3 writes to a path the caller gives, and only when nothing exists there yet. Failures
 * are logged and turned into null or false rather than thrown.
 */
package com.nd.android.pandareader.browser.compressfile;

import android.text.TextUtils;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.unrar.RARFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public final class RarCompressFile extends CompressFile {
    public RarCompressFile(String compressFilePath) {
        super(compressFilePath);
    }

    /**
     * Both paths are canonicalized, so '..' steps and symbolic links are resolved before
     * comparing. The added trailing separator keeps a sibling such as /temp2/a from passing as
     * inside /temp, while ../etc/x under /temp resolves to /etc/x and fails.
     */
    private static boolean isInsideFolder(String base, String name) throws java.io.IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = new File(base, name).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.equals(basePath) || target.startsWith(prefix);
    }

    @Override
    public final synchronized String extractFile2(String fileName, boolean unused) {
        String result = null;
        try {
            RARFile rarFile = RARFile.getInstance(this.path);
            // Backslashes become the platform separator before both the check and the storage
            // lookup, so a name written as sub\a.txt is treated as a subfolder path.
            if (!isInsideFolder("/temp", fileName.replace("\\", File.separator))) {
                return null;
            }
            StorageInfo chooseStorage = StoragePaths.chooseStorage("/temp/" + fileName.replace("\\", File.separator), 10L);
            // When the storage is unavailable, path stays null, nothing is extracted and null is
            // returned.
            String path = chooseStorage.available ? chooseStorage.getPath() : null;
            if (path != null) {
                File file = new File(path);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                rarFile.extractFile(fileName, path);
                result = path;
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return result;
    }

    /**
     * Empty arguments or a thrown exception give false. A destination that already exists is left
     * untouched and still reports true.
     */
    public final synchronized boolean extractFile3(String fileName, String destinationPath) {
        boolean success = true;
        try {
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(destinationPath)) {
                success = false;
            } else {
                File file = new File(destinationPath);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    RARFile.getInstance(this.path).extractFile(fileName, destinationPath);
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
            success = false;
        }
        return success;
    }

    @Override
    public final ArrayList listFiles() {
        ArrayList arrayList = null;
        try {
            ArrayList filtered;
            ArrayList archivedFiles = RARFile.getInstance(this.path).getArchivedFiles();
            // A null or empty listing yields null, not an empty list. Otherwise only names with
            // image, text or HTML endings from the resource arrays are kept.
            if (archivedFiles == null || archivedFiles.size() <= 0) {
                filtered = null;
            } else {
                filtered = new ArrayList();
                for (int i = 0; i < archivedFiles.size(); i++) {
                    if (ReaderUtils.endsWithAnyOf((String) archivedFiles.get(i), R.array.fileEndingImage) || ReaderUtils.endsWithAnyOf((String) archivedFiles.get(i), R.array.fileEndingText) || ReaderUtils.endsWithAnyOf((String) archivedFiles.get(i), R.array.fileEndingHTML)) {
                        filtered.add((String) archivedFiles.get(i));
                    }
                }
            }
            arrayList = filtered;
        } catch (FileNotFoundException e) {
            LogUtils.error(e);
        }
        return arrayList;
    }

    @Override
    public final ArrayList listEntryNames() {
        ArrayList arrayList = null;
        try {
            arrayList = RARFile.getInstance(this.path).getArchivedFiles();
        } catch (FileNotFoundException e) {
            LogUtils.error(e);
        }
        return arrayList;
    }
}
