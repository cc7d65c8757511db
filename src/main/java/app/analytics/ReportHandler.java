/*
 * Runs ReportManager's background work on its worker thread, one message at a time, keyed by
 * msg.what. 1 sends stored events. 2 follows an upload by writing buffered events to storage. 3
 * deletes sent events. 4 starts a remote config fetch. 5 saves a fetched config. 6 records one
 * event. 7 syncs app-use data and logs. 8 and 9 delete uploaded log and session rows. Most cases
 * check that the weakly held Context is still alive before touching storage. The handler reads and
 * replaces ReportManager's package-private fields directly.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;

/**
 * 后台线程处理集
 */
@SuppressWarnings("rawtypes")
final class ReportHandler extends Handler {
    final ReportManager manager;

    public ReportHandler(ReportManager reportManager, Looper looper) {
        super(looper);
        manager = reportManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // 定时发送已存储的事件
            case 1:
                manager.sendStoredEvents();
                break;
            // 发送结束回调
            case 2:
                // Acts only if events were buffered while the strategy was disabled. They are
                // written to storage and, if that meets the strategy's trigger, sent at once.
                if (manager.pendingEvents.size() > 0) {
                    manager.flushPendingEvents();
                    if (manager.reportStrategy.isTriggered()) {
                        manager.sendStoredEvents();
                    }
                }
                break;
            // 发送成功后回调
            case 3:
                // 删除已发送的事件
                Context context1 = (Context) manager.contextRef.get();
                if (context1 != null) {
                    int removedCount;
                    // The strategy's count drops by the number of rows actually deleted.
                    removedCount = manager.eventStore
                            .deleteEvents((List) msg.obj);
                    if (manager.reportStrategy != null) {
                        manager.reportStrategy.release(removedCount);
                    }
                }
                break;
            // 远程获取配置信息
            case 4:
                Context context2 = (Context) manager.contextRef.get();
                if (context2 != null) {
                    // The request runs on the task executor, off this thread.
                    LineInfo request = new LineInfo(context2, manager);
                    manager.taskExecutor.execute(request);
                }
                break;
            // 配置回调后持久化新的统计类型事件和上报设置
            case 5:
                ResponseParser result = (ResponseParser) msg.obj;
                EventTypeRegistry map = result.getEventTypeRegistry();

                Context context3 = (Context) manager.contextRef.get();
                if (context3 != null) {
                    // The new registry is saved and also swapped in, so later lookups in cases 6
                    // and 1 use it.
                    manager.persistence.saveStatMap(context3, map);
                    manager.eventTypes = map;
                }

                ReportConfig config = result.getReportConfig();
                Context context4 = (Context) manager.contextRef.get();
                if (context4 != null) {
                    manager.persistence.saveOptions(context4, config);
                    if (!config.isLogEnabled()) {
                        manager.eventStore.deleteErrorsByVersion(context4);
                    }
                    if (!config.isRealtimeEnabled()) {
                        manager.eventStore.deleteAllSessions();
                    }

                    // Both branches adopt the new config, but only forceSend rebuilds the strategy
                    // and reschedules the next send. Otherwise the current strategy keeps its old
                    // mode and timing.
                    if(!config.isForceSend()){
                        manager.currentConfig = config;
                    }else{ // 重新设置上报策略
                        manager.currentConfig = config;
                        manager.scheduleNextReport();
                    }
                }
                break;

            // 记录事件
            // 达到条件则发送
            case 6:
                // The layout [eventId, labels, sessionId, networkType] must match the array
                // ReportManager.queueEvent builds.
                Object[] params = ((Object[]) msg.obj);
                String eventId = (String) params[0];
                String labels = (String) params[1];
                long sessionTime = (Long) params[2];
                int netType = (Integer) params[3];
                EventStatType type = manager.eventTypes.getEventType(eventId);
                // 只记录已配置类型的事件
                if (type != null && type != EventStatType.UNKNOWN) {
                    Context context6 = (Context) manager.contextRef.get();
                    if (context6 != null) {
                        int count = manager.eventStore.recordEvent(eventId,
                                labels, type, sessionTime, netType);
                        // Each stored event adds its returned count to the strategy; once that
                        // meets the trigger, stored events are sent right away.
                        manager.reportStrategy.acquire(count);
                        if (manager.reportStrategy.isTriggered()) {
                            manager.sendStoredEvents();
                        }
                    }
                } else {
                    Log.d("91Analytics",
                            "Event Id:" + eventId + " unknown stat type");
                }
                break;
            // 同步请求
            case 7:


                Context context7 = (Context) manager.contextRef.get();
                if (context7 != null) {
                    manager.eventStore.trimOldRecords();
                }
// 上报应用使用信息
                if (manager.currentConfig != null) {
                    Context context71 = (Context) manager.contextRef.get();
                    if (context71 != null) {
                        boolean isNetWorkAvailable = manager
                                .isNetworkAvailable();
                        List onlineData = null;
                        // Session rows are read only in realtime mode with a network. Otherwise
                        // the app-use request is still queued, with a null session list.
                        if (manager.currentConfig.isRealtimeEnabled()
                                && isNetWorkAvailable) {
                            onlineData = manager.eventStore
                                    .readSessions();
                        }

                        String userId = SettingHelper.getUserId();
                        AppUseUploadRequest request = new AppUseUploadRequest(
                                context71, userId, onlineData, manager);
                        manager.taskExecutor.execute(request);
                    }

                }
// 上报应用log
                if (manager.currentConfig != null) {
                    if (manager.currentConfig.isLogEnabled()
                            && manager.isNetworkAvailable()) {
                        Context context72 = (Context) manager.contextRef.get();
                        if (context72 != null) {
                            List logInfos = manager.eventStore
                                    .readErrors(context72);
                            // A log upload is queued only when there are rows to send.
                            if (logInfos.size() > 0) {
                                ListUploadRequest taskErrorLog = new ListUploadRequest(
                                        context72, logInfos, manager);
                                manager.taskExecutor.execute(taskErrorLog);
                            }
                        }
                    }
                }
                break;
            // 对log上传的回复
            case 8:
                Context context8 = (Context) manager.contextRef.get();
                if (context8 != null) {
                    manager.eventStore
                            .deleteErrors((List) msg.obj);
                }
                break;
            // 会话信息上传成功
            case 9:
                Context context9 = (Context) manager.contextRef.get();
                if (context9 != null) {
                    manager.eventStore
                            .deleteSessions((List) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
