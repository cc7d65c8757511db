package com.nd.android.pandareader.setting.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.pandareader.ApplicationInit;

/**
 * 自定义模式类型。
 */
public class ModeSet implements Parcelable {
    public ModeSet() {
    }

    /**
     * Field initializers run before this body, so bundle values override them. Missing keys read
     * as 0 or false, which turns wifiEnabled false, unlike its default of true.
     */
    public ModeSet(Parcel in) {
        Bundle b = in.readBundle();
        screenLight = b.getInt(SCREEN_LIGHT);
        screenWait = b.getInt(SCREEN_WAIT);
        wifiEnabled = b.getBoolean(WIFI);
        locByGps = b.getBoolean(LOC_BY_GPS);
        locByNet = b.getBoolean(LOC_BY_NET);
        btEnabled = b.getBoolean(BT);
    }

    int screenLight = 0;

    int screenWait = 0;

    boolean wifiEnabled = true;

    boolean locByGps = false;

    boolean locByNet = false;

    boolean btEnabled = false;

    final static String SCREEN_LIGHT = "screenLight";

    final static String SCREEN_WAIT = "screenWait";

    final static String WIFI = "isWIFI";

    final static String LOC_BY_GPS = "isLocByGPS";

    final static String LOC_BY_NET = "isLocByNet";

    final static String BT = "isBT";

    public static final Parcelable.Creator CREATOR = new ModeSetCreator();

    /**
     * The device's own brightness, as captured before this app changed it.
     */
    public final int getBrightness() {
        return screenLight;
    }

    public final void setBrightness(int brightness) {
        this.screenLight = brightness;
    }

    /**
     * The system brightness read again on resume or after the user changed it, so the value put
     * back later is the device's latest one.
     */
    public final void setCurrentBrightness(int brightness) {
        this.screenLight = brightness;
    }

    public final void setSystemLight(int brightness) {
        this.screenLight = brightness;
    }

    public final int getTimeout() {
        return screenWait;
    }

    public final void setTimeout(int timeout) {
        this.screenWait = timeout;
    }

    /**
     * The screen timeout the device had, to be put back when this app leaves power saving.
     */
    public final int getDeviceTimeout() {
        return screenWait;
    }

    public final int getRestoreTimeout() {
        return screenWait;
    }

    public final void setWifiEnabled(boolean enabled) {
        this.wifiEnabled = enabled;
    }

    /**
     * Puts wifi back to the state it had when captured.
     */
    public final void restoreWifi() {
        WifiManager wifiManager = (WifiManager) ApplicationInit.appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled() != wifiEnabled) {
            wifiManager.setWifiEnabled(wifiEnabled);
        }
    }

    /**
     * Forgets the location and bluetooth flags once everything has been restored.
     */
    public final void clearState() {
        locByGps = false;
        locByNet = false;
        btEnabled = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every key written here must be read back under the same name in ModeSet(Parcel); all fields
     * travel inside one Bundle.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putInt(SCREEN_LIGHT, this.screenLight);
        b.putInt(SCREEN_WAIT, this.screenWait);
        b.putBoolean(WIFI, this.wifiEnabled);
        b.putBoolean(LOC_BY_GPS, this.locByGps);
        b.putBoolean(LOC_BY_NET, this.locByNet);
        b.putBoolean(BT, this.btEnabled);
        dest.writeBundle(b);
    }

}
