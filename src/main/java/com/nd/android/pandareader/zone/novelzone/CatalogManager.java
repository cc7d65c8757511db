/*
 * Downloads a book's catalog page into a cache file named per URL, decides when that file is
 * stale, and parses its binary records into Chapter objects. While parsing, it keeps the page's
 * session id, book key, free and paid URLs, paging numbers and free flag in instance fields.
 * loadCatalogWithRefresh is the entry point: it derives the cache path, refreshes the file when
 * needed, then hands it to parseCatalog, which is the only place those fields are filled.
 * buildPaymentEntity and the getters read the fields, so they reflect the last catalog this
 * instance parsed.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.FileUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.SimplePaymentEntity;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.netreader.NetReader;
import com.nd.android.pandareaderlib.digest.FileDigest;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;

public final class CatalogManager
{
    /**
     * Null until parseCatalog reads a catalog header; stored URL-decoded, like paidUrl.
     */
    private String freeUrl = null;
    private String paidUrl = null;
    private String sessionId;
    private String bookKey;
    /**
     * Stays true unless a parsed catalog carries a trailer record; then it is true only when that
     * record's flag string is "0".
     */
    private boolean isFree = true;
    private int pageTotal;
    private int version;
    /**
     * These defaults survive when a parsed catalog has no trailer record.
     */
    private int pageIndex = 1;
    private int sectionCount = 1;
    private int pageSize = 0;
    /**
     * Package-private so CatalogProgressListener can write it; getProgress returns the last value
     * written.
     */
    int progress;
    private CatalogProgressListener progressListener = new CatalogProgressListener(this);

    /**
     * Renames the cache file for a key and suffix to the same name plus ".bck", the form
     * BackupFileFilter matches. The path is built like loadCatalogWithRefresh's: cache folder,
     * hash of the key, the suffix, then ".xml". Here the key is hashed as given, without URL
     * normalization. Returns false when no such file exists or the rename fails.
     */
    public static boolean backupCatalogCache(String key, String pageNumber) 
    {
        StringBuffer urlParam = new StringBuffer(key);
        FileDigest digest = new FileDigest();

        String hashedUrl = StoragePaths.resolveFilePath("/temp/CatalogCache1/", 20971520L) +
        						digest.hash(urlParam.toString()) + 
        						pageNumber + ".xml";
        
        // Sanitized after the whole path is assembled, as in loadCatalogWithRefresh, so both
        // produce the same name for the same hashed text and suffix.
        hashedUrl = PathUtils.sanitizeFileName(hashedUrl);

        File f = new File(hashedUrl);
        
        if (f.exists()) {
            return f.renameTo(new File(hashedUrl + ".bck"));
        }

        return false;
    }

    /**
     * Reports whether a non-empty cache file is older than its freshness window. It walks the file
     * with the same read sequence parseCatalog uses, discarding values, to reach the trailer
     * record. When that record's third int (parseCatalog's sectionCount) is at least its fourth
     * (parseCatalog's pageIndex), the two-hour window applies; otherwise the 24-hour one does.
     * Returns false when forceRefresh is set or the file is missing or empty, so callers must test
     * forceRefresh themselves.
     */
    private static boolean isCacheExpired(boolean forceRefresh, File f)
    {
        boolean expired = false;
        // 7,200,000 ms, two hours, compared against the file's age in milliseconds.
        long freshnessThresholdRemote = 7200000L;
        long freshnessThresholdLocal = 86400000L;  // 24 hours. 

        if ((!forceRefresh) && (f != null) && (f.exists()) && (f.length() > 0L))
        {
            boolean isRemoteCache = false;
            
            // Any change to the record layout read in parseCatalog must be mirrored here, or the
            // reads below land on the wrong fields.
            NetReader netReader = new NetReader(readFileBytes(f));
            if (netReader.headCheck())
            {
                int updated = netReader.readInt();
                if (updated != 0)
                {
                    netReader.recordBegin();
                    
                    updated = netReader.readInt();
                    if (updated != 0)
                    {
                        netReader.recordBegin();
                        
                        netReader.readString();
                        netReader.readString();
                        netReader.readString();
                        netReader.readString();
                        netReader.readString();
                        
                        // Each chapter record holds eight strings, matching the eight values
                        // parseCatalog reads per chapter.
                        int i = netReader.readInt(); // Chapter count
                       
                        for (int j=0; j < i; j++)
                        {
                            netReader.recordBegin();
                            
                            netReader.readString();
                            netReader.readString();
                            netReader.readString();
                            netReader.readString();
                            netReader.readString();
                            netReader.readString();
                            netReader.readString();
                            netReader.readString();
                            
                            netReader.recordEnd();
                        }
                        
                        // Nonzero when the trailer record with the paging numbers follows; without
                        // it the file is judged by the 24-hour window.
                        i = netReader.readInt();
                        
                        if (i > 0)
                        {
                            netReader.recordBegin();
                            netReader.readInt();
                            netReader.readInt();
                            
                            int recordCount = netReader.readInt();
                            int freshnessCriteria = netReader.readInt();
                            netReader.recordEnd();
                            
                            // For example, 3 and 5 keep the 24-hour window, while 5 and 5 switch
                            // to two hours.
                            if (recordCount >= freshnessCriteria) {
                                isRemoteCache = true;
                            }
                        }
                        
                        netReader.recordEnd();
                    }
                    
                    netReader.recordEnd();
                }
            }

            long freshnessThreshold;
            if (isRemoteCache){
                freshnessThreshold=freshnessThresholdRemote;
            }
            else{
            	freshnessThreshold=freshnessThresholdLocal;
            }

            // Example: a file last modified three hours ago is expired under the two-hour window
            // but not under the 24-hour one.
            if (System.currentTimeMillis() - f.lastModified() > freshnessThreshold) {
            	
                expired = true;
            }
        }

        return expired; 
    }

    /**
     * Reads the file into an array sized from file.length() with a single read call. Exceptions
     * are logged rather than thrown, and the stream is closed in every case.
     */
    private static byte[] readFileBytes(File file)
    {
        byte[] bytes = null;
        FileInputStream in = null;
        try
        {
            bytes = new byte[(int)file.length()];
            in = new FileInputStream(file);
            in.read(bytes);
            
        }catch (Exception e)
        {
            LogUtils.debug(e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    LogUtils.debug(e);
                }
            }
        }

        return bytes;
    }

    /**
     * Decodes a cached catalog file into chapters. As a side effect it overwrites sessionId,
     * bookKey, freeUrl, paidUrl and pageSize from the header, and pageTotal, version,
     * sectionCount, pageIndex and isFree from the trailer. The reads follow a fixed sequence of
     * flag ints, recordBegin/recordEnd pairs and strings, so no read may be moved or dropped.
     * Returns null when the file is missing or empty, the head check fails, a presence flag is
     * zero, or the chapter count is not positive. A non-numeric size, price or page-size string
     * throws NumberFormatException to the caller.
     */
    private Chapter[] parseCatalog(File xmlFile, String bookId, String siteId) {
    
        Chapter[] chapters = null;

        if ((xmlFile != null) && (xmlFile.exists()) && (xmlFile.length() > 0L))
        {
        
            NetReader netReader = new NetReader(readFileBytes(xmlFile));
            if (netReader.headCheck())
            {
                int updated = netReader.readInt();
                if (updated != 0)
                {
                    netReader.recordBegin();
                    
                    updated = netReader.readInt();
                    if (updated != 0)
                    {
                        netReader.recordBegin();
                        
                        sessionId = netReader.readString();
                        bookKey = netReader.readString();
                        
                        // The single-argument URLDecoder.decode uses the platform default charset.
                        freeUrl = URLDecoder.decode(netReader.readString());
                        paidUrl = URLDecoder.decode(netReader.readString());
                        
                        pageSize = Integer.parseInt(netReader.readString());
                        
                        int chapterCount = netReader.readInt();
                        
                        
                        if (chapterCount > 0)
                        {
                            chapters = new Chapter[chapterCount];
                            
                            for (int i=0; i < chapterCount; i++)
                            {
                                chapters[i] = new Chapter();
                                // Positions are 0-based within this page;
                                // NovelZone.loadChapterPage renumbers them to book-wide positions
                                // when asked.
                                chapters[i].setPosition(i);
                                chapters[i].setBookId(bookId);
                                chapters[i].setSiteId(siteId);
                                
                                netReader.recordBegin();
                                chapters[i].setChapterName(netReader.readString());
                                chapters[i].setChapterUrl(netReader.readString());
                                chapters[i].setSize(Integer.parseInt(netReader.readString()));
                                chapters[i].setFileName(netReader.readString());
                                chapters[i].setPrice(Integer.parseInt(netReader.readString()));
                                
                                chapters[i].setChapterId(netReader.readString());
                                chapters[i].setResourceId(netReader.readString());
                                chapters[i].setDescription(netReader.readString());
                                netReader.recordEnd();
                            }
                        }
                        
                        // A positive value means the trailer record is present; otherwise the
                        // trailer fields keep their previous values.
                        updated = netReader.readInt();
                        
                        if (updated > 0)
                        {
                            netReader.recordBegin();
                            pageTotal = netReader.readInt();
                            version = netReader.readInt();
                            sectionCount = netReader.readInt();
                            
                            if ((chapters != null) && (chapters.length > 0))
                            {                           
                                Chapter[] arrayOfChapter = chapters;
                                int j = arrayOfChapter.length;
                                
                                for (int recordCount = 0; recordCount < j; recordCount++)	{
                                	Chapter chapter = arrayOfChapter[recordCount];
                                	
                                    if (chapter != null) 
                                    {
                                        // Every chapter on the page gets the same page index, the
                                        // sectionCount value just read.
                                        chapter.setPageIndex(sectionCount);
                                    }
                                }
                            }
                            
                            pageIndex = netReader.readInt();
                            isFree = "0".equals(netReader.readString());
                            netReader.recordEnd();
                        }
                        
                        netReader.recordEnd();
                    }
                    
                    netReader.recordEnd();
                }
            }
        }

        return chapters;
    }

    /**
     * Builds the payment request for one chapter from the chapter's ids and the URLs and session
     * id this instance parsed, so a catalog must have been loaded first or those values are null.
     * URL and version follow price, isCharged and isCountinueConsume. Price 0 and not charged
     * gives freeUrl with version 1, and price 0 but charged gives paidUrl with 4. Any other price
     * gives paidUrl with 4 when continuing, else 8. Example: price 30, not continuing, yields
     * paidUrl, version 8, description "30".
     */
    public final PaymentEntity buildPaymentEntity(Chapter chapter, String mBookFullPath,
    											  int fromWhere, boolean isCountinueConsume)
    {
        PaymentEntity paymentEntity = new SimplePaymentEntity();
        paymentEntity.setId(chapter.getBookId());
        paymentEntity.setTitle(chapter.getResourceId());
        paymentEntity.setCode(chapter.getChapterId());
        paymentEntity.setFileName(chapter.getFileName());
        int price = chapter.getPrice();
        if ((price == 0) && (!chapter.isCharged()))
        {
            paymentEntity.setUrl(freeUrl);
            paymentEntity.setVersion(1);
        }
        else if ((price == 0) && (chapter.isCharged()))
        {
            paymentEntity.setUrl(paidUrl);
            paymentEntity.setVersion(4);
        }
        else
        {
            if (isCountinueConsume)
            {
                paymentEntity.setUrl(paidUrl);
                paymentEntity.setVersion(4);
            }
            else
            {
                paymentEntity.setUrl(paidUrl);
                paymentEntity.setVersion(8);
            }
        }
        paymentEntity.setDescription(Integer.toString(price));
        paymentEntity.setFilePath(mBookFullPath);
        paymentEntity.setState(6);
        paymentEntity.setSaveName(sessionId);
        paymentEntity.setCoverUrl(chapter.getPayInfo());
        paymentEntity.setPriority(fromWhere);
        paymentEntity.setThumbnailUrl("true");
        return paymentEntity;
    }
    
    /**
     * The folder the catalog pages are downloaded into (as loadCatalogWithRefresh names them).
     */
    public final String getDownloadDir()
    {
        return StoragePaths.resolveFilePath("/temp/CatalogCache1/", 20971520L);
    }

    public final String getFreeUrl()
    {
        return freeUrl;
    }

    /**
     * Forwards its three arguments as the URL, book id and site id of loadCatalogWithRefresh
     * without forcing a refresh, so an unexpired cache is parsed without a download.
     */
    public final Chapter[] loadCatalog(String category, String userId, String bookId) {
        return loadCatalogWithRefresh(category, userId, bookId, false);
    }

    /**
     * Makes sure the cache file for this URL is present and fresh, then parses it. With a network,
     * a stale or force-refreshed non-empty cache is copied to a ".bck" file and deleted, then
     * downloaded again with one retry on a nonzero result code. The backup is restored only if
     * both attempts fail. Without a network, whatever cache exists is parsed as is. Exceptions in
     * this phase are logged and give null; exceptions from parsing reach the caller.
     */
    public final Chapter[] loadCatalogWithRefresh(String url, String bookId, String siteId, boolean forceRefresh) {
        Chapter[] chapters = null;
        LogUtils.debug("parseChapter:" + url);

        // The normalized URL is hashed, while the download uses UrlUtils.toRealUrl(url); the site
        // id follows the hash, so one URL gets a separate file per site.
        StringBuffer urlBuffer = new StringBuffer(UrlUtils.normalizeUrl(url));
        FileDigest fileDigest = new FileDigest();
        
        String hashedUrl = StoragePaths.resolveFilePath("/temp/CatalogCache1/", 20971520L)
        						 + fileDigest.hash(urlBuffer.toString()) + siteId + ".xml";
        
        hashedUrl = PathUtils.sanitizeFileName(hashedUrl);
        File catalogCache;
        File backupFile=null;
        
        try
        {
        	catalogCache = new File(hashedUrl);
            
            // Has network
            if (DownloadClient.isNetworkAvailable())
            {
                // Always false when forceRefresh is true, which is why both flags are tested
                // below.
                boolean force = isCacheExpired(forceRefresh, catalogCache);
                // Back up the existing cache before refreshing it
                if (((forceRefresh) || (force)) && (catalogCache.exists()) && (catalogCache.length() > 0L))
                {
                    // Cache path plus ".bck", the same naming backupCatalogCache and
                    // BackupFileFilter use.
                    backupFile = new File(hashedUrl + ".bck");
                    FileUtils.copyFile(catalogCache, backupFile);
                    catalogCache.delete();
                }
                else{
                	
                	backupFile=null;
                }
                
                // After a forced refresh the cache was just deleted, so the !exists test triggers
                // the download even though force is false.
                if ((!catalogCache.exists()) || (catalogCache.length() == 0L) || (force)) {
                    String strRealURL = UrlUtils.toRealUrl(url);
                    String strTmpPath = hashedUrl;
                    
                    // Downloads straight into the cache path; only a code of 0 counts as success.
                    int rst = DownloadClient.getInstance().postFormWithRetry(strRealURL, strTmpPath, true, -1).getCode();
                    if (rst != 0)
                    {
                        // If the attempt to get the catalog failed, delete the cache. 
                    	catalogCache.delete();

                    	// The file left by the first attempt is deleted so the retry starts from
                    	// an empty path.
                    	rst = DownloadClient.getInstance().postFormWithRetry(strRealURL, strTmpPath, true, -1).getCode();
                        if (rst != 0)
                        {
                            // Failed twice. Delete the cache. 
                        	catalogCache.delete();
                            
                            // Restore the backed-up catalog
                        	if (((forceRefresh) || (force)) && (backupFile != null) && (backupFile.exists())) {
                                // Restoring only after both attempts fail means a successful retry
                                // keeps the new catalog.
                                FileUtils.copyFile(backupFile, catalogCache);
                                backupFile.delete();
                            } 
                        }
                    }
                    
                    // Drop the backup
                    if ((backupFile != null) && (backupFile.exists()))
                    {
                        // After a successful download the backup is no longer needed; after a
                        // restore it has already been deleted.
                        backupFile.delete();
                    }
                }
            }
            // No network
            else if (forceRefresh)
            {
                // A refresh was requested without a network connection
                ToastUtil.show(R.string.network_error);
            }
        }
        catch (Exception e)
        {
            // Returns null here without parsing, even if a usable cache file exists.
            LogUtils.error(e);
            return chapters;
        }
        chapters = parseCatalog(catalogCache, bookId, siteId);
        return chapters;
    }

    public final String getPaidUrl()
    {
        return paidUrl;
    }

    public final int getSectionCount()
    {
        return sectionCount;
    }

    public final int getPageTotal()
    {
        return pageTotal;
    }

    public final int getPageIndex()
    {
        return pageIndex;
    }

    public final int getProgress()
    {
        return progress;
    }

    public final String getSessionId()
    {
        return sessionId;
    }

    public final String getBookKey()
    {
        return bookKey;
    }

    public final int getVersion()
    {
        return version;
    }

    public final boolean isFree()
    {
        return isFree;
    }
}
