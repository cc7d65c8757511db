/*
 * Holds the result of a custom-config request: the config text, a status that starts as NULL, and
 * a millisecond timestamp in extras. Each field is written through a plain setter and read back,
 * and a null config reads as an empty string.
 */
package com.nd.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NdAnalyticsCustomConfig {

    public enum CONFIG_STATUS {
        /**
         * 请求失败
         */
        NULL,
        /**
         * 未在规定时间内获得数据
         */
        TIMEOUT,
        /**
         * 数据可用
         */
        VALID

    }

    private long extras = 0;
    private CONFIG_STATUS status = CONFIG_STATUS.NULL;
    private String config = null;

    public NdAnalyticsCustomConfig() {
        extras = 0;
    }

    /**
     * 
     * @return 配置内容，未设置时返回空字符串
     */
    public String getConfig() {
        return config == null ? "" : config;
    }

    /**
     * 返回结果所赠时间戳
     * 
     * @return
     */
    public long getExtras() {
        return extras;
    }

    /**
     * 返回结果所赠时间戳，可读格式
     * 
     * @return
     */
    public String getReadableExtras() {
        // Treats extras as milliseconds since the epoch and formats it in the device's default
        // time zone. An unset value of 0 formats as the epoch itself.
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(extras));
    }

    /**
     * 获取结果状态
     * 
     * @return
     */
    public CONFIG_STATUS getStatus() {
        return this.status;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setExtras(long extras) {
        this.extras = extras;
    }

    public void setStatus(CONFIG_STATUS status) {
        this.status = status;
    }

}
