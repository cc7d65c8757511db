/*
 * Core of the event pipeline. It owns the storage, saved preferences, current ReportConfig, event
 * type registry, task executor, and a background HandlerThread whose ReportHandler does most
 * storage and upload work. queueEvent filters events on the caller's thread, then either posts
 * them to the worker or, while the strategy is disabled during an upload, buffers them in
 * pendingEvents. reportStrategy decides when to send: by a count limit in TOTAL mode, or by a
 * timer from the last post time in INTERVAL mode. Upload and config results return through the
 * on...Result methods.
 */
package app.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;
import com.nd.analytics.NdAnalyticsSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 事件记录的核心类
 */
public class ReportManager {

    private static final String TAG = ReportManager.class.getSimpleName();
    /**
     * sendStoredEvents disables it while an upload runs, and onUploadResult enables it again;
     * acquire and release adjust how many stored events it counts.
     */
    Trigger reportStrategy;

    AnalyticsStorage eventStore;
    PreferenceStorage persistence;
    ReportConfig currentConfig;
    EventTypeRegistry eventTypes;
    // 任务执行器
    SelectionState taskExecutor;
    // 为了方便持有对象，多次获取。使用弱引用，不影响垃圾回收
    WeakReference contextRef;
    // 后台工作线程及其处理器
    private HandlerThread workThread = null;
    /**
     * shutdown sets this to null, and every post below checks it, so calls after shutdown post
     * nothing.
     */
    private ReportHandler handler = null;
    // 是否失效
    private boolean stopped = false;
    // 是否测试模式
    private boolean testMode = false;
    // 应用id和密钥
    private NdAnalyticsSettings settings;
    // 等待缓冲
    List pendingEvents = Collections.synchronizedList(new ArrayList());
    private int failureCount = 0;
    // 配置更新监听器
    private ConfigListener listener;

