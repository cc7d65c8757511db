/*
 * Opens one entry of a compressed archive in the reader. Each open method lists the archive, keeps
 * only entries whose names end in an image, text or HTML suffix, sorts them naturally and finds
 * where the requested entry sits in that order. Then, by the entry's own suffix, it starts
 * TextViewerActivity for text and HTML or VipImage for images, passing the sorted names, the
 * sorted archive file list, the position and a reading location as extras. openFile restores the
 * location from reading history, while openFavorite and openFavoriteEntry take it from a bookmark
 * or note. hasStoredPosition reports whether any history exists.
 */
package com.nd.android.pandareader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.browser.comparator.NaturalNameComparator;
import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareader.browser.compressfile.CompressFileFactory;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class FileOpener {
    /**
     * Opens entry inside the archive at path; callback is called only when an image entry is
     * opened.
     */
    public static void openFile(Activity activity, String path, String entry, Callback callback) {
        // Uses the primary or secondary location of path, whichever the storage info prefers, and
        // falls back to path itself when that location is null. The result is what gets opened and
        // passed as absolutePath, while path stays the key for history and for
        // compressFileAbsolutePath.
        StorageInfo info = StoragePaths.chooseStorage(path, 0L);
        String absolutePathTmp = null;
        if (info.preferPrimary) {
            absolutePathTmp = info.primaryPath;
        } else {
            absolutePathTmp = info.secondaryPath;
        }
        if (absolutePathTmp == null) {
            absolutePathTmp = path;
        }
        CompressFile compressFile = CompressFileFactory
                .create(absolutePathTmp);
        // list holds the readable entries with their icons; arrayList will hold their names in
        // sorted order.
        ArrayList<FileEntry> list = new ArrayList<FileEntry>();

        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList fileList = compressFile.listFiles();
        ArrayList<String> entryArray = compressFile.listEntryNames();
        // If either list is null the whole body is skipped, and the method returns having opened
        // nothing.
        if (fileList != null && entryArray != null) {
            // fileList is sorted in place and later goes out as a string-list extra in this order.
            Collections.sort(fileList, new NaturalNameComparator(activity));
            for (int i = 0; i < entryArray.size(); i++) {
                String filename = entryArray.get(i);
                Drawable drawable = null;
                // The suffix groups come from string-array resources. An entry in none of them
                // gets no icon and is skipped by the continue below, so it never appears in the
                // names or counts toward the position.
                if (ReaderUtils.endsWithAnyOf(filename,
                        R.array.fileEndingImage)) {
                    drawable = activity.getResources().getDrawable(
                            R.drawable.image);
                } else if (ReaderUtils.endsWithAnyOf(filename,
                        R.array.fileEndingText)) {
                    drawable = activity.getResources().getDrawable(
                            R.drawable.text);
                } else if (ReaderUtils.endsWithAnyOf(filename,
                        R.array.fileEndingHTML)) {
                    drawable = activity.getResources().getDrawable(
                            R.drawable.html);
                }
                if (drawable == null) {
                    continue;
                }
                FileEntry fileEntry = new FileEntry(drawable, filename,
                        filename);
                // The state keeps the entry's index in entryArray, so each FileEntry still knows
                // its original listing index after the sort below.
                fileEntry.setState(i);
                list.add(fileEntry);
            }
            // Sorting happens after filtering, so filePosition counts only readable entries and
            // unsupported ones never shift it.
            Collections.sort(list, new NaturalNameComparator(activity));
            // Stays -1 when no listed name matches entry; if several names match, the last index
            // wins.
            int filePosition = -1;
            for (int i = 0; i < list.size(); i++) {
                arrayList.add(list.get(i).getName());
                String entryTmp = list.get(i).getName();
                // entry is dereferenced here, so it must not be null. The pattern "\\\\" is the
                // regex for one literal backslash. When entry has no backslash, each backslash in
                // the listed name becomes a slash before comparing, so a listed "ch1\a.txt"
                // matches the entry "ch1/a.txt". An entry that does contain a backslash is
                // compared with the raw name.
                if (!entry.contains("\\")) {
                    entryTmp = entryTmp.replaceAll("\\\\", "/");
                }
                if (entryTmp.equals(entry)) {
                    filePosition = i;
                }
            }
            // Dispatch goes by the suffix of entry, not of the archive path; an entry outside all
            // three groups falls through every branch and nothing is opened.
            if (ReaderUtils.endsWithAnyOf(entry, R.array.fileEndingText)) {
                Intent intent = new Intent(activity, TextViewerActivity.class);
                Bundle sb = new Bundle();
                sb.putString("from", "RARBrowser");
                sb.putString("absolutePath", absolutePathTmp);
                sb.putString("chapterName", entry);
                // compressFileAbsolutePath carries path as given, which can differ from the
                // absolutePath chosen above.
                sb.putString("compressFileAbsolutePath", path);
                if (entry != null) {
                    FavoriteStore favoriteStore = new FavoriteStore();
                    favoriteStore.open();
                    // History is looked up by the archive path together with the entry name.
                    Cursor cursor = favoriteStore.queryHistory(path, entry);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Reads the first row's third, fourth and sixteenth columns as location,
                        // section offset and actual offset; when there is no row, none of these
                        // three extras is set.
                        long location = cursor.getLong(2);
                        int sOffset = cursor.getInt(3);
                        int realOffset = cursor.getInt(15);
                        sb.putLong("location", location);
                        sb.putInt("sectOffset", sOffset);
                        sb.putInt("actualOffset", realOffset);
                    }
                    cursor.close();
                    favoriteStore.close();
                }
                // filePosition, the sorted readable names and the sorted archive list go along in
                // every branch.
                sb.putInt("filePosition", filePosition);
                sb.putStringArrayList("filePathList", arrayList);
                sb.putStringArrayList("fileList", fileList);
                intent.putExtras(sb);
                activity.startActivity(intent);
            } else if (ReaderUtils
                    .endsWithAnyOf(entry, R.array.fileEndingHTML)) {
                FavoriteStore favoriteStore = new FavoriteStore();
                Intent intent = new Intent(activity, TextViewerActivity.class);
                Bundle sb = new Bundle();
                sb.putString("from", "RARBrowser");
                sb.putString("absolutePath", absolutePathTmp);
                sb.putString("chapterName", entry);
                sb.putString("compressFileAbsolutePath", path);
                if (entry != null) {
                    Cursor cursor = null;
                    try {
                        favoriteStore.open();
                        // Same lookup as the text branch, but guarded: any exception is logged,
                        // the store is still closed, and the viewer opens anyway with whatever
                        // extras were already set.
                        cursor = favoriteStore.queryHistory(path, entry);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            long location = cursor.getLong(2);
                            int sOffset = cursor.getInt(3);
                            int realOffset = cursor.getInt(15);
                            sb.putLong("location",
                                    location);
                            sb.putInt("sectOffset", sOffset);
                            sb.putInt("actualOffset", realOffset);
                        }
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        // Runs after the lookup, so the extras reflect history as it stood before
                        // this call; the entry is saved with an empty string and 0 as the middle
                        // arguments.
                        favoriteStore.saveHistory(path, "", 0, entry);
                    } catch (Exception e) {
                        LogUtils.error(e);
                    } finally {
                        favoriteStore.close();
                    }
                }
                sb.putInt("filePosition", filePosition);
                sb.putStringArrayList("filePathList", arrayList);
                sb.putStringArrayList("fileList", fileList);
                intent.putExtras(sb);
                activity.startActivity(intent);
            } else if (ReaderUtils.endsWithAnyOf(entry,
                    R.array.fileEndingImage)) {
                FavoriteStore favoriteStore = new FavoriteStore();
                // Images are written to history with 100 as the third argument, where HTML uses 0.
                favoriteStore.saveHistory(path, "", 100, entry);
                favoriteStore.close();
                // Images open in VipImage from an extracted copy in the temp folder, not from
                // inside the archive.
                Intent intent = new Intent(activity, VipImage.class);
                Bundle sb = new Bundle();

                // extract the image into the temp folder if it is not there yet
                if (StoragePaths.findExistingPath("/temp/" + entry) == null) {
                    try {
                        // If extraction fails, a toast is shown and the method returns, so no
                        // viewer starts and callback is not called.
                        compressFile.extractFile2(entry, true);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(activity, activity
                                .getString(R.string.unzip_fail), Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                }
                // The entry name, including any folders it has, is appended straight to the temp
                // folder path returned here.
                String absolutePathTemp = StoragePaths
                        .findExistingPath("/temp/");
                String absolutePath = absolutePathTemp + entry;
                sb.putString("absolutePath", absolutePath);
                sb.putBoolean("isFromHistory", true);
                sb.putString("chapterName", entry);
                sb.putString("from", "RARBrowser");
                sb.putStringArrayList("filePathList", arrayList);
                sb.putStringArrayList("fileList", fileList);
                sb.putInt("filePosition", filePosition);
                sb.putString("compressFileAbsolutePath", path);
                intent.putExtras(sb);
                activity.startActivity(intent);
                // Only this image branch calls back; the text and HTML branches finish without
                // calling onComplete.
                callback.onComplete();
            }
        }
    }

	/**
	 * Opens a bookmarked entry the way openFile does, but opens the bookmark's path directly
	 * instead of choosing a storage location, and takes the location and offsets from the bookmark
	 * instead of from history.
	 */
	public static void openFavorite(Context context, BookMark bookMark, Callback callback) {
		String path = bookMark.getAbsolutePath();
		String entry = bookMark.getChapterName();
        
        CompressFile compressFile = CompressFileFactory.create(path);
        ArrayList<FileEntry> list = new ArrayList<FileEntry>();

        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList fileList = compressFile.listFiles();
        ArrayList<String> entryArray = compressFile.listEntryNames();
        // Both lists come from the archive at the bookmark's path; if either is null the call ends
        // with nothing opened.
        if (fileList == null || entryArray == null) return;
        
    	Collections.sort(fileList, new NaturalNameComparator(context));
        for (int i = 0; i < entryArray.size(); i++) {
            String filename = entryArray.get(i);
            Drawable drawable = null;
            if (ReaderUtils.endsWithAnyOf(filename, R.array.fileEndingImage)) {
                drawable = context.getResources().getDrawable(
                        R.drawable.image);
            } else if (ReaderUtils.endsWithAnyOf(filename,
                    R.array.fileEndingText)) {
                drawable = context.getResources().getDrawable(
                        R.drawable.text);
            } else if (ReaderUtils.endsWithAnyOf(filename,
                    R.array.fileEndingHTML)) {
                drawable = context.getResources().getDrawable(
                        R.drawable.html);
            }
            if (drawable == null) {
                continue;
            }
            FileEntry fileEntry = new FileEntry(drawable, filename, filename);
            fileEntry.setState(i);
            list.add(fileEntry);
        }
        Collections.sort(list, new NaturalNameComparator(context));
        int filePosition = -1;
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(list.get(i).getName());
            String entryTmp = list.get(i).getName();
            // Same separator rule as openFile: backslashes become slashes only when the bookmark's
            // chapter name has none.
            if (!entry.contains("\\")) {
                entryTmp = entryTmp.replaceAll("\\\\", "/");
            }
            if (entryTmp.equals(entry)) {
                filePosition = i;
            }
        }
        if (ReaderUtils.endsWithAnyOf(entry, R.array.fileEndingText)) {
            Intent intent = new Intent(context, TextViewerActivity.class);
            Bundle sb = new Bundle();
            sb.putString("from", "RARBrowser");
            // absolutePath and compressFileAbsolutePath are the same path here.
            sb.putString("absolutePath", path);
            sb.putString("chapterName", entry);
            sb.putString("compressFileAbsolutePath", path);
            // The bookmark's location and both offsets are passed directly; no history lookup
            // takes place.
            long location = bookMark.getLocation();
            int sOffset = bookMark.getSectOffset();
            int realOffset = bookMark.getActualOffset();
            sb.putLong("location", location);
            sb.putInt("sectOffset", sOffset);
            sb.putInt("actualOffset", realOffset);
           
            sb.putInt("filePosition", filePosition);
            sb.putStringArrayList("filePathList", arrayList);
            sb.putStringArrayList("fileList", fileList);
            intent.putExtras(sb);
            context.startActivity(intent);
        } else if (ReaderUtils
                .endsWithAnyOf(entry, R.array.fileEndingHTML)) {
            FavoriteStore favoriteStore = new FavoriteStore();
            Intent intent = new Intent(context, TextViewerActivity.class);
            Bundle sb = new Bundle();
            sb.putString("from", "RARBrowser");
            sb.putString("absolutePath", path);
            sb.putString("chapterName", entry);
            sb.putString("compressFileAbsolutePath", path);
            if (entry != null) {
                try {
                    favoriteStore.open();

                    // History is still saved for HTML, but the position extras below come from the
                    // bookmark whatever the save does.
                    favoriteStore.saveHistory(path, "", 0, entry);
                } catch (Exception e) {
                    LogUtils.error(e);
                } finally {
                    favoriteStore.close();
                }
            }
            long location = bookMark.getLocation();
            int sOffset = bookMark.getSectOffset();
            int realOffset = bookMark.getActualOffset();
            sb.putLong("location", location);
            sb.putInt("sectOffset", sOffset);
            sb.putInt("actualOffset", realOffset);
            
            sb.putInt("filePosition", filePosition);
            sb.putStringArrayList("filePathList", arrayList);
            sb.putStringArrayList("fileList", fileList);
            intent.putExtras(sb);
            context.startActivity(intent);
        } else if (ReaderUtils.endsWithAnyOf(entry,
                R.array.fileEndingImage)) {
            FavoriteStore favoriteStore = new FavoriteStore();
            favoriteStore.saveHistory(path, "", 100, entry);
            favoriteStore.close();
            Intent intent = new Intent(context, VipImage.class);
            Bundle sb = new Bundle();
            // Unlike openFile, no extraction step runs here; the image path is built from the temp
            // folder as it stands.
            String absolutePath = StoragePaths
                    .findExistingPath("/temp/") + entry;
            sb.putString("absolutePath", absolutePath);
            sb.putBoolean("isFromHistory", true);
            sb.putString("chapterName", entry);
            sb.putString("from", "RARBrowser");
            sb.putStringArrayList("filePathList", arrayList);
            sb.putStringArrayList("fileList", fileList);
            sb.putInt("filePosition", filePosition);
            sb.putString("compressFileAbsolutePath", path);
            intent.putExtras(sb);
            context.startActivity(intent);
            callback.onComplete();
        }
    }

    /**
     * Opens the entry a note item points to, following openFavorite's flow; the branches differ in
     * which position extras they set.
     */
    public static void openFavoriteEntry(Context context, BookNoteItem item,
            Callback callback) {
        String path = item.getAbsolutePath();
        String entry = item.getChapterName();
        CompressFile compressFile = CompressFileFactory.create(path);
        ArrayList<FileEntry> list = new ArrayList<FileEntry>();

        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList fileList = compressFile.listFiles();
        ArrayList<String> entryArray = compressFile.listEntryNames();
        if (fileList == null || entryArray == null)
            return;

        Collections.sort(fileList, new NaturalNameComparator(context));
        for (int i = 0; i < entryArray.size(); i++) {
            String filename = entryArray.get(i);
            Drawable drawable = null;
            if (ReaderUtils.endsWithAnyOf(filename, R.array.fileEndingImage)) {
                drawable = context.getResources()
                        .getDrawable(R.drawable.image);
            } else if (ReaderUtils.endsWithAnyOf(filename,
                    R.array.fileEndingText)) {
                drawable = context.getResources().getDrawable(
                        R.drawable.text);
            } else if (ReaderUtils.endsWithAnyOf(filename,
                    R.array.fileEndingHTML)) {
                drawable = context.getResources()
                        .getDrawable(R.drawable.html);
            }
            if (drawable == null) {
                continue;
            }
            FileEntry fileEntry = new FileEntry(drawable, filename, filename);
            fileEntry.setState(i);
            list.add(fileEntry);
        }
        Collections.sort(list, new NaturalNameComparator(context));
        int filePosition = -1;
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(list.get(i).getName());
            String entryTmp = list.get(i).getName();
            if (!entry.contains("\\")) {
                entryTmp = entryTmp.replaceAll("\\\\", "/");
            }
            if (entryTmp.equals(entry)) {
                filePosition = i;
            }
        }
        if (ReaderUtils.endsWithAnyOf(entry, R.array.fileEndingText)) {
            Intent intent = new Intent(context, TextViewerActivity.class);
            Bundle sb = new Bundle();
            sb.putString("from", "RARBrowser");
            sb.putString("absolutePath", path);
            sb.putString("chapterName", entry);
            sb.putString("compressFileAbsolutePath", path);
            // Text entries get the location, section offset and actual offset from the note item.
            long location = item.getLocation();
            int sOffset = item.getSectOffset();
            sb.putLong("location", location);
            sb.putInt("sectOffset", sOffset);

            sb.putInt("filePosition", filePosition);
            sb.putStringArrayList("filePathList", arrayList);
            sb.putStringArrayList("fileList", fileList);
            // Narrowed with a cast because the extra is stored with putInt.
            sb.putInt("actualOffset", (int)item.getActualOffset());
            intent.putExtras(sb);
            context.startActivity(intent);
        } else if (ReaderUtils.endsWithAnyOf(entry, R.array.fileEndingHTML)) {
            FavoriteStore favoriteStore = new FavoriteStore();
            Intent intent = new Intent(context, TextViewerActivity.class);
            Bundle sb = new Bundle();
            sb.putString("from", "RARBrowser");
            sb.putString("absolutePath", path);
            sb.putString("chapterName", entry);
            sb.putString("compressFileAbsolutePath", path);
            if (entry != null) {
                try {
                    favoriteStore.open();

                    favoriteStore.saveHistory(path, "", 0, entry);
                } catch (Exception e) {
                    LogUtils.error(e);
                } finally {
                    favoriteStore.close();
                }
            }

            // The HTML branch passes only the note's actual offset; location and section offset
            // are not set.
            sb.putInt("filePosition", filePosition);
            sb.putStringArrayList("filePathList", arrayList);
            sb.putStringArrayList("fileList", fileList);
            sb.putInt("actualOffset", (int)item.getActualOffset());
            intent.putExtras(sb);
            context.startActivity(intent);
        } else if (ReaderUtils.endsWithAnyOf(entry, R.array.fileEndingImage)) {
            FavoriteStore favoriteStore = new FavoriteStore();
            favoriteStore.saveHistory(path, "", 100, entry);
            favoriteStore.close();
            Intent intent = new Intent(context, VipImage.class);
            Bundle sb = new Bundle();
            String absolutePath = StoragePaths.findExistingPath("/temp/")
                    + entry;
            sb.putString("absolutePath", absolutePath);
            sb.putBoolean("isFromHistory", true);
            sb.putString("chapterName", entry);
            sb.putString("from", "RARBrowser");
            sb.putStringArrayList("filePathList", arrayList);
            sb.putStringArrayList("fileList", fileList);
            sb.putInt("filePosition", filePosition);
            sb.putString("compressFileAbsolutePath", path);
            intent.putExtras(sb);
            context.startActivity(intent);
            // As in the other open methods, only image entries lead to the callback.
            callback.onComplete();
        }
    }

	/**
	 * True when reading history has at least one record; any exception while opening or counting
	 * is logged and gives false.
	 */
	public static boolean hasStoredPosition() {
		FavoriteStore f = null;
		try {
			f = new FavoriteStore();
			f.open();
			return f.getHistoryCount() > 0;
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			// f stays null if the constructor itself threw, and close is then skipped.
			if (f != null) {
				f.close();
			}
		}
        return false;
    }
}
