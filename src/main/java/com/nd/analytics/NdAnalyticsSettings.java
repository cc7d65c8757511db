/*
 * Plain holder for the app id, app key and Wi-Fi-only reporting flag that NdAnalytics.initialize
 * takes. Only the key is validated.
 */
package com.nd.analytics;

import android.text.TextUtils;

public class NdAnalyticsSettings {

    /**
     * The application id.
     */
    private int appId = 0;

    /**
     * The key of your application.
     */
    private String appKey;

    /**
     * 是否只在wifi下发送数据
     */
    private boolean reportOnlyWifi = false;

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * 是否只能在wifi下发送数据
     * 
     * @return
     */
    public boolean isReportOnlyWifi() {
        return reportOnlyWifi;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        // Rejects null and empty keys. appKey stays null until a valid key is set, so settings
        // built without calling this carry a null key.
        if (TextUtils.isEmpty(appKey)) throw new IllegalArgumentException("91Analytics : Invalid app key.");
        this.appKey = appKey;
    }

    public void setReportOnlyWifi(boolean reportOnlyWifi) {
        this.reportOnlyWifi = reportOnlyWifi;
    }
}
