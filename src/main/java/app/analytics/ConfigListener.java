package app.analytics;

import com.nd.analytics.NdAnalyticsCustomConfig;
import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;

/**
 * 自定义配置响应的接口
 */
public interface ConfigListener {

    /**
     * 当用户配置确认或失败时回调
     *
     * @param code 结果码
     */
    public void onUserConfigConfirmed(RESULT_CODE code);

    /**
     * 设置自定义的配置
     *
     * @param config 配置项
     */
    public void setCustomConfig(NdAnalyticsCustomConfig config);
}
