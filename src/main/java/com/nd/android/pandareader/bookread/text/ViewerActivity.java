/*
 * Base reader screen that turns a launch Intent into a readable chapter and moves between chapters
 * of local books, archive entries and online novels. onCreate (or initState) copies the extras
 * into the fields, derives fileExtension from filePath and posts messages to a ViewerHandler.
 * loadContent then works out realPath for the format, extracting CHM, ZIP and RAR entries into
 * temp caches when needed, computes the neighbouring chapters with loadChapterNeighbors, and posts
 * message 1. goNextChapter and goPrevChapter first call reportProgress, which asks the subclass
 * for a ReadingState and writes history rows, then start another TextViewerActivity, VipImage or
 * external viewer for the neighbour. The archive cache and the effective Intent are handed across
 * configuration changes through onRetainNonConfigurationInstance and read back in onCreate.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.chm.cache.ChmCacheManager;
import com.nd.android.pandareader.bookread.chm.cache.index.ChmIndexAdapter;
import com.nd.android.pandareader.bookread.epub.EpubChapterEntry;
import com.nd.android.pandareader.bookread.epub.EpubFileHelper;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.unzip.BookUnzipper;
import com.nd.android.pandareader.bookread.scan.ImportManager;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.browser.compressfile.RarCompressFile;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.browser.comparator.FileNamePinyinComparator;
import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.setting.Setting;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.parser.chm.ChmBytes;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Abstract base: subclasses must supply createChapterInfo, which reports the current reading
 * position, and handleMessage. They inherit the navigation, history and bookmark logic below, all
 * of which reads the protected fields filled in by onCreate or initState.
 */
public abstract class ViewerActivity extends SuperViewerActivity {

    /**
     * Static, so it is shared by every instance of every subclass; the only write here clears it
     * when opening an EPUB fails in loadContent.
     */
    public static String currentPath;
    //章节文件目录
    protected ArrayList fileList;
    //章节名称
    protected ArrayList chapterTitleList;
    //前一章文件
    protected File prevFile;
    //后一章文件
    protected File nextFile;
    //前一章名称
    protected String prevChapterName;
    //后一章名称
    protected String nextChapterName;
    //上一章章节名称
    protected String prevChapterTitle;
    //下一章章节名称
    protected String nextChapterTitle;
    //文件绝对路径(可能是网络小说的URL)
    protected String filePath;
    //文件真实路径(即使是网络小说的也是本地路径)
    protected String realPath;
    //文件扩展名
    protected String fileExtension = "";
    //来源界面
    protected String fromSource = null;
    //intent参数
    protected Bundle intentExtras = null;
    /**
     * Intent returned by the getIntent override. It is either the Intent carried over from before
     * a configuration change or the launcher passed to initState, so every getIntent call in this
     * class reads it once it is set.
     */
    protected Intent currentIntent = null;
    //文件路径列表
    protected ArrayList filePathList = null;
    //当前文件位于ArrayList的位置
    protected int filePosition = -1;
    //.rar或.zip绝对路径
    protected String compressFilePath = null;
    //.rar或.zip章节名称
    protected String compressEntryName = null;
    //章节序号
    protected int chapterIndex = 0;
    //初始化章节序号
    protected int initialChapterIndex = -1;
    //章节名称
    protected String chapterName;
    /**
     * Opened in loadContent for .chm files. loadChapterNeighbors asks it to extract neighbouring
     * chapters into files.
     */
    protected ChmBytes chmFile;//CHM文件对象
    /**
     * Both stay -1 until loadChapterNeighbors finds a neighbouring index entry that has a local
     * path and extracts without error. goNextChapter and goPrevChapter pass them as the chapter
     * index to open.
     */
    protected int chmNextIndex = -1, chmPrevIndex = -1;//CHM类文件某章节位于章节列表的Index
    //阅读模式(0为本地阅读，1为online阅读)
    protected int viewMode = 0;
    //网络小说章节名称列表
    protected ArrayList onlineChapterTitles = null;
    //.zip或.rar+Entry序列号
    protected ArrayList compressEntryIds = null;
    /**
     * Read from the "ndb1_online" extra. When true, reportProgress and addBookmark store
     * magazine-style positions instead of plain file records, and onCreate marks the ImportManager
     * as running.
     */
    protected boolean isNdb1Online;
    /**
     * Created or reused by initOnlineNovel. loadOnlineChapter loads pages through it.
     */
    protected NovelZone novelZone;
    /**
     * Copy of the "key_primeval_url" extra. The methods below reread the extra through getIntent
     * rather than using this field.
     */
    protected String primevalUrl = null;
    /**
     * Taken from the "actualOffset" extra and copied unchanged into history and bookmark records.
     */
    protected int actualOffset = 0;
    /**
     * Archive cache that hands out ZipCompressFile or RarCompressFile objects by path. It is
     * reused from retainedState after a configuration change; otherwise onCreate creates it.
     */
    protected CompressFileCache archiveFactory = null;
    /**
     * Object rebuilt in onRetainNonConfigurationInstance and read back in onCreate to restore the
     * archive cache, Intent and the two flags below.
     */
    protected ViewerLaunchParams retainedState = null;
    //屏幕是否发生反转
    protected boolean wasRotated = false;
    //是否再次初始化
    protected boolean restoredFlag = false;
    /**
     * Set to true only at the end of loadContent, after message 1 has been posted to a non-null
     * handler.
     */
    protected boolean contentLoaded = false;
    /**
     * Read from the "key_purchase_hint" extra.
     */
    protected boolean needsPurchaseHint;
    protected String destineRelativeDir;
    protected Handler handler;
    protected FavoriteStore favoriteDao;
    protected ReadingState readingState;
    protected EpubFileHelper epubBook;
    protected ChmIndexAdapter chmIndexList;
    protected String bookTitle;
    protected String bookId;
    protected PaymentEntity paymentEntity;
    protected String destination;
    protected String magazineIndexPath;
    protected long magazineId;
    protected String magazineName;

    /**
     * Handler used by loadContent to report failures. It receives -1 when a ZIP or RAR entry
     * cannot be extracted or has a ".." path part, -2 when an EPUB fails to open, and -3 when a
     * CHM cannot be opened.
     */
    private Handler uiHandler = new ParseFailHandler(this);

