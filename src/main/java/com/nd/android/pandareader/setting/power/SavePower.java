/*
 * Holds the power-saving settings: day and night hour ranges, a brightness for each range, a
 * low-battery brightness, a timeout choice and wifi flags. It persists them in the
 * "myPowerSetParams" shared preferences through one lazily built singleton. Static helpers read
 * and write the system screen brightness and screen-off timeout. A shared `ModeSet` snapshots the
 * system state on first use so `restoreSystemSettings` can put it back. `refreshMode` picks a mode
 * from the current hour, and `applyMode` turns that mode into a brightness. The timeout lists come
 * from the system Settings app when it can be read, with bundled fallbacks.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.setting.util.ModeSet;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.Date;

public class SavePower
  implements Parcelable
{

    /**
     * Loads every persisted field from preferences, using the same defaults as the field
     * initializers. Each key index here has to match the one `save` writes for that field.
     */
    private SavePower()
    {
        LogUtils.info("init");
        SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("myPowerSetParams", Context.MODE_PRIVATE);
        dayStartHour = preferences.getInt(prefKeys[0], 8);
        dayEndHour = preferences.getInt(prefKeys[1], 18);
        dayScreenLight = preferences.getInt(prefKeys[2], 63);
        nightStartHour = preferences.getInt(prefKeys[3], 18);
        nightEndHour = preferences.getInt(prefKeys[4], 8);
        nightScreenLight = preferences.getInt(prefKeys[5], 96);
        lowBatteryLight = preferences.getInt(prefKeys[6], 56);
        currentLight = preferences.getInt(prefKeys[7], 56);
        timeoutIndex = preferences.getInt(prefKeys[8], 1);
        wifiEnabled = preferences.getBoolean(prefKeys[10], true);
        keepAwakeEnabled = preferences.getBoolean(prefKeys[11], false);
        autoSwitchEnabled = preferences.getBoolean(prefKeys[12], false);
    }

    /**
     * Rebuilds only the six hour and brightness values that `writeToParcel` stores. All other
     * fields keep their initializer defaults, because this path never reads preferences.
     */
    private SavePower(Parcel parcel)
    {
        Bundle bundle = parcel.readBundle();
        dayStartHour = bundle.getInt("dayStartHour");
        dayEndHour = bundle.getInt("dayEndHour");
        nightStartHour = bundle.getInt("nightStartHour");
        nightEndHour = bundle.getInt("nightEndHour");
        dayScreenLight = bundle.getInt("dayScreenLight");
        nightScreenLight = bundle.getInt("nightScreenLight");
    }

    /**
     * Package-visible bridge so `SavePowerCreator` can reach the private parcel constructor; the
     * byte argument only picks this overload.
     */
    SavePower(Parcel parcel, byte unused)
    {
        this(parcel);
    }

    /**
     * Returns -1 when the system brightness setting can't be read, for example when it is missing.
     */
    public static int getSystemBrightness(Context context)
    {
        int brightness;
        try
        {
            brightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
        }
        catch(Exception exception)
        {
            LogUtils.error(exception);
            return -1;
        }
        return brightness;
    }

    /**
     * Lazily creates the single instance under `lock`. After `restoreSystemSettings` clears
     * `instance`, the next call reloads everything from preferences.
     */
    public static SavePower getInstance()
    {
        synchronized(lock)
        {
            if(instance == null)
                instance = new SavePower();
        }
        return instance;
    }

    /**
     * Double-checked lazy creation on the class lock. The first call captures the system
     * brightness, timeout and wifi state at that moment, so later system changes aren't reflected
     * until `setModeSet` replaces it.
     */
    public static ModeSet getModeSet()
    {
        if(modeSet == null)
        {
            synchronized(SavePower.class)
            {
                if(modeSet == null)
                {
                    (modeSet = new ModeSet()).setBrightness(getSystemBrightness(ApplicationInit.appContext));
                    modeSet.setTimeout(getSystemTimeout(ApplicationInit.appContext));
                    modeSet.setWifiEnabled(((WifiManager)ApplicationInit.appContext.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
                }
            }
        }
        return modeSet;
    }

    /**
     * `timeoutState` starts at 0, becomes 1 after a successful read and -1 after a failure. Once
     * it is -1, the system is never asked again and 60000 is returned. The state also gates every
     * write in `setSystemTimeout`.
     */
    public static int getSystemTimeout(Context context)
    {
        int timeout = 60000;
        if(timeoutState != -1)
        {
            try
            {
                timeout = Settings.System.getInt(context.getContentResolver(), "screen_off_timeout");
                timeoutState = 1;
                LogUtils.debug((new StringBuilder("$$  *** obtain system timeout: ")).append(timeout).append(" ***").toString());
            }
            catch(Exception exception)
            {
                timeoutState = -1;
                LogUtils.error("$$  *** cann't obtain system time out!!! ***");
                LogUtils.error(exception);
            }
        }
        return timeout;
    }

    // Labels come from the system Settings app; the bundled list is the fallback.
    public static String[] getTimeoutEntries()
    {
        if(timeoutEntries == null)
        {
            try
            {
                // The Settings package is looked up by name; if it can't be found, the exception
                // path below clears the cache and triggers the fallback.
                ApplicationInfo settingsApp = ApplicationInit.appContext.getPackageManager().getApplicationInfo("com.android.settings", 0);
                if(settingsApp != null)
                {
                    // Including code and ignoring security lets another package's resources be
                    // loaded.
                    Context context = ApplicationInit.appContext.createPackageContext(settingsApp.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    // If the array name doesn't exist, `getIdentifier` returns 0 and
                    // `getStringArray` throws. The catch then leads to the bundled labels. The
                    // result is cached in a static, so this lookup runs at most once per
                    // successful load.
                    timeoutEntries = context.getResources().getStringArray(context.getResources().getIdentifier("screen_timeout_entries", "array", settingsApp.packageName));
                }
            }
            catch(Exception exception)
            {
                LogUtils.error(exception);
                timeoutEntries = null;
            }
            if(timeoutEntries == null || timeoutEntries.length <= 0)
                timeoutEntries = ApplicationInit.appContext.getResources().getStringArray(R.array.set_select_screenwait_items);
        }
        return timeoutEntries;
    }

    // Values come from the system Settings app; defaultTimeouts is the fallback.
    private static int[] getTimeoutValues()
    {
        if(timeoutValues == null)
        {
            try
            {
                ApplicationInfo settingsApp = ApplicationInit.appContext.getPackageManager().getApplicationInfo("com.android.settings", 0);
                if(settingsApp != null)
                {
                    Context context = ApplicationInit.appContext.createPackageContext(settingsApp.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    // Any unparsable entry makes `parseInt` throw. The catch then discards the
                    // partly filled array, so all values come from one source or all fall back to
                    // `defaultTimeouts`.
                    String values[] = context.getResources().getStringArray(context.getResources().getIdentifier("screen_timeout_values", "array", settingsApp.packageName));
                    if(values != null && values.length > 0)
                    {
                        timeoutValues = new int[values.length];
                        for(int i = 0; i < values.length; i++)
                            timeoutValues[i] = Integer.parseInt(values[i]);

                    }
                }
            }
            catch(Exception exception)
            {
                LogUtils.error(exception);
                timeoutValues = null;
            }
            if(timeoutValues == null || timeoutValues.length <= 0)
                timeoutValues = defaultTimeouts;
        }
        return timeoutValues;
    }

    // The range [start, end) may wrap past midnight when end <= start.
    private static boolean isInTimeRange(int start, int end, int hour)
    {
        // Worked cases: for a night range of 18–8, hour 22 and hour 5 are inside and hour 12 is
        // not. For a day range of 8–18, hour 18 is outside because the end is exclusive. If start
        // equals end, every hour matches.
        if(end > start)
            return hour >= start && hour < end;
        else
            return hour >= start || hour < end;
    }

    private static boolean applyWifi(Context context, boolean enabled)
    {
        LogUtils.info((new StringBuilder("wifi")).append(enabled).toString());
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Only turning wifi off is acted on: enabling, or disabling while already off, returns
        // true without touching the adapter.
        if(enabled || !wifiManager.isWifiEnabled())
            return true;
        else
            return wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Pending message 1120 is removed before the mode's brightness is applied, so a queued message
     * isn't handled after this brightness is set. Nothing happens if `handler` is null.
     */
    public static void applyCurrentMode(Activity activity)
    {
        if(handler != null)
        {
            if(handler.hasMessages(1120))
                handler.removeMessages(1120);
            getInstance().applyMode(activity);
        }
    }

    public static void applyLightValue(Activity activity, int brightness)
    {
        BrightnessRegulator.applyBrightness(activity, brightness);
    }

    /**
     * Writes happen only after a successful read (state 1). Example: with a device timeout of
     * 60000, writing 120000 sets `timeoutModified` to true, and writing 60000 back sets it to
     * false again.
     */
    public static void setSystemTimeout(Context context, int timeout)
    {
        LogUtils.debug((new StringBuilder("$$  *** Timeout: ")).append(timeout).append(", DeviceTimeout: ").append(getModeSet().getDeviceTimeout()).append(", State: ").append(timeoutState).toString());
        if(timeoutState == 1)
        {
            Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", timeout);
            boolean modified;
            if(timeout != getModeSet().getDeviceTimeout())
                modified = true;
            else
                modified = false;
            timeoutModified = modified;
            LogUtils.debug("$$  [[[ Timeout changed ]]]");
        }
    }

    public static void setScreenLight(Activity activity, int brightness)
    {
        BrightnessRegulator.applyBrightnessWithCurve(activity, brightness);
    }

    /**
     * Like `setScreenLight`, but first drops any pending message 1120 so it can't later change the
     * brightness just set.
     */
    public static void resetScreenLight(Activity activity, int brightness)
    {
        if(handler != null && handler.hasMessages(1120))
            handler.removeMessages(1120);
        BrightnessRegulator.applyBrightnessWithCurve(activity, brightness);
    }

    /**
     * Puts back the brightness captured in `ModeSet`. It then writes the mode-set timeout if
     * asked, followed by the restore timeout, so the restore timeout is the value left in place.
     * Wifi is restored and the captured state cleared. `instance` is dropped so the next
     * `getInstance` reloads from preferences.
     */
    public static void restoreSystemSettings(Activity activity, boolean applyTimeout)
    {
        LogUtils.debug((new StringBuilder("$$  restoreSystemLightValue:")).append(getModeSet().getBrightness()).toString());
        BrightnessRegulator.applyBrightnessWithCurve(activity, getModeSet().getBrightness());
        if(applyTimeout)
        {
            Context context = ApplicationInit.appContext;
            int timeout = getModeSet().getTimeout();
            setSystemTimeout(context, timeout);
        }
        Context appContext = ApplicationInit.appContext;
        int restoreTimeout = getModeSet().getRestoreTimeout();
        setSystemTimeout(appContext, restoreTimeout);
        getModeSet().restoreWifi();
        getModeSet().clearState();
        instance = null;
    }

    public static boolean isTimeoutModified()
    {
        return timeoutModified;
    }

    public static void clearTimeoutModified()
    {
        timeoutModified = false;
    }

    public static void setModeSet(ModeSet set)
    {
        modeSet = set;
    }

    // A negative value (never time out) wins over any positive one.
    public static int getMaxTimeout()
    {
        // `Integer.MIN_VALUE` marks "not computed yet", so the scan runs once. Example: for values
        // {15000, -1, 60000}, max becomes 15000, then -1, and stays -1 because 60000 is ignored
        // once max is negative.
        if(maxTimeout == 0x80000000)
        {
            int timeouts[] = getTimeoutValues();
            if(timeouts != null && timeouts.length > 0)
            {
                int max = 0;
                int count = timeouts.length;
                for(int i = 0; i < count; i++)
                {
                    int timeout = timeouts[i];
                    if(timeout < 0)
                        max = timeout;
                    else
                        if(max >= 0 && timeout > max)
                            max = timeout;
                }

                // The cached maximum is never recomputed, even if `timeoutValues` later changes.
                maxTimeout = max;
            } else
            {
                maxTimeout = 0x1b7740;
            }
        }
        return maxTimeout;
    }

    public final void setDayStartHour(int hour)
    {
        dayStartHour = hour;
    }

    /**
     * Maps the mode to a brightness: 0 uses the day light, 1 the night light, 2 the brightness
     * captured in `ModeSet`, and 3 the low-battery light. Nothing is applied while `currentMode`
     * equals `lastMode`.
     */
    public final void applyMode(Activity activity)
    {
        if(lastMode != currentMode)
        {
            switch(currentMode)
            {
            case 0:
                setCurrentLight(activity, dayScreenLight);
                break;
            case 1:
                setCurrentLight(activity, nightScreenLight);
                break;
            case 2:
                setCurrentLight(activity, getModeSet().getBrightness());
                break;
            case 3:
                setCurrentLight(activity, lowBatteryLight);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Records the value so `save` persists it, then applies it through the brightness curve.
     */
    public final void setCurrentLight(Activity activity, int brightness)
    {
        currentLight = brightness;
        BrightnessRegulator.applyBrightnessWithCurve(activity, brightness);
    }

    /**
     * index is a position in getTimeoutValues() and must be within its length, which can differ between
     * devices.
     */
    public final void setTimeoutIndex(Context context, int index)
    {
        timeoutIndex = index;
        // The value is written to the system only if an earlier timeout read succeeded.
        setSystemTimeout(context, getTimeoutValues()[index]);
    }

    public final boolean setWifiEnabled(Context context, boolean enabled)
    {
        wifiEnabled = enabled;
        return applyWifi(context, enabled);
    }

    /**
     * `commit` writes synchronously, so the values are on disk when this returns.
     */
    public final void save()
    {
        SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("myPowerSetParams", Context.MODE_PRIVATE).edit();
        editor.putInt(prefKeys[0], dayStartHour);
        editor.putInt(prefKeys[1], dayEndHour);
        editor.putInt(prefKeys[2], dayScreenLight);
        editor.putInt(prefKeys[3], nightStartHour);
        editor.putInt(prefKeys[4], nightEndHour);
        editor.putInt(prefKeys[5], nightScreenLight);
        editor.putInt(prefKeys[6], lowBatteryLight);
        editor.putInt(prefKeys[7], currentLight);
        editor.putInt(prefKeys[8], timeoutIndex);
        editor.putBoolean(prefKeys[10], wifiEnabled);
        editor.putBoolean(prefKeys[11], keepAwakeEnabled);
        editor.putBoolean(prefKeys[12], autoSwitchEnabled);
        editor.commit();
    }

    public final void setDayEndHour(int hour)
    {
        dayEndHour = hour;
    }

    public final int getDayStartHour()
    {
        return dayStartHour;
    }

    public final void setDayScreenLight(int brightness)
    {
        dayScreenLight = brightness;
    }

    public final int getDayEndHour()
    {
        return dayEndHour;
    }

    public final void setNightStartHour(int hour)
    {
        nightStartHour = hour;
    }

    public int describeContents()
    {
        return 0;
    }

    public final int getDayScreenLight()
    {
        return dayScreenLight;
    }

    public final void setNightEndHour(int hour)
    {
        nightEndHour = hour;
    }

    public final int getNightStartHour()
    {
        return nightStartHour;
    }

    public final void setNightScreenLight(int brightness)
    {
        nightScreenLight = brightness;
    }

    public final int getNightEndHour()
    {
        return nightEndHour;
    }

    public final void setLowBatteryLight(int brightness)
    {
        lowBatteryLight = brightness;
    }

    public final int getNightScreenLight()
    {
        return nightScreenLight;
    }

    public final int getLowBatteryLight()
    {
        return lowBatteryLight;
    }

    public final int getCurrentLight()
    {
        return currentLight;
    }

    public final int getTimeoutIndex()
    {
        return timeoutIndex;
    }

    public final boolean isWifiEnabled()
    {
        return wifiEnabled;
    }

    /**
     * Mode 3 overrides the time-based modes: `refreshMode` leaves it alone until
     * `exitLowBatteryMode` is called.
     */
    public final void enterLowBatteryMode()
    {
        currentMode = 3;
    }

    /**
     * Leaves low-battery mode by choosing day, night or system mode from the current hour, in the
     * same order as `refreshMode`.
     */
    public final void exitLowBatteryMode()
    {
        if(currentMode == 3)
        {
            if(isInTimeRange(dayStartHour, dayEndHour, new Date(System.currentTimeMillis()).getHours()))
                currentMode = 0;
            else
            if(isInTimeRange(nightStartHour, nightEndHour, new Date(System.currentTimeMillis()).getHours()))
                currentMode = 1;
            else
                currentMode = 2;
        }
    }

    /**
     * Day is checked before night, so an hour in both ranges counts as day. With the default
     * ranges of 8–18 and 18–8, every hour is covered and mode 2 is never chosen; mode 2 needs
     * ranges that leave a gap.
     */
    public final void refreshMode()
    {
        if(currentMode != 3)
        {
            if(isInTimeRange(dayStartHour, dayEndHour, new Date(System.currentTimeMillis()).getHours()))
                currentMode = 0;
            else
            if(isInTimeRange(nightStartHour, nightEndHour, new Date(System.currentTimeMillis()).getHours()))
                currentMode = 1;
            else
                currentMode = 2;
        }
    }

    /**
     * Re-evaluates the mode against the current hour on every call before returning it.
     */
    public final int getCurrentMode()
    {
        refreshMode();
        return currentMode;
    }

    /**
     * Stores only the hour ranges and the day and night brightness; the parcel constructor reads
     * the same six keys back.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("dayStartHour", dayStartHour);
        bundle.putInt("dayEndHour", dayEndHour);
        bundle.putInt("nightStartHour", nightStartHour);
        bundle.putInt("nightEndHour", nightEndHour);
        bundle.putInt("dayScreenLight", dayScreenLight);
        bundle.putInt("nightScreenLight", nightScreenLight);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator CREATOR = new SavePowerCreator();
    /**
     * `applyCurrentMode` and `resetScreenLight` clear pending message 1120 on this handler before
     * changing brightness.
     */
    private static Handler handler = new PageBuffer();
    /**
     * Values for `AppSettings` power-save mode: 0 for normal and 1 for power saving, compared in
     * `SavePowerActivity.onResume`.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_POWER_SAVE = 1;
    private static ModeSet modeSet;
    /**
     * Guards only the creation of `instance`; `getModeSet` locks on the class instead.
     */
    private static Object lock = new Object();
    static SavePower instance = null;
    private static int timeoutState = 0;
    /**
     * Holds `Integer.MIN_VALUE` until `getMaxTimeout` first computes it.
     */
    private static int maxTimeout = 0x80000000;
    private static boolean timeoutModified;
    /**
     * Keys index the persisted fields in the order used by the constructor and `save`.
     */
    private static String prefKeys[] = {
        "p0", "p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", 
        "p10", "p11", "p12"
    };
    /**
     * Fallback timeout values, also used when the system Settings values can't be read or parsed.
     */
    private static final int defaultTimeouts[] = {
        30000, 60000, 120000, 600000, 0x1b7740
    };
    private static String timeoutEntries[];
    private static int timeoutValues[];
    private int dayStartHour = 8;
    private int dayEndHour = 18;
    private int dayScreenLight = 63;
    private int nightStartHour = 18;
    private int nightEndHour = 8;
    private int nightScreenLight = 96;
    private int lowBatteryLight = 56;
    private int currentLight = 56;
    private int timeoutIndex = 1;
    private boolean wifiEnabled = true;
    private boolean keepAwakeEnabled = false;
    private boolean autoSwitchEnabled = false;
    private int unusedMode = 0;
    /**
     * Mode codes: 0 day, 1 night, 2 system brightness, 3 low battery; see `applyMode`.
     */
    private int currentMode = 2;
    private int lastMode = 2;

}
