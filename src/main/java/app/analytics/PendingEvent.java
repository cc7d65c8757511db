/*
 * An event buffered while an upload is in flight, written to storage later.
 */
package app.analytics;

/**
 * 等待缓存的事件
 */
final class PendingEvent {
    public long sessionId;
    public String eventId;
    public String labels;
    public int networkType;// 网络状态
}