    //判断文件名是否属于给定的任一类型
    static boolean endsWithAnyType(String fileName, int[] typeArrays) {
        // Stops at the first matching resource array. For example, a name that matches the second
        // array returns true without checking the third, and an empty array list returns false.
        boolean matched = false;
        for (int i = 0; i < typeArrays.length; i++) {
            if (ReaderUtils.endsWithAnyOf(fileName, typeArrays[i])) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * Synchronized, so two saves from one instance cannot interleave their open/close of the
     * shared favoriteDao. It writes one history record describing the current position: location
     * and sectOffset identify the spot, absPath is the file actually rendered, and readRate is a
     * fraction.
     */
    private synchronized void saveReadingHistory(String absPath, long location, float readRate, int sectOffset) {
        // Image entries inside a ZIP or RAR go only to the archive history, through a fresh store
        // with offset 0. The member favoriteDao is not touched on that path.
        if ((isExtension(".zip") || isExtension(".rar")) && ReaderUtils.endsWithAnyOf(chapterName, R.array.fileEndingImage)) {
            FavoriteStore fDao = new FavoriteStore();
            fDao.open();
            fDao.addCompressHistory(compressFilePath, chapterName, chapterIndex, 0);
            fDao.close();
        } else {
            //保存阅读记录
            favoriteDao.open();
            try {
                {
                    // When the effective Intent has no extras, nothing is written, although
                    // favoriteDao is still opened and then closed by the finally block.
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        String fromWhere = getIntent().getExtras().getString("from");
                        // Older rows are invalidated before the new one is added. Types outside
                        // the listed formats lose only this chapter's row. Text read online or
                        // opened from "chapteractivity" with a non-empty bookId has its rows
                        // disabled, deleted by book id and removed. Every other case disables the
                        // rows for filePath.
                        if (!hasExtensionType(R.array.fileEndingText) && !hasExtensionType(R.array.fileEndingHTML) && !isExtension(".ndz") && !isExtension(".ndb")
                                && !isExtension(".epub") && !isExtension(".umd") && !isExtension(".zip") && !isExtension(".rar") && !isExtension(".chm")) {
                            favoriteDao.disableChapterHistory(filePath, chapterName);
                        } else if (hasExtensionType(R.array.fileEndingText) && ((isOnlineMode()) || (fromWhere != null && fromWhere.equals("chapteractivity"))) && bookId != null && !bookId.equals("")) {
                            //把历史记录设置为失效
                            favoriteDao.disableHistory(filePath);
                            favoriteDao.deleteByBookId(bookId);
                            favoriteDao.removeHistory(filePath);
                        } else {
                            //把历史记录设置为失效
                            favoriteDao.disableHistory(filePath);
                        }
                        FavoriteItem rec = new FavoriteItem();
                        rec.setPath(filePath);
                        rec.setLocation(location);
                        rec.setAbsolutePath(absPath);
                        // The fraction is scaled and truncated, so a readRate of 0.456 is stored
                        // as 45.
                        rec.setReadPercent((int) (readRate * 100.F));
                        rec.setTime(System.currentTimeMillis());
                        rec.setSectOffset(sectOffset);
                        // Stores the chapter this screen was opened on, not one reached later.
                        // loadContent sets it for CHM and EPUB; its default is -1.
                        rec.setChapterIndex(initialChapterIndex);
                        rec.setBookId(bookId);
                        rec.setBookName(bookTitle);
                        rec.setViewMode(viewMode);

                        // normalizeUrl returns "" for a missing extra, so realUrl is never null
                        // past this point.
                        String realUrl = normalizeUrl(getIntent().getStringExtra("key_primeval_url"));
                        // Falls back to the bookid parameter of the URL when no bookId field was
                        // set. For "ndaction:readbook(bookid=7&x=1)", the parameters hold
                        // bookid=7, so 7 becomes the id, assuming NdActionLink yields those
                        // parameters.
                        if (rec.getBookId() == null || rec.getBookId().equals("")) {
                            rec.setBookId(extractBookId(realUrl));
                        }
                        rec.setUrl(realUrl);
                        //阅读类型
                        int resType = -1;
                        try {
                            if (realUrl != null && !realUrl.equals("")) {
                                // The action tests run in order as substring checks, giving 0 for
                                // readonline/listenonline, 1 for readcomic, 2 for
                                // readbook/listenbook and 3 for readmag. A URL matching none keeps
                                // -1.
                                if (realUrl.contains("ndaction:readonline") || realUrl.contains("ndaction:listenonline")) {
                                    resType = 0;
                                } else if (realUrl.contains("ndaction:readcomic")) {
                                    resType = 1;
                                } else if (realUrl.contains("ndaction:readbook") || realUrl.contains("ndaction:listenbook")) {
                                    resType = 2;
                                } else if (realUrl.contains("ndaction:readmag")) {
                                    resType = 3;
                                }
                                Integer.valueOf(extractResType(realUrl));
                            }
                        } catch (Exception e) {
                            LogUtils.warn(e);
                        }
                        rec.setResType(resType);
                        rec.setSource(1);
                        rec.setActualOffset(actualOffset);
                        // The chapter label depends on the format. For text and HTML it is the
                        // file name after the last slash, so "/sd/books/ch1.txt" gives "ch1.txt".
                        if (hasExtensionType(R.array.fileEndingText) || hasExtensionType(R.array.fileEndingHTML)) {
                            rec.setChapterName(filePath.substring(filePath.lastIndexOf('/') + 1));
                        } else if (isExtension(".umd")) {
                            // UMD chapter names are looked up by absolute position, which is
                            // sectOffset plus location; for example, sectOffset 3 and location 120
                            // look up position 123.
                            rec.setChapterName(UMDContents.getChapterName(sectOffset + location));
                        } else if (isExtension(".ndb")) {
                            long ndb_tmp_value = sectOffset + location;
                            // getChapterName works on the NDB that NdbType1Activity currently has
                            // open, so this book is opened first if another one is current.
                            if (!NdbType1Activity.isCurrentBook(filePath))
                                NdbType1Activity.openBook(filePath);
                            rec.setChapterName(NdbType1Activity.getChapterName(ndb_tmp_value));
                        } else {
                            rec.setChapterName(chapterName);
                        }
                        favoriteDao.addHistory(rec);
                        // Online reads and chapter-list launches are also saved to the online
                        // history table, in addition to the normal history.
                        if ((isOnlineMode()) || (fromWhere != null && fromWhere.equals("chapteractivity"))) {
                            favoriteDao.saveOnlineHistory(rec);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while building or saving the record is only logged; the finally
                // block still closes favoriteDao.
                LogUtils.error(e);
            } finally {
                favoriteDao.close();
            }
        }
    }

    //判断压缩包条目是否为可阅读的文本、网页或图片
    static boolean isSupportedEntry(String entryName) {
        // An archive entry counts as readable when its name ends with any text, HTML or image
        // ending. Other entries are treated as unsupported.
        return endsWithAnyType(entryName, new int[] {R.array.fileEndingText, R.array.fileEndingHTML,
                R.array.fileEndingImage});
    }

    protected static boolean isTextFile(String filePath) {
        return ReaderUtils.endsWithAnyOf(filePath, R.array.fileEndingText);
    }

    //判断条目名称是否不含上级目录引用
    private static boolean staysInsideDir(String entryName) {
        // Splits on both '/' and '\'. A null name passes, "a/../b.txt" fails because one part is
        // exactly "..", and "..a.txt" passes because no part equals "..".
        if (entryName == null) return true;
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals("..")) return false;
        }
        return true;
    }

    /**
     * Rewrites an action URL of the form name(params) to name('formatted params'). For example,
     * "ndaction:readbook(bookid=7)" becomes "ndaction:readbook('…')" with UrlUtils.formatParam
     * applied to "bookid=7". A URL with no '(' or with '(' at index 0 is formatted as a whole. If
     * a '(' appears after index 0 but no ')' follows it, the URL is returned unchanged. Null or
     * empty input gives "".
     */
    protected static String normalizeUrl(String url) {
        if (url == null || url.equals("")) return "";
        int leftBraceIndex = url.indexOf('(');
        if (leftBraceIndex > 0) {
            int rightBraceIndex = url.lastIndexOf(')');
            if (rightBraceIndex > leftBraceIndex) {
                String funcName = url.substring(0, leftBraceIndex).trim();
                String param = UrlUtils.formatParam(url.substring(leftBraceIndex + 1, rightBraceIndex).trim());
                return funcName + "('" + param + "')";
            }
        } else {
            return UrlUtils.formatParam(url);
        }
        return url;
    }

    /**
     * Writes a placeholder history row before an image is shown: location -1, 0 percent and an
     * empty absolute path. A whole file disables its older rows by path; an entry disables only
     * the rows for the current chapterName.
     */
    private void saveInitialRecord(String realPath, String entryName) {
        favoriteDao.open();
        //保存阅读记录
        FavoriteItem rec = new FavoriteItem();
        rec.setPath(realPath);
        if (entryName == null) {
            favoriteDao.disableHistory(realPath);
        } else {
            favoriteDao.disableChapterHistory(realPath, chapterName);
        }
        rec.setLocation(-1L);
        rec.setAbsolutePath("");
        rec.setReadPercent(0);
        rec.setTime(System.currentTimeMillis());
        rec.setSectOffset(0);
        rec.setChapterName(entryName);
        favoriteDao.addHistory(rec);
        favoriteDao.close();
    }

    /**
     * Takes the first "bookid=" parameter, matching the key case-insensitively and returning the
     * value with its case kept. For example, "a=1&BookId=42" gives "42". The value is taken from
     * the action's parameters when the URL parses as an NdActionLink and from the whole string
     * otherwise; it returns "" when no such parameter exists.
     */
    protected static String extractBookId(String url) {
        if (url == null || url.equals("")) return "";

        NdActionLink ndAction = NdActionLink.parse(url);
        if (ndAction != null)
            url = ndAction.getParameters();

        String[] params = url.split("&");
        for (int i = 0; i < params.length; i++) {
            if (params[i].toLowerCase().startsWith("bookid=")) {
                return params[i].substring("bookid=".length());
            }
        }
        return "";
    }

    /**
     * Same lookup as extractBookId but for the "restype=" key; for example, "restype=3&bookid=9"
     * gives "3", and a missing key gives "".
     */
    protected static String extractResType(String url) {
        if (url == null || url.equals("")) return "";

        NdActionLink ndAction = NdActionLink.parse(url);
        if (ndAction != null)
            url = ndAction.getParameters();

        String[] params = url.split("&");
        for (int i = 0; i < params.length; i++) {
            if (params[i].toLowerCase().startsWith("restype=")) {
                return params[i].substring("restype=".length());
            }
        }
        return "";
    }

    /**
     * Looks up the history row for realPath and returns null when the store has none. The store is
     * closed even if the query throws.
     */
    private FavoriteItem queryHistoryRecord() {
        FavoriteItem record = null;
        favoriteDao.open();
        try {
            record = favoriteDao.getHistory(realPath);
        } finally {
            favoriteDao.close();
        }
        return record;
    }

    /**
     * 根据当前章节查找前一章及后一章
     */
    private void loadChapterNeighbors() {
        try {
            int k;
            if (isOnlineMode()) {
                if (novelZone == null) {
                    // In online mode, chapters are paged through novelZone instead of files. The
                    // call with direction -2 loads the page after this.chapterIndex, and the four
                    // neighbour fields are then cleared.
                    loadOnlineChapter(-2, false, false, true);
                }
                nextFile = null;
                prevFile = null;
                nextChapterName = null;
                prevChapterName = null;
            } else if (isExtension(".ndz")) {
                ArrayList chaptersList = intentExtras.getStringArrayList("chaptersList");
                // The chapter is located by name in the "chaptersList" extra. In a list of three
                // with k = 1, both neighbours exist; with k = 0, prevFile is null and nextFile
                // points at temp/ plus the second name.
                k = chaptersList.indexOf(chapterName);
                if (k <= 0) {
                    prevFile = null;
                } else {
                    prevFile = new File(StoragePaths.resolveWritePath("temp/" + chaptersList.get(k - 1)));
                }
                if (k > chaptersList.size() - 2) {
                    nextFile = null;
                } else {
                    nextFile = new File(StoragePaths.resolveWritePath("temp/" + chaptersList.get(k + 1)));
                }
            } else if (hasExtensionType(R.array.fileEndingText) || hasExtensionType(R.array.fileEndingHTML)) {
                // Sibling files are taken from the "fileList" extra or, failing that, from the
                // parent directory filtered by TextFileFilter and sorted with
                // FileNamePinyinComparator. Full paths are stored so they can be matched against
                // filePath.
                fileList = intentExtras.getStringArrayList("fileList");
                if (fileList == null) {
                    File nowBook = new File(filePath);
                    File[] files = nowBook.getParentFile().listFiles(new TextFileFilter(this));
                    if (files == null || files.length == 0) {
                        nextFile = null;
                        prevFile = null;
                    }
                    Arrays.sort(files, new FileNamePinyinComparator());
                    fileList = new ArrayList();
                    for (int i = 0; i < files.length; i++) {
                        fileList.add(files[i].getAbsolutePath());
                    }
                }

                //查找前一章及后一章
                if (fileList.size() > 1) {
                    for (int i = 0; i < fileList.size(); i++) {
                        if (fileList.get(i).equals(filePath)) {
                            if (i == fileList.size() - 1) {
                                nextFile = null;
                            } else {
                                nextFile = new File((String) fileList.get(i + 1));
                            }
                            if (i == 0) {
                                prevFile = null;
                            } else {
                                prevFile = new File((String) fileList.get(i - 1));
                            }
                        }
                    }
                } else {
                    nextFile = null;
                    prevFile = null;
                }
                nextChapterName = null;
                prevChapterName = null;
            } else if (isExtension(".zip")) {
                //对于打包文件要缓存文件列表
                fileList = intentExtras.getStringArrayList("fileList");
                if (fileList == null) {
                    ZipCompressFile zipInfo = (ZipCompressFile) archiveFactory.getCompressFile(filePath);
                    ArrayList list = null;
                    try {
                        list = zipInfo.filterEntries(new EntryNameFilter(this));
                    } catch (IOException e) {
                        LogUtils.error(e);
                    }
                    Collections.sort(list, new FileNamePinyinComparator());
                    fileList = new ArrayList();
                    for (int i = 0; i < list.size(); i++) {
                        fileList.add(((b.a.b.a.r) list.get(i)).getName());
                    }
                }
                // A ZIP entry's neighbours are the adjacent names in fileList. prevFile and
                // nextFile are then cleared, so ZIP navigation relies on the chapter names.
                for (int i = 0; i < fileList.size(); i++) {
                    if (chapterName.equals(fileList.get(i))) {
                        if (i == fileList.size() - 1) {
                            nextChapterName = null;
                        } else {
                            nextChapterName = (String) fileList.get(i + 1);
                        }
                        if (i == 0) {
                            prevChapterName = null;
                        } else {
                            prevChapterName = (String) fileList.get(i - 1);
                        }
                    }
                }
                prevFile = null;
                nextFile = null;
            } else if (isExtension(".rar")) {

            } else if (isExtension(".epub")) {
                // The guard requires chapterIndex - 1 to be a valid chapter position. The actual
                // neighbour index comes from getPreviousIndex. Its file is expected under temp/
                // plus the book's cache directory plus the entry path, and its path and title are
                // recorded separately.
                if (chapterIndex - 1 >= 0 && (chapterIndex - 1 < epubBook.getChapterCount())) {
                    int previous = epubBook.getPreviousIndex(chapterIndex);
                    EpubChapterEntry nc = epubBook.getChapter(previous);
                    if (nc != null) {
                        prevChapterName = nc.getPath();//file name
                        prevChapterTitle = nc.getTitle();
                        final String tempPath = "temp/" + epubBook.getCacheDir() + nc.getPath();
                        prevFile = new File(StoragePaths.resolveWritePath(tempPath));
                    } else {
                        prevFile = null;
                    }
                }

                // Mirrors the previous-chapter block using getNextIndex, and requires chapterIndex
                // + 1 to be below getChapterCount.
                if (chapterIndex + 1 >= 0 && (chapterIndex + 1 < epubBook.getChapterCount())) {
                    int next = epubBook.getNextIndex(chapterIndex);
                    EpubChapterEntry nc = epubBook.getChapter(next);
                    if (nc != null) {
                        nextChapterName = nc.getPath();
                        nextChapterTitle = nc.getTitle();
                        final String tempPath = "temp/" + epubBook.getCacheDir() + nc.getPath();
                        nextFile = new File(StoragePaths.resolveWritePath(tempPath));
                    } else {
                        nextFile = null;
                    }
                }

            } else if (isExtension(".chm")) {
                // Both files are cleared first, so a CHM chapter with no usable neighbour ends
                // with null files.
                nextFile = prevFile = null;
                if (chmIndexList != null) {
                    int count = chmIndexList.getCount();
                    // Walks backwards and skips entries without a local path or whose extraction
                    // throws. For example, with chapterIndex 5, where entries 4 and 3 have no path
                    // and entry 2 does, prevFile becomes entry 2's extracted file and chmPrevIndex
                    // becomes 2.
                    for (k = chapterIndex - 1; k >= 0 && k < count; k--) {
                        final CHMIndex indexModel = chmIndexList.getIndexItem(k);
                        if (indexModel != null) {
                            String chmFile = indexModel.getLocalPath();
                            if (!TextUtils.isEmpty(chmFile)) {
                                try {
                                    prevFile = new File(this.chmFile.extractFile(chmFile.replace('\\', '/')));
                                    chmPrevIndex = k;
                                    break;
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }
                            }
                        }
                    }
                    // Walks forwards in the same way, stopping at the first entry that extracts.
                    // Index paths use backslashes, so they are converted to '/' before extraction.
                    for (k = chapterIndex + 1; k > 0 && k < count; k++) {
                        final CHMIndex indexModel = chmIndexList.getIndexItem(k);
                        if (indexModel != null) {
                            String chmFile = indexModel.getLocalPath();
                            if (!TextUtils.isEmpty(chmFile)) {
                                try {
                                    nextFile = new File(this.chmFile.extractFile(chmFile.replace('\\', '/')));
                                    chmNextIndex = k;
                                    break;
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.warn(e);
        }
    }

    /**
     * Returns the current reading position for reportProgress. A null result makes reportProgress
     * save nothing.
     */
    protected abstract ReadingState createChapterInfo();

    /**
     * The chapterIndex argument is a direction code, not an index: -1 and -3 load
     * this.chapterIndex - 1, 0 reloads the current chapter, and -2 loads this.chapterIndex + 1.
     * Other values load nothing and return null.
     */
    protected final DownloadResult loadOnlineChapter(int chapterIndex, Boolean bShowWatermake, boolean bPurchaseInfo, boolean forceDownload) {
        DownloadResult result = null;
        if (onlineChapterTitles == null) {
            onlineChapterTitles = new ArrayList();
        }
        String url = getIntent().getStringExtra("key_primeval_url");
        boolean isPrimevalUrl = url != null && (url.toLowerCase().contains("ndaction:readonline") || url.toLowerCase().contains("ndaction:listenonline"));

        // isOnlineMode tests the same URL as isPrimevalUrl, so this body runs exactly when the
        // primeval URL is a readonline or listenonline action.
        if ((isOnlineMode() && viewMode == 1) || isPrimevalUrl) {
            this.initOnlineNovel();

            switch (chapterIndex) {
                case -1:
                case -3:
                    result = novelZone.loadChapterPage(this, this.chapterIndex - 1, bShowWatermake, bPurchaseInfo, forceDownload);
                    break;
                case 0:
                    result = novelZone.loadChapterPage(this, this.chapterIndex, bShowWatermake, bPurchaseInfo, forceDownload);
                    break;
                case -2:
                    result = novelZone.loadChapterPage(this, this.chapterIndex + 1, bShowWatermake, bPurchaseInfo, forceDownload);
                    break;
            }
            // The title list is rebuilt from novelZone's chapters. If novelZone reports none, the
            // earlier titles are kept.
            if (this.novelZone != null) {
                Chapter[] chs = this.novelZone.getChapters();
                if (chs != null && (chs.length > 0)) {
                    onlineChapterTitles.clear();
                    for (Chapter ch : chs) {
                        onlineChapterTitles.add(ch.getTitle());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Subclass hook that receives a message code, its payload and an optional Bundle.
     */
    protected abstract void handleMessage(int what, Object data, Bundle bundle);

    /**
     * Restarts the text viewer for the same filePath at the given chapter index from its start
     * (sectOffset 0). It then closes this screen, so only one viewer stays on the stack.
     */
    protected void openTextChapter(int currentIndex, boolean bScroll, int state, int playBook) {
        Intent toNext = new Intent(this, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString("absolutePath", filePath);
        bundle.putInt("sectOffset", 0);
        bundle.putInt("chapterIndex", currentIndex);
        bundle.putBoolean("key_auto_scroll", bScroll);
        bundle.putInt("key_auto_playbook", playBook);
        bundle.putInt("key_jump_state", state);
        toNext.putExtras(bundle);
        startActivity(toNext);
        finish();
    }

    /**
     * Does the same setup as onCreate but takes the extras from the given launcher instead of the
     * activity's own Intent. currentIntent is assigned first so that the getIntent calls below
     * read the launcher.
     */
    public void initState(Bundle savedInstanceState, Intent launcher) {
        //初始化变量
        currentIntent = launcher;
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            filePath = intentExtras.getString("absolutePath");
            realPath = filePath;
            chapterName = intentExtras.getString("chapterName");
            isNdb1Online = intentExtras.getBoolean("ndb1_online");
            needsPurchaseHint = intentExtras.getBoolean("key_purchase_hint");
            destineRelativeDir = getIntent().getStringExtra("code_destine_relative_directory");
            paymentEntity = getIntent().getParcelableExtra("code_payment_entity");
            destination = getIntent().getStringExtra("code_des");
            magazineIndexPath = getIntent().getStringExtra("code_magazine_index_path");
            magazineId = intentExtras.getLong("magazineId");
            magazineName = intentExtras.getString("magazineName");
            filePathList = intentExtras.getStringArrayList("filePathList");
            filePosition = intentExtras.getInt("filePosition");
            compressFilePath = intentExtras.getString("compressFileAbsolutePath");
            compressEntryIds = intentExtras.getStringArrayList("compressEntryIdList");
            primevalUrl = intentExtras.getString("key_primeval_url");
            fromSource = intentExtras.getString("from");
            actualOffset = intentExtras.getInt("actualOffset");
        }
        // Falls back to the data Uri's path when no "absolutePath" extra was given.
        if (filePath == null && getIntent().getData() != null) {
            filePath = getIntent().getData().getPath();
            realPath = filePath;
        }
        // The extension is lowercased and keeps its dot, so "/sd/Book.TXT" gives ".txt". A path
        // without a dot keeps the previous value, "" at first.
        int dotPosition = filePath.lastIndexOf('.');
        fileExtension = dotPosition >= 0 ? filePath.toLowerCase().substring(dotPosition) : fileExtension;

        // Message 4 is delayed 700 ms and later cancelled in onDestroy; message 2 is posted
        // immediately. Their handling lives in ViewerHandler.
        handler = new ViewerHandler(this, (byte) 0);
        favoriteDao = new FavoriteStore();
        handler.sendMessageDelayed(Message.obtain(handler, 4, new Integer(0)), 700);

        handler.sendEmptyMessage(2);
    }

    protected void openNdzChapter(File file, boolean bScrollDown, int defaultStyle, int autoPlay) {
        // The chapter name is the part of the file path after the last '/'.
        chapterName = file.getAbsolutePath().substring((file.getAbsolutePath().lastIndexOf("/")) + 1, file.getAbsolutePath().length());

        // The chapter is extracted from the NDZ first. A returned type of 1 opens the text viewer
        // on the NDZ itself; any other value opens the extracted temp file in VipImage, with a
        // ".zip" suffix swapped for ".gif".
        int ndzType = BookUnzipper.extractBook(filePath, chapterName);

        //跳转到章节
        Intent toNext = new Intent();
        Bundle bundle = new Bundle();
        if (ndzType == 1) {
            toNext = new Intent(this, TextViewerActivity.class);
            bundle.putString("absolutePath", filePath);
            bundle.putBoolean("key_auto_scroll", bScrollDown);
            bundle.putInt("key_auto_playbook", autoPlay);
            bundle.putInt("key_jump_state", defaultStyle);
        } else {
            toNext = new Intent(this, VipImage.class);
            String path = StoragePaths.findExistingPath("/temp/" + chapterName);
            if (path.endsWith(".zip"))
                path = path.replace(".zip", ".gif");
            bundle.putString("absolutePath", path);
            bundle.putString("ndzpath", filePath);
            bundle.putString("from", "NDZ");
        }
        // Both targets receive the chapter list and start at location 0 and sectOffset 0, so
        // loadChapterNeighbors can find neighbours again in the new screen.
        bundle.putStringArrayList("chaptersList", intentExtras.getStringArrayList("chaptersList"));
        bundle.putString("chapterName", chapterName);
        bundle.putLong("location", 0);
        bundle.putInt("sectOffset", 0);
        toNext.putExtras(bundle);
        startActivity(toNext);
    }

    /**
     * Hands an image to the system image viewer and closes this screen. With no entry name, the
     * file at zipPath itself is shown. Otherwise the entry is extracted into temp first, and a
     * name with a ".." part closes the screen without recording or extracting anything.
     */
    protected void openImageEntry(String zipPath, String entryName) {
        if (entryName == null) {
            saveInitialRecord(zipPath, null);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(new File(zipPath)), "image/*");
            startActivity(i);
            finish();
        } else {
            if (!staysInsideDir(entryName)) {
                finish();
                return;
            }
            saveInitialRecord(zipPath, entryName);
            ZipCompressFile zipInfo = (ZipCompressFile) archiveFactory.getCompressFile(zipPath);
            try {
                zipInfo.extractEntryToTempPath(entryName, entryName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            entryName = "temp/" + entryName;
            // If no existing temp file is found, the relative "temp/..." name is used as the path
            // to show.
            String tempPath = StoragePaths.findExistingPath(entryName);
            if (tempPath == null)
                tempPath = entryName;
            i.setDataAndType(Uri.fromFile(new File(tempPath)), "image/*");
            startActivity(i);
            finish();
        }
    }

    /**
     * Opens a text chapter, either a whole file with a null entry name or an entry of an archive.
     * buildReadBundle restores the saved location and sectOffset, then the scroll, playback and
     * jump flags are added.
     */
    protected void openTextFile(String zipPath, String entryName, boolean bScrollDown, int defaultStyle, int autoPlay) {
        Intent toNext = new Intent(this, TextViewerActivity.class);
        toNext.putExtras(buildReadBundle(zipPath, entryName));
        String strPath = zipPath.substring(0, zipPath.lastIndexOf("/") + 1);
        String strBopFileName = strPath + "info";
        toNext.putExtra("key_auto_scroll", bScrollDown);
        toNext.putExtra("key_auto_playbook", autoPlay);
        toNext.putExtra("key_jump_state", defaultStyle);
        startActivity(toNext);
    }

    /**
     * Opens the current entry of a ZIP or RAR according to its type. Text and HTML go to
     * TextViewerActivity and images to VipImage, each with request code 1000. Without
     * compressFilePath nothing happens; without compressEntryName only the waiting indicator is
     * hidden.
     */
    protected void openRarEntry(boolean bScrollDown, int defaultStyle, int autoPlay) {
        if (compressFilePath != null) {
            if (compressEntryName != null) {
                // ZIP entries keep only the part after the last '/' as chapterName, while RAR
                // entries keep the full entry name.
                if (compressFilePath.endsWith(".zip"))
                    chapterName = compressEntryName.substring(compressEntryName.lastIndexOf("/") + 1, compressEntryName.length());
                else
                    chapterName = compressEntryName;

                Intent toNext;
                if (ReaderUtils.endsWithAnyOf(compressEntryName, R.array.fileEndingText)) {
                    toNext = new Intent(this, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "RARBrowser");
                    bundle.putBoolean("key_auto_scroll", bScrollDown);
                    bundle.putInt("key_auto_playbook", autoPlay);
                    bundle.putInt("key_jump_state", defaultStyle);
                    bundle.putString("absolutePath", compressFilePath);
                    bundle.putString("chapterName", chapterName);

                    // The saved position is restored only for a plain open, meaning no autoplay
                    // and no auto-scroll. History columns 2 and 3 supply location and sectOffset,
                    // as in buildReadBundle.
                    if (autoPlay == 0 && !bScrollDown && chapterName != null) {
                        FavoriteStore fDao = new FavoriteStore();
                        fDao.open();
                        Cursor cursor = fDao.queryChapterHistory(compressFilePath, chapterName);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            bundle.putLong("location", cursor.getLong(2));
                            bundle.putInt("sectOffset", cursor.getInt(3));
                            cursor.close();
                        } else if (cursor != null) {
                            cursor.close();
                        }
                        fDao.close();
                    }

                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putInt("filePosition", filePosition);
                    bundle.putString("compressFileAbsolutePath", compressFilePath);
                    bundle.putStringArrayList("fileList", fileList);
                    bundle.putInt("chapterIndex", chapterIndex);
                    bundle.putStringArrayList("compressEntryIdList", compressEntryIds);

                    toNext.putExtras(bundle);
                    startActivityForResult(toNext, 1000);
                } else if (ReaderUtils.endsWithAnyOf(compressEntryName, R.array.fileEndingHTML)) {
                    toNext = new Intent(this, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "RARBrowser");
                    bundle.putBoolean("key_auto_scroll", bScrollDown);
                    bundle.putInt("key_auto_playbook", autoPlay);
                    bundle.putInt("key_jump_state", defaultStyle);
                    bundle.putString("absolutePath", compressFilePath);
                    bundle.putString("chapterName", chapterName);

                    // HTML entries record a history row with an empty path and offset 0 instead of
                    // restoring a position.
                    if (chapterName != null) {
                        try {
                            favoriteDao.open();
                            favoriteDao.addEntryHistory(compressFilePath, "", 0, chapterName);
                        } catch (Exception e) {
                            LogUtils.error(e);
                        } finally {
                            favoriteDao.close();
                        }
                    }

                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putInt("filePosition", filePosition);
                    bundle.putString("compressFileAbsolutePath", compressFilePath);
                    bundle.putStringArrayList("fileList", fileList);
                    bundle.putInt("chapterIndex", chapterIndex);
                    bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
                    toNext.putExtras(bundle);
                    startActivityForResult(toNext, 1000);
                } else if (ReaderUtils.endsWithAnyOf(compressEntryName, R.array.fileEndingImage)) {
                    // For images, the entry path comes from filePathList at filePosition, so both
                    // must be set by the launcher. A path with a ".." part shows the unzip-failure
                    // toast and closes.
                    String realPath = (String) filePathList.get(filePosition);
                    if (!staysInsideDir(realPath)) {
                        Toast.makeText(this, getString(R.string.unzip_fail), Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    String path = null;
                    int num = -1;
                    if (compressFilePath.endsWith(".zip")) {
                        // ZIP images are extracted by entry number, taken from compressEntryIds at
                        // the same position. RAR images are extracted by name, and a failure shows
                        // the toast and closes.
                        num = Integer.parseInt((String) compressEntryIds.get(filePosition));
                        ZipCompressFile zipInfo = (ZipCompressFile) archiveFactory.getCompressFile(compressFilePath);
                        try {
                            zipInfo.extractEntryAtTempPath(realPath, num);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        path = StoragePaths.findExistingPath("/temp/" + filePathList.get(filePosition));
                    } else {
                        try {
                            archiveFactory.getCompressFile(compressFilePath).extractFile2(realPath, false);
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.unzip_fail), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        // RAR entry paths may use backslashes; they are turned into the platform
                        // separator to build the temp path.
                        path = StoragePaths.resolveWritePath("/temp/" + realPath.replace("\\", File.separator));
                    }
                    toNext = new Intent(getBaseContext(), VipImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", path);
                    bundle.putString("from", "RARBrowser");
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putInt("filePosition", filePosition);
                    bundle.putInt("chapterIndex", num);
                    bundle.putString("chapterName", compressEntryName);
                    bundle.putString("compressFileAbsolutePath", compressFilePath);
                    bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
                    bundle.putStringArrayList("fileList", fileList);
                    toNext.putExtras(bundle);
                    startActivityForResult(toNext, 1000);
                }
            }
            hideWaiting();
        }
    }

    public final boolean isExtension(String ext) {
        // Exact, case-sensitive comparison against the lowercased extension, so the argument must
        // be lowercase and include the dot, such as ".zip".
        return fileExtension.equals(ext);
    }

    /**
     * Builds a bookmark for the current position and saves it unless an identical one exists. It
     * shows a toast for "already exists", "added" or "failed", and returns true only when the
     * store reports a successful add.
     */
    protected final boolean addBookmark(String realPath, long l, float readRate, int sectOffset) {
        String path = "";
        boolean bRet = false;
        BookMarkManager bmDao = new BookMarkManager();
        BookMark bm = new BookMark();

        int type = -1; // 书的分类

        bm.setLocation(l);
        bm.setAbsolutePath(realPath);
        bm.setReadPercent((int) (readRate * 100.F));
        bm.setTime(System.currentTimeMillis());
        bm.setSectOffset(sectOffset);

        bm.setBookId(bookId);
        String realUrl = normalizeUrl(getIntent().getStringExtra("key_primeval_url"));
        if (bm.getBookId() == null || bm.getBookId().equals("")) {
            bm.setBookId(extractBookId(realUrl));
        }
        bm.setUrl(realUrl);
        if (realUrl != null && !realUrl.equals("")) {
            // Uses the same action-to-type mapping as the history records: 0 online, 1 comic, 2
            // book, 3 magazine, and -1 otherwise.
            if (realUrl.contains("ndaction:readonline") || realUrl.contains("ndaction:listenonline"))
                type = 0;
            else if (realUrl.contains("ndaction:readcomic"))
                type = 1;
            else if (realUrl.contains("ndaction:readbook") || realUrl.contains("ndaction:listenbook"))
                type = 2;
            else if (realUrl.contains("ndaction:readmag"))
                type = 3;
        }
        bm.setResType(type);

        bm.setSource(1); // 创建来源 1：在本地添加书签
        bm.setActualOffset(actualOffset);
        //简单三量打包处理
        if (isNdb1Online) {
            bm.setChapterName(getIntent().getStringExtra("chapterName"));
            String mgName = getIntent().getStringExtra("magazineName");
            long mgId = getIntent().getLongExtra("magazineId", -1);
            int ndbChapterIndex = getIntent().getIntExtra("chapterIndex", 0);
            bm.setChapterIndex(ndbChapterIndex);
            path = ReaderLocation.encodeExtended(mgId, ndbChapterIndex, l, sectOffset, mgName);
        } else if (isExtension(".chm")) {
            path = filePath;
            bm.setChapterIndex(initialChapterIndex);
            bm.setChapterName(chapterName);
        } else if (isExtension(".epub")) {
            path = filePath;
            bm.setChapterIndex(initialChapterIndex);
            bm.setChapterName(chapterName);
        } else {
            path = filePath;
            // Plain .txt bookmarks store the file name as the chapter name. Other non-archive,
            // non-CHM, non-EPUB types store chapterName, and .zip also records
            // initialChapterIndex.
            if (isExtension(".txt")) {
                bm.setChapterIndex(initialChapterIndex);
                bm.setChapterName(filePath.substring(filePath.lastIndexOf('/') + 1));
            } else {
                bm.setChapterName(chapterName);
            }
            if (isExtension(".zip")) {
                bm.setChapterIndex(initialChapterIndex);
            }
        }
        bm.setPath(path);

        try {
            bmDao.open();

            Boolean isBookMarkExist = false;
            // Bookmarks tied to an online URL are matched as duplicates by book id and position;
            // local ones are matched by path, chapter name and position.
            if (bm.getUrl() != null && !bm.getUrl().equals("")) {
                isBookMarkExist = bmDao.existsForBook(bm.getBookId(), bm.getSectOffset(), bm.getLocation());
            } else {
                isBookMarkExist = bmDao.existsForPath(path, bm.getSectOffset(), bm.getChapterName(), bm.getLocation());
            }

            if (isBookMarkExist == true) {
                //书签已存在
                Toast toast = Toast.makeText(this, R.string.textBrowser_label_bookMarkExistAlready, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                bRet = bmDao.add(bm);
                if (bRet == true) {
                    //添加书签成功
                    Toast toast = Toast.makeText(this, R.string.textBrowser_label_addSuccess, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    //添加书签失败
                    Toast toast = Toast.makeText(this, R.string.textBrowser_label_addFail, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.error(e);
        } finally {
            bmDao.close();
        }
        return bRet;
    }

    /**
     * Moves to the next chapter and returns true once a chapter has been dispatched. It returns
     * false after calling onNoNextChapter when neither a next file nor a next chapter name is
     * known, and also for a ZIP without a next chapter name. Progress is saved before anything
     * else, so the row reflects the page being left.
     */
    protected boolean goNextChapter(boolean defaultStyle, int ifAutoReading) {
        if (nextFile == null && nextChapterName == null) {
            onNoNextChapter();
        } else {
            //阅读记录更新到数据库
            reportProgress();
            BookshelfCache.refreshFile(nextFile);
            if (isExtension(".zip")) {
                if (nextChapterName == null) return false;
                //跳转到下一章
                if (ReaderUtils.endsWithAnyOf(nextChapterName, R.array.fileEndingText)) {
                    // Passes defaultStyle as the scroll flag, 0 as the jump state and
                    // ifAutoReading as the playback flag. The image case finishes inside
                    // openImageEntry before the finish below.
                    openTextFile(filePath, nextChapterName, defaultStyle, 0, ifAutoReading);
                } else if (ReaderUtils.endsWithAnyOf(nextChapterName, R.array.fileEndingHTML)) {
                    openHtmlFile(filePath, nextChapterName, defaultStyle, 0, ifAutoReading);
                } else if (ReaderUtils.endsWithAnyOf(nextChapterName, R.array.fileEndingImage)) {
                    openImageEntry(filePath, nextChapterName);
                }
                finish();
            } else if (isExtension(".epub")) {
                if (epubBook == null) {
                    // The EPUB helper is opened on demand if loadContent did not open it. The next
                    // index comes from getNextIndex, and openChmChapter relaunches by index with
                    // jump state -2.
                    epubBook = EpubFileHelper.open(filePath);
                }

                int index = epubBook.getNextIndex(chapterIndex);
                openChmChapter(index, defaultStyle, -2, ifAutoReading);
            } else if (isExtension(".chm")) {
                // CHM uses the index found by loadChapterNeighbors; openTextChapter finishes this
                // screen itself.
                openTextChapter(chmNextIndex, defaultStyle, -2, ifAutoReading);
            } else if (isExtension(".ndz")) {
                openNdzChapter(nextFile, defaultStyle, -2, ifAutoReading);
                finish();
            } else if (ReaderUtils.endsWithAnyOf(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
                //跳转到下一章
                openTextFile(nextFile.getAbsolutePath(), null, defaultStyle, 0, ifAutoReading);
                finish();
            } else if (ReaderUtils.endsWithAnyOf(nextFile.getAbsolutePath(), R.array.fileEndingHTML)) {
                openHtmlFile(nextFile.getAbsolutePath(), null, defaultStyle, 0, ifAutoReading);
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the launch extras for a text or HTML target. It adds the cached file list, EPUB
     * titles when known, and the last saved location and sectOffset. The history lookup is per
     * entry when entryName is given and per path otherwise. Missing history leaves both keys
     * absent.
     */
    protected final Bundle buildReadBundle(String realPath, String entryName) {
        Bundle bundle = new Bundle();
        bundle.putString("absolutePath", realPath);
        favoriteDao.open();
        if (fileList != null) {
            bundle.putStringArrayList("fileList", fileList);
        }

        if (isExtension(".epub") && chapterTitleList != null) {
            bundle.putStringArrayList("cTitleList", chapterTitleList);
        }

        Cursor cursor;
        if (entryName != null) {
            bundle.putString("chapterName", entryName);
            cursor = favoriteDao.queryChapterHistory(realPath, entryName);
        } else {
            cursor = favoriteDao.queryHistoryByPath(realPath);
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putLong("location", cursor.getLong(2));
                bundle.putInt("sectOffset", cursor.getInt(3));
            }
            cursor.close();
        }
        favoriteDao.close();
        return bundle;
    }

    /**
     * Relaunches the text viewer on filePath at a chapter index from the start of that chapter. It
     * keeps fromSource as "from" and finishes this screen. goNextChapter and goPrevChapter also
     * use it for EPUB.
     */
    protected void openChmChapter(int currentIndex, boolean bScrollDown, int defaultStyle, int autoPlay) {
        Intent toNext = new Intent(this, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", fromSource);
        bundle.putString("absolutePath", filePath);
        bundle.putInt("sectOffset", 0); //从此章开始显示
        bundle.putInt("chapterIndex", currentIndex); //当前第N章
        bundle.putBoolean("key_auto_scroll", bScrollDown);
        bundle.putInt("key_auto_playbook", autoPlay);
        bundle.putInt("key_jump_state", defaultStyle);

        toNext.putExtras(bundle);
        startActivity(toNext);
        finish();
    }

    protected void openHtmlFile(String zipPath, String entryName, boolean bScrollDown, int defaultStyle, int autoPlay) {
        Intent toNext = new Intent(this, TextViewerActivity.class);
        toNext.putExtras(buildReadBundle(zipPath, entryName));
        toNext.putExtra("key_auto_scroll", bScrollDown);
        toNext.putExtra("key_auto_playbook", autoPlay);
        toNext.putExtra("key_jump_state", defaultStyle);
        startActivity(toNext);
    }

    /**
     * Default of true; subclasses can override it.
     */
    protected boolean allowsScroll() {
        return true;
    }

    /**
     * Works out realPath, the local file the subclass will render, for each supported extension.
     * For archive formats it also extracts the current entry into a cache directory first. On
     * failure it sends an error code to uiHandler and, except for EPUB, closes the screen.
     */
    protected void loadContent() {
        if (filePath == null) {
            // Without a path, the data Uri string is used as both paths; the format branches below
            // are then skipped.
            filePath = getIntent().getDataString();
            realPath = filePath;
        } else if (hasExtensionType(R.array.fileEndingText)) {
            realPath = filePath;
        } else if (hasExtensionType(R.array.fileEndingHTML)) {
            realPath = filePath;
        } else if (isExtension(".chm")) {
            try {
                chmFile = ChmBytes.open(filePath);
                if (chmFile == null) {
                    uiHandler.sendEmptyMessage(-3);
                    finish();
                    return;
                }

                final FavoriteStore fDao = new FavoriteStore();
                fDao.open();
                try {
                    // When the store marks this CHM for image viewing, the image endings from
                    // resources are passed to the parser.
                    if (fDao.isImageView(filePath)) {
                        final String[] imagePostfixs = getResources().getStringArray(R.array.fileEndingImage);
                        chmFile.setImageExtensions(imagePostfixs);
                    }
                } catch (Exception ex) {
                    LogUtils.error(ex);
                } finally {
                    fDao.close();
                }

                chmIndexList = ChmCacheManager.getCache(chmFile);
                int index = -1;
                // The start chapter comes from the "chapterIndex" extra, then from the saved
                // history, then 0.
                int recIndex = getIntent().getIntExtra("chapterIndex", -1);
                if (recIndex < 0) {
                    final FavoriteItem record = this.queryHistoryRecord();
                    if (record != null) recIndex = record.getChapterIndex();
                }
                index = (recIndex < 0) ? index : recIndex;
                index = (index < 0) ? 0 : index;
                // Moves forward to the first index entry with a local path. For example, with a
                // start of 0 where entries 0 and 1 have no path and entry 2 does, chapterIndex
                // becomes 2. If no later entry has a path, the start index is kept.
                for (int i = index; i < chmIndexList.getCount(); i++) {
                    CHMIndex cidx = chmIndexList.getIndexItem(i);
                    String f = cidx.getLocalPath();
                    if (f != null) {
                        index = i;
                        break;
                    }
                }
                chapterIndex = index;
                initialChapterIndex = chapterIndex;
                CHMIndex cidx = chmIndexList.getIndexItem(chapterIndex);
                if (cidx != null) {
                    chapterName = cidx.getName();
                    String chmFilePath = cidx.getLocalPath();
                    // An entry without a local path falls back to the CHM file itself; otherwise
                    // the entry is extracted and its file is read.
                    if (TextUtils.isEmpty(chmFilePath)) {
                        realPath = filePath;
                    } else {
                        chmFilePath = chmFilePath.replace('\\', '/');
                        realPath = chmFile.extractFile(chmFilePath);
                    }
                } else {
                    realPath = filePath;
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } else if (isExtension(".zip")) {
            String zipCacheDir;
            if (TextUtils.isEmpty(filePath)) {
                LogUtils.warn("input path is empty!");
                zipCacheDir = "";
            } else {
                // Extracted ZIP entries are cached under temp/zip_cache followed by the archive
                // path without the storage root. This keeps entries from different archives apart,
                // and an existing cached file is reused without extracting again.
                zipCacheDir = StoragePaths.resolveWritePath("/temp/zip_cache" + StoragePaths.stripStorageRoot(filePath));
            }
            // Entry names with a ".." part are rejected before they are joined into a cache path.
            if (!staysInsideDir(chapterName)) {
                uiHandler.sendEmptyMessage(-1);
                finish();
                return;
            }
            String zipCachePath = StoragePaths.resolveWritePath(zipCacheDir + "/" + chapterName);
            if (!(new File(zipCachePath)).exists()) {
                ZipCompressFile zipInfo = (ZipCompressFile) archiveFactory.getCompressFile(filePath);
                try {
                    // With no initial chapter index, the entry is extracted by name; otherwise it
                    // is extracted by its index in the archive.
                    if (initialChapterIndex == -1) {
                        zipInfo.extractEntryTo(chapterName, zipCachePath); //打包文件直接按文件名解压
                    } else {
                        zipInfo.extractEntryAtPath(zipCachePath, initialChapterIndex);
                    }
                } catch (IOException e) {
                    LogUtils.error(e);
                    uiHandler.sendEmptyMessage(-1);
                    finish();
                    return;
                }

            }
            realPath = zipCachePath;
        } else if (isExtension(".ndz")) {
            // NDZ chapters are read from the text file in temp named after the chapter, with
            // ".zip" replaced by ".txt". The relative name is used if no existing file is found.
            String tempPath = "temp/" + chapterName.replace(".zip", ".txt");
            realPath = StoragePaths.findExistingPath(tempPath);
            if (realPath == null) {
                realPath = tempPath;
            }
        } else if (isExtension(".rar")) {
            String rarCacheDir;
            if (TextUtils.isEmpty(compressFilePath)) {
                LogUtils.warn("input path is empty!");
                rarCacheDir = "";
            } else {
                // RAR entries use a parallel temp/rar_cache tree keyed by compressFilePath rather
                // than filePath. Unlike ZIP, the entry is extracted on every load, and a false
                // result from extractFile3 is treated as a failure.
                rarCacheDir = StoragePaths.resolveWritePath("/temp/rar_cache" + StoragePaths.stripStorageRoot(compressFilePath));
            }
            if (!staysInsideDir(chapterName)) {
                uiHandler.sendEmptyMessage(-1);
                finish();
                return;
            }
            String rarCachePath = StoragePaths.resolveWritePath(rarCacheDir + "/" + chapterName);
            boolean result = false;
            try {
                RarCompressFile rarInfo = (RarCompressFile) archiveFactory.getCompressFile(compressFilePath);
                result = rarInfo.extractFile3(chapterName, rarCachePath);
                if (!result) {
                    uiHandler.sendEmptyMessage(-1);
                    finish();
                    return;
                }
            } catch (Exception e) {
                LogUtils.error(e);
                uiHandler.sendEmptyMessage(-1);
                finish();
                return;
            }
            realPath = rarCachePath;
        } else if (isExtension(".ndb")) {
            // NDB books are read from a converted text file in temp, so "/x/b.ndb" maps to
            // "temp/b.txt"; the relative name is used if that file does not exist.
            String tempPath = "temp/" + filePath.substring(filePath.lastIndexOf("/") + 1).replace(".ndb", ".txt");
            String ndbRealPath = StoragePaths.findExistingPath(tempPath);
            if (ndbRealPath == null) {
                ndbRealPath = tempPath;
            }
            realPath = ndbRealPath;
        } else if (isExtension(".umd")) {
            // UMD books drop everything from the last dot, so "/books/a.umd" maps to "temp/a.txt".
            String tempPath = "temp/" + filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")) + ".txt";
            String umdRealPath = StoragePaths.findExistingPath(tempPath);
            if (umdRealPath == null) {
                umdRealPath = tempPath;
            }
            realPath = umdRealPath;
        } else if (isExtension(".epub")) {
            try {
                epubBook = EpubFileHelper.open(filePath);
                // EPUB chapters are taken from the "chapterIndex" extra, default 0, and read from
                // the book's temp cache directory. Any failure reports -2 and returns without
                // finishing or posting message 1.
                chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
                initialChapterIndex = chapterIndex;
                EpubChapterEntry entry = epubBook.getChapter(chapterIndex);
                chapterName = entry.getTitle();
                realPath = StoragePaths.resolveWritePath("temp/" + epubBook.getCacheDir() + entry.getPath());
            } catch (Exception e) {
                currentPath = null;
                LogUtils.error(e);
                uiHandler.sendEmptyMessage(-2);
                return;
            }
        }

        // Once realPath is known, the neighbours are computed and message 1 is posted.
        // contentLoaded becomes true only if a handler exists.
        if (filePath != null) {
            loadChapterNeighbors();
            if (handler != null) {
                handler.sendEmptyMessage(1);
                contentLoaded = true;
            }
        }
    }

    protected final boolean hasExtensionType(int extensionHolder) {
        // Checks the stored extension string, such as ".htm", against the endings in the given
        // resource array.
        return ReaderUtils.endsWithAnyOf(fileExtension, extensionHolder);
    }

    /**
     * Hook run by openSettings just before the settings screen starts; empty by default.
     */
    protected void beforeSettings() {

    }

    /**
     * Moves to the previous chapter. It shows a "start of book" toast and returns false when
     * neither a previous file nor a previous chapter name is known. Otherwise it saves progress
     * first and then opens the neighbour without scrolling or autoplay.
     */
    protected final boolean goPrevChapter(int playMode) {
        if (prevFile == null && prevChapterName == null) {
            Toast.makeText(this, R.string.textBrowser_label_isHead, Toast.LENGTH_SHORT).show();
        } else {
            //阅读记录更新到数据库
            reportProgress();
            BookshelfCache.refreshFile(prevFile);
            if (isExtension(".zip")) {
                // A ZIP with only a previous file and no previous name returns false without
                // opening anything.
                if (prevChapterName == null) return false;
                //跳转到上一章
                if (ReaderUtils.endsWithAnyOf(prevChapterName, R.array.fileEndingText)) {
                    openTextFile(filePath, prevChapterName, false, 0, 0);
                } else if (ReaderUtils.endsWithAnyOf(prevChapterName, R.array.fileEndingHTML)) {
                    openHtmlFile(filePath, prevChapterName, false, 0, 0);
                } else if (ReaderUtils.endsWithAnyOf(prevChapterName, R.array.fileEndingImage)) {
                    openImageEntry(filePath, prevChapterName);
                }
                finish();
            } else if (isExtension(".epub")) {
                if (epubBook == null) {
                    epubBook = EpubFileHelper.open(filePath);
                }
                int index = epubBook.getPreviousIndex(chapterIndex);
                openChmChapter(index, false, playMode, 0);
            } else if (isExtension(".ndz")) {
                openNdzChapter(prevFile, false, playMode, 0);
            } else if (isExtension(".chm")) {
                openTextChapter(chmPrevIndex, false, playMode, 0);
            } else if (ReaderUtils.endsWithAnyOf(prevFile.getAbsolutePath(), R.array.fileEndingText)) {
                //跳转到上一章
                openTextFile(prevFile.getAbsolutePath(), null, false, 0, 0);
            } else if (ReaderUtils.endsWithAnyOf(prevFile.getAbsolutePath(), R.array.fileEndingHTML)) {
                openHtmlFile(prevFile.getAbsolutePath(), null, false, 0, 0);
            } else {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Called by goNextChapter when there is no next chapter; empty by default.
     */
    protected void onNoNextChapter() {

    }

    /**
     * 把阅读进度更新到数据库
     */
    protected final void reportProgress() {
        try {
            ReadingState info = createChapterInfo();
            if (info != null) {
                // Magazine mode saves the position through NdbType1OnlineActivity and also writes
                // a history row keyed by a marker built from magazineId and magazineName. Older
                // rows for that marker are disabled before the new one is added.
                if (isNdb1Online) {
                    NdbType1OnlineActivity.saveReadPosition(this, getIntent(), info.location, info.sectOffset);
                    String pathLoc = info.path;
                    long offset = info.location;
                    float readRate = info.readRate;
                    int sectOffset = info.sectOffset;

                    //杂志阅读记录标识
                    String marker = ReaderLocation.encode(201, magazineId, magazineName);
                    FavoriteStore fDao = new FavoriteStore();
                    fDao.open();

                    fDao.disableHistory(marker);

                    FavoriteItem rec = new FavoriteItem();
                    rec.setPath(marker);
                    rec.setLocation(0L);
                    rec.setAbsolutePath(pathLoc);
                    rec.setChapterName(getIntent().getExtras().getString("chapterName"));
                    rec.setChapterIndex(getIntent().getExtras().getInt("chapterIndex"));
                    rec.setReadPercent((int) (readRate * 100.F));
                    rec.setTime(System.currentTimeMillis());
                    rec.setSectOffset(sectOffset);

                    rec.setActualOffset(actualOffset);

                    String realUrl = normalizeUrl(getIntent().getStringExtra("key_primeval_url"));
                    // When the URL has no bookid parameter, the first "id=" parameter is used
                    // instead. For example, "id=12&page=3" gives "12".
                    String bookId = extractBookId(realUrl);
                    if (bookId.equals("")) {
                        if (realUrl != null && !realUrl.equals("")) {
                            NdActionLink ndAction = NdActionLink.parse(realUrl);
                            String query = ndAction != null ? ndAction.getParameters() : realUrl;
                            String[] params = query.split("&");
                            for (int i = 0; i < params.length; i++) {
                                if (params[i].toLowerCase().startsWith("id=")) {
                                    bookId = params[i].substring("id=".length());
                                    break;
                                }
                            }
                        }
                    }
                    rec.setBookId(bookId);

                    rec.setUrl(realUrl);
                    //阅读类型
                    int resType = -1;
                    if (realUrl != null && !realUrl.equals("")) {
                        if (realUrl.contains("ndaction:readonline") || realUrl.contains("ndaction:listenonline"))
                            resType = 0;
                        else if (realUrl.contains("ndaction:readcomic"))
                            resType = 1;
                        else if (realUrl.contains("ndaction:readbook") || realUrl.contains("ndaction:listenbook"))
                            resType = 2;
                        else if (realUrl.contains("ndaction:readmag"))
                            resType = 3;
                    }

                    rec.setResType(resType);
                    rec.setSource(1);

                    fDao.addHistory(rec);

                    fDao.close();
                } else {
                    // Regular reads go through saveReadingHistory with the subclass's position.
                    saveReadingHistory(info.path, info.location, info.readRate, info.sectOffset);
                    LogUtils.info("history: " + info.location + " ," + info.sectOffset);

                    // 记录章节列表地址
                    String primevalUrl = getIntent().getStringExtra("key_primeval_url");
                    // The normalized chapter-list URL is remembered per book id: it is inserted
                    // when getVersion returns -1 and updated otherwise. This step is skipped while
                    // the purchase hint is shown.
                    if (primevalUrl != null && !ReaderUtils.isPurchaseHintShown()) {
                        String realUrl = normalizeUrl(primevalUrl);
                        String bookId = extractBookId(realUrl);
                        ChapterDatabase chDao = new ChapterDatabase();
                        chDao.open(this);
                        try {
                            int version = chDao.getVersion(bookId);
                            if (version == -1) { // 没有原始记录
                                chDao.insert(realUrl, bookId);
                            } else { // 修改原始记录
                                chDao.update(realUrl, bookId);
                            }
                        } finally {
                            chDao.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while saving progress is logged at debug level, so navigation continues.
            LogUtils.debug(e);
        }
    }

    /**
     * Returns the Intent retained across a configuration change, or the launcher given to
     * initState, before the activity's own Intent.
     */
    @Override
    public Intent getIntent() {
        return currentIntent != null ? currentIntent : super.getIntent();
    }

    /**
     * True only when both a next file and a next chapter name are set.
     */
    protected final boolean hasNextChapter() {
        return nextFile != null && nextChapterName != null;
    }

    /**
     * Text without a primeval URL and HTML files are never paged. Otherwise paging is off for read
     * mode 1, for the listed container and book formats, and for any content with a primeval URL.
     * A local file of another type with a different read mode pages.
     */
    protected final boolean isPageMode() {
        if ((TextUtils.isEmpty(getIntent().getStringExtra("key_primeval_url")) && isExtension(".txt"))
                || ReaderUtils.endsWithAnyOf(filePath, R.array.fileEndingHTML)) {
            return false;
        }
        return !(settingContent.getReadMode() == 1 || isExtension(".chm") || isExtension(".ndz") || isExtension(".zip")
                || isExtension(".epub") || isExtension(".rar") || isExtension(".umd") || isExtension(".ndb")
                || !TextUtils.isEmpty(getIntent().getStringExtra("key_primeval_url")));
    }

    /**
     * True only when both a previous file and a previous chapter name are set.
     */
    protected final boolean hasPrevChapter() {
        return prevFile != null && prevChapterName != null;
    }

    /**
     * Opens settings with request code 1655, passing both the logical path and the resolved
     * realPath, after the beforeSettings hook.
     */
    protected final void openSettings() {
        Intent settings = new Intent(this, Setting.class);
        beforeSettings();
        settings.putExtra("absolutePath", filePath);
        settings.putExtra("real_path", realPath);
        startActivityForResult(settings, 1655);
    }

    /**
     * The action names are compared case-insensitively, so "NDACTION:READONLINE(...)" also counts
     * as online.
     */
    protected final boolean isOnlineMode() {
        String url = getIntent().getStringExtra("key_primeval_url");
        return url != null && (url.toLowerCase().contains("ndaction:readonline") || url.toLowerCase().contains("ndaction:listenonline"));
    }

    /**
     * 初始化网络小说对象
     */
    protected final void initOnlineNovel() {
        // The NovelZone singleton is reused when present. Otherwise a new one is built from the
        // URL's title and action parameters, falling back to the info file stored beside filePath.
        novelZone = NovelZone.getInstance();
        if (novelZone == null) {
            Book book = Book.loadFromFile(new File(filePath.substring(0, filePath.lastIndexOf('/') + 1) + "info"));
            String realUrl = normalizeUrl(getIntent().getStringExtra("key_primeval_url"));
            String title = ReaderUtils.getBookNameFromUrl(realUrl);
            NdActionLink ndAction = NdActionLink.parse(getIntent().getStringExtra("key_primeval_url"));
            // When the link does not parse, the novel id is "" if bookId is null and the info
            // file's id otherwise. An empty URL title falls back to the info file's name, while a
            // null title gives "".
            String novelId = ndAction == null ? (bookId == null ? "" : book.getBookId()) : ndAction.getParameters();
            String novelTitle = TextUtils.isEmpty(title) ? title == null ? "" : book.getName() : title;
            novelZone = NovelZone.create(bookId, novelId, bookTitle, novelTitle);
            novelZone.setPosition(chapterIndex);
        }
        String bkId = novelZone.getBookId();
        // A novel whose id differs from bookId, or a null id, is replaced by a new instance
        // positioned at chapterIndex.
        if (bkId == null || !bkId.equals(bookId)) //不是同一本小说时重新创建
        {
            String realUrl = normalizeUrl(getIntent().getStringExtra("key_primeval_url"));
            String title = ReaderUtils.getBookNameFromUrl(realUrl);
            NdActionLink ndAction = NdActionLink.parse(getIntent().getStringExtra("key_primeval_url"));
            novelZone = NovelZone.create(bookId, ndAction == null ? "" : ndAction.getParameters(), bookTitle, title);
            novelZone.setPosition(chapterIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent newIntent = null;
        // After a configuration change, the archive cache, effective Intent and the two flags come
        // from the retained object, so open archives are not rebuilt.
        retainedState = (ViewerLaunchParams) getLastNonConfigurationInstance();
        if (retainedState != null) {
            archiveFactory = retainedState.getCompressFileCache();
            newIntent = retainedState.getIntent();
            wasRotated = retainedState.isExternal();
            restoredFlag = retainedState.isReadOnly();
        }
        if (archiveFactory == null) {
            archiveFactory = new CompressFileCache(this);
        }

        currentIntent = (newIntent != null) ? newIntent : getIntent();

        // Saved state is used only on a fresh start. A nested "bundle" entry is merged into the
        // Intent's extras and then removed from the saved state; otherwise the saved state itself
        // serves as the extras.
        if (retainedState == null && savedInstanceState != null) {
            Bundle tmpBundle = savedInstanceState.getBundle("bundle");
            if (tmpBundle != null && tmpBundle instanceof Bundle) {
                intentExtras = (Bundle) tmpBundle;
                currentIntent.putExtras(intentExtras);
                savedInstanceState.remove("bundle");
            } else {
                intentExtras = savedInstanceState;
            }
        }

        if (intentExtras == null) {
            intentExtras = getIntent().getExtras();
        }

        // Same field setup as initState, so changes to the extras keys have to be made in both
        // places.
        if (intentExtras != null) {
            filePath = intentExtras.getString("absolutePath");
            realPath = filePath;
            chapterName = intentExtras.getString("chapterName");
            isNdb1Online = intentExtras.getBoolean("ndb1_online");
            needsPurchaseHint = intentExtras.getBoolean("key_purchase_hint");
            destineRelativeDir = getIntent().getStringExtra("code_destine_relative_directory");
            paymentEntity = getIntent().getParcelableExtra("code_payment_entity");
            destination = getIntent().getStringExtra("code_des");
            magazineIndexPath = getIntent().getStringExtra("code_magazine_index_path");
            magazineId = intentExtras.getLong("magazineId");
            magazineName = intentExtras.getString("magazineName");
            filePathList = intentExtras.getStringArrayList("filePathList");
            filePosition = intentExtras.getInt("filePosition");
            compressFilePath = intentExtras.getString("compressFileAbsolutePath");
            compressEntryIds = intentExtras.getStringArrayList("compressEntryIdList");
            primevalUrl = intentExtras.getString("key_primeval_url");
            fromSource = intentExtras.getString("from");
            actualOffset = intentExtras.getInt("actualOffset");

            //简单三量
            ImportManager impm = ImportManager.getInstance();
            // Magazine mode tells the ImportManager it is running and uses the magazine id as its
            // keyword.
            if (isNdb1Online) {
                impm.setRunning();
                impm.setKeyword(String.valueOf(magazineId));
            }
        }
        if (filePath == null && getIntent().getData() != null) {
            filePath = getIntent().getData().getPath();
            realPath = filePath;
        }

        // A launch must carry an "absolutePath" extra or a data Uri; with neither, filePath is
        // null here and lastIndexOf throws.
        int dotPosition = filePath.lastIndexOf('.');
        fileExtension = dotPosition >= 0 ? filePath.toLowerCase().substring(dotPosition) : fileExtension;

        handler = new ViewerHandler(this, (byte) 0);
        favoriteDao = new FavoriteStore();
        // Same messages as initState: message 4 after 700 ms and message 2 right away.
        handler.sendMessageDelayed(Message.obtain(handler, 4, Integer.valueOf(0)), 700);
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // The delayed message 4 is removed so it is not delivered after the activity is
            // destroyed.
            handler.removeMessages(4);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainedState = null;
        retainedState = new ViewerLaunchParams(this, archiveFactory, currentIntent, wasRotated, restoredFlag);
        return retainedState;
    }
}
