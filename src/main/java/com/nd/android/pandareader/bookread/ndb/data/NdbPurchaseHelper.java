/*
 * Reads the action from the activity's intent on the calling thread, then does the lookup in an
 * AsyncTask's background method. onPostExecute then delivers the ResultMessage to the callback on
 * the UI thread.
 */
package com.nd.android.pandareader.bookread.ndb.data;

import android.app.Activity;
import android.os.AsyncTask;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.payment.PurchaseCallback;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;

/**
 * Asks the book store, off the UI thread, whether the NDB book the reader was opened with (its
 * "key_primeval_url" action) may be downloaded; the answer goes to the callback. Without an
 * action there is nothing to ask, and the answer is the empty-request code -20.
 */
public final class NdbPurchaseHelper {
    public static void check(final Activity activity, final PurchaseCallback callback) {
        final NdActionLink action = NdActionLink.parse(activity.getIntent().getStringExtra("key_primeval_url"));
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // A null link and a link with a null URL both end here, without calling
                // PurchasedChapterLoader.
                if (action == null || action.getUrl() == null) {
                    return new ResultMessage(-20);
                }
                return PurchasedChapterLoader.getDownloadMessage(action.getUrl(), true);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The callback is called in every case, including the -20 answer.
                callback.onResult((ResultMessage) result);
            }
        }.execute();
    }
}
