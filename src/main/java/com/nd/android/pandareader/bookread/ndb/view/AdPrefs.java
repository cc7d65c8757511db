/*
 * Writes two values into the magazine_ad preferences, one key per method.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;

/**
 * Keeps the version of the ad package and when it was fetched ("magazine_ad" preferences, read
 * by AdManager).
 */
public final class AdPrefs {
    public static void saveVersion(Context context, String version) {
        // commit writes before returning, on the calling thread; its success result is dropped.
        context.getSharedPreferences("magazine_ad", Context.MODE_PRIVATE).edit().putString("ad_version", version).commit();
    }

    public static void saveUpdateTime(Context context, long time) {
        context.getSharedPreferences("magazine_ad", Context.MODE_PRIVATE).edit().putLong("ad_update_time", time).commit();
    }
}
