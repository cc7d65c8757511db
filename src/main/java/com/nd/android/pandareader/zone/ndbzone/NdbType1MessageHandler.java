/*
 * Handles download results for NdbType1OnlineActivity, which either shows a page of the chapter
 * list or goes straight to a chapter download, depending on needsLoad. Code 10000 fills the list,
 * pagination and highlight, or starts page downloads. Codes 10001 and 10003 show a network toast
 * and close the activity unless it is in list mode. Code 10002 opens the chapter given in msg.obj.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.util.List;

final class NdbType1MessageHandler extends MagazineDownloader {
    final NdbType1OnlineActivity activity;
NdbType1MessageHandler(NdbType1OnlineActivity activity) {
    this.activity = activity;
}
public final void handleMessage(Message msg) {
    int tipMsgId;
    switch (msg.what) {
    case 10000:
        activity.totalChapters = getRecordNum();
        List loader = getChapterNames();
        // needsLoad selects list display; otherwise the activity only downloads the chapter and
        // never shows the list.
        if (activity.needsLoad) {
            // An empty result closes the activity only when there is no earlier list to keep
            // showing.
            if (loader.size() == 0) {
                activity.hideWaiting();
                tipMsgId = !DownloadClient.isConnected() ? R.string.common_message_netConnectFail : R.string.network_slow;
                ToastUtil.show(tipMsgId);
                if (activity.chapterNames == null || activity.chapterNames.size() == 0)
                    activity.finish();
                break;
            }
            activity.chapterNames = loader;
            // 20 chapters per index page
            tipMsgId = activity.chapterIndex % 20;
            int n = activity.chapterIndex / 20;
            activity.pageIndex = (Integer)msg.obj;
            activity.adapter.setItems(activity.chapterNames);
            activity.contentList.setAdapter(activity.adapter);
            activity.contentList.invalidate();
            if (n == activity.pageIndex && tipMsgId < loader.size()) {
                activity.contentList.setSelection(tipMsgId);
                activity.contentList.requestFocus();
                activity.adapter.setSelectedPosition(tipMsgId);
            } else
                activity.adapter.setSelectedPosition(-1);
            // chapterCount is filled from getPageCount once, while it is still 0. The floor layout
            // is shown only when it is above 1.
            if (activity.chapterCount == 0)
                activity.chapterCount = getPageCount();
            if (activity.chapterCount > 1)
                activity.floorLayout.setVisibility(View.VISIBLE);
            else
                activity.floorLayout.setVisibility(View.GONE);
            NdbType1OnlineActivity.resetStatus(activity);
            activity.setStatus(activity.adapter.getCount() <= 0 ? 1 : 0);
            // pageIndex is 0-based, so the indicator shows it plus one.
            activity.updatePageIndicator(activity.pageIndex + 1, activity.chapterCount);
            activity.hideWaiting();
        } else {
            activity.chapterNames = loader;
            activity.dataHandler.startPageDownload(activity.chapterIndex);
            // tipMsgId is reused here as the page number chapterIndex + 1, which is queued only
            // when its file is on neither storage.
            tipMsgId = activity.chapterIndex + 1;
            try {
                StorageInfo storageInfo = StoragePaths.chooseStorage(activity.dataHandler.buildPagePath(tipMsgId), 0L);
                if (!storageInfo.existsInPrimary && !storageInfo.existsInSecondary)
                    activity.dataHandler.queuePage(tipMsgId);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        break;
    case 10003:
        tipMsgId = !DownloadClient.isConnected() ? R.string.common_message_netConnectFail : R.string.network_slow;
        ToastUtil.show(tipMsgId);
        activity.hideWaiting();
        // Outside list mode there is no screen to fall back to, so the activity is closed after
        // the toast.
        if (!activity.needsLoad)
            activity.finish();
        break;
    case 10001:
        tipMsgId = DownloadClient.isConnected() ? R.string.network_error : R.string.common_message_netConnectFail;
        ToastUtil.show(tipMsgId);
        activity.hideWaiting();
        if (!activity.needsLoad)
            activity.finish();
        break;
    case 10002:
        tipMsgId = (Integer)msg.obj;
        NdbType1OnlineActivity.openChapter(activity, tipMsgId);
        break;
    default:
        super.handleMessage(msg);
    }

}
}
