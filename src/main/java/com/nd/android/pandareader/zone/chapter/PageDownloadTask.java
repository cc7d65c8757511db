/*
 * Downloads a book's catalog page by page. Each downloadNext call loads one page, downloads that
 * page's unsaved chapters and reports progress. hasNext compares the next page number with the
 * page total the server reported on the last load. prepare resets paging and checks the keys, so
 * it must run before downloadNext. A paid chapter that has not been purchased stops the task.
 * Network failures and empty pages throw out of downloadNext.
 */
package com.nd.android.pandareader.zone.chapter;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.zone.ZoneUtils;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader_ssj.R;

/**
 * 页面批量下载任务
 * 
 */
public final class PageDownloadTask extends ChapterAdvancer {

    /**
     * 当前页码
     */
    private int pageIndex;

    /**
     * 总页数
     */
    private int pageCount;

    /**
     * 构造函数
     * 
     * @param primaryKey
     *            主键
     * @param secondaryKey
     *            次键
     */
    public PageDownloadTask(String primaryKey, String secondaryKey) {
        super(primaryKey, secondaryKey);
        pageIndex = 1;
        pageCount = 1;
    }

    /**
     * 执行下载前的准备
     * 
     * @return 是否准备成功
     */
    @Override
    public final boolean prepare() {
        // Paging restarts at page 1. pageCount stays 1 until the first load reports the real
        // total.
        pageIndex = 1;
        pageCount = 1;
        boolean ret = true;
        // 参数有效性检查
        if (paymentHelper == null || TextUtils.isEmpty(getPrimaryKey())
                || TextUtils.isEmpty(getSecondaryKey())) {
            ret = false;
        }

        // 参数没问题
        if (ret) {
            setTempPath(ApplicationInit.appContext.getString(R.string.start_free_chapter_download));

            // 触发用户回调
            if (listener != null) {
                listener.onPrepared(this, isFinished(), getTempPath());
            }
        }

        return ret;
    }

    /**
     * 执行下载下一个章节的任务
     */
    @Override
    public final void downloadNext() {
        try {
            String key = getPrimaryKey();
            // 更新下载地址
            String url = NovelZone.buildUrl(getBookId(), null, getPrimaryKey(),
                    getSecondaryKey(), getBookName(), pageIndex);

            // 指向下一页
            pageIndex++;

            // 获取章节列表
            final Chapter[] chapters = paymentHelper.loadCatalog(url,
                    this.getPrimaryKey(), this.getSecondaryKey());
            // The total is refreshed on every page. pageIndex has already been advanced, so it is
            // one more than the page being processed; the progress formulas allow for this with -2
            // and -1.
            pageCount = paymentHelper.getPageTotal();

            int count = 0;
            if (chapters != null && chapters.length > 0) {
                for (Chapter chapter : chapters) {
                    count++;
                    // Connectivity is checked before each chapter, and the exception aborts the
                    // task in the middle of the page.
                    if (!DownloadClient.isNetworkAvailable()) {
                        throw new Exception("net connect fail: bookname: "
                                + getSecondaryKey() + ", pageIndex: " + pageIndex);
                    }
                    // 进行有效性判断
                    if (chapter == null || !shouldDownload(chapter)) {
                        if (listener != null) {
                            // Example: pageCount 4, page 3 in progress (pageIndex 4), chapter 5 of
                            // 10. That gives (int)(500/10/4) = 12, plus (4-2)*100/4 = 50, for 62.
                            int progress = (int) ((100.0f * count) / chapters.length / pageCount);
                            if (pageIndex > 2) {
                                progress += ((pageIndex - 2) * 100) / pageCount;
                            }
                            listener.onProgress(progress);
                            PurchaseUtil.setTotal(progress);
                        }
                        continue;
                    }
                    if (TextUtils.isEmpty(findSavedFile(chapter))) {
                        // 下载此章节
                        if (chapter.isPaid()) {
                            // An unpurchased paid chapter stops the task and leaves the page loop,
                            // so no later chapter on this page is processed.
                            boolean flag = PurchasedChapterLoader.isChapterPurchased(
                                    key, ZoneUtils.formatBookId(getBookId()),
                                    chapter);
                            if (!flag) {
                                this.markStopped();
                                break;
                            }
                            // Paid chapters reach this point only when they are already recorded
                            // as purchased.
                            handlePayment(chapter);
                        } else {
                            // 非付费章节
                            downloadChapter(chapter);
                        }

                        // The key removed from the shared params is chapterId_volumeId, the same
                        // key passed to onChapterDownloaded.
                        String pair = PurchaseUtil.joinKey(
                                chapter.getChapterId(), chapter.getVolumeId());
                        PurchaseUtil.removeKey(pair);

                        if (listener != null) {
                            listener.onChapterDownloaded(chapter.getChapterName(), pair);
                        }

                        // The page is left early once running is cleared after a download.
                        if (!this.running) {
                            break;
                        }
                    }

                    // 触发用户回调
                    if (listener != null) {
                        int progress = (int) ((100.0f * count) / chapters.length / pageCount);
                        if (pageIndex > 2) {
                            progress += ((pageIndex - 2) * 100) / pageCount;
                        }

                        listener.onProgress(progress);
                        PurchaseUtil.setTotal(progress);
                    }
                }

                // 触发用户回调
                if (listener != null && this.running) {
                    // This is the progress at the end of a page. Example: page 3 of 4 done makes
                    // pageIndex 4, giving 3*100/4 = 75.
                    int progress = ((pageIndex - 1) * 100 / pageCount);
                    listener.onProgress(progress);
                    PurchaseUtil.setTotal(progress);
                }
            } else {
                // An empty page shows a network or connectivity toast and then throws, so the
                // caller sees a failure instead of a silent skip.
                int toastMsg;
                if (DownloadClient.isNetworkAvailable()) {
                    toastMsg = R.string.network_error;
                } else {
                    toastMsg = R.string.common_message_netConnectFail;
                }
                ToastUtil.show(toastMsg);
                throw new Exception("download fail!");
            }
        } catch (Throwable t) {
            // rethrow lets checked exceptions leave downloadNext without being declared in its
            // signature.
            throw rethrow(t);
        }
    }

    /**
     * 下载结束事件处理
     */
    @Override
    public final void onDownloadEnded() {
        super.onDownloadEnded();
        PurchaseUtil.clearParams();
    }

    /**
     * 是否还有需要下载的章节
     * 
     * @return 是否还有需要下载的章节
     */
    @Override
    public final boolean hasNext() {
        // This stays true until pageIndex passes the total reported by the last catalog load.
        return pageIndex <= pageCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.nd.android.pandareader.zone.chapter.ChapterAdvancer#getBookId()
     */
    @Override
    public final String getBookId() {
        // Without a stored book ID, one is built from the primary key and the author.
        return TextUtils.isEmpty(super.getBookId()) ?
        // 通过主键、作者获取bookId
                UrlBuilder.buildBookId(getPrimaryKey(), getAuthor())
                : super.getBookId();
    }

    /**
     * 原样抛出异常，无需在方法签名中声明受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
