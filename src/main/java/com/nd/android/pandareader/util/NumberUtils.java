/*
 * Lenient parsing helpers that return a default instead of throwing. The integer helpers go
 * through parseNumber, which parses with BigInteger and then narrows the result.
 */
package com.nd.android.pandareader.util;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NumberUtils {

    public static int parseIntOrDefault(String s, int value) {
        // intValue keeps only the low 32 bits, so "4294967297" yields 1.
        return parseNumber(s, Integer.valueOf(value), 10).intValue();
    }

    private static Number parseNumber(String s, Number defValue, int radix) {
        // Only a null default throws. Unparsable text, a null string or a radix outside 3 to 35
        // returns the default.
        if(defValue == null) {
            throw new NumberFormatException();
        }

        try {
            if ((radix > 2) && (radix < 36) && s != null) {
                // A prefix is dropped before parsing, so "0x1f" at radix 16 gives 31 and "017" at
                // radix 8 gives 15.
                if ((radix == 16) && s.startsWith("0x") || s.startsWith("0X")) {
                    s = s.substring(2);
                } else if ((radix == 8) && s.startsWith("0")) {
                    s = s.substring(1);
                }
                defValue = new BigInteger(s, radix);
            }
        } catch (Exception e) {
        	LogUtils.error(e);
        }
        return defValue;
    }

    public static boolean isDigits(String s) {
        // Accepts only one or more ASCII digits, so null, "", "-1" and "1.5" all return false.
        if (!TextUtils.isEmpty(s)) {
            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher matcher = pattern.matcher(s);
            return matcher.matches();
        }
        return false;
    }

    public static int parseHex(String s) {
        // The fixed value is what callers get when the text cannot be parsed as hex.
        int ret = parseNumber(s,  Integer.valueOf(-1594098717), 16).intValue();
        return ret;
    }

    public static int parseInt(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static double parseDouble(String s) {
        double ret = 0;
        try {
            if (!TextUtils.isEmpty(s)) {
                ret = Double.parseDouble(s);
            }
        } catch (Exception e) {
            LogUtils.debug(e);
        }
        return ret;
    }

    public static boolean isNumber(String s) {
        return isDigits(s);
    }
}
