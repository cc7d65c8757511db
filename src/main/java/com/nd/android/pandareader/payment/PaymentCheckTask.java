/*
 * Queries download addresses on a background thread and delivers the ResultMessage to a
 * PurchaseCallback on the UI thread. Each PaymentEntity gives a URL: its stored one when its
 * version is 1, or else one built by UrlBuilder. getDownloadMessage resolves that URL with backup
 * retry allowed.
 */
package com.nd.android.pandareader.payment;

import android.os.AsyncTask;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 向服务器查询指定资源的下载地址
 */
public final class PaymentCheckTask extends AsyncTask {

    private PurchaseCallback callback;
    
    private PaymentCheckTask(PurchaseCallback callback){
        super();
        this.callback = callback;
    }

    // 供包内其他类创建实例，最后一个参数不使用
    PaymentCheckTask(PurchaseCallback callback, byte unused){
        this(callback);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Stays -20 when no entity is passed; with several entities each is queried but only the
        // last result is returned.
        ResultMessage resultMsg = new ResultMessage(-20);

        if (params != null && params.length > 0) {
            for (PaymentEntity entity : (PaymentEntity[]) params) {
                String url = entity.getUrl();
                if (entity.getVersion() != 1)
                    url = UrlBuilder.buildUrl(entity);
                LogUtils.info(url);
                resultMsg = PurchasedChapterLoader.getDownloadMessage(url, true);
            }
        } //end if

        return resultMsg;

    }

    @Override
    protected final void onPostExecute(Object result) {
        ResultMessage message = (ResultMessage)result;
        super.onPostExecute(message);
        // With no callback the result is dropped.
        if(callback !=null){
            callback.onResult(message);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
