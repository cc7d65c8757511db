package com.nd.android.pandareader.zone.style.view.form;

import android.os.AsyncTask;

import com.nd.android.pandareader.download.DownloadClient;
import com.nd.netprotocol.NdDataHelper;

/**
 * Fetches sign data in the background, then posts message 1300 with the result to the view's
 * handler.
 */
final class StyleSignInTask extends AsyncTask {
    final StyleSignInView view;

    StyleSignInTask(StyleSignInView styleSignInView) {
        super();
        view = styleSignInView;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (DownloadClient.isNetworkAvailable()) {
            // With no network, signData keeps the null set in onPreExecute, so the request counts
            // as failed.
            view.signData = NdDataHelper.getSignData();
        }

        boolean bResult = view.signData != null;

        // Only tells whether sign data was loaded; the data itself
        // is read from view.signData afterwards.
        return Boolean.valueOf(bResult);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        super.onPostExecute(result);

        // Record sign time if it succeeded, or there is new SignData
        if (result.booleanValue() || view.signData != null) {
            // The result is true exactly when signData is non-null, so the time is recorded only
            // on success.
            NdDataHelper.setLastSignTime(System.currentTimeMillis());
        }
        view.handler.sendMessage(view.handler.obtainMessage(1300, view.signData));
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // This clears stale data so an earlier result cannot count as success.
        view.signData = null;
    }
}
