/*
 * Orders names one character at a time. For ZipEntry or File pairs it uses their names, and for
 * anything else it uses string forms. Ideographs in U+4E00–U+9FA5 are ranked through a table read
 * from the raw pinyin resource, and they sort after all other characters. Different Latin letters
 * compare case-insensitively. If the table cannot be loaded, every pair compares equal.
 */
package com.nd.android.pandareader.browser.comparator;

import android.util.Log;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipEntry;

public class FileNamePinyinComparator implements ResettableComparator
{

    public FileNamePinyinComparator()
    {
        // The table holds one short per code point from 0x4E00 through 0x9FA5 (0x9FA5 - 0x4E00 + 1
        // = 20902), read in order as big-endian values by readShort.
        pinyinTable = new short[20902];
        try
        {
            DataInputStream stream = new DataInputStream(new BufferedInputStream(ApplicationInit.appContext.getResources().openRawResource(R.raw.pinyin)));
            for(int i = 0; i < 20902; i++)
                pinyinTable[i] = stream.readShort();

            stream.close();
            return;
        }
        catch(Exception ex)
        {
            pinyinTable = null;
            Log.e(TAG, "[ComparatorFileByPinyin]", ex);
        }
    }

    public final void reset()
    {
    }

    public int compare(Object first, Object second)
    {
        if(pinyinTable != null)
        {
            Object leftObj = first;
            Object rightObj = second;
            int lLen;
            int rLen;
            // Names are used only when both sides have the same type; a File paired with a
            // ZipEntry falls through to String.valueOf.
            if(leftObj instanceof ZipEntry && rightObj instanceof ZipEntry)
            {
                leftObj = ((ZipEntry)leftObj).getName();
                rightObj = ((ZipEntry)rightObj).getName();
            } else
            if(leftObj instanceof File && rightObj instanceof File)
            {
                leftObj = ((File)leftObj).getName();
                rightObj = ((File)rightObj).getName();
            } else
            {
                leftObj = String.valueOf(leftObj);
                rightObj = String.valueOf(rightObj);
            }
            lLen = ((String) (leftObj)).length();
            rLen = ((String) (rightObj)).length();
            for(int idx = 0; idx < lLen && idx < rLen; idx++)
            {
                char lChar = ((String) (leftObj)).charAt(idx);
                char rChar = ((String) (rightObj)).charAt(idx);
                if(lChar != rChar)
                {
                    // When both characters are ideographs, their table ranks decide and the lower
                    // rank sorts first.
                    if(lChar >= 0x4e00 && lChar <= 0x9fa5 && rChar >= 0x4e00 && rChar <= 0x9fa5)
                    {
                        int lData = pinyinTable[lChar - 0x4e00];
                        int rData = pinyinTable[rChar - 0x4e00];
                        // Equal ranks fall back to the char value.
                        return lData != rData ? (lData < rData ? -1 : 1) : lChar - rChar;
                    }
                    // When exactly one side is an ideograph, that side sorts after; for example,
                    // an ideograph on the left against 'a' returns 1.
                    if(lChar >= 0x4e00 && lChar <= 0x9fa5 || rChar >= 0x4e00 && rChar <= 0x9fa5)
                    {
                        return lChar >= 0x4e00 && lChar <= 0x9fa5 && (rChar < 0x4e00 || rChar > 0x9fa5) ? 1 : -1;
                    }
                    // Different letters in different cases: the uppercase one is lowercased, so
                    // 'B' vs 'a' gives 'b' - 'a' = 1 instead of 66 - 97 = -31. The same letter in
                    // two cases is left alone, so 'A' vs 'a' gives -32 and the uppercase form
                    // sorts first.
                    if(lChar >= 'A' && lChar <= 'Z' && rChar >= 'a' && rChar <= 'z')
                    {
                        if(lChar + 32 != rChar)
                            lChar += 32;
                    } else
                    if(rChar >= 'A' && rChar <= 'Z' && lChar >= 'a' && lChar <= 'z' && rChar + 32 != lChar)
                    {
                        rChar += 32;
                    }
                    return lChar - rChar;
                }
            }

            // When every shared character matches, the shorter name sorts first; "ab" vs "abc"
            // gives 2 - 3 = -1.
            if(lLen - rLen == 0)
                return 0;
            else
                return lLen - rLen;
        } else
        {
            return 0;
        }
    }

    private static final String TAG;
    private short pinyinTable[];

    static
    {
        TAG = ReaderUtils.formatClassTag(FileNamePinyinComparator.class);
    }
}
