/*
 * Lists, filters and extracts entries of a .zip archive, which is held as a t instance built from
 * the path and walked through the enumeration from c(), with each element cast to r. The
 * constructor builds zipFile once and every instance method reuses it. Static helpers build their
 * own t for a given path: createOpenIntent picks an activity by entry count, while extractZipFile
 * and extractEntries write the first entry, optionally through XorCodec, and then delete the
 * source archive. Entries are picked by exact name, case-insensitive name, position or filter, and
 * several paths check names with isInsideFolder before writing.
 */
package com.nd.android.pandareader.browser.compressfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import b.a.b.a.r;
import b.a.b.a.t;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.zip.EntryFilter;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.digest.XorCodec;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipException;

public final class ZipCompressFile extends CompressFile {
    /**
     * Stays null when the constructor's creation throws; hasArchive reports whether it was set.
     */
    private t zipFile = null;

    public ZipCompressFile(String compressFilePath) {
        super(compressFilePath);
        // An IOException here is only logged, so the object still exists with a null zipFile.
        try {
            LogUtils.debug("ZIPCompressFile Create zip file ");
            this.zipFile = new t(this.path, "gbk");
        } catch (IOException e) {
            LogUtils.error(e);
            LogUtils.debug("Zip Compress file is : " + this.path);
        }
    }

    /**
     * Counts entries by walking c() on a fresh t for zipPath. With none, null is returned. With
     * one, TextViewerActivity gets the archive path under "absolutePath". With several,
     * FileBrowser gets "Path" and "noBack" true. The bundle the caller passes is modified and
     * attached as the extras.
     */
    public static Intent createOpenIntent(Context context, String zipPath, Bundle bundle) throws IOException {
        Intent intent = null;
        int zipEntryCount = 0;
        Enumeration entries = new t(zipPath).c();
        r zipEntry = null;
        while (entries.hasMoreElements()) {
            zipEntryCount++;
            zipEntry = (r) entries.nextElement();
        }
        if (zipEntryCount > 0) {
            if (zipEntryCount == 1) {
                intent = new Intent(context, TextViewerActivity.class);
                bundle.putString("absolutePath", zipPath);
                zipEntry.getName();
                intent.putExtras(bundle);
            } else {
                intent = new Intent(context, FileBrowser.class);
                bundle.putString("Path", zipPath);
                bundle.putBoolean("noBack", true);
                intent.putExtras(bundle);
            }
        }
        return intent;
    }

    /**
     * Only paths ending in .zip are handled: other paths get ResultMessage(-90), and any exception
     * gives null.
     */
    public static ResultMessage extractZipFile(String zipPath, String destPath, String fileName) {
        ResultMessage resultMessage;
        if (zipPath.endsWith(".zip")) {
            try {
                ZipCompressFile zipCompressFile = new ZipCompressFile(zipPath);
                StringBuilder append;
                String separator;
                if (TextUtils.isEmpty(destPath)) {
                    // With no destPath the archive's own folder is used, e.g. /sd/books/a.zip
                    // gives /sd/books/. Otherwise the folder comes from resolveWritePath, with a
                    // separator appended only if destPath lacks one.
                    append = new StringBuilder(String.valueOf(zipPath.substring(0, zipPath.lastIndexOf(File.separator))));
                    separator = File.separator;
                } else {
                    append = new StringBuilder(String.valueOf(StoragePaths.resolveWritePath(destPath)));
                    separator = destPath.endsWith(File.separator) ? "" : File.separator;
                }
                String destDir = append.append(separator).toString();
                String destName;
                // Without a fileName, the first name from listFiles is used as is and must stay
                // inside destDir. With a fileName, that name takes the extension of the first
                // listed name from its last '.', e.g. fileName novel and first entry ch1.txt give
                // novel.txt.
                if (TextUtils.isEmpty(fileName)) {
                    destName = (String) zipCompressFile.listFiles().get(0);
                    if (!isInsideFolder(destDir, destName)) {
                        throw new IOException("Entry is outside of the target directory: " + destName);
                    }
                } else {
                    String firstName = (String) zipCompressFile.listFiles().get(0);
                    destName = fileName + firstName.substring(firstName.lastIndexOf("."));
                }
                // The extractFirstEntry call below returns null on failure; TextUtils.isEmpty
                // turns that into ResultMessage(-9), while a written path gives ResultMessage(0).
                String filePath = destDir + destName;
                // A .gif target is placed next to the archive instead, e.g. /sd/a.zip becomes
                // /sd/a.gif.
                if (filePath.endsWith(".gif")) {
                    filePath = zipPath.replace(".zip", ".gif");
                }
                // .txt files under the download folder, except magazines, are run through XorCodec
                resultMessage = TextUtils.isEmpty(filePath.endsWith(".txt")
                        && filePath.indexOf(StoragePaths.getFolderName() + "/download/") != -1
                        && filePath.indexOf("magazineOnline") == -1 && filePath.indexOf("magazineAd") == -1
                        ? zipCompressFile.extractFirstEntry(filePath, true)
                        : zipCompressFile.extractFirstEntry(filePath, false)) ? new ResultMessage(-9) : new ResultMessage(0);
            } catch (Exception e) {
                LogUtils.error(e);
                resultMessage = null;
            }
        } else {
            resultMessage = new ResultMessage(-90);
        }
        return resultMessage;
    }

