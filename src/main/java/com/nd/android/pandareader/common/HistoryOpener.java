/*
 * Reopens the most recent reading-history record. openLastHistory reads up to three of the newest
 * rows from a FavoriteStore, remaps each path to the chosen storage, and hands the first to
 * openCurrentEntry. openCurrentEntry refreshes the bookshelf cache for that entry, then picks a
 * viewer from the entry's location info, action URL or file extension and starts it from the held
 * activity. The waiting indicator shown by openLastHistory is hidden either at the start of
 * openCurrentEntry or when the history is empty. The helper filters and FavoriteSaveTask receive
 * this instance, and the filters read its activity field.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.bookread.ndb.ui.DialogHelper;
import com.nd.android.pandareader.bookread.unzip.ChapterLoader;
import com.nd.android.pandareader.bookread.pdf.view.PdfViewActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.browser.comparator.NaturalNameComparator;
import com.nd.android.pandareader.browser.comparator.FileNamePinyinComparator;
import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareader.browser.compressfile.CompressFileFactory;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteEntry;
import com.nd.android.pandareader.util.FileOpener;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.novelzone.NovelZoneHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Bound to the activity given to the constructor; currentEntry is set only by openLastHistory, so
 * openCurrentEntry relies on that call having found a record.
 */
public final class HistoryOpener {

    /**
     * Filled by openLastHistory with at most three FavoriteEntry objects, read from the cursor's
     * last row backwards; only element 0 is opened.
     */
    private ArrayList history = null;
    /**
     * Opened and closed around each use, both while reading history and when the image-in-zip
     * branch records the reopened chapter.
     */
    private FavoriteStore favoriteStore;
    private FavoriteEntry currentEntry;
    /**
     * Package-private so ImageFileFilter and ImageFileFilterAlt can read the fileEndingImage array
     * through it; also the context used to start every viewer.
     */
    Activity activity;
    private Bundle extras;

    public HistoryOpener(Activity activity) {
        this.history = null;
        this.favoriteStore = new FavoriteStore();
        this.currentEntry = null;

        this.activity = activity;
        this.extras = null;
    }