    public ReportManager(Context context, NdAnalyticsSettings settings,
                         ConfigListener listener) {
        // testMode is always false here, because field initializers run before the constructor
        // body.
        eventStore = new AnalyticsStorage(context, testMode);
        persistence = new PreferenceStorage(testMode);
        contextRef = new WeakReference(context);
        this.settings = settings;
        taskExecutor = new SelectionState(context);
        // Background-priority worker thread; the handler is bound to its looper, so every message
        // runs there in queue order.
        workThread = new HandlerThread("91Analytics[thread]",
                Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        handler = new ReportHandler(this, workThread.getLooper());
        this.listener = listener;
    }

    /**
     * Notify the result of configuring to listener.
     *
     * @param code The code to notify.
     */
    void notifyResult(RESULT_CODE code) {
        if (listener != null) {
            listener.onUserConfigConfirmed(code);
        }
    }

    /**
     * 仅初始化必要的配置信息到内存
     */
    private void ensureInitialized() {
        // Config, registry and strategy are loaded only on first need and only while the Context
        // is alive, so reportStrategy stays null until currentConfig has been loaded.
        Context context = (Context) contextRef.get();
        if (context != null) {
            if (currentConfig == null) {
                currentConfig = persistence.loadOptions(context);
                if (listener != null) {
                    listener.setCustomConfig(currentConfig.getCustomConfig());
                }
                scheduleNextReport();
            }
            if (eventTypes == null) {
                eventTypes = persistence.loadStatMap(context);
            }
        }
    }

    /**
     * 根据上报方式设置上报策略，并安排下一次发送
     */
    final void scheduleNextReport() {
        // Expects currentConfig to be non-null. In TOTAL mode the strategy starts from the number
        // of events already stored; if that already meets the limit, a send is queued 10 seconds
        // later.
        if (currentConfig
                .getReportType() == ReportType.TOTAL) {
            BrightnessCallback brs = new BrightnessCallback();
            brs.setLimit(currentConfig.getReportIntervalMinutes());
            brs.acquire(eventStore.countEvents());
            reportStrategy = brs;
            if (reportStrategy.isTriggered()) {
                if (handler != null) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 10 * 1000);
                }
            }
        } else {
            Context context = (Context) contextRef.get();
            if (context != null) {
                EntryActionListener tms = new EntryActionListener(
                        persistence.getLastPostTime(context));
                // Example: 1440 minutes gives 86,400,000 ms; if the last post was 3 hours ago,
                // next is 75,600,000 ms (21 hours).
                long delta = currentConfig.getReportIntervalMinutes()
                        * 60000L;
                tms.setInterval(delta);
                reportStrategy = tms;
                long last = tms.getStartTime();
                long now = System.currentTimeMillis();
                // The delay is the time left since the last post; if it has already passed, the
                // send runs at once.
                long next = last + delta - now;
                if (handler != null) {
                    // Any earlier timed send is removed, so only one is queued.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, next > 0 ? next : 0);
                }
            }
        }
    }

    /**
     * 判断当前网络是否可用于上报
     *
     * @return
     */
    final boolean isNetworkAvailable() {
        Context context = (Context) contextRef.get();
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no connected active network nothing is sent; with the wifi-only setting, a
        // connected wifi network is also required.
        if (info == null || !info.isConnected()) {
            return false;
        }

        // 如果只允许在WIFI情况下才发送数据.则判断当前网络是否有WIFI
        if (settings.isReportOnlyWifi()) {
            NetworkInfo infoWifi = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null == infoWifi || !infoWifi.isAvailable()
                    || !infoWifi.isConnected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取网络类型
     *
     * @return 10=wifi,30=移动网络,0=未知
     */
    private int getNetworkType() {
        Context context = (Context) contextRef.get();
        if (context == null)
            return 0;
        int networkType = 0;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (null == networkInfo) {
            return 0;
        }
        int type = networkInfo.getType();
        if (ConnectivityManager.TYPE_WIFI == type) {
            // wifi
            networkType = 10;
        } else if (ConnectivityManager.TYPE_MOBILE == type) {
            // 移动网络
            networkType = 30;
        }
        return networkType;
    }

    /**
     * 把事件队列中的事件全部存入数据库
     */
    final void flushPendingEvents() {
        int count = 0;
        if (pendingEvents.size() > 0) {
            try {
                Context context = (Context) contextRef.get();
                if (context == null)
                    return;
                // The buffer is copied and then cleared before writing, so a later flush does not
                // write the same events again.
                Object[] events = pendingEvents.toArray();
                if (events == null || events.length <= 0) {
                    return;
                }
                pendingEvents.clear();
                PendingEvent event = null;
                for (Object object : events) {
                    event = (PendingEvent) object;
                    EventStatType type = eventTypes.getEventType(event.eventId);
                    // Events whose type the current registry does not know are dropped, not
                    // stored.
                    if (type != null && type != EventStatType.UNKNOWN) {
                        count += eventStore.recordEvent(event.eventId,
                                event.labels, type, event.sessionId, event.networkType);
                    }
                }
            } catch (Exception e) {
                AnalyticsManager.debugLog(TAG, e.toString());
            }
            // Reached even after an exception, with the count of events written before it.
            reportStrategy.acquire(count);
        }
    }

    /**
     * 发送存储的事件
     */
    final void sendStoredEvents() {
        // When offline only the timer strategy is rescheduled; in TOTAL mode the next send waits
        // for the trigger.
        boolean isInterval = false;
        if (reportStrategy instanceof EntryActionListener) {
            isInterval = true;
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (!isNetworkAvailable()) {
            // Offline: buffered events still go to storage, and the timer strategy retries after
            // one full interval.
            flushPendingEvents();
            if (isInterval) {
                EntryActionListener tms = (EntryActionListener) reportStrategy;
                if (handler != null) {
                    // 按发送间隔再次尝试发送。
                    handler.sendEmptyMessageDelayed(1, tms.getInterval());
                }
            }
        } else {
            Context context = (Context) contextRef.get();
            if (context != null) {
                // 检查是否包含有数据发送
                List result = eventStore
                        .readEvents();
                int len = result.size();
                if (len > 0) {
                    EventRecord record = null;
                    // Walks backwards so that remove(i) does not shift indexes not yet visited.
                    // Records with unknown types are dropped from this batch; the rest get their
                    // count mode from the registry.
                    for (int i = len - 1; i >= 0; i--) {
                        record = (EventRecord) result.get(i);
                        String recordEventId = record.getEventId();

                        // 只发送符合配置的事件
                        EventStatType type = null;
                        if (eventTypes != null) {
                            type = eventTypes.getEventType(recordEventId);
                        }
                        if (type != null && type != EventStatType.UNKNOWN) {
                            record.setCountMode(type);
                        }else{
                            result.remove(i);
                        }
                    }
                    if(result.size() > 0){
                        // The strategy is disabled before the upload starts, so queueEvent buffers
                        // new events until onUploadResult enables it again. The post time saved
                        // now is what scheduleNextReport later measures the interval from.
                        reportStrategy.disable();
                        persistence.saveLastPostTime(context);
                        StatUploadRequest statsRn = new StatUploadRequest(
                                context, result, this);
                        taskExecutor.execute(statsRn);
                    }
                }
            }
        }
    }

    public final int getAppId() {
        return settings.getAppId();
    }

    public final int getEventCount(long sessionId) {
        // Returns whatever eventStore.deleteSession returns for this id; SessionTracker calls it
        // on resume to remove the row it saved at pause.
        return eventStore.deleteSession(sessionId);
    }

    public final long saveSession(SessionBase session) {
        return eventStore.insertSession(session);
    }

    public final void queueEvent(long sessionId, String eventId, String labels) {
        // The checks below need eventTypes and reportStrategy, which are set here only while the
        // Context is still alive.
        ensureInitialized();
        // Events are kept whenever a config is present and forceSend is on. Otherwise they are
        // kept only if the event id is registered, and an unrestricted registry reports every id as
        // registered.
        if ((currentConfig != null && currentConfig.isForceSend()) ? false : !eventTypes.isRegistered(eventId)) {
            Log.d("91Analytics", "Event Id:" + eventId + " is not recorded.");
            return;
        }
        // While sendStoredEvents has the strategy disabled, the event is buffered; otherwise it is
        // recorded on the worker thread through message 6. Either way, the network type is taken
        // now, at queue time.
        if (!reportStrategy.isEnabled()) {
            PendingEvent event = new PendingEvent();
            event.eventId = eventId;
            event.labels = labels;
            event.sessionId = sessionId;
            event.networkType = getNetworkType();
            pendingEvents.add(event);
        } else {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 6;
                msg.obj = new Object[]{eventId, labels, sessionId, getNetworkType()};
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * 配置请求的回调。
     * <p/>
     * 失败两次后通知失败，否则一分钟后重试。
     *
     * @param code
     */
    public final void onReportResponse(RESULT_CODE code, ResponseParser response) {
        // The count rises before the check. After one failure it is 1, and message 4 is queued to
        // retry in 60 seconds. A second failure in a row makes it 2, and the failure is reported
        // with no further retry. A success resets it to 0.
        failureCount++;
        if (code == RESULT_CODE.RESULT_SUCCESS) {
            if (listener != null) {

                // The listener gets the new custom config before notifyResult below, so the
                // delegate sees it with the success code. The full config is saved later on the
                // worker thread by message 5.
                listener.setCustomConfig(response.getReportConfig().getCustomConfig());
            }

            if (handler != null) {
                Message msg = handler.obtainMessage(5, response);
                handler.sendMessage(msg);
            }

            failureCount = 0;
            notifyResult(code);
        } else {
            boolean isRetryFailure = failureCount >= 2;
            if (isRetryFailure) {
                notifyResult(code);
            } else {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(4, 60000);
                }
            }
        }
    }

    /**
     * 事件发送返回的回调函数
     *
     * @param list       完成这次发送任务对象对应的数据库中事件对象
     * @param resultCode 服务端返回结果
     */
    public final void onUploadResult(RESULT_CODE resultCode, List list) {
        reportStrategy.enable();
        if (resultCode == RESULT_CODE.RESULT_SUCCESS) {
            if (handler != null) {
                Message msg = handler.obtainMessage(3, list);
                // Put at the front of the queue, so the sent rows are deleted before message 2
                // writes buffered events and maybe sends again, and before any queued event
                // records.
                handler.sendMessageAtFrontOfQueue(msg);
            }
        }

        if (handler != null) {
            handler.sendEmptyMessage(2);
        }


        // Interval mode restarts its timer for one full interval, counted from this result.
        if (reportStrategy instanceof EntryActionListener) {
            EntryActionListener tms = (EntryActionListener) reportStrategy;
            if (handler != null) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, tms.getInterval());
            }
        }
    }

    public final void setUserId(String userId) {
        // Stored when no config is loaded yet or logging is on; message 7 reads these rows with
        // readErrors for the log upload.
        if (currentConfig == null || currentConfig.isLogEnabled()) {
            Context context = (Context) contextRef.get();
            if (context != null) {
                eventStore.insertError(context, userId);
            }
        }

    }

    public final String getAppKey() {
        String appKey = settings == null ? "" : settings.getAppKey();
        return appKey == null ? "" : appKey;
    }

    final public void onStoredEventsSent(final RESULT_CODE responseCode,
                                         final List element) {
        // Only a success removes the uploaded log rows, through message 8; after shutdown the
        // stopped flag makes this do nothing.
        if (RESULT_CODE.RESULT_SUCCESS == responseCode) {
            if (!stopped) {
                Context context = (Context) contextRef.get();
                if (context != null) {
                    if (handler != null) {
                        Message msg = handler.obtainMessage(8, element);
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    public final void requestSync() {
        if (handler != null) {

            handler.sendEmptyMessage(7);
        }
    }

    public final void onOnlineDataResult(RESULT_CODE responseCode, final List element) {
        if (RESULT_CODE.RESULT_SUCCESS == responseCode) {
            if (!stopped) {
                Context context = (Context) contextRef.get();
                if (context != null && handler != null) {
                    Message msg = handler.obtainMessage(9, element);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public final void startSession() {
        ensureInitialized();
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }
        // shouldReport uses the day interval and the first-start flag, which are separate from the
        // minute interval used for sending events. A due check or a changed app version fetches
        // the config now.
        if (currentConfig.shouldReport()) {
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        } else if (currentConfig.isVersionChanged(context)) {

            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        } else {
// 还没到再发送的时间。
            new Handler().post(new NotifySuccessTask(this));
            if (handler != null) {
                handler.sendEmptyMessageDelayed(4, currentConfig.getTimeUntilReport());
            }
        }
    }

    public final boolean isRealtimeEnabled() {
        return currentConfig != null && currentConfig.isRealtimeEnabled();
    }

    /**
     * 释放还在等待发送的统计信息
     */
    public final void shutdown() {
        // stopped is set first, so result callbacks that arrive later post nothing; clearing
        // workThread makes a second shutdown do nothing.
        stopped = true;
        if (null != workThread) {
            taskExecutor.shutdown();
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.removeMessages(5);
            handler.removeMessages(6);
            handler.removeMessages(2);
            handler.removeMessages(7);
            handler.removeMessages(8);
            handler.removeMessages(9);
            // Buffered events are written after the looper quits, on the calling thread, and the
            // handler is cleared last so later posts are skipped.
            workThread.getLooper().quit();
            workThread = null;

            flushPendingEvents();

            handler = null;
        }
    }
}
