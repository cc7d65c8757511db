/*
 * Processes download results for a MagazineChapterController and turns them into a text viewer
 * launch. Code 10000 reads the chapter list this downloader holds, starts the current chapter's
 * download and queues one more page if it is not stored yet. Codes 10001 and 10003 show a network
 * toast and hide the waiting indicator. Code 10002 builds the viewer Intent, with file path, saved
 * position, neighbouring chapter names, last-chapter and purchase flags, then starts it. Building
 * that Intent may also start extra index-page loads for neighbouring names. All state lives on the
 * owner controller.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.util.List;

final class ChapterControllerHandler extends MagazineDownloader {
    final MagazineChapterController owner;
    ChapterControllerHandler(MagazineChapterController controller) {
        owner = controller;
    }

    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 10000:
            // getRecordNum becomes lastChapterIndex, which the 10002 case later compares with
            // chapterIndex + 1 to set isLast and the purchase hint.
            owner.lastChapterIndex = getRecordNum();
            List names = getChapterNames();
            owner.chapterNames = names;

            // After the current chapter's download starts, page number chapterIndex + 1 is queued
            // only when its file is on neither storage; exceptions from the check are logged and
            // not passed on.
            owner.loader.startPageDownload(owner.chapterIndex);

            int ndbNum = owner.chapterIndex + 1;
            try {
                StorageInfo info = StoragePaths.chooseStorage(owner.loader.buildPagePath(ndbNum), 0L);
                if (!info.existsInPrimary && !info.existsInSecondary) {
                    owner.loader.queuePage(ndbNum);
                }
            } catch (final Exception ex) {
                LogUtils.error(ex);
            }
            break;

        case 10001:
        	// msginfo is declared here but stays in scope for the later cases of this switch,
        	// which is why case 10003 can assign it without declaring it.
        	int msginfo = R.string.common_message_netConnectFail;
            // When the bundle's executeType is 1 the toast is suppressed, but the waiting
            // indicator below is still hidden.
            if (owner.bundle == null || owner.bundle.getInt("executeType", 0) != 1) {
                msginfo = DownloadClient.isConnected() ? R.string.network_error
                        : R.string.common_message_netConnectFail;
                ToastUtil.show(msginfo);
            }
            
            if (owner.activity != null && owner.activity instanceof BaseActivity) {
                ((BaseActivity) owner.activity).hideWaiting();
            }
            break;

        case 10003:
            if (owner.bundle == null || owner.bundle.getInt("executeType", 0) != 1) {
                // Unlike case 10001, a connected device gets the slow-network text here; only a
                // lost connection gives the connect-fail text.
                msginfo = DownloadClient.isConnected() ? R.string.network_slow
                        : R.string.common_message_netConnectFail;
                ToastUtil.show(msginfo);
            }
            if (owner.activity != null && owner.activity instanceof BaseActivity) {
                ((BaseActivity) owner.activity).hideWaiting();
            }
            break;

        case 10002:
            // With executeType 1 no viewer is launched for this message.
            if (owner.bundle != null && owner.bundle.getInt("executeType", 0) == 1) {
            	break;
            }
            // msg.obj must be an Integer chapter index, or the cast fails.
            int chapterIndex = (Integer) msg.obj;
            owner.loader.buildPagePath(chapterIndex);
            final StorageInfo info = StoragePaths.chooseStorage(owner.loader.buildPagePath(chapterIndex),
                    0L);
            final String filePath;
            // The primary storage path is used when the file exists there; otherwise the secondary
            // path is passed on.
            if (info.existsInPrimary) {
            	filePath = info.primaryPath;
            } else {
            	filePath = info.secondaryPath;
            }

            final Context context = owner.activity.getBaseContext();
            Intent intent = new Intent(context, TextViewerActivity.class);
            intent.putExtra("absolutePath", filePath);
            intent.putExtra("ndb1_online", true);
            intent.putExtra("bookId", owner.bookId);
            intent.putExtra("magazineId", owner.magazineId);
            intent.putExtra("magazineName", owner.magazineName);
            // With the default sectOffset -2 and actualOffset -1 no position is sent. If only
            // sectOffset is at least 0, actualOffset comes from the bundle, defaulting to 0.
            if (owner.openType == 0) {
                if (owner.sectOffset >= 0 || owner.actualOffset >= 0) {
                    intent.putExtra("location", owner.location);
                    intent.putExtra("sectOffset", owner.sectOffset);
                    if (owner.actualOffset < 0)
                        intent.putExtra("actualOffset", owner.bundle.getInt("actualOffset", 0));
                    else
                        intent.putExtra("actualOffset", owner.actualOffset);
                }
            } else if (owner.openType == 1 && owner.chapterIndex == chapterIndex) {
                intent.putExtra("location", owner.location);
                intent.putExtra("sectOffset", owner.sectOffset);
            }

            owner.chapterIndex = chapterIndex;

            intent.putExtra("chapterIndex", owner.chapterIndex);
            // position of the chapter within its index page of 20
            int chapterPos = owner.chapterIndex % 20;
            // chapterNames holds only the loaded index page, so chapter 45 takes its name from
            // slot 5; the name is null when the list is shorter.
            intent.putExtra(
                    "chapterName",
                    owner.chapterNames != null && owner.chapterNames.size() > chapterPos ? (String) owner.chapterNames
                            .get(chapterPos) : null);
            chapterPos = owner.chapterIndex % 20;
            String chapterName = null;
            // A chapter at the start of an index page, such as 40, gets no previous name, and no
            // other page is loaded.
            if (chapterPos == 0) {
                chapterName = null;
            } else {
                // For chapter 45 the previous name is slot 4. If the list does not reach that slot
                // and an earlier page exists, PreviousPageIndexLoader fetches page pageIndex - 1
                // and is sent message 10004 after 100 ms. This Intent still carries a null
                // previous name.
                chapterPos = owner.chapterIndex % 20 - 1;
                if (owner.chapterNames != null && owner.chapterNames.size() > chapterPos) {
                    chapterName = (String) owner.chapterNames.get(chapterPos);
                } else {
                    if (owner.pageIndex > 0) {
                        // load the previous index page
                        Activity activity = owner.activity;
                        MagazineDownloader magazineDownloaderHandler = new PreviousPageIndexLoader(
                                owner);
                        magazineDownloaderHandler.setPageIndex(owner.pageIndex - 1);
                        magazineDownloaderHandler.setSourceUrl(owner.magazineName);
                        magazineDownloaderHandler.setActionUrl(owner.bundle.getString("key_primeval_url"));
                        magazineDownloaderHandler.openBook(owner.magazineId, 1);
                        magazineDownloaderHandler.sendEmptyMessageDelayed(
                                10004, 100);
                    }
                }
            }
            intent.putExtra("previous_chapter", chapterName);

            // For chapter 59 the next slot is 20, past a 20-name page. The next name stays null,
            // and NextPageIndexLoader fetches page pageIndex + 1, but only while that page is
            // below chapterCount.
            chapterPos = owner.chapterIndex % 20 + 1;
            chapterName = null;
            if (owner.chapterNames != null && owner.chapterNames.size() > chapterPos) {
                chapterName = (String) owner.chapterNames.get(chapterPos);
            } else {
                if (owner.pageIndex >= 0 && owner.pageIndex + 1 < owner.chapterCount) {
                    // load the next index page
                    Activity activity = owner.activity;
                    MagazineDownloader magazineDownloaderHandler = new NextPageIndexLoader(
                            owner);
                    magazineDownloaderHandler.setPageIndex(owner.pageIndex + 1);
                    magazineDownloaderHandler.setSourceUrl(owner.magazineName);
                    magazineDownloaderHandler.setActionUrl(owner.bundle.getString("key_primeval_url"));
                    magazineDownloaderHandler.openBook(owner.magazineId, 1);
                    magazineDownloaderHandler.sendEmptyMessageDelayed(
                            10004, 100);
                }
            }
            intent.putExtra("next_chapter", chapterName);
            // isLast is true when the record count equals chapterIndex + 1; for example a count of
            // 50 with chapter 49.
            intent.putExtra("isLast", owner.lastChapterIndex == chapterIndex + 1);
            intent.putExtra("key_primeval_url", owner.bundle.getString("key_primeval_url"));

            intent.putExtra("code_des", owner.loader.getDescription());
            intent.putExtra("code_payment_entity", owner.loader.buildPaymentEntity());
            intent.putExtra("code_destine_relative_directory",
                    owner.loader.getBookDir());
            intent.putExtra("code_magazine_index_path", owner.loader.getIndexPath());
            intent.putExtra("key_auto_scroll", owner.bundle.getBoolean("key_auto_scroll", false));
            // The auto-play setting is taken from the caller's bundle.
            intent.putExtra("key_auto_playbook", owner.bundle.getInt("key_auto_playbook", 0));
            intent.putExtra("key_auto_playbook_from_bookshop",
                    owner.bundle.getInt("key_auto_playbook_from_bookshop", 0));
            // On the last chapter, with a non-empty chapter list and a price that is neither empty
            // nor "0", next_chapter is replaced by the purchase tip text and key_purchase_hint is
            // set.
            boolean needToPurchase = false;
            if (owner.chapterNames != null && !owner.chapterNames.isEmpty()
                    && owner.lastChapterIndex == chapterIndex + 1) {
                if (TextUtils.isEmpty(owner.loader.getPrice())
                        || "0".equals(owner.loader.getPrice())) {
                    needToPurchase = false;
                } else {
                    intent.putExtra("next_chapter", owner.activity.getBaseContext().getString(
                            R.string.purchase_tip));
                    needToPurchase = true;
                }
            }
            intent.putExtra("key_purchase_hint", needToPurchase);

            // The viewer is started first; only an NdbType1OnlineActivity owner is then finished,
            // and the slide animation is applied afterwards.
            owner.activity.startActivity(intent);
            if (owner.activity != null && owner.activity instanceof NdbType1OnlineActivity) {
                owner.activity.finish();
            }
            owner.activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            // activeViewer is static; ChapterFinishHandler finishes whatever it holds one second
            // after the new viewer has been started.
            if (MagazineChapterController.activeViewer != null) {
                Handler finishHandler = new ChapterFinishHandler(owner);
                finishHandler.sendEmptyMessageDelayed(0, 1000);
            }

            if (owner.activity instanceof BaseActivity) {
                ((BaseActivity) owner.activity).hideWaiting();
            }
            break;

        // Other message codes fall through to MagazineDownloader's own handling.
        default:
            super.handleMessage(msg);
        }

    };
};
