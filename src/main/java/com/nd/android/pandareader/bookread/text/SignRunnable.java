/*
 * Sends the sign-in request. On result state 10000 or 10001 it posts the server's toast text,
 * saves the sign time, and marks the user-grade and browser screens for refresh. In any other
 * case, including when there is no network and so no request, it posts SignButtonResetRunnable and
 * shows a network-error toast.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdSignData;

final class SignRunnable implements Runnable {

    SignRunnable(RecommendSignPanel owerHolder) {
        this.owerHolder = owerHolder;
    }

    final RecommendSignPanel owerHolder;

    @Override
    public final void run() {
        NdSignData signData = null;
        if (DownloadClient.isNetworkAvailable()) {
            signData = NdDataHelper.getSignData();
        }
        if (signData != null && (signData.getResultState() == 10000
                || signData.getResultState() == 10001)) {
            //签到返回的Toast信息.
            String toastText = signData.getToastText();
            ToastRunnable loadRunnable = new ToastRunnable(this, toastText);
            RecommendSignPanel.runOnUiThread(owerHolder, loadRunnable);
            // 保存最后签到时间.
            NdDataHelper.setLastSignTime(System.currentTimeMillis());
            UserGradeActivity.markRefresh();
            BaseBrowserActivity.markReloadNeeded();
        } else {
            // 网络异常.
            //恢复签到按钮的状态.
            SignButtonResetRunnable runnable = new SignButtonResetRunnable(this);
            RecommendSignPanel.runOnUiThread(owerHolder, runnable);
            ToastUtil.show(R.string.comment_sign_network_error);
        }
    }

}
