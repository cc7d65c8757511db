/*
 * Orders Files or ZipEntry names by the time that favorites record for them, most recent first,
 * and breaks ties with FileNamePinyinComparator. Times come from FavoriteManager when it reports
 * being loaded. Otherwise they come from a FavoriteStore that is opened and closed around each
 * lookup. A directory takes the latest time among its direct children. Per-path times and the
 * BookInfo read from NDL files are cached in two maps that persist across compare() calls until
 * reset().
 */
package com.nd.android.pandareader.browser.comparator;

import android.text.TextUtils;

import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.favorite.FavoriteManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipEntry;

public final class ReadProgressComparator implements ResettableComparator
{

    public ReadProgressComparator()
    {
        nameComparator = new FileNamePinyinComparator();
        favorites = new FavoriteStore();
        dirTimes = new HashMap();
        bookCache = new HashMap();
    }

    /**
     * Returns 0 for null, missing or non-directory files. Otherwise it returns the children's
     * latest time, computed once per absolute path and then served from dirTimes.
     */
    private long directoryTime(File file)
    {
        long time;
        if(file == null || !file.exists() || !file.isDirectory())
        {
            time = 0L;
            return time;
        }
        String path = file.getAbsolutePath();
        Long cached = (Long)dirTimes.get(path);
        if(cached == null)
        {
            time = filesTime(file.listFiles());
            dirTimes.put(path, Long.valueOf(time));
        } else
        {
            time = cached.longValue();
        }
        return time;
    }

    /**
     * Returns -1 only when FavoriteManager is not loaded, which tells pathTime to fall back to the
     * store. A -1 from the manager itself becomes 0, so it cannot be mistaken for that signal.
     */
    private long favoriteTime(String path)
    {
        long result;
        if(FavoriteManager.getInstance().isLoaded())
        {
            long time;
            if(NdlBookCache.isNdlFile(path))
            {
                // For NDL files the book ID comes first from BookshelfCache.getTitle. If that is
                // empty, the ID is read from the file, and the parsed BookInfo is cached per path.
                String bookId = BookshelfCache.getTitle(path);
                if(TextUtils.isEmpty(bookId))
                {
                    LogUtils.error("BookShelfItemHelper.getBookIDbyFilePath error !!! ");
                    BookInfo info = (BookInfo)bookCache.get(path);
                    if(info == null)
                    {
                        info = NdlBookCache.readBookInfoFromNdl(path);
                        bookCache.put(path, info);
                    }
                    if(info != null)
                        bookId = info.getBookId();
                }
                if(!TextUtils.isEmpty(bookId))
                    time = FavoriteManager.getInstance().getTimeByBookId(bookId);
                else
                	time = -1L;
            } else
            {
                // Other files are looked up by path with the storage root stripped.
                time = FavoriteManager.getInstance().getTimeByPath(StoragePaths.stripStorageRoot(path));
            }
            result = time;
            if(result == -1L)
                result = 0L;
        } else
        {
            result = -1L;
        }
        return result;
    }

    /**
     * Returns the latest time among the given files, or 0 for a null or empty array. A child that
     * is itself a directory is looked up by its own path and not descended into.
     */
    private long filesTime(File files[])
    {
        long latest;
        long result;
        if(files == null || files.length <= 0)
        {
            result = 0L;
            return result;
        }
        if(FavoriteManager.getInstance().isLoaded())
        {
            latest = 0L;
            int count = files.length;
            for(int j = 0; j < count; j++)
                latest = Math.max(latest, favoriteTime(files[j].getAbsolutePath()));

            result = latest;
            return result;
        }
        // Store fallback: an exception stops the loop, but the maximum found so far is still
        // returned, and finally closes the store.
        latest = 0L;
        try
        {
            favorites.open();
            int count = files.length;
            for(int idx = 0; idx < count; idx++)
            {
                File file = files[idx];
                FavoriteItem item = favorites.findByPath(file.getAbsolutePath());
                long time;
                if(item == null)
                    time = 0L;
                else
                    time = item.getTime();
                latest = Math.max(latest, time);
            }
        }
        catch(Exception ex)
        {
            LogUtils.error(ex);
        }
        finally
        {
            favorites.close();
        }
        result = latest;
        return result;
    }

