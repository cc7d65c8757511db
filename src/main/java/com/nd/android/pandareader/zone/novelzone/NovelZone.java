/*
 * Holds the one active online book, its catalog paging and the opening of downloaded chapter
 * files. create replaces the shared instance that getInstance returns, so create must run before
 * any instance method is reached through getInstance. loadChapterPage turns a chapter position
 * into a catalog page of 20 and fetches that page through CatalogManager only when it differs from
 * the page already held. It then numbers each chapter, asks ChapterDownloader for the requested
 * one and may start a NextChapterLoader on this instance. The static helpers map a chapter to its
 * cached file under the download directory, unpack zip chapters and start the viewer that matches
 * the file's extension.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.chapterdownload.ChapterDownloader;
import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadTask;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.CatalogUrlConverter;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public final class NovelZone
{
    /**
     * The instance getInstance returns; it is null until create runs, and each create call
     * replaces it.
     */
    private static NovelZone ins = null;

    String bookId;
    String siteId;
    String catalogUrl;
    /**
     * Chapter position last requested, written by loadChapterPage and setPosition.
     */
    int position;
    /**
     * Catalog page whose chapters are held in chapters. It starts at 0 while page numbers start at
     * 1, so the first loadChapterPage call always fetches.
     */
    int loadedPage;
    /**
     * Set only around the fetch in loadChapterPage; while it is true, no other page is requested.
     */
    private boolean loading = false;
    private PageBuffer[] chapterBuffer = null;
    /**
     * Chapters of loadedPage, or null when the last fetch threw or returned none; package access
     * lets NextChapterLoader, which receives this instance, read them.
     */
    Chapter[] chapters = null;
    /**
     * Page total that pageLoader reported after the most recent fetch attempt.
     */
    private int pageCount;
    private DownloadTask downloadTask = null;

    private String lastMessage;
    /**
     * Purchased chapter ids, filled lazily by getPaidIds.
     */
    private Set paidIds;
    /**
     * Also passed to ChapterDownloader.downloadChapterById, so catalog and download share one
     * loader.
     */
    CatalogManager pageLoader;
    private String chapterType;

    private NovelZone(String paramString1, String paramString2, String paramString3, String paramString4)
    {
        bookId = paramString1;
        catalogUrl = paramString2;
        chapterType = paramString3;
        siteId = paramString4;

        pageLoader = new CatalogManager();
    }

    /**
     * Returns null until create has run.
     */
    public static NovelZone getInstance()
    {
        if (ins == null) {
            return null;
        }

        return ins;
    }

    /**
     * The arguments are, in order, book id, catalog URL, chapter type and the value kept in
     * siteId; the new instance carries no state over from the previous one.
     */
    public static NovelZone create(String paramString1, String paramString2, String paramString3, String paramString4)
    {
        ins = new NovelZone(paramString1, paramString2, paramString3, paramString4);
        return ins;
    }

    /**
     * Maps a relative chapter path to a cached file that exists under the writable storage root,
     * returning the relative form or null. A zip chapter is looked up unpacked, preferring the
     * .txt name, then the .gif one; e.g. "/download/X/1.zip" returns "/download/X/1.txt" when that
     * file exists.
     */
    public static synchronized String resolveCachedFile(String path)
    {
    	File cachedFile;

        if (path.endsWith(".zip")) {
            String unzippedFileName = path.replace(".zip", ".txt");
            cachedFile = new File(StoragePaths.resolveWritePath(unzippedFileName));
            if (cachedFile.exists()) {
                return unzippedFileName;
            }

            unzippedFileName = path.replace(".zip", ".gif");
            cachedFile = new File(StoragePaths.resolveWritePath(unzippedFileName));
            if (cachedFile.exists()) {
                return unzippedFileName;
            }

            return null;
        }

        // A non-zip path is returned only if that exact file exists.
        cachedFile = new File(StoragePaths.resolveWritePath(path));
        return cachedFile.exists() ? path : null;
    }

    /**
     * Builds one catalog page URL. An empty url or chapter type "11" makes UrlBuilder build it
     * from the ids and page index. Otherwise the given url gains the page index and a page size of
     * 20, each unless the text "pi" or "ps" already appears in it, and always gains show=binary.
     */
    public static String buildUrl(String url, Book book, String siteId, String bookId, String chapterType, int pageIndex)
    {
    	String resultUrl;

        if (TextUtils.isEmpty(url) || "11".equals(chapterType)) {
            resultUrl = UrlBuilder.buildCatalogUrl(siteId, bookId, chapterType, pageIndex);
            if (book != null)
            {
                // Only this branch records the built URL as the book's path.
                book.setPath(resultUrl);
            }
            return resultUrl;
        }

        StringBuffer urlBuffer = new StringBuffer(url);

        if (-1 == urlBuffer.indexOf("pi")) {
            UrlUtils.appendParam(urlBuffer, "pi", new String[] { "" + pageIndex });
        }

        if (-1 == urlBuffer.indexOf("ps")) {
            UrlUtils.appendParam(urlBuffer, "ps", new String[] { "" + 20 });
        }

        UrlUtils.appendParam(urlBuffer, "show", new String[] { "binary" });

        resultUrl = urlBuffer.toString();

        return resultUrl;
    }

    /**
     * Dispatches on the extension: .txt starts TextViewerActivity, .zip starts whatever intent
     * ZipCompressFile builds, for a result with request code 0, and .gif starts VipImage. Any
     * other extension starts nothing.
     */
    public static void openChapter(Activity activity, String filePath, int position, String siteId, String bookId, String from)
    {
        Intent intent;
    	Bundle bundle = new Bundle();

        if (filePath.endsWith(".txt"))
        {
            intent = new Intent(activity, TextViewerActivity.class);
            bundle.putString("absolutePath", filePath);
            // A favorites row with the same path supplies the saved location (column 2) and
            // section offset (column 3), so the text reader resumes where the user left off.
            FavoriteStore favStore = new FavoriteStore();
            Cursor cursor = null;
            favStore.open();
            cursor = favStore.queryByPath(filePath);
            
            if ((cursor != null) && (cursor.getCount() > 0)) 
            {
                cursor.moveToFirst();
                bundle.putLong("location", cursor.getLong(2));
                bundle.putInt("sectOffset", cursor.getInt(3));
            }

            // The cursor is closed before the store, whether or not it had rows.
            if (cursor != null) 
            {
                cursor.close();
            }

            favStore.close();
            
            bundle.putString("from", from);
            bundle.putInt("chapterIndex", position);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
        else if (filePath.endsWith(".zip"))
        {
        	intent = null;
            try
            {
                // A null intent or an IOException means nothing is started; the exception is only
                // printed.
                intent = ZipCompressFile.createOpenIntent(activity, filePath, bundle);
                if (intent == null) {
                    return;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
            activity.startActivityForResult(intent, 0);
        }
        else if (filePath.endsWith(".gif"))
        {
            intent = new Intent(activity, VipImage.class);
            intent.putExtra("absolutePath", filePath);
            intent.putExtra("from", from);
            intent.putExtra("ro", true);
            bundle.putInt("chapterIndex", position);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            intent.putExtra("siteFlag", 1);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Same dispatch as openChapter, without restoring a saved location. It passes the auto-scroll
     * flag, auto-play value, jump state, original URL and a return message on to the text reader.
     */
    public static void openChapterWithOptions(Activity parentActivity, String filePath, int position, String siteId, String bookId,
                                              String from, String primevalUrl, String message, boolean autoScroll, int autoPlayback, int jumpState)
    {
        Intent intent;
    	Bundle bundle = new Bundle();

        if (filePath.endsWith(".txt"))
        {
            intent = new Intent(parentActivity, TextViewerActivity.class);
            bundle.putString("absolutePath", filePath);
            bundle.putBoolean("key_auto_scroll", autoScroll);
            bundle.putInt("key_auto_playbook", autoPlayback);
            bundle.putString("from", from);
            bundle.putInt("chapterIndex", position);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            bundle.putString("key_primeval_url", primevalUrl);
            bundle.putInt("key_jump_state", jumpState);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtra("returnMsg", message);
            intent.putExtras(bundle);
            // When the caller already is a TextViewerActivity, the intent goes to its initState,
            // so the open reader shows the chapter instead of a new activity being stacked on top.
            if ((parentActivity == null) || (!(parentActivity instanceof TextViewerActivity)))
            {
            	parentActivity.startActivity(intent);
            }
            else
            {
                ((TextViewerActivity)parentActivity).initState(null, intent);
            }
        }
        else if (filePath.endsWith(".zip"))
        {
            intent = null;
            try
            {
                intent = ZipCompressFile.createOpenIntent(parentActivity, filePath, bundle);
                if (intent == null) 
                {
                    return;
                }

                parentActivity.startActivityForResult(intent, 0);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
        }
        else if (filePath.endsWith(".gif"))
        {
            intent = new Intent(parentActivity, VipImage.class);
            intent.putExtra("absolutePath", filePath);
            intent.putExtra("from", from);
            intent.putExtra("ro", true);
            bundle.putInt("chapterIndex", position);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            bundle.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtras(bundle);
            parentActivity.startActivity(intent);
        }
    }

    /**
     * Like openChapterWithOptions, but .NDE files also go to the text reader, no return message is
     * sent, and ReaderUtils.shouldReuseReader decides whether the calling reader is reused.
     */
    public static void openChapterAutoScroll(Activity parentActivity, String filePath, int position, String siteId, String bookId,
                                             String from, String primevalUrl, boolean autoScroll, int jumpState, int autoPlayback)
    {
    	Intent intent;
    	Bundle bundle = new Bundle();

        if ((filePath.endsWith(".txt")) || (filePath.endsWith(".NDE"))) 
        {
            intent = new Intent(parentActivity, TextViewerActivity.class);
            bundle.putString("absolutePath", filePath);
            bundle.putBoolean("key_auto_scroll", autoScroll);
            bundle.putInt("key_auto_playbook", autoPlayback);
            bundle.putInt("key_jump_state", jumpState);
            
            bundle.putString("from", from);
            bundle.putInt("chapterIndex", position);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            bundle.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtras(bundle);
            // A true answer leads to a cast, so it holds only when the parent is a
            // TextViewerActivity.
            if ((ReaderUtils.shouldReuseReader(parentActivity, autoPlayback)))
            {
                ((TextViewerActivity)parentActivity).initState(null, intent);
            }
            else
            {
            	parentActivity.startActivity(intent);
            }
        }
        else if (filePath.endsWith(".zip"))
        {
            intent = null;
            try
            {
                intent = ZipCompressFile.createOpenIntent(parentActivity, filePath, bundle);
                if (intent == null)
                {
                    return;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
            
            parentActivity.startActivityForResult(intent, 0);
        }
        else if (filePath.endsWith(".gif"))
        {
            intent = new Intent(parentActivity, VipImage.class);
            intent.putExtra("absolutePath", filePath);
            intent.putExtra("from", from);
            intent.putExtra("ro", true);
            bundle.putInt("chapterIndex", position);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            bundle.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtras(bundle);
            parentActivity.startActivity(intent);
        }
    }

    public static synchronized String getChapterFilePath(Chapter chapter)
    {
        String chapterFilePath = null;
        
        if (chapter != null)
        {        	
            String tmpName = chapter.getBookId();
            String dirName = chapter.getBookName();

            if (TextUtils.isEmpty(dirName))
            {
                dirName = tmpName;
            }

            dirName = ReaderUtils.decodeString(dirName);
            StringBuilder pathBuilder = new StringBuilder();
            tmpName = chapter.getFileName();
            pathBuilder.append("/download/" + dirName + File.separator);
            
            if (!tmpName.endsWith(".gif"))
            {
                pathBuilder.append(tmpName + Chapter.getFileExtension());
            }
            else
            {
                pathBuilder.append(tmpName);
            }

            chapterFilePath = pathBuilder.toString();
            // A ".." segment in the decoded directory or file name would point above the download
            // directory, so such a chapter gets no path.
            if (hasParentSegment(chapterFilePath))
            {
                return null;
            }
            chapterFilePath = resolveCachedFile(chapterFilePath);
        }

        return chapterFilePath;
    }

    /**
     * Splits on both the platform separator and '/' and matches whole segments only, so "a..b"
     * passes.
     */
    private static boolean hasParentSegment(String path)
    {
        for (String segment : path.replace(File.separatorChar, '/').split("/"))
        {
            if ("..".equals(segment))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Unpacks the first entry of a zip chapter beside the zip and returns the path
     * extractFirstEntry reports. A non-zip path comes back unchanged, and a zip whose entries
     * cannot be listed gives "".
     */
    public static String decompressZip(String zipPath)
    {
        String decompressedPath = zipPath;
        
        if (zipPath.endsWith(".zip"))
        {
            // The chosen storage decides whether the zip is read from the primary or the secondary
            // root.
            StorageInfo chosenStorage = StoragePaths.chooseStorage(ReaderUtils.decodeString(zipPath), 0L);

            String storagePath;
            if (chosenStorage.isPrimary) {
                storagePath = chosenStorage.primaryPath;
            } else {
                storagePath = chosenStorage.secondaryPath;
            }
            
            ZipCompressFile zipFile = new ZipCompressFile(storagePath);
            
            try {
                String decompressedDir = storagePath.substring(0, storagePath.lastIndexOf("/"));
                // The output path is the zip's directory plus the first entry name; e.g.
                // ".../Book/3.zip" holding "3.txt" gives ".../Book/3.txt".
                decompressedPath = decompressedDir + "/" + (String)zipFile.listEntryNames().get(0);
            } catch (Exception e) {
                LogUtils.error("deCompressZip error @@@@@@@@@");
                return "";
            }

            // A GIF entry is named after the zip instead, matching the .gif name resolveCachedFile
            // looks for.
            if (decompressedPath.endsWith(".gif")) {
                decompressedPath = storagePath.replace(".zip", ".gif");
            }
            
            decompressedPath = zipFile.extractFirstEntry(decompressedPath, true);
        }

        return decompressedPath;
    }

    /**
     * Queried on first use from the book id and the key CatalogUrlConverter derives from the
     * catalog URL. A failed query leaves the field null, so the next call tries again.
     */
    private Set getPaidIds()
    {
        if (paidIds == null) {
            try
            {
                int bookKey = CatalogUrlConverter.convert(catalogUrl);
                paidIds = PurchasedChapterLoader.queryPurchasedChapters(bookId, bookKey, false);
            }
            catch (Exception e)
            {
                LogUtils.error(e);
            }
        }
        return paidIds;
    }

    /**
     * Loads the catalog page holding position unless it is already held, numbers its chapters and
     * downloads the requested one. The result is null when modifyPageNumber is false, when no
     * chapters are held, or when position lies past the end of its page.
     */
    public final synchronized DownloadResult loadChapterPage(Activity parentActivity, int position, Boolean modifyPageNumber, boolean proxyFlag, boolean flag)
    {
        int pageNumber;

        DownloadResult downloadResult = null;
        this.position = position;

        // A catalog page holds 20 chapters
        pageNumber = position / 20 + 1;
        // Index of the requested chapter within its page; e.g. position 45 gives page 3 and index
        // 5.
        int tmp = position % 20;

        if ((pageNumber != loadedPage) && (!loading))
        {
            loading = true;

            // An empty catalog URL or chapter type "11" is replaced by a UrlBuilder URL for this
            // page, and that URL is kept in catalogUrl for later calls.
            if (TextUtils.isEmpty(catalogUrl) || "11".equals(chapterType))
            {
                catalogUrl = UrlBuilder.buildCatalogUrl(bookId, siteId, chapterType, pageNumber);
            }

            String advancedCatalogUrl;
            StringBuffer urlBuffer = new StringBuffer(catalogUrl);

            if (-1 == urlBuffer.indexOf("pi")) {
                UrlUtils.appendParam(urlBuffer, "pi", new String[] { "" + pageNumber });
            }

            if (-1 == urlBuffer.indexOf("ps")) {
                UrlUtils.appendParam(urlBuffer, "ps", new String[] { "" + 20 });
            }

            UrlUtils.appendParam(urlBuffer, "show", new String[] { "binary" });
            advancedCatalogUrl = urlBuffer.toString();
            try
            {
                // A failure is logged and treated like an empty result, so loadedPage keeps its
                // old value and a later call fetches again.
                chapters = pageLoader.loadCatalog(advancedCatalogUrl, bookId, siteId);
            }
            catch (Exception e)
            {
                chapters = null;
                LogUtils.error(e);
            }
            if (chapters != null)
            {
                loadedPage = pageNumber;
            }
            // Read even after a failed fetch, so it reflects whatever pageLoader last stored.
            pageCount = pageLoader.getPageTotal();
            
            loading = false;
        }

        if ((modifyPageNumber) && (chapters != null))
        {
            // Both branches give position - tmp + i, the absolute number of chapter i; with
            // position 45 (index 5), chapter 0 becomes 40 and chapter 7 becomes 47.
            for (int i = 0; i <= chapters.length - 1; i++)
            {
                chapters[i].setBookId(bookId);
                chapters[i].setSiteId(siteId);
                chapters[i].setPageIndex(pageNumber);

                if (i <= tmp) 
                {
                	int chapterNumber = position - (tmp - i);
                    chapters[i].setPosition(chapterNumber);
                }
                else
                {
                	int chapterNumber = i - tmp + position;
                    chapters[i].setPosition(chapterNumber);
                }
            }

            // A short last page may not reach the requested index; e.g. position 45 on a page of 4
            // chapters returns null with lastMessage cleared.
            if (tmp > chapters.length - 1) 
            {
                lastMessage = null;
                return null;
            }

            // The downloader gets the same catalog-URL key that getPaidIds uses.
            ChapterDownloader chapterDownloader = new ChapterDownloader(parentActivity, CatalogUrlConverter.convert(catalogUrl));
            downloadResult = chapterDownloader.downloadChapterById(pageLoader, chapters, position, proxyFlag);
            // Only status 6 with flag true keeps the result's local path in lastMessage and starts
            // a NextChapterLoader; every other outcome clears lastMessage.
            if ((downloadResult.getStatus() == 6) && (flag))
            {
                lastMessage = downloadResult.getLocalPath();
                new NextChapterLoader(this, chapterDownloader, proxyFlag).start();
            }
            else
            {
                lastMessage = null;
            }
        }
        
        return downloadResult;
    }

    /**
     * Only records the position; no page is loaded until loadChapterPage runs.
     */
    public final void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * A chapter counts as paid when either its resource id or its chapter id is in the purchased
     * set; a null chapter or a failed query gives false.
     */
    public final boolean isPaid(Chapter paramChapter)
    {
        boolean result = false;
        Set paidIds = getPaidIds();
        if ((paramChapter != null) && (paidIds != null) && ((paidIds.contains(paramChapter.getResourceId())) || (paidIds.contains(paramChapter.getChapterId())))) 
        {
            result = true;
        }
        return result;
    }

    public final Chapter[] getChapters()
    {
        return chapters;
    }

    public final int getLoadedPage()
    {
        return loadedPage;
    }

    public final String getSiteId()
    {
        return siteId;
    }

    public final String getBookId()
    {
        return bookId;
    }

    /**
     * The book name: the fourth argument of create, which the readuserdo and listenonline actions,
     * the vip image reader and the text reader pass as the book's name (kept in siteId).
     */
    public final String getBookName()
    {
        return siteId;
    }

    /**
     * Page total from the most recent fetch attempt, 0 before any fetch.
     */
    public final int getPageCount()
    {
        return pageCount;
    }

    /**
     * May be a URL loadChapterPage built, not the one passed to create.
     */
    public final String getCatalogUrl()
    {
        return catalogUrl;
    }
}
