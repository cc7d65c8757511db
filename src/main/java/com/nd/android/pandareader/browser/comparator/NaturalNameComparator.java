/*
 * Orders names with their extensions removed. When both remaining names are digits only, they
 * compare by length and then digit by digit. Otherwise they compare character by character, with
 * ideographs ranked through the pinyin table and placed after other characters. Names come from
 * ZipEntry or File names, from FileEntry paths, or from the string forms of other objects. If the
 * table cannot be loaded, every pair compares equal.
 */
package com.nd.android.pandareader.browser.comparator;

import android.content.Context;

import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader_ssj.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

public final class NaturalNameComparator implements ResettableComparator
{

    public NaturalNameComparator(Context context)
    {
        pinyinTable = new short[20902];
        try
        {
            DataInputStream is = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
            for(int i = 0; i < 20902; i++)
                pinyinTable[i] = is.readShort();

            is.close();
            return;
        }
        catch(Exception e)
        {
            pinyinTable = null;
            return;
        }
    }

    /**
     * Returns true for digits-only text, including the empty string, because the pattern allows
     * zero digits.
     */
    private static boolean isNumeric(String text)
    {
        Matcher matcher = Pattern.compile("[0-9]*").matcher(text);
        return matcher.matches();
    }

    public final void reset()
    {
    }

    public final int compare(Object o1, Object o2)
    {
        if(pinyinTable == null)
            return 0;
        String leftName;
        String rightName;
        if(o1 instanceof ZipEntry && o2 instanceof ZipEntry)
        {
            leftName = ((ZipEntry)o1).getName();
            rightName = ((ZipEntry)o2).getName();
        } else
        if(o1 instanceof File && o2 instanceof File)
        {
            leftName = ((File)o1).getName();
            rightName = ((File)o2).getName();
        } else
        if(o1 instanceof FileEntry && o2 instanceof FileEntry)
        {
            leftName = ((FileEntry)o1).getPath();
            rightName = ((FileEntry)o2).getPath();
        } else
        {
            leftName = String.valueOf(o1);
            rightName = String.valueOf(o2);
        }
        // Only the ZipEntry, File or FileEntry branches can give null here, since String.valueOf
        // turns null into "null". A null name sorts before a non-null one.
        if(leftName == null && rightName == null)
            return 0;
        if(leftName == null && rightName != null)
            return -1;
        if(leftName != null && rightName == null)
            return 1;
        // Only the part after the last dot is dropped: "a.b.txt" becomes "a.b", and ".txt" becomes
        // empty.
        int leftDot = leftName.lastIndexOf(".");
        if(!leftName.equals("") && leftDot != -1)
            leftName = leftName.substring(0, leftDot);
        int rightDot = rightName.lastIndexOf(".");
        if(!rightName.equals("") && rightDot != -1)
            rightName = rightName.substring(0, rightDot);
        int leftLen = leftName.length();
        int rightLen = rightName.length();
        // Digit-only names are ordered by length first, so "9" comes before "10" (1 - 2 = -1), and
        // "007" comes after "10". Equal lengths compare digit by digit, so "12" vs "19" gives '2'
        // - '9' = -7.
        if(isNumeric(leftName) && isNumeric(rightName))
        {
            if(leftLen == rightLen)
            {
                int count = Math.min(leftLen, rightLen);
                for(int idx = 0; idx < count; idx++)
                {
                    char leftChar = leftName.charAt(idx);
                    char rightChar = rightName.charAt(idx);
                    if(leftChar != rightChar)
                    {
                        // Only digits reach this point, so the case folding leaves them unchanged
                        // and the digit difference is returned.
                        char leftUpper = Character.toUpperCase(leftChar);
                        char rightUpper = Character.toUpperCase(rightChar);
                        if(leftUpper != rightUpper)
                        {
                            char leftLower = Character.toLowerCase(leftUpper);
                            char rightLower = Character.toLowerCase(rightUpper);
                            if(leftLower != rightLower)
                            {
                                int diff = leftLower - rightLower;
                                return diff;
                            }
                        }
                    }
                }

            }
            // Reached when the lengths differ, or when equal-length names match in every digit,
            // which gives 0.
            int lengthDiff = leftLen - rightLen;
            return lengthDiff;
        }
        for(int idx = 0; idx < leftLen && idx < rightLen; idx++)
        {
            char leftChar = leftName.charAt(idx);
            char rightChar = rightName.charAt(idx);
            if(leftChar != rightChar)
            {
                if(leftChar >= 0x4e00 && leftChar <= 0x9fa5 && rightChar >= 0x4e00 && rightChar <= 0x9fa5)
                {
                    int leftRank = pinyinTable[leftChar - 0x4e00];
                    int rightRank = pinyinTable[rightChar - 0x4e00];
                    // Equal ranks fall back to the char value.
                    if(leftRank != rightRank)
                        return leftRank < rightRank ? -1 : 1;
                    return leftChar - rightChar;
                }
                // When exactly one side is an ideograph, that side sorts after the other
                // character.
                if(leftChar >= 0x4e00 && leftChar <= 0x9fa5 || rightChar >= 0x4e00 && rightChar <= 0x9fa5)
                {
                    return leftChar >= 0x4e00 && leftChar <= 0x9fa5 && (rightChar < 0x4e00 || rightChar > 0x9fa5) ? 1 : -1;
                }
                // There is no case folding on this path: 'B' vs 'a' gives 66 - 97 = -31, so every
                // uppercase letter sorts before every lowercase one.
                int diff = leftChar - rightChar;
                return diff;
            }
        }

        // When the shared prefix matches, the shorter name sorts first.
        int lengthDiff = leftLen - rightLen;
        return lengthDiff;
    }

    private short pinyinTable[];
}
