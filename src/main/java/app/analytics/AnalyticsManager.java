/*
 * Public entry point of the analytics library. init starts a SupportHolder registered with this
 * object, checks the app id and key, and builds one ReportManager with a SessionTracker over it,
 * then starts the config check and a sync. onResume and onPause open and close one session per
 * Context. recordEvent needs that session, because its start time is passed to
 * ReportManager.queueEvent as the session id. ReportManager calls back through ConfigListener:
 * setCustomConfig stores the config, and onUserConfigConfirmed hands it to the delegate with the
 * result code. Call init first, onResume before recordEvent, and release to tear down.
 */
package app.analytics;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.NdAnalyticsCustomConfig;
import com.nd.analytics.NdAnalyticsDelegate;
import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;
import com.nd.analytics.NdAnalyticsSettings;

import java.io.File;

/**
 * Analytics 处理类
 * 对外的接口类
 */
public class AnalyticsManager implements ConfigListener, MessageListener {
// 日志记录器名
    private final static String TAG = AnalyticsManager.class.getSimpleName();
    // 是否开启日志打印
    private static boolean debugEnabled = false;
    // 事件报告类
    private ReportManager reportManager = null;

    /**
     * 获取应用的市场渠道标识
     *
     * @param context
     * @return 市场渠道标识
     */
    public static String getAppChannel(Context context) {
        // An empty or null channel both come back as "", so callers never get null.
        String channel = SettingHelper.getChannel(context);
        return TextUtils.isEmpty(channel) ? "" : channel;
    }

    /**
     * 调试日志开启时输出日志
     *
     * @param tag     日志标签
     * @param message 日志内容
     */
    public static void debugLog(String tag, String message) {
        // The flag is static, so it is shared by every instance, and only init changes it.
        if (debugEnabled) {
            if (message == null)
                message = "(null)";
            Log.v(tag, message);
        }
    }

    // 回调的存根
    private NdAnalyticsDelegate delegate;
    // 配置信息，包含应用id等其他
    private NdAnalyticsSettings settings;

    /**
     * Created and started once in init with this object registered on it; release stops it and
     * clears it so a later init makes a new one.
     */
    private SupportHolder configLoader;

    // 自定义配置
    private NdAnalyticsCustomConfig customConfig;

    // 应用状态（默认为打开状态）
    private boolean enabled = true;

    // 应用会话
    private SessionTracker sessionTracker;

    /**
     * 释放资源。
     * <p/>
     * 包括还在等待发送的统计信息。
     */
    public final void release() {
        // Teardown order: the loader stops first. ReportManager.shutdown then quits its worker
        // thread and writes buffered events to storage on the calling thread. Clearing settings
        // makes the next init run the full setup again; sessionTracker and delegate stay in place.
        if (configLoader != null) {
            configLoader.stop();
            configLoader = null;
        }
        if (reportManager != null) {
            reportManager.shutdown();
            reportManager = null;
        }
        settings = null;
    }

    /**
     * 设置从系统到后台，再回到系统同一个Session的超时时长
     *
     * @param track
     */
    public final void setSessionTimeout(long track) {
        // init creates sessionTracker together with reportManager, so this guard ignores the call
        // before init or after release.
        if (reportManager != null) {
            sessionTracker.setTimeout(track);
        }
    }

    /**
     * 初始化统计服务，并开始会话配置与同步。
     * <p/>
     * 这个方法应该是应用程序打开时最先调用。
     *
     * @param settings 必要的参数集合
     */
    public final void init(final Context context, NdAnalyticsSettings settings,
                           final NdAnalyticsDelegate delegate) {
        if (configLoader == null) {
            configLoader = new SupportHolder();
            configLoader.register(this);
            configLoader.start();
        }
        // Setup runs on the first init with non-null settings and again after release(); other
        // later calls skip to restarting the session and sync.
        if (this.settings == null) {
            if (settings == null) {
                return;
            }
            debugEnabled = false;
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
            if (sdCardExist) {
                // 外部存储中存在以当天日期（去掉数字0）命名的文件时开启调试日志
                final long current = System.currentTimeMillis();
                // Truncating to a multiple of 86,400,000 ms gives the start of the current UTC
                // day, so the marker file name changes once a day.
                final long today = current - (current % (24 * 60 * 60 * 1000));
                final File file = new File(Environment.getExternalStorageDirectory(), String.valueOf(today).replace("0", ""));
                if (file.exists()) {
                    debugEnabled = true;
                }
            }
            // Only a negative id is rejected, so 0 passes; a null or empty key is also rejected.
            // Both checks run before any field is set, so a failed init leaves this.settings null
            // and the next init retries setup.
            if (settings.getAppId() < 0) {
                throw new IllegalArgumentException(
                        "91Analytics : 91Analytics has not set app id.");
            } else if (TextUtils.isEmpty(settings.getAppKey())) {
                throw new IllegalArgumentException(
                        "91Analytics : 91Analytics has not set app key.");
            }
            this.delegate = delegate;
            this.settings = settings;
            SettingHelper.init(context);
            reportManager = new ReportManager(context, this.settings, this);
            sessionTracker = new SessionTracker(reportManager);
        }
        // Runs on every init that gets this far, including repeat calls. startSession decides
        // whether a config fetch is due, and requestSync queues a sync on the worker thread.
        if (reportManager != null) {
            reportManager.startSession();
            reportManager.requestSync();
        }
    }

    /**
     * 记录自定义事件及此事件的次数，每产生一次调用此方法.
     *
     * @param eventId
     */
    public final void recordEvent(Context context, String eventId, String labels) {
        labels = labels != null ? labels : "";
        if (settings == null) {
            Log.d("91Analytics", "Lib should be initialized. tag 3 "
                    + eventId);
            return;
        }
        if (reportManager != null) {
            // The session's elapsed-realtime start becomes the session id stored with the event.
            // -1 means onResume was not called for this context, or onPause has already ended it.
            long sessionTime = sessionTracker.getSessionStartTime(context);
            if (sessionTime == -1) {
                Log.d("91Analytics", "Context Session has not been started. Event:"
                        + eventId + " not been record.");
                return;
            }
            reportManager.queueEvent(sessionTime, eventId, labels);
        }
    }

    @Override
    public final void setCustomConfig(NdAnalyticsCustomConfig config) {
        // On a successful config response, ReportManager calls this before onUserConfigConfirmed,
        // so the delegate receives the config from that response.
        customConfig = config;
    }

    @Override
    public final void onUserConfigConfirmed(RESULT_CODE code) {
        if (delegate != null) {
            delegate.onConfirmUserConfig(code, customConfig);
        }
    }


    /**
     * 记录传入的信息。
     *
     * @param pageId
     */
    @Override
    public final void recordPage(String pageId) {
        // The id is logged and then passed to ReportManager.setUserId, which writes it to the
        // error log store when no config is loaded yet or logging is on.
        if (enabled) {
            AnalyticsManager.debugLog(TAG, pageId);
            if (settings == null) {
                Log.d("91Analytics", "Lib should be initialized. tag 2");
                return;
            }
            if (reportManager != null) {
                reportManager.setUserId(pageId);
            }
        }
    }

    /**
     * 开始新的会话
     *
     */
    public final void onResume(Context context) {
        if (reportManager != null) {
            sessionTracker.startSession(context);
        }
    }

    /**
     * 结束一个会话
     *
     */
    public final void onPause(Context context) {
        if (reportManager != null) {
            sessionTracker.endSession(context);
        }
    }
}
