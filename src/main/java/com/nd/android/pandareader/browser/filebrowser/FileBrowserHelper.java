/*
 * Mostly static helpers over java.io.File for the file lists. A listing is split by classifyFiles,
 * each half is sorted into FileEntry rows by buildFileEntries and buildDirEntries, mergeEntries
 * puts folders before files, and indexOfEntry finds the row to select again. Instances made by
 * getInstance for one Activity list folders and start readers, and open picks the reader by ending
 * and records the file in the static currentFile. The sort dialogs read and write AppSettings.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.bookread.pdf.view.PdfViewActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.bookread.unzip.ChapterLoader;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.browser.comparator.FileNamePinyinComparator;
import com.nd.android.pandareader.browser.comparator.ModifiedTimeComparator;
import com.nd.android.pandareader.browser.comparator.NaturalNameComparator;
import com.nd.android.pandareader.browser.compressfile.CompressFileActivity;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.SettingOther;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the file lists share: splitting a folder into files and folders, building their rows
 * (sorted as the settings say), finding a row, telling top-level folders; and opening a file in
 * the reader that fits its type.
 */
public final class FileBrowserHelper {
	/** the file opened last */
	public static File currentFile;

	/**
	 * The Activity used as the Intent context and to start every reader.
	 */
	private final Activity activity;

	private FileBrowserHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns a new helper on each call; helpers share no state except the static currentFile.
	 */
	public static FileBrowserHelper getInstance(Activity activity) {
		return new FileBrowserHelper(activity);
	}

	/** Forgets the file opened last */
	public static void clearSelection() {
		currentFile = null;
	}

