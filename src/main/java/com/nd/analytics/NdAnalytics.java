/*
 * Keeps one AnalyticsManager in a static field and forwards every analytics call to it. setup,
 * reached through initialize, releases any earlier manager and builds a new one bound to the
 * application context. The event, session and timeout methods throw NullPointerException until
 * that has happened. Event ids and values are trimmed and length-checked here, and the session
 * timeout is clamped here, before they reach the manager.
 */
package com.nd.analytics;

import app.analytics.AnalyticsManager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class NdAnalytics {
    
    /**
     * Bounds that setContinuousSessionMillis clamps to. For example, 2000 becomes 5000 and 60000
     * becomes 30000.
     */
    final public static long MAX_CONTINUOUS_SESSION_MILLIS = 30 * 1000;
    final public static long MIN_CONTINUOUS_SESSION_MILLIS = 5 * 1000;
    final public static long DEFAULT_CONTINUOUS_SESSION_MILLIS = 10 * 1000;
    
    final private static String VERSION = "V1.1";
    
    /**
     * Null until initialize runs. Each later initialize replaces it, so isInitialized and every
     * guard below read this one field.
     */
    private static AnalyticsManager core = null;
    
    private NdAnalytics() {
        
    }
    
    public String getVersion() {
        return VERSION;
    }
    
    /**
     * 设置初始化参数
     * 
     * @param context 当前Activity 或者 ApplicationContext
     * @param settings 数据分析参数
     * @param delegate 服务器回调基类，可继承。
     */
    private static void setup(Context context,
                              NdAnalyticsSettings settings,
                              NdAnalyticsDelegate delegate)
    {
        Log.d("91Analytics", "Build at 2012-09-10");
        
        if (context == null) throw new NullPointerException("91Analytics : Null context");
        if (settings == null) throw new NullPointerException("91Analytics : Null settings");
        // Releasing the old manager before building a new one means repeated initialize calls
        // leave only one live manager.
        if (core != null) core.release();
        
        core = new AnalyticsManager();
        // Passing the application context keeps the long-lived static manager from referencing a
        // short-lived Activity.
        core.init(context.getApplicationContext(), settings, delegate);
    }
    
    public static String getChannel(Context context) {
        return AnalyticsManager.getAppChannel(context);
    }
    
    /**
     * 检测是否被初始化;
     * 
     * @return
     */
    public static boolean isInitialized() {
        return core != null;
    }
    
    /**
     * 记录事件
     * 
     * @param context 当前Activity
     * @param id 事件名称
     */
    public static void onEvent(Context context, String id) {
        onEvent(context, id, "");
    }
    
    /**
     * 记录事件
     * 
     * @param context 当前Activity
     * @param id 事件id
     * @param value 事件内容
     */
    public static void onEvent(Context context, String id, String value) {
        if (core == null) throw new NullPointerException("91Analytics : hasn't been initialized.");
        if (context == null) throw new NullPointerException("91Analytics : Null context");
        if (TextUtils.isEmpty(id)) throw new IllegalArgumentException("91Analytics : Event Id is invalid.");
        
        // The length check runs after trimming, so "  abc  " counts as 3 characters. An id made
        // only of spaces passes isEmpty above and is recorded as an empty id.
        id = id.trim();
        if (id.length() > 50) throw new IllegalArgumentException("91Analytics : Event id length is too long.");
        
        // Unlike the id, a null value is accepted as empty, and an over-long value is cut to its
        // first 50 characters instead of rejected.
        if (value == null) value = "";
        value = value.trim();
        if (value.length() > 50) value = value.substring(0, 50);
        
        core.recordEvent(context, id, value);
    }
    
    /**
     * 记录开始应用时间，在每个activity的onResume中调用。或调用一次在程序Appliction中的onCreat。
     * 
     * @param context 当前Activity
     */
    public static void onStartSession(Context context) {
        if (core == null) throw new NullPointerException("91Analytics : hasn't been initialized.");
        if (context == null) throw new NullPointerException("91Analytics : Null context");
        core.onResume(context);
    }
    
    /**
     * 记录退出应用时间，在每个activity的onPause中调用。
     * 
     * @param context 当前Activity
     */
    public static void onStopSession(Context context) {
        if (core == null) throw new NullPointerException("91Analytics : hasn't been initialized.");
        if (context == null) throw new NullPointerException("91Analytics : Null context");
        core.onPause(context);
    }
    
    /**
     * 初始化参数
     * 
     * @param context 当前Activity
     * @param settings 数据分析参数
     */
    public static void initialize(Context context,
                                  NdAnalyticsSettings settings)
    {
        // setup is private and this is its only caller, so the manager is always created with a
        // null delegate.
        setup(context, settings, null);
    }
    
    /**
     * 当前不做任何操作。
     */
    public static void release() {
        
    }
    
    /**
     * 
     * @param millis 毫秒为单位，最少5秒，最高30秒
     */
    public static void setContinuousSessionMillis(long millis) {
        if (core == null) throw new NullPointerException("91Analytics : hasn't been initialized.");
        // Out-of-range values are clamped and logged rather than rejected. Values from 5000 to
        // 30000 pass through unchanged.
        if (millis < MIN_CONTINUOUS_SESSION_MILLIS) {
            Log.d("91Analytics", "Session continue millis too short.");
            millis = MIN_CONTINUOUS_SESSION_MILLIS;
        }
        else if (millis > MAX_CONTINUOUS_SESSION_MILLIS) {
            Log.d("91Analytics", "Session continue millis too long.");
            millis = MAX_CONTINUOUS_SESSION_MILLIS;
        }
        
        core.setSessionTimeout(millis);
    }
}
