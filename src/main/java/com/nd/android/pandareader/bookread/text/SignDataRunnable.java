/*
 * Loads the sign-in details, splits the server's comma-separated coin list, and posts a runnable
 * through RecommendSignPanel.runOnUiThread to show it. The login state decides whether the data is
 * refreshed and is also handed to the posted runnable. With no network, a result state other than
 * 10000 or an empty coin string, it shows a network-error toast and posts nothing.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdSignDetailData;

import java.util.ArrayList;
import java.util.Arrays;

final class SignDataRunnable implements Runnable {

    public SignDataRunnable(RecommendSignPanel owerHolder, boolean fromUser, boolean isUpdate) {
        this.owerHolder = owerHolder;
        this.fromUser = fromUser;
        // isUpdate is kept as showToast and only matters when signing is not enabled.
        this.showToast = isUpdate;
    }

    final RecommendSignPanel owerHolder;

    /**
     * LoadRunnable and DelayedLoadRunnable read this as parent.fromUser.
     */
    boolean fromUser = false;
    private boolean showToast = false;

    @Override
    public final void run() {
        NdSignDetailData signData = null;
        boolean needRefresh = SessionManager.isLoggedIn();
        boolean bCanRequestNetData = DownloadClient.isNetworkAvailable();
        if (bCanRequestNetData) {
            signData = NdDataHelper.getSignDetailData(needRefresh);
        }

        if (signData == null || signData.getResultState() != 10000
                || TextUtils.isEmpty(signData.getCoinStr())) {
            ToastUtil.show(R.string.network_error);
        } else {
            // "5,10,15" becomes ["5","10","15"]; copying into a new ArrayList gives a list that
            // can grow, unlike the fixed-size list from Arrays.asList.
            ArrayList<String> coinsArray = new ArrayList<String>(Arrays.asList(TextUtils.split(signData.getCoinStr(), ",")));
            final int index = signData.getIndex();
            final int signEnable = signData.getEnable();
            if (signEnable == 0) { // 不可签到
                // In this branch the last sign time is saved even when showToast is false and
                // nothing is posted.
                if (this.showToast) {
                    RecommendSignPanel.runOnUiThread(owerHolder, new DelayedLoadRunnable(this, coinsArray, index, needRefresh));
                }
                // 保存最后签到时间.
                NdDataHelper.setLastSignTime(System.currentTimeMillis());
            } else { // 签到
                LoadRunnable loadRunnable = new LoadRunnable(this, coinsArray, index, needRefresh);
                RecommendSignPanel.runOnUiThread(owerHolder, loadRunnable);
            }
        }
    }

}