    /**
     * Requires a non-null currentEntry. A valid ReaderLocation is checked first, then an empty
     * action URL sends the entry down the file-extension chain, and any other entry goes to
     * favoriteTopic.
     */
    private void openCurrentEntry() {
        // Hides the indicator shown by openLastHistory before any viewer, toast or dialog appears.
        if (activity != null && activity instanceof BaseActivity)
            ((BaseActivity) activity).hideWaiting();

        String filePath = currentEntry.getPath();
        // The parsed location drives both the cache refresh below and the first viewer choice.
        ReaderLocation zipInfo = new ReaderLocation(filePath);
        String bookId = currentEntry.getBookId();
        // Cache refresh order: a stored book id wins, then an extended location's offset is used
        // as the id, then a book found through the action URL's "bookid" parameter, else the
        // status is reset. With an action URL whose bookid matches no book, nothing is reloaded
        // and nothing is reset.
        if (!TextUtils.isEmpty(bookId)) {
            BookshelfCache.reloadFolder(filePath, bookId);
        } else {
            if (zipInfo.isValid() && zipInfo.isExtended()) {
                BookshelfCache.reloadFolder(filePath, Long.toString(zipInfo.getOffset()));
            } else if (!TextUtils.isEmpty(currentEntry.getNdActionUrl())) {
                NdActionLink action = NdActionLink.parse(currentEntry.getNdActionUrl());
                if (action != null) {
                    Book book = BookUtils.findBook(action.getParam("bookid"));
                    if (book != null) {
                        BookshelfCache.reloadFolder(filePath, book.getBookId());
                    }
                }
            } else {
                BookshelfCache.resetStatus(filePath);
            }
        }

        // NDB and Magazine

        if (zipInfo.isValid()) {
            // Extended locations reopen as a topic through the action helper; plain ones go to
            // MagazineDispatchActivity with the path as absolutePath.
            if (zipInfo.isExtended())
                NdActionHelper.create(activity).favoriteTopic(
                    currentEntry);
            else {
                Intent intent = new Intent(activity.getBaseContext(), MagazineDispatchActivity.class);
                intent.putExtra("absolutePath", filePath);
                activity.startActivity(intent);
            }
        }

        else if ((currentEntry.getNdActionUrl() == null) || currentEntry.getNdActionUrl().equals("")) {
            File f = new File(filePath);
            // A vanished file only shows a toast and launches nothing.
            if (!f.exists()) {

                ToastUtil.showMessage(R.string.common_message_fileNotExist);

            } else {
                // The checks run in order, so the first matching suffix wins; for example a .gif
                // path takes the .gif branch even if the general image list also contains that
                // suffix.
                if (filePath.toLowerCase().endsWith(".txt")) {

                    // Plain text reopens at the saved location, sectOffset and actualOffset;
                    // NovelZoneHelper.init() runs before the viewer starts.
                    Intent intent = new Intent(activity, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", currentEntry.getPath());
                    bundle.putLong("location", currentEntry.getLocation());
                    bundle.putInt("sectOffset", currentEntry.getSectOffset());
                    bundle.putInt("actualOffset", currentEntry.getActualOffset());
                    NovelZoneHelper.init();
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (filePath.toLowerCase().endsWith(".zip")) {
                    // Rebuilds the archive's browsable list so the viewer can step between
                    // entries, then reopens the saved chapter.
                    CompressFile aFile = CompressFileFactory.create(currentEntry.getPath());
                    ArrayList entryFileName = new ArrayList();
                    ArrayList<String> filePathList = new ArrayList<String>();
                    ArrayList<String> compressEntryIdList = new ArrayList<String>();
                    // Stays -1 when no kept entry's original index equals the saved chapter index,
                    // and is passed on as filePosition.
                    int remEntry = -1;
                    ArrayList filesArray = aFile.listFiles();
                    ArrayList entrysFilePathList = aFile.listEntryNames();
                    // If either listing is null, nothing is launched for this archive.
                    if (entrysFilePathList != null && filesArray != null) {
                        // The full file list is sorted by natural name and passed to the viewer as
                        // "fileList".
                        Collections.sort(filesArray, new NaturalNameComparator(activity));

                        // Keeps only image, text or HTML entries and stores each one's index in
                        // the entry-name list as its state, so the original position survives the
                        // sort below.
                        for (int i = 0; i < entrysFilePathList.size(); i++) {
                            String entryFilePath = (String) entrysFilePathList.get(i);
                            FileEntry fileEntry = null;
                            Drawable drawable = null;
                            if (ReaderUtils.endsWithAnyOf(entryFilePath, R.array.fileEndingImage)) {
                                drawable = activity.getResources().getDrawable(R.drawable.image);
                            } else if (ReaderUtils.endsWithAnyOf(entryFilePath, R.array.fileEndingText)) {
                                drawable = activity.getResources().getDrawable(R.drawable.text);
                            } else if (ReaderUtils.endsWithAnyOf(entryFilePath, R.array.fileEndingHTML)) {
                                drawable = activity.getResources().getDrawable(R.drawable.html);
                            }
                            if (drawable != null) {
                                fileEntry = new FileEntry(drawable, entryFilePath, entryFilePath);

                                fileEntry.setState(i);
                                entryFileName.add(fileEntry);
                            }

                        }
                        // After sorting, filePathList and compressEntryIdList are parallel. For
                        // example, if the kept entries are b.txt at index 0 and a.jpg at index 1,
                        // sorting puts a.jpg first, the ids become "1","0", and a saved chapter
                        // index of 0 gives remEntry 1.
                        Collections.sort(entryFileName, new NaturalNameComparator(activity));
                        for (int i = 0; i < entryFileName.size(); i++) {
                            filePathList.add(((FileEntry) entryFileName.get(i)).getName());
                            int x = ((FileEntry) entryFileName.get(i)).getState();
                            compressEntryIdList.add(Integer.toString(x));
                            if (x == currentEntry.getChapterIndex()) {
                                remEntry = i;
                            }

                        }
                        // A chapter name with an image suffix is extracted and shown in VipImage;
                        // any other chapter reopens in the text viewer.
                        if (StringUtils.endsWithAny(currentEntry.getChapterName(), activity.getResources()
                                .getStringArray(R.array.fileEndingImage))) {

                            ZipCompressFile zipfile = new ZipCompressFile(currentEntry.getPath());
                            // An extraction failure is only printed, and the image viewer is still
                            // started with the temp path.
                            try {
                                currentEntry.getChapterName();
                                zipfile.extractEntryAtTempPath(currentEntry.getChapterName(), currentEntry.getChapterIndex());

                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            // Built from the same chapter name that was passed to the extraction
                            // above.
                            String compressPath = StoragePaths.resolveWritePath("/temp/" + currentEntry.getChapterName());
                            Intent intent = new Intent(activity, VipImage.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("absolutePath", compressPath);
                            bundle.putString("from", "RARBrowser");
                            bundle.putBoolean("isFromHistory", true);
                            bundle.putStringArrayList("filePathList", filePathList);
                            bundle.putStringArrayList("fileList", filesArray);
                            bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
                            bundle.putInt("filePosition", remEntry);

                            bundle.putString("compressFileAbsolutePath", filePath);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);

                            // Records the reopened image chapter with its archive path in the
                            // shared store.
                            favoriteStore.open();

                            favoriteStore.addRecord(currentEntry.getPath(), currentEntry.getChapterName());
                            favoriteStore.close();
                        } else {
                            // Text chapters carry the chapter name and index, the saved offsets,
                            // and the same sorted lists as the image case.
                            Intent intent = new Intent(activity, com.nd.android.pandareader.bookread.text.TextViewerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("chapterName", currentEntry.getChapterName());
                            bundle.putInt("chapterIndex", currentEntry.getChapterIndex());

                            bundle.putString("absolutePath", currentEntry.getPath());
                            bundle.putLong("location", currentEntry.getLocation());
                            bundle.putInt("sectOffset", currentEntry.getSectOffset());
                            bundle.putInt("actualOffset", currentEntry.getActualOffset());
                            bundle.putString("from", "RARBrowser");
                            bundle.putStringArrayList("filePathList", filePathList);
                            bundle.putStringArrayList("fileList", filesArray);
                            bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
                            bundle.putInt("filePosition", remEntry);
                            bundle.putString("compressFileAbsolutePath", currentEntry.getPath());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }

                } else if (filePath.toLowerCase().endsWith(".rar")) {
                    // FileOpener performs the open; the FavoriteSaveTask records the path and
                    // chapter name once its callback completes.
                    String xx = currentEntry.getChapterName();
                    FileOpener.openFile(activity, currentEntry.getPath(), currentEntry.getChapterName(),
                            new FavoriteSaveTask(this, filePath, xx));

                } else if (ReaderUtils.endsWithAnyOf(filePath, R.array.fileEndingNDZ)) {
                    // This local Bundle hides the field of the same name; ChapterLoader gets path,
                    // chapter name, location and sectOffset, but no actualOffset.
                    Bundle extras = new Bundle();
                    extras.putString("absolutePath", currentEntry.getPath());
                    extras.putString("chapterName", currentEntry.getChapterName());
                    extras.putLong("location", currentEntry.getLocation());
                    extras.putInt("sectOffset", currentEntry.getSectOffset());
                    ChapterLoader.load(activity, extras);

                } else if (ReaderUtils.endsWithAnyOf(filePath, R.array.fileEndingUMD)) {
                    // UMD files reopen from their contents screen with only the path, so no saved
                    // position is passed.
                    Intent intent = new Intent(activity, UMDContents.class);
                    intent.putExtra("absolutePath", currentEntry.getPath());
                    intent.putExtra("from", "FileBrowser");
                    activity.startActivity(intent);

                } else if (ReaderUtils.endsWithAnyOf(filePath, R.array.fileEndingCBR)
                        || ReaderUtils.endsWithAnyOf(filePath, R.array.fileEndingCBZ)) {
                    // Comic archives receive the file as a file: URI in the intent data, with no
                    // saved position.
                    Intent intent = new Intent(activity, com.nd.android.pandareader.bookread.ndb.ComicActivity.class);
                    Uri sourceUri = Uri.fromFile(new File(filePath));
                    intent.setData(sourceUri);
                    activity.startActivity(intent);
                } else if (filePath.toLowerCase().endsWith(".gif")) {
                    // The image viewer gets every sibling accepted by ImageFileFilter, sorted with
                    // FileNamePinyinComparator, as its browsable "fileList".
                    Intent intent = new Intent(activity, VipImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", currentEntry.getPath());
                    bundle.putString("from", "directory");
                    File file = new File(currentEntry.getPath());
                    File[] files = file.getParentFile().listFiles(new ImageFileFilter(this));
                    Arrays.sort(files, new FileNamePinyinComparator());
                    ArrayList<String> filesArray = new ArrayList<String>();
                    for (int i = 0; i < files.length; i++)
                        filesArray.add(files[i].getAbsolutePath());

                    bundle.putStringArrayList("fileList", filesArray);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (ReaderUtils.endsWithAnyOf(filePath.toLowerCase(), R.array.fileEndingImage)) {
                    Intent intent = new Intent(activity, VipImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", currentEntry.getPath());
                    bundle.putString("from", "directory");
                    File file = new File(currentEntry.getPath());

                    File[] files = file.getParentFile().listFiles(new ImageFileFilterAlt(this));
                    Arrays.sort(files, new FileNamePinyinComparator());
                    ArrayList<String> filesArray = new ArrayList<String>();
                    for (int i = 0; i < files.length; i++)
                        filesArray.add(files[i].getAbsolutePath());
                    bundle.putStringArrayList("fileList", filesArray);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (ReaderUtils.endsWithAnyOf(filePath, R.array.fileEndingHTML)) {
                    // HTML uses the same position keys as plain text but does not call
                    // NovelZoneHelper.init().
                    Intent intent = new Intent(activity, com.nd.android.pandareader.bookread.text.TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", currentEntry.getPath());
                    bundle.putLong("location", currentEntry.getLocation());
                    bundle.putInt("sectOffset", currentEntry.getSectOffset());
                    bundle.putInt("actualOffset", currentEntry.getActualOffset());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (filePath.toLowerCase().endsWith(".chm")) {
                    Intent intent = new Intent(activity, com.nd.android.pandareader.bookread.text.TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", currentEntry.getPath());
                    bundle.putLong("location", currentEntry.getLocation());
                    bundle.putInt("sectOffset", currentEntry.getSectOffset());
                    bundle.putInt("actualOffset", currentEntry.getActualOffset());
                    bundle.putInt("chapterIndex", currentEntry.getChapterIndex());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (filePath.toLowerCase().endsWith(".ndb")) {
                    // Opens only when the reader is non-null and cached. Book type 1 goes to the
                    // text viewer, and types 2 and 3 go to the magazine dispatcher with an ndb
                    // MIME type; any other type launches nothing. Otherwise a titled alert shows
                    // the path.
                    NdbBookReader book = NdbBookReader.open(currentEntry.getPath());
                    if (book != null && book.isCached()) {
                        int bookType = book.getBookType();
                        if (bookType == 1) {
                            Intent intent = new Intent(activity, com.nd.android.pandareader.bookread.text.TextViewerActivity.class);
                            intent.putExtra("absolutePath", currentEntry.getPath());
                            intent.putExtra("location", currentEntry.getLocation());
                            intent.putExtra("sectOffset", currentEntry.getSectOffset());
                            intent.putExtra("actualOffset", currentEntry.getActualOffset());
                            activity.startActivity(intent);
                        } else if (bookType == 2
                                || bookType == 3) {
                            Intent intent = new Intent(activity.getBaseContext(), MagazineDispatchActivity.class);
                            intent.setDataAndType(Uri.fromFile(new File(currentEntry.getPath())), "nd.android.file/ndb");
                            activity.startActivity(intent);
                        }
                    } else {
                        String message = activity.getString(R.string.can_not_open_ndb);
                        String title = currentEntry.getPath();
                        DialogHelper.showTitledAlert(activity, message, title);
                    }
                } else if (filePath.toLowerCase().endsWith(".epub")) {
                    Intent intent = new Intent(activity, com.nd.android.pandareader.bookread.text.TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", currentEntry.getPath());
                    bundle.putLong("location", currentEntry.getLocation());
                    bundle.putInt("sectOffset", currentEntry.getSectOffset());
                    bundle.putInt("actualOffset", currentEntry.getActualOffset());
                    bundle.putInt("chapterIndex", currentEntry.getChapterIndex());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (filePath.toLowerCase().endsWith(".pdf")) {
                    // Prefers a bookshelf activity from the ActivityStack as the launching parent
                    // and falls back to the held activity.
                    Activity parent = ActivityStack.getInstance().findMatchingActivity(new BookshelfActivityFilter(this));
                    if (parent == null) {
                        parent = activity;
                    }
                    PdfViewActivity.openFile(parent, currentEntry.getPath(), currentEntry.getChapterIndex());
                }
            }
        } else {
            // Reached when the location is invalid and an action URL is set.
            NdActionHelper.create(activity).favoriteTopic(currentEntry);
        }
    }

    /**
     * Shows the waiting indicator, loads recent history, and either opens the first record or
     * shows a "no history" toast.
     */
    public final void openLastHistory() {
        if (activity != null && activity instanceof BaseActivity)
            ((BaseActivity) activity).showWaiting(false, 1, true);

        // 读取最后三条历史记录
        history = new ArrayList();
        Cursor c = null;
        try {
            if (favoriteStore.open()) {
                c = favoriteStore.query(false);
                int count = c.getCount();
                // The count is capped at three. Reading starts at the last row and moves
                // backwards; with 5 rows, rows 4, 3 and 2 are read in that order. With 0 rows the
                // loop never runs and the history stays empty.
                final int LEN = 3;
                if (count > LEN)
                    count = LEN;
                c.moveToLast();
                for (int i = 0; i < count; i++) {
                    FavoriteEntry fav = new FavoriteEntry();
                    String path = c.getString(0);
                    // Substitutes the path chosen by StoragePaths for the stored one whenever it
                    // is non-null.
                    StorageInfo storage = StoragePaths.chooseStorage(path, 0L);
                    String chosenPath = storage.external ? storage.externalPath : storage.internalPath;
                    if (chosenPath != null)
                        path = chosenPath;

                    fav.setPath(path);
                    // Column indexes are fixed positions in the FavoriteStore query result, e.g. 0
                    // is the path, 2 the place and 15 the actual offset.
                    fav.setType(c.getInt(7));
                    fav.setLocation(c.getLong(2));
                    fav.setTime(c.getLong(5));
                    fav.setName(c.getString(1));
                    fav.setSectOffset(c.getInt(3));
                    fav.setChapterName(c.getString(8));
                    fav.setActualOffset(c.getInt(15));
                    fav.setExtra(c.getString(14));
                    fav.setChapterIndex(c.getInt(9));
                    history.add(fav);
                    c.moveToPrevious();
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // Closes the cursor and the store whether or not reading succeeded.
            if (this.favoriteStore != null) {
                FavoriteStore.closeCursor(c);
                this.favoriteStore.close();
            }
        }
        // An empty history hides the indicator here; otherwise openCurrentEntry hides it.
        if (history == null || history.isEmpty()) {
            ToastUtil.showMessage(R.string.no_history_label);
            if (activity != null && activity instanceof BaseActivity)
                ((BaseActivity) activity).hideWaiting();
        } else {
            currentEntry = (FavoriteEntry) history.get(0);
            openCurrentEntry();
        }
    }


}