    /**
     * Uses the same canonical-path containment test as RarCompressFile: after '..' and links are
     * resolved, the target must equal base or start with base plus a separator.
     */
    private static boolean isInsideFolder(String base, String name) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = new File(base, name).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.equals(basePath) || target.startsWith(prefix);
    }

    /**
     * Copies 512 bytes at a time until read returns -1, then closes both streams, so callers must
     * not reuse either one.
     */
    private static void copyStream(InputStream input, FileOutputStream fileOutStream) throws IOException {
        byte[] b = new byte[512];
        while (true) {
            int len = input.read(b);
            if (len != -1) {
                fileOutStream.write(b, 0, len);
            } else {
                fileOutStream.close();
                input.close();
                return;
            }
        }
    }

    /**
     * At most one entry is written, because entryCount is capped at 1: when d() returns 3, the
     * result array still has one element. Null is returned when d() is not positive or when
     * anything throws.
     */
    public static String[] extractEntries(String zipPath) {
        t zipFile;
        int entryCount;
        String[] extractFilePaths;
        Enumeration enumeration;
        int i;
        try {
            zipFile = new t(zipPath, "gbk");
            enumeration = zipFile.b();
            entryCount = zipFile.d() > 1 ? 1 : zipFile.d();
            if (entryCount > 0) {
                String temp;
                extractFilePaths = new String[entryCount];
                for (i = 0; i < entryCount; i++) {
                    r zipEntry = (r) enumeration.nextElement();
                    temp = zipEntry.getName();
                    // The output path replaces ".zip" in the archive path with the entry name's
                    // suffix from its first '.' (char 46), e.g. /books/a.zip with entry x.txt
                    // gives /books/a.txt.
                    String extractFileName = zipPath.replace(".zip", temp.substring(temp.indexOf(46)));
                    XorCodec.init(extractFileName);
                    InputStream decodeInput = zipFile.a(zipEntry);
                    FileOutputStream fileOut = new FileOutputStream(extractFileName);
                    byte[] bufferSize = new byte[1024];
                    // xorSeed is (entry size + output path length) mod 8, e.g. size 1000 and a
                    // 12-character path give 1012 % 8 = 4. decodeStartPos carries the running byte
                    // offset, so each buffer is processed at its position within the whole entry.
                    int xorSeed = (int) ((zipEntry.getSize() + extractFileName.length()) % 8L);
                    int decodeStartPos = 0;
                    int len;
                    while (true) {
                        len = decodeInput.read(bufferSize);
                        if (len == -1) {
                            break;
                        }
                        XorCodec.apply(xorSeed, bufferSize, 0, len, decodeStartPos);
                        decodeStartPos += len;
                        fileOut.write(bufferSize, 0, len);
                    }
                    extractFilePaths[i] = extractFileName;
                }
                // Deleting the archive afterwards means a successful call consumes the .zip.
                File file = new File(zipPath);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                extractFilePaths = null;
            }
        } catch (Exception e) {
            LogUtils.error(e);
            extractFilePaths = null;
        }
        return extractFilePaths;
    }

    public final InputStream getEntryStream(r zipEntry) throws ZipException {
        return this.zipFile.a(zipEntry);
    }

    /**
     * Keeps every element that filter.accept approves, in enumeration order; when nothing matches,
     * the result is an empty list, not null.
     */
    public final ArrayList filterEntries(EntryFilter filter) throws IOException {
        r zipEntry;
        Enumeration entries = this.zipFile.c();
        ArrayList matched = new ArrayList();
        while (entries.hasMoreElements()) {
            zipEntry = (r) entries.nextElement();
            if (filter.accept(zipEntry)) {
                matched.add(zipEntry);
            }
        }
        return matched;
    }

    /**
     * The loop makes up to number+1 nextElement calls, so number 2 picks the third entry. If the
     * entries run out first, zipEntry keeps the last one reached, and a negative number leaves it
     * null.
     */
    public final String extractEntryAt(String destName, int number) {
        String tempPath;
        try {
            Enumeration entries = this.zipFile.c();
            r zipEntry = null;
            for (int i = 0; i <= number; i++) {
                if (entries.hasMoreElements()) {
                    zipEntry = (r) entries.nextElement();
                }
                if (i == number) {
                    break;
                }
            }
            InputStream stream = this.zipFile.a(zipEntry);
            // stream.available() goes to chooseStorage with the path under /temp. If no storage is
            // available, tempPath is null, the File constructor throws, and the catch returns
            // null.
            StorageInfo chooseStorage = StoragePaths.chooseStorage("/temp/" + destName, stream.available());
            tempPath = chooseStorage.available ? chooseStorage.getPath() : null;
            new File(tempPath).getParentFile().mkdirs();
            FileOutputStream fileOut = new FileOutputStream(tempPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int subOffset = stream.read(buffer);
                if (subOffset == -1) {
                    return tempPath;
                }
                fileOut.write(buffer, 0, subOffset);
            }
        } catch (Exception e) {
            LogUtils.error(e);
            tempPath = null;
        }
        return tempPath;
    }

    /**
     * Searches for the entry by exact name; the pre-existing comment in the loop covers what
     * happens when no name matches.
     */
    @Override
    public final synchronized String extractFile2(String fileName, boolean overwrite) {
        String tempPath;
        try {
            Enumeration entries = this.zipFile.c();
            r zipEntry = null;
            // falls back to the last entry when no name matches
            while (entries.hasMoreElements()) {
                zipEntry = (r) entries.nextElement();
                String name = zipEntry.getName();
                if (name != null && name.equals(fileName)) {
                    break;
                }
            }
            // The containment check runs only after the search; a name that leaves /temp gives
            // null before anything is read.
            if (!isInsideFolder("/temp", fileName)) {
                return null;
            }
            InputStream stream = this.zipFile.a(zipEntry);
            tempPath = StoragePaths.resolveFilePath("/temp/" + fileName, stream.available());
            File file = new File(tempPath);
            // An existing file is returned unchanged unless overwrite is true, in which case it is
            // rewritten from the entry.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else if (!overwrite) {
                return tempPath;
            }
            FileOutputStream fileOut = new FileOutputStream(tempPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = stream.read(buffer);
                if (len == -1) {
                    return tempPath;
                }
                fileOut.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.error(e);
            tempPath = null;
        }
        return tempPath;
    }

    /**
     * An empty destPath does nothing. Entries are checked one at a time as they are written, so a
     * name resolving outside destPath throws after the earlier entries are already on disk.
     */
    public final void extractAll(String destPath) throws IOException {
        if (!TextUtils.isEmpty(destPath)) {
            Enumeration enumeration = this.zipFile.c();
            while (enumeration.hasMoreElements()) {
                r zipEntry = (r) enumeration.nextElement();
                String name = zipEntry.getName();
                if (!isInsideFolder(destPath, name)) {
                    throw new IOException("Entry is outside of the target directory: " + name);
                }
                String destName = StoragePaths.chooseStorage(destPath + File.separator + name, zipEntry.getSize()).getPath();
                File file = new File(destName);
                file.setLastModified(zipEntry.getTime());
                // Directory entries only create folders. Other entries get their parent folders
                // made and are copied through copyStream.
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream fileStream = this.zipFile.a(zipEntry);
                    FileOutputStream tmpOut = new FileOutputStream(file);
                    copyStream(fileStream, tmpOut);
                }
            }
        }
    }

    /**
     * Uses the same position walk as extractEntryAt but writes to destPath exactly, creating the
     * folders before its last '/' (char 47). A negative number writes nothing.
     */
    public final void extractEntryAtPath(String destPath, int number) throws IOException {
        Enumeration entries = this.zipFile.c();
        r zipEntry = null;
        InputStream fileStream = null;
        for (int i = 0; i <= number; i++) {
            if (entries.hasMoreElements()) {
                zipEntry = (r) entries.nextElement();
            }
            if (i == number) {
                fileStream = this.zipFile.a(zipEntry);
                break;
            }
        }
        if (fileStream != null) {
            File file = new File(destPath.substring(0, destPath.lastIndexOf(47)));
            file.mkdirs();
            FileOutputStream tmpOut = new FileOutputStream(destPath);
            copyStream(fileStream, tmpOut);
        }
    }

    public final void close() throws IOException {
        this.zipFile.a();
    }

    /**
     * False when the constructor could not create zipFile; the other instance methods need it to
     * be set.
     */
    public final boolean hasArchive() {
        return this.zipFile != null;
    }

    public final Enumeration entries() {
        return this.zipFile.c();
    }

    /**
     * Accepts a wider set of endings than RarCompressFile.listFiles: image, text, HTML, TTF and
     * SO. It returns an empty list when nothing matches and null on any exception.
     */
    @Override
    public final ArrayList listFiles() {
        ArrayList arrayList = new ArrayList();
        try {
            Enumeration entries = this.zipFile.c();
            while (entries.hasMoreElements()) {
                String name = ((r) entries.nextElement()).getName();
                if (ReaderUtils.endsWithAnyOf(name, R.array.fileEndingImage) || ReaderUtils.endsWithAnyOf(name, R.array.fileEndingText) || ReaderUtils.endsWithAnyOf(name, R.array.fileEndingHTML) || ReaderUtils.endsWithAnyOf(name, R.array.fileEndingTTF) || ReaderUtils.endsWithAnyOf(name, R.array.fileEndingSO)) {
                    arrayList.add(name);
                }
            }
            return arrayList;
        } catch (Exception e) {
            LogUtils.error(e);
            return null;
        }
    }

    /**
     * Only the first element from c() is written to filePath. When isDecode is true, XorCodec is
     * applied with the same seed rule as extractEntries, and afterwards the archive at this.path
     * is deleted. The method returns filePath, or null on any exception, including the nextElement
     * failure of an empty enumeration.
     */
    public final String extractFirstEntry(String filePath, boolean isDecode) {
        try {
            int decodeStartPos = 0;
            Enumeration enumeration = this.zipFile.c();
            r zipEntry = (r) enumeration.nextElement();
            InputStream fileStream = this.zipFile.a(zipEntry);
            File file = new File(filePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            if (isDecode) {
                XorCodec.init(filePath);
            }
            FileOutputStream tmpOut = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            int xorSeed = isDecode ? (int) ((zipEntry.getSize() + filePath.length()) % 8L) : 0;
            while (true) {
                int subOffset = fileStream.read(buffer);
                if (subOffset == -1) {
                    break;
                }
                if (isDecode) {
                    XorCodec.apply(xorSeed, buffer, 0, subOffset, decodeStartPos);
                }
                // The offset advances even without decoding, but only XorCodec.apply reads it.
                decodeStartPos += subOffset;
                tmpOut.write(buffer, 0, subOffset);
            }
            File archiveFile = new File(this.path);
            if (archiveFile.exists()) {
                archiveFile.delete();
            }
        } catch (Exception e) {
            LogUtils.error(e);
            filePath = null;
        }
        return filePath;
    }

    /**
     * Every getName() result is listed in enumeration order, unfiltered; any exception gives null.
     */
    @Override
    public final ArrayList listEntryNames() {
        ArrayList arrayList;
        try {
            Enumeration enumeration = this.zipFile.c();
            arrayList = new ArrayList();
            while (enumeration.hasMoreElements()) {
                arrayList.add(((r) enumeration.nextElement()).getName());
            }
        } catch (Exception e) {
            LogUtils.error(e);
            arrayList = null;
        }
        return arrayList;
    }

    /**
     * Entry names are compared after toLowerCase, so A.TXT matches a.txt, and the first match
     * wins. The entry is written under /temp/destPath on the storage that chooseStorage picks;
     * when nothing matches, nothing is written.
     */
    public final void extractEntryToTempPath(String entryName, String destPath) throws IOException {
        Enumeration entries = this.zipFile.c();
        InputStream fileStream = null;
        while (entries.hasMoreElements()) {
            r zipEntry = (r) entries.nextElement();
            if (zipEntry.getName().toLowerCase().equals(entryName.toLowerCase())) {
                fileStream = this.zipFile.a(zipEntry);
                break;
            }
        }
        if (fileStream != null) {
            StorageInfo chooseStorage = StoragePaths.chooseStorage("/temp/" + destPath, fileStream.available());
            String path = chooseStorage.available ? chooseStorage.getPath() : null;
            File file = new File(path.substring(0, path.lastIndexOf(47)));
            file.mkdirs();
            FileOutputStream tmpOut = new FileOutputStream(path);
            copyStream(fileStream, tmpOut);
        }
    }

    /**
     * Uses the same position walk as extractEntryAtPath, but the target is placed under /temp
     * through chooseStorage.
     */
    public final void extractEntryAtTempPath(String destPath, int number) throws IOException {
        Enumeration entries = this.zipFile.c();
        r zipEntry = null;
        InputStream fileStream = null;
        for (int i = 0; i <= number; i++) {
            if (entries.hasMoreElements()) {
                zipEntry = (r) entries.nextElement();
            }
            if (i == number) {
                fileStream = this.zipFile.a(zipEntry);
                break;
            }
        }
        if (fileStream != null) {
            StorageInfo chooseStorage = StoragePaths.chooseStorage("/temp/" + destPath, fileStream.available());
            String path = chooseStorage.available ? chooseStorage.getPath() : null;
            File file = new File(path.substring(0, path.lastIndexOf(47)));
            file.mkdirs();
            FileOutputStream tmpOut = new FileOutputStream(path);
            copyStream(fileStream, tmpOut);
        }
    }

    /**
     * Uses the same case-insensitive match as extractEntryToTempPath but writes to destPath
     * itself. It returns false when no entry matches and true after the copy.
     */
    public final boolean extractEntryTo(String entryName, String destPath) throws IOException {
        Enumeration entries = this.zipFile.c();
        InputStream fileStream = null;
        while (entries.hasMoreElements()) {
            r zipEntry = (r) entries.nextElement();
            if (zipEntry.getName().toLowerCase().equals(entryName.toLowerCase())) {
                fileStream = this.zipFile.a(zipEntry);
                break;
            }
        }
        if (fileStream == null) {
            return false;
        }
        File file = new File(destPath.substring(0, destPath.lastIndexOf(47)));
        file.mkdirs();
        FileOutputStream tmpOut = new FileOutputStream(destPath);
        copyStream(fileStream, tmpOut);
        return true;
    }
}
