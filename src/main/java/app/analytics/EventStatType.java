package app.analytics;

/**
 * 事件统计类型
 *
 */
public enum EventStatType {
    /**
     * 无法识别的类型
     */
    UNKNOWN,
    /**
     * 累加
     */
    ACCUMULATIVE,

    /**
     * 不累加
     */
    NOT_ACCUMULATIVE,
}
