/*
 * Routes download results to the cartoon activity on the handler's thread. Message 10000 resets
 * pageAction to -1 and starts loading the current page. Message 10002 shows a finished page in the
 * way the activity's pageAction asks for. Message 10003 hides loading and shows a slow-network
 * toast. Any other code goes to the downloader's own handling.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader_ssj.R;

final class CartoonMessageHandler extends MagazineDownloader {
    final CartoonOnlineActivity activity;

    CartoonMessageHandler(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 10000:
                activity.pageAction = -1;
                activity.loadCurrentPage();
                return;
            case 10002:
                // The message object carries the finished page number as an Integer.
                int intValue = ((Integer) message.obj).intValue();
                if (activity.pageAction == -1) {
                    activity.showCurrentPage();
                } else if (activity.pageAction == 2) {
                    activity.showNextPage(intValue);
                } else if (activity.pageAction == 1) {
                    activity.showPreviousPage(intValue);
                } else if (activity.pageAction == 4 || activity.pageAction == 3 || activity.pageAction == 5) {
                    if (intValue == activity.currentPage) {
                        activity.displayPage(intValue, activity.currentImage);
                    } else if (intValue == activity.currentPage + 1) {
                        activity.displayPage(intValue, activity.nextImage);
                    } else if (intValue == activity.currentPage - 1) {
                        activity.displayPage(intValue, activity.previousImage);
                    }
                }
                // Loading is hidden for every 10002 message, even when no view took the page.
                activity.hideLoading();
                return;
            case 10003:
                activity.hideLoading();
                Toast.makeText(activity, R.string.network_slow, Toast.LENGTH_SHORT).show();
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }
}