	/**
	 * Puts the entries of files into fileList and dirList; hidden entries and the app's own
	 * working folders under base (R.array.bookShelfFilter) are left out.
	 */
	public static void classifyFiles(File base, File[] files, List fileList, List dirList) {
		// A null listing, as File.listFiles gives for a folder it cannot read, adds nothing to
		// either list.
		if (files == null) {
			return;
		}
		// Filter entries are appended straight onto base's absolute path, so each must begin with
		// a separator to match. With base /sdcard/app and an entry /cache, only /sdcard/app/cache
		// is skipped, compared with case ignored.
		String[] filtered = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter);
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			boolean skip = false;
			for (String name : filtered) {
				if (file.getAbsolutePath().equalsIgnoreCase(base.getAbsolutePath() + name)) {
					skip = true;
					break;
				}
			}
			if (skip) {
				continue;
			}
			// Anything isDirectory does not confirm goes into fileList.
			if (file.isDirectory()) {
				dirList.add(file);
			} else {
				fileList.add(file);
			}
		}
	}

	/** The order the settings ask for (R.array.list_file_sort): name, newest, largest, type */
	private static Comparator fileOrder() {
		switch (AppSettings.getInstance().getSortMode()) {
		case 1:
			return new ModifiedTimeComparator();
		case 2:
			return new Comparator() {
				@Override
				public int compare(Object first, Object second) {
					// Subtracting first from second sorts by length, largest first. With lengths
					// 10 and 30, diff is 20 and 1 is returned, so the 30-byte file goes first; the
					// sign is folded to -1, 0 or 1 rather than cast to int.
					long diff = ((File) second).length() - ((File) first).length();
					return diff > 0 ? 1 : diff < 0 ? -1 : 0;
				}
			};
		case 3:
			return new Comparator() {
				@Override
				public int compare(Object first, Object second) {
					String a = ((File) first).getName();
					String b = ((File) second).getName();
					// The extension is the text after the last dot, or the whole name when there
					// is no dot, since lastIndexOf gives -1 and substring then starts at 0. a.txt
					// against b.epub compares txt with epub, and equal extensions fall back to the
					// full name, case ignored.
					int result = a.substring(a.lastIndexOf('.') + 1).compareToIgnoreCase(b.substring(b.lastIndexOf('.') + 1));
					return result != 0 ? result : a.compareToIgnoreCase(b);
				}
			};
		// Mode 0 and any value not listed sort by name.
		default:
			return new NaturalNameComparator(ApplicationInit.appContext);
		}
	}

	/**
	 * Sorts found in place, so the caller's list is reordered too, then appends one FileEntry per
	 * file. Returns the name of the item whose absolute path equals previousDir's, or null, which
	 * indexOfEntry turns into -1.
	 */
	private static String buildEntries(List found, List entries, File previousDir, Comparator order, boolean dirs) {
		Collections.sort(found, order);
		String selected = null;
		for (Object item : found) {
			File file = (File) item;
			// Folders always get the folder icon; files get the icon iconOf chooses from the name.
			Drawable icon = ApplicationInit.appContext.getResources().getDrawable(dirs ? R.drawable.folder : iconOf(file.getName()));
			entries.add(new FileEntry(icon, file.getName(), file.getAbsolutePath()));
			if (previousDir != null && previousDir.getAbsolutePath().equals(file.getAbsolutePath())) {
				selected = file.getName();
			}
		}
		return selected;
	}

	private static int iconOf(String name) {
		// Image endings are tested before HTML ones, and any other name, books included, gets the
		// text icon.
		if (ReaderUtils.endsWithAnyOf(name, R.array.fileEndingImage)) {
			return R.drawable.image;
		}
		if (ReaderUtils.endsWithAnyOf(name, R.array.fileEndingHTML)) {
			return R.drawable.html;
		}
		return R.drawable.text;
	}

	/** Rows for the files, in the order of the settings; returns the name of previousDir if listed */
	public static String buildFileEntries(List files, List entries, File previousDir) {
		return buildEntries(files, entries, previousDir, fileOrder(), false);
	}

	/** Rows for the folders, by name; returns the name of previousDir if listed */
	public static String buildDirEntries(List dirs, List entries, File previousDir) {
		return buildEntries(dirs, entries, previousDir, new NaturalNameComparator(ApplicationInit.appContext), true);
	}

	/** Folders first, then files */
	public static void mergeEntries(List all, List fileEntries, List dirEntries) {
		// Rows are appended, so anything already in all stays ahead of the folders.
		all.addAll(dirEntries);
		all.addAll(fileEntries);
	}

	/** Row of the entry named name, -1 when none is */
	public static int indexOfEntry(List entries, String name) {
		// A null name matches nothing, and when names repeat the first equal row wins.
		if (name != null) {
			for (int i = 0; i < entries.size(); i++) {
				if (name.equals(((FileEntry) entries.get(i)).getName())) {
					return i;
				}
			}
		}
		return -1;
	}

	/** The app storage folder and the roots above it are top level: going up leaves the browser */
	public static boolean isTopLevelDir(File dir) {
		// A null folder, or one without a parent such as a filesystem root, counts as top level.
		if (dir == null || dir.getParentFile() == null) {
			return true;
		}
		String path = dir.getAbsolutePath();
		// The getAbsolutePath strings are compared as they are, with case ignored and no
		// canonicalisation.
		return path.equalsIgnoreCase(StoragePaths.getAppStorageDir()) || path.equalsIgnoreCase(StoragePaths.sdcardRoot)
				|| path.equalsIgnoreCase(StoragePaths.dataRoot);
	}

	public static boolean isArchiveName(String name) {
		// Only the .zip and .rar endings count, in any case, and the dot is part of the test.
		String lower = name.toLowerCase();
		return lower.endsWith(".zip") || lower.endsWith(".rar");
	}

	/**
	 * Folders books can be imported from (R.array file_lib_import_0..2): the download folders of
	 * the online books, magazines and comics.
	 */
	public static String getLibraryPath(int index) {
		// Indexes 0 and 1 pick their folders, and every other value, negative ones included, gives
		// the comics folder.
		switch (index) {
		case 0:
			return StoragePaths.resolveWritePath("/download/eBookOnLine");
		case 1:
			return StoragePaths.resolveWritePath("/download/magazineOnline");
		default:
			return StoragePaths.resolveWritePath("/download/cartoonOnLine");
		}
	}

	/** Entries of dir whose name contains part */
	public static File[] listFiles(File dir, final String part) {
		// The match is case-sensitive and only one level deep. A folder that cannot be listed
		// gives an empty array, never null.
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		List found = new ArrayList();
		for (File file : files) {
			if (file.getName().contains(part)) {
				found.add(file);
			}
		}
		return (File[]) found.toArray(new File[found.size()]);
	}

	/** Files under dir, at any depth, whose name holds keyword (case ignored) */
	public static File[] listSearchResults(File dir, String keyword) {
		List found = new ArrayList();
		// The keyword is lowercased once here, and search lowercases each file name, so matching
		// ignores case on both sides.
		search(dir, keyword.toLowerCase(), found);
		return (File[]) found.toArray(new File[found.size()]);
	}

	private static void search(File dir, String keyword, List found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Hidden entries are skipped, whole hidden folders included. Folders are searched into
			// but never added themselves.
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				// Every subfolder is recursed into, one stack frame per level of depth.
				search(file, keyword, found);
			} else if (file.getName().toLowerCase().contains(keyword)) {
				found.add(file);
			}
		}
	}

	/**
	 * The dialog choosing the order of the file list (R.array.list_file_sort); on the settings screen
	 * the shelf's order (R.array.list_sort), kept as it is chosen, the listener told on confirm; on the
	 * shelf the shelf's order, the listener told of the one chosen
	 */
	public static CustomDialog createDialog(Context context, DialogInterface.OnClickListener listener) {
		// Here the caller's listener sits only on the confirm button. Each row tap writes the
		// shelf order to AppSettings at once, so the choice is kept even if the dialog is left
		// without confirming.
		if (context instanceof SettingOther) {
			return new DialogBuilder(context).setTitle(R.string.menu_lib_sort)
					.setSingleChoiceItems(R.array.list_sort, AppSettings.getInstance().getShelfSortMode(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppSettings.getInstance().setShelfSortMode(which);
								}
							})
					.setPositiveButton(R.string.common_button_confirm, listener).create();
		}
		// On the shelf the caller's listener receives the row tap directly, and nothing is saved
		// here.
		if (context instanceof BookShelfActivity) {
			return new DialogBuilder(context).setTitle(R.string.menu_lib_sort)
					.setSingleChoiceItems(R.array.list_sort, AppSettings.getInstance().getShelfSortMode(), listener).create();
		}
		// Any other context lists the file orders and preselects the current file sort mode.
		return new DialogBuilder(context).setTitle(R.string.menu_lib_sort)
				.setSingleChoiceItems(R.array.list_file_sort, AppSettings.getInstance().getSortMode(), listener).create();
	}

	/** Marks the order now in use (the shelf's on the shelf) before the dialog shows again */
	public static void prepareDialog(CustomDialog dialog) {
		// A dialog without a list view is left as it is.
		if (dialog.getListView() != null) {
			dialog.getListView().setItemChecked(dialog.getOwnerActivity() instanceof BookShelfActivity
					? AppSettings.getInstance().getShelfSortMode() : AppSettings.getInstance().getSortMode(), true);
		}
	}

	/** Entries of dir for a plain listing (no search); limit caps their number when not negative */
	public final File[] listDirectory(File dir, int limit, boolean searchMode) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		// With 50 entries and limit 20, the first 20 in listFiles order come back; a limit of -1
		// keeps them all.
		return limit >= 0 && files.length > limit ? Arrays.copyOf(files, limit) : files;
	}

	/** Opens the folder holding file in the file browser */
	public final void showFile(File file) {
		Intent intent = new Intent(activity, FileBrowser.class);
		// A folder is opened itself and a file through its parent, passed as the Path extra.
		intent.putExtra("Path", file.isDirectory() ? file.getAbsolutePath() : file.getParent());
		activity.startActivity(intent);
	}

	public final void openFile(String path) {
		openFile(new File(path));
	}

	/** Opens file in the reader of its type, from its start */
	public final void openFile(File file) {
		Bundle extras = new Bundle();
		extras.putString("absolutePath", file.getAbsolutePath());
		extras.putString("from", "FileBrowser");
		// 1 is the PDF page; for the other readers extras carries the path but no position.
		open(file, extras, 1);
	}

	/** Opens a book of the history at the place it was left */
	public final void openFavorite(FavoriteItem item) {
		Bundle extras = new Bundle();
		extras.putString("absolutePath", item.getPath());
		extras.putString("from", "FileBrowser");
		// The whole saved reading position goes into extras, and PDFs take the page index instead.
		extras.putLong("location", item.getLocation());
		extras.putInt("sectOffset", item.getSectOffset());
		extras.putInt("actualOffset", item.getActualOffset());
		extras.putInt("chapterIndex", item.getChapterIndex());
		extras.putString("chapterName", item.getChapterName());
		open(new File(item.getPath()), extras, item.getPageIndex());
	}

	private void open(File file, Bundle extras, int pdfPage) {
		// currentFile is set before any reader starts, whichever branch runs.
		currentFile = file;
		String path = file.getAbsolutePath();
		// Endings are matched on the lowercased full path.
		String lower = path.toLowerCase();
		Intent intent = null;
		if (lower.endsWith(".pdf")) {
			// PdfViewActivity is started by its own openFile, so intent stays null and the extras
			// are not attached.
			PdfViewActivity.openFile(activity, path, pdfPage);
		} else if (lower.endsWith(".ndb")) {
			NdbBookReader book = NdbBookReader.open(path);
			// An NDB goes to the text viewer only when NdbBookReader opens it, reports it cached
			// and gives book type 1. A failed open (null) or any other type goes to the magazine
			// dispatcher with a file URI and the ndb MIME type.
			if (book != null && book.isCached() && book.getBookType() == 1) {
				intent = new Intent(activity, TextViewerActivity.class);
			} else {
				intent = new Intent(activity, MagazineDispatchActivity.class);
				intent.setDataAndType(Uri.fromFile(file), "nd.android.file/ndb");
			}
		} else if (ReaderUtils.endsWithAnyOf(lower, R.array.fileEndingUMD)) {
			intent = new Intent(activity, UMDContents.class);
		} else if (ReaderUtils.endsWithAnyOf(lower, R.array.fileEndingNDZ)) {
			// with no chapter to go back to, the loader starts at the first one (location -2)
			if (extras.getString("chapterName") == null) {
				extras.putLong("location", -2);
			}
			// ChapterLoader.load is handed the extras directly; intent stays null, so nothing is
			// started below.
			ChapterLoader.load(activity, extras);
		} else if (ReaderUtils.endsWithAnyOf(lower, R.array.fileEndingCBR) || ReaderUtils.endsWithAnyOf(lower, R.array.fileEndingCBZ)) {
			intent = new Intent(activity, ComicActivity.class);
			intent.setData(Uri.fromFile(file));
		} else if (isArchiveName(lower)) {
			intent = new Intent(activity, CompressFileActivity.class);
			extras.putString("compressfilepath", path);
		} else if (ReaderUtils.endsWithAnyOf(lower, R.array.fileEndingImage)) {
			intent = new Intent(activity, VipImage.class);
			extras.putString("from", "directory");
			// The folder's images, the opened one included, are sorted with
			// FileNamePinyinComparator and passed as fileList, and the from extra is overwritten
			// with directory.
			File[] images = file.getParentFile().listFiles();
			ArrayList list = new ArrayList();
			if (images != null) {
				Arrays.sort(images, new FileNamePinyinComparator());
				for (File image : images) {
					if (ReaderUtils.endsWithAnyOf(image.getName().toLowerCase(), R.array.fileEndingImage)) {
						list.add(image.getAbsolutePath());
					}
				}
			}
			extras.putStringArrayList("fileList", list);
		} else {
			// Any ending not matched above falls through to the text viewer.
			intent = new Intent(activity, TextViewerActivity.class);
		}
		// Only branches that built an intent get the extras attached and are started here.
		if (intent != null) {
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	}
}
