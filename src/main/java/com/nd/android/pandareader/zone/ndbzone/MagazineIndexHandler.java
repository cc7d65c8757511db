/*
 * Handles downloader messages for MagazineOnlineActivity by writing results into the activity's
 * fields and calling its navigation methods. Code 10000 means the index arrived: page attributes
 * and count are stored and the reader jumps to a page. Code 10002 carries a downloaded page number
 * to display, 10001 and 10003 only show toasts, and any other code goes to the base downloader.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;

final class MagazineIndexHandler extends MagazineDownloader {
    final MagazineOnlineActivity activity;

    MagazineIndexHandler(MagazineOnlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        final Context context = activity.getApplicationContext();
        switch (msg.what) {
        case 10000:
            activity.pageTypes = getPageAttribs();
            // The count is the larger of the reported page count and the attribute array length,
            // e.g. 8 reported with 10 attributes gives 10.
            activity.pageCount = Math.max(getPageCount(), activity.pageTypes.length);
            // show catagories
            if (activity.getIntent().getBooleanExtra("showdir", false)) {
                // With the showdir extra set, a catalog page index of zero or more is opened and
                // the break skips the saved pageIndex; a negative result falls back to it.
                int catPage = activity.findCatalogPage();
                if (catPage >= 0) {
                    activity.goToPage(catPage);
                    break;
                }
            }
            
            activity.goToPage(activity.pageIndex);
            break;
        case 10001:
            Toast.makeText(context, R.string.toast_msg_download_index_fail, Toast.LENGTH_SHORT).show();
            break;
        case 10002:
            // msg.obj must be an Integer. Failures other than I/O are shown as still loading
            // rather than as errors.
            final int pageNum = ((Integer)msg.obj).intValue();
            try {
                MagazineOnlineActivity.showDownloadedPage(activity, pageNum);
            } catch (IOException e) {
                Toast.makeText(context, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                LogUtils.error(e);
            } catch (Exception e) {
                Toast.makeText(context, R.string.common_message_isLoading, Toast.LENGTH_SHORT).show();
                LogUtils.error(e);
            }
            break;
        case 10003:
            Toast.makeText(context, R.string.network_slow, Toast.LENGTH_SHORT).show();
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
