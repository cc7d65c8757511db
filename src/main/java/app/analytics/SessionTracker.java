/*
 * Keeps one open SessionBase per Context in a WeakHashMap, and gives its elapsed start to
 * AnalyticsManager.recordEvent as the session id. A closed session stays in currentSession with
 * its pause time, so a start within sessionTimeout of the pause reuses it. In realtime mode each
 * closed session is saved through ReportManager, and its row id is kept so a resume can delete it.
 */
package app.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.WeakHashMap;

/**
 * 一次session的统计。
 * <p/>
 * 需要在应用启动的时候调用 onResume方法，应用从后台切入前台。 或者在应用关闭的时候调用 onPause方法，应用重前台切入后台。
 */
public final class SessionTracker {
    // Context 为key保存已经执行过的 session
    private WeakHashMap sessionsByContext;
    // 对应活动 session 的数据库对应id
    private long lastSessionId;
    // 当前已经创建过，但没有关闭的session
    private SessionBase currentSession;
    // 事件上报管理
    private ReportManager reporter;
    // 在统计关闭了当前activity到启动下一个activity，间隔不超过 sessionTimeOut 毫秒时，当作同一次应用会话。 ms
    private long sessionTimeout = 10 * 1000;
    // 上次暂停的时候的时间time
    private long pausedAt = -START_OFFSET;

    /**
     * pausedAt starts at, and is reset to, -30001, so currentTime - pausedAt is at least 30001 ms
     * and cannot pass the resume check while the timeout is at most 30001 ms.
     */
    private final static long START_OFFSET = 30001L;

    public SessionTracker(ReportManager rm) {
        lastSessionId = -1;
        sessionsByContext = new WeakHashMap();
        reporter = rm;
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime < 0)
            pausedAt = currentTime - START_OFFSET;
    }

    public final void setTimeout(long track) {
        sessionTimeout = track;
    }

    public final void startSession(Context context) {
        if (sessionsByContext.containsKey(context)) {
            Log.d("91Analytics",
                    "Context Session has already been start.");
            return;
        }
        if (currentSession != null) {
            long currentTime = SystemClock.elapsedRealtime();
// 再activity已经结束的时候，重新启动app
            if (currentTime - pausedAt < sessionTimeout) {
                AnalyticsManager.debugLog("91Analytics", "Resume Last Session.");
                // Deletes the row saved at pause; the returned value is not used. The reused
                // session keeps its elapsed start, so its events keep the same session id.
                int n = reporter.getEventCount(lastSessionId);
                currentSession.setEndTime(Long.MAX_VALUE);
                pausedAt = -START_OFFSET;
                lastSessionId = (long) -1;
                sessionsByContext.put(context, currentSession);
                return;
            }
        }
        AnalyticsManager.debugLog("91Analytics", "Create New Session.");
        // 同一个时间在一个context中只能有一次session
        SessionBase session = new SessionBase();
        session.setElapsedStart(SystemClock.elapsedRealtime());
        session.setWallStart(System.currentTimeMillis());
        session.setEndTime(Long.MAX_VALUE);
        sessionsByContext.put(context, session);
    }

    public final void endSession(Context context) {
        if (!sessionsByContext.containsKey(context)) {
            Log.d("91Analytics",
                    "Context Session has't been started.");
            return;
        }
        SessionBase session = (SessionBase) sessionsByContext.get(context);
        long timeNow = System.currentTimeMillis();
        // The wall start is rebuilt as now minus the elapsed duration: with 60,000 ms elapsed and
        // wall time W, it becomes W - 60,000, whatever the wall clock did mid-session.
        session.setEndTime(timeNow);
        // 每次session的时间起点加上当前session消耗掉的毫秒数
        session.setWallStart(timeNow
                - (SystemClock.elapsedRealtime() - session.getElapsedStart()));
        currentSession = session;
        // pause time
        pausedAt = SystemClock.elapsedRealtime();
        sessionsByContext.remove(context);
        SessionBase sessionToSend = currentSession;
        if (reporter != null) {
            if (reporter.isRealtimeEnabled()) {
                // Saved only in realtime mode; otherwise lastSessionId keeps its previous value.
                lastSessionId = reporter.saveSession(sessionToSend);
            }
        }
    }

    public final long getSessionStartTime(Context context) {
        SessionBase session = (SessionBase) sessionsByContext.get(context);
        if (session != null)
            return session.getElapsedStart();
        return -1L;
    }
}
