/*
 * Orders names with the extension removed, comparing them character by character. Ideographs in
 * U+4E00–U+9FA5 are ranked through the pinyin table and placed after other characters. NdbEntry
 * pairs compare their name fields, and anything else compares its string form. If the table cannot
 * be loaded, every pair compares equal.
 */
package com.nd.android.pandareader.browser.comparator;

import android.content.Context;

import com.nd.android.pandareader.bookread.ndb.NdbEntry;
import com.nd.android.pandareader_ssj.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

public final class PinyinNameComparator implements ResettableComparator
{

    public PinyinNameComparator(Context context)
    {
        pinyinTable = new short[20902];
        try
        {
            DataInputStream stream = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
            for(int i = 0; i < 20902; i++)
                pinyinTable[i] = stream.readShort();

            stream.close();
            return;
        }
        catch(Exception ex) { }
        // This line runs only after an exception, because the try block returns on success. It
        // discards a partly filled table, and compare() then returns 0.
        pinyinTable = null;
    }

    public final void reset()
    {
    }

    public final int compare(Object first, Object second)
    {
        if(pinyinTable == null)
            return 0;
        String leftName;
        String rightName;
        if(first instanceof NdbEntry && second instanceof NdbEntry)
        {
            leftName = ((NdbEntry)first).name;
            rightName = ((NdbEntry)second).name;
        } else
        {
            leftName = String.valueOf(first);
            rightName = String.valueOf(second);
        }
        // Null names can come only from NdbEntry.name; a null name sorts first.
        if(leftName == null && rightName == null)
            return 0;
        if(leftName == null && rightName != null)
            return -1;
        if(leftName != null && rightName == null)
            return 1;
        // "vol.1.ndb" becomes "vol.1"; a name whose only dot comes first, such as ".ndb", becomes
        // empty.
        int leftDot = leftName.lastIndexOf(".");
        if(!leftName.equals("") && leftDot != -1)
            leftName = leftName.substring(0, leftDot);
        int rightDot = rightName.lastIndexOf(".");
        if(!rightName.equals("") && rightDot != -1)
            rightName = rightName.substring(0, rightDot);
        int leftLen = leftName.length();
        int rightLen = rightName.length();
        int idx = 0;
        for(; idx < leftLen && idx < rightLen; idx++)
        {
            char leftChar = leftName.charAt(idx);
            char rightChar = rightName.charAt(idx);
            if(leftChar != rightChar)
            {
                if(leftChar >= 0x4e00 && leftChar <= 0x9fa5 && rightChar >= 0x4e00 && rightChar <= 0x9fa5)
                {
                    int leftRank = pinyinTable[leftChar - 0x4e00];
                    int rightRank = pinyinTable[rightChar - 0x4e00];
                    // Equal ranks fall back to char value rather than 0, so two different characters sharing a
                    // rank never compare as equal.
                    return leftRank != rightRank ? (leftRank < rightRank ? -1 : 1) : leftChar - rightChar;
                }
                if(leftChar >= 0x4e00 && leftChar <= 0x9fa5 || rightChar >= 0x4e00 && rightChar <= 0x9fa5)
                {
                    // When exactly one side is an ideograph, that side sorts after, returning 1 or
                    // -1.
                    return leftChar >= 0x4e00 && leftChar <= 0x9fa5 && (rightChar < 0x4e00 || rightChar > 0x9fa5) ? 1 : -1;
				}
                // This is a plain character difference with no case folding, so 'Z' (90) sorts
                // before 'a' (97).
                return leftChar - rightChar;
            }
        }

        // When the prefixes are equal, the shorter name sorts first; "ab" vs "abc" gives -1.
        return leftLen - rightLen;
    }

    private short pinyinTable[];
}
