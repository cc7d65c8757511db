package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.common.ResultMessage;

/**
 * 购买回调
 */
public interface PurchaseCallback {

    /**
     * 查询结果、等处完成时的回调
     */
    void onResult(ResultMessage result);

    /**
     * 单项内容准备好时的回调
     */
    void onItemReady(String url, String fileName, int type);

}
