/*
 * Reads the resource type from the restype query parameter of a url. The name is matched without
 * regard to case, and the first match wins. Null or empty input, and a url with no such parameter,
 * give -1.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareaderlib.util.LogUtils;

public final class ResTypeParser {
    public static int getResType(String url) {
        int resType = -1;
        
        // Null and "" are rejected here, so parseResType never gets them.
        if (url != null && !url.equals("")) {
            resType = parseResType(url);
        }
        
        return resType;
    }
    
    private static int parseResType(String url) {
        // Default used when a restype value is present but cannot be read, and neither fallback
        // string is found.
        int resType = 5;

        LogUtils.info("split" + url);
        // Splitting on ? and & yields path and parameters; for example "a?x=1&resType=8" gives
        // "a", "x=1" and "resType=8", so the result is 8.
        String[] params = url.split("[?&]");
        for (String param : params) {
            if (param.toLowerCase().startsWith("restype=")) {
                String typeNum = param.substring(8);
                try {
                    // A value such as "abc" or one beyond int range throws; the whole url is then
                    // searched, so "restype=5x" gives 5, and anything else keeps 5.
                    resType = Integer.valueOf(typeNum);
                }
                catch (Exception e) {
                    // 数值解析失败时，在整个地址中查找restype
                    if (url.toLowerCase().indexOf("restype=5") != -1) {
                        resType = 5;
                    }
                    else if (url.toLowerCase().indexOf("restype=8") != -1) {
                        resType = 8;
                    }
                    else {
                        LogUtils.info();
                    }
                }
                return resType;
            }
        }
        
        // Reached only when no parameter starts with restype=.
        return -1;
    }
}
