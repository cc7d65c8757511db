/*
 * Opens content from a link that WeChat passes back to the app, then finishes at once. For a VIEW
 * or MAIN intent whose data starts with the app-id scheme, the prefix is stripped. A remainder
 * containing "href=" is treated as a link, and its decoded href value is opened. Otherwise the
 * remainder is read as book parameters, and the app's home screen opens the matching read URL.
 */
package com.nd.android.pandareader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.net.URLDecoder;

public class WXURLActivity extends Activity {

    /**
     * Keys are matched case-insensitively, and values are URL-decoded. For example,
     * "bookId=42&resType=8" gives bookId "42" and resType 8. A missing resType stays 5, and a
     * missing bookId stays "".
     */
    private void handleQueryParams(String queryParams) {
        int resType = 5;
        String bookId = "";
        String[] infoParts = queryParams.split("&");
        if (null == infoParts) {
            return;
        }
        for (String part : infoParts) {
            if (part.toLowerCase().startsWith("bookid=")) {
                // Only the text between the first and second "=" is taken, so an "=" inside a
                // value must arrive percent-encoded.
                String[] subParts = part.split("=");
                if (null != subParts && subParts.length >= 2 && !TextUtils.isEmpty(subParts[1].trim())) {
                    bookId = URLDecoder.decode(subParts[1].trim());
                }
            } else if (part.toLowerCase().startsWith("restype=")) {
                String[] subParts = part.split("=");
                if (null != subParts && subParts.length >= 2 && !TextUtils.isEmpty(subParts[1].trim())) {
                    resType = Integer.valueOf(URLDecoder.decode(subParts[1].trim()));
                }
            }
        }
        String readUrl = ReaderUtils.buildReadUrl(resType, bookId);
        ReaderUtils.openHomeActivity(this, readUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String strAction = intent.getAction();
            if (Intent.ACTION_VIEW.equals(strAction) || Intent.ACTION_MAIN.equals(strAction)) {
                String strUri = intent.getData() != null ? intent.getData().toString() : null;
                // Any other scheme or action, or no data, skips all handling; the activity still
                // finishes below.
                if (!TextUtils.isEmpty(strUri) && strUri.startsWith("YOUR_WEIXIN_APP_ID://")) {
                    strUri = strUri.substring("YOUR_WEIXIN_APP_ID://".length());
                    boolean isLink = strUri.contains("href=");
                    if (isLink) {
                        // 链接
                        String strTemp = "";
                        String[] infoParts = strUri.split("&");
                        if (null != infoParts) {
                            for (String part : infoParts) {
                                // Only the first href parameter is used. If it has no value,
                                // strTemp stays "" and is still passed to openUrl.
                                if (part.toLowerCase().startsWith("href=")) {
                                    String[] subParts = part.split("=");
                                    if (null != subParts && subParts.length >= 2
                                            && !TextUtils.isEmpty(subParts[1].trim())) {
                                        strTemp = URLDecoder.decode(subParts[1].trim());
                                    }
                                    break;
                                }
                            }
                            LogUtils.debug("strUri: " + strUri);
                            ReaderUtils.openUrl(this, strTemp, true);
                        }
                    } else {
                        // 书籍
                        handleQueryParams(strUri);
                    }
                }
            }
        }
        // Reached on every path, so this activity never stays on screen.
        finish();
    }

}