    /**
     * Tries the manager first, and only its -1 falls through to the cache and then to a store
     * lookup. The store result, 0 when no item is found, is cached under the path.
     */
    private long pathTime(String path)
    {
        long time = favoriteTime(path);
        if(time != -1L)
            return time;
        if(TextUtils.isEmpty(path))
            return 0L;
        // dirTimes holds both directory results and single-path results, keyed by absolute path or
        // entry name.
        Long cached = (Long)dirTimes.get(path);
        if(cached != null)
            return cached.longValue();
        FavoriteItem item = null;
        if(NdlBookCache.isNdlFile(path))
        {
            Object bookId = BookshelfCache.getTitle(path);
            // The NDL file is parsed only when getTitle gives nothing and no BookInfo is cached
            // for the path.
            if(TextUtils.isEmpty(((String) (bookId))) && (BookInfo)bookCache.get(path) == null)
            {
                BookInfo info = NdlBookCache.readBookInfoFromNdl(path);
                bookCache.put(path, info);
                bookId = info.getBookId();
            }
            try
            {
                favorites.open(); 
                if(!TextUtils.isEmpty(((String) (bookId))))
                    item = favorites.findByBookId(((String) (bookId)));
            }
            catch(Exception ex)
            {
                LogUtils.debug(ex);
            } finally {
                favorites.close();
            }
        } else
        {
            try
            {
                favorites.open();
                item = favorites.findByPath(path);
            }
            catch(Exception ex)
            {
                LogUtils.debug(ex);
            }finally {
                 favorites.close();
           }
        }
        if(item == null)
            time = 0L;
        else
            time = item.getTime();
        dirTimes.put(path, Long.valueOf(time));
        return time;
    }

    /**
     * Without clearing, times and book info cached during an earlier sort are reused, so favorites
     * changed since then would not be seen.
     */
    public final void reset()
    {
        if(dirTimes != null)
            dirTimes.clear();
        if(bookCache != null)
            bookCache.clear();
    }

    public final int compare(Object first, Object second)
    {
        long timeA;
        long timeB;
        boolean isDirectory;
        File dir1;
        File dir2;
        String pathA;
        String pathB;
        
        // Loading is attempted first so that later lookups can use the manager instead of opening
        // the store each time.
        if(!FavoriteManager.getInstance().isLoaded())
            FavoriteManager.getInstance().load();
        if(first == null || second == null)
            throw new IllegalArgumentException("The file of one is null");
        
        isDirectory = false;
        dir1 = null;
        dir2 = null;
        pathA = null;
        pathB = null;
        if(first instanceof File && second instanceof File)
        {
            dir1 = (File)first;
            dir2 = (File)second;
            boolean exists = dir1.exists();
            boolean exists2 = dir2.exists();
            // If either file is missing, both paths stay null and the directory branch is not
            // used.
            if(!(exists && exists2))
            {
                isDirectory = false;
                pathA = null;
                pathB = null;
            } else
            {
                // The directory branch is used only when both files are directories; a directory
                // paired with a plain file uses pathTime for both.
                if(dir1.isDirectory() && dir2.isDirectory())
                    isDirectory = true;
                pathA = dir1.getAbsolutePath();
                pathB = dir2.getAbsolutePath();
            }
        } else
        if(first instanceof ZipEntry && second instanceof ZipEntry)
        {
            pathA = ((ZipEntry)first).getName();
            pathB = ((ZipEntry)second).getName();
        }

        timeA = 0L;
        timeB = 0L;
        
        // An exception leaves any time not yet computed at 0; for example, a failure on the second
        // lookup compares timeA against 0.
        try
        {
        	if(!isDirectory)
        		 timeA = pathTime(pathA);
        	else
        		 timeA = directoryTime(dir1);
        	
        	if(!isDirectory)
        		 timeB = pathTime(pathB);
        	else
        		 timeB = directoryTime(dir2);
        }
        catch(Exception ex) 
        {
        	LogUtils.error(ex);
         }
        
        // Descending order: times 500 and 300 return -1, so the more recently recorded item comes
        // first. Equal times, including both 0, fall back to the name order.
        if(timeA < timeB)
        	return 1;
        else if(timeA > timeB)
        	return -1;
        else
        	return nameComparator.compare(first, second);

    }

    private FileNamePinyinComparator nameComparator;
    private FavoriteStore favorites;
    /**
     * Per-path times shared by directoryTime and pathTime.
     */
    private HashMap dirTimes;
    /**
     * BookInfo parsed from NDL files, keyed by path.
     */
    private HashMap bookCache;
}
