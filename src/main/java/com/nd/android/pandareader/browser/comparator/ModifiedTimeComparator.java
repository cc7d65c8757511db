/*
 * Orders files newest first by the modified time that BookshelfCache reports, and breaks ties with
 * FileNamePinyinComparator on their names. Non-File arguments compare equal, and a null argument
 * throws IllegalArgumentException.
 */
package com.nd.android.pandareader.browser.comparator;

import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

public final class ModifiedTimeComparator implements ResettableComparator
{

    public ModifiedTimeComparator()
    {
        this((byte)0);
    	StoragePaths.getAppStorageDir();
    }

    public ModifiedTimeComparator(byte flag)
    {
        // This is the tie-breaking comparator; its constructor reads the pinyin table from
        // resources.
        nameComparator = new FileNamePinyinComparator();
    }

    public ModifiedTimeComparator(char flag)
    {
        nameComparator = new FileNamePinyinComparator();
    }

    public final void reset()
    {
    }

    public final int compare(Object first, Object second)
    {
        int result;
        if(first == null || second == null)
            throw new IllegalArgumentException("The file of one is null");
        if(!(first instanceof File) || !(second instanceof File))
            return 0;
        File firstFile;
        File secondFile;
        long secondTime;
        long order;
        long firstTime;
        if(first instanceof File && second instanceof File)
        {
            firstFile = (File)first;
            secondFile = (File)second;
            firstTime = BookshelfCache.getModifiedTime(firstFile);
            secondTime = BookshelfCache.getModifiedTime(secondFile);
        } else
        {
            firstTime = 0L;
            secondTime = 0L;
        }
        // Example: times 200 and 100 give -1, so the first file sorts ahead. Only equal times
        // reach the name comparison.
        if(firstTime >= secondTime)
        {
            if(firstTime <= secondTime)
                return nameComparator.compare(first, second);
            order = -1L;
        } else
        {
            order = 1L;
        }
        result = (int)order;
        return result;
    }

    private FileNamePinyinComparator nameComparator;
}
