/*
 * Fetches sign data in the background when DownloadClient reports it is available, storing it in
 * the activity's signData. onPreExecute clears signData first, so an earlier value cannot count as
 * success. On the main thread, any sign data records the current time as the last sign time and
 * shows its toast text, or a signed message for result state 10001 with no text. It then switches
 * the right button to recharge and refreshes the screen. No data shows a network error toast.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdDataHelper;

final class SignTask extends AsyncTask {
    SignTask(UserGradeClickListener userGradeClickListener) {
        this.host = userGradeClickListener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (DownloadClient.isAvailable()) {
            this.host.activity.signData = NdDataHelper.getSignData();
        }
        return this.host.activity.signData != null ? true : false;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        super.onPostExecute(success);
        if (success || this.host.activity.signData != null) {
            NdDataHelper.setLastSignTime(System.currentTimeMillis());
            if (!TextUtils.isEmpty(this.host.activity.signData.getToastText())) {
                ToastUtil.show(this.host.activity.signData.getToastText());
            } else if (this.host.activity.signData.getResultState() == 10001) {
                ToastUtil.show(R.string.comment_signed);
            }
            this.host.activity.rightButton.setText(R.string.usergrade_recharge);
            this.host.activity.rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.host.activity.refresh(false);
            return;
        }
        ToastUtil.show(R.string.comment_sign_network_error);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.host.activity.signData = null;
    }

    final UserGradeClickListener host;
}
