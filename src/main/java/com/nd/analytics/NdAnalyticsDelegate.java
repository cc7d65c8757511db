/*
 * Callback base that receives the outcome of a custom-config request as a success or failure code
 * plus the NdAnalyticsCustomConfig carrying the data.
 */
package com.nd.analytics;

public abstract class NdAnalyticsDelegate {

    public enum RESULT_CODE {

        /**
         * 请求失败
         */
        RESULT_FAIL,
        /**
         * 请求成功
         */
        RESULT_SUCCESS

    }

    /**
     * 个性化设置返回
     * 
     * @param resultCode
     * @param config
     */
    public abstract void onConfirmUserConfig(RESULT_CODE resultCode, NdAnalyticsCustomConfig config);
}
