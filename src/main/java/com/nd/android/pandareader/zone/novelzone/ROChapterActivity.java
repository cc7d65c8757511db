/*
 * Chapter catalog screen for an online novel. It loads the catalog one page at a time from the
 * server, lets the user move between pages, and opens a chapter from local storage, by download,
 * or through a payment task. onCreate reads the book from the intent and turns a chapter index
 * into a starting page and an in-page offset, then calls onPanelReset, which wires up the
 * batch-download button and requests the first page. requestChapter sets isBusy, schedules a
 * 30-second TimeoutTask and hands the built URL to a background thread, which reports back through
 * the handler fields. openChapter posts message 2 to uiHandler when chapter content is ready and
 * message 1 on its failure paths, and isBusy blocks page moves and chapter clicks while it is set.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.common.BookLookup;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.UrlParser;
import com.nd.android.pandareader.zone.chapter.BatchDownloadButton;
import com.nd.android.pandareader.zone.chapter.ChapterListener;
import com.nd.android.pandareader.zone.chapter.ChapterAdvancer;
import com.nd.android.pandareader.zone.chapter.DownloadEventListener;
import com.nd.android.pandareader.zone.chapter.DownloadFinishListener;
import com.nd.android.pandareader.zone.chapter.PurchaseUtil;
import com.nd.android.pandareader.zone.chapter.TaskListener;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;

/**
 * 小说目录界面
 *
 */
public class ROChapterActivity extends ContentActivity {
    /** 每次查询的章节数量 */
    static final int CHAPTER_PAGE_SIZE = 20;

    private final int pageSize = 10;

    private final int rowLimit = 2;

    private final int retryLimit = 3;

    /**
     * Payment task created by the most recent openChapter call for a paid chapter that had no
     * cached file.
     */
    private PaymentHandler currentPayment;

    /** 小说所属站点 ID */
    String siteId;

    /** 小说 ID */
    String bookId;

    String bookName;

    /** 小说章节目录地址 */
    String chaptersUrl;

    String pendingUrl;

    /**
     * Cleared at the start of every catalog request in requestChapter.
     */
    private ArrayList pendingTexts = new ArrayList();

    /**
     * Created anew on each onPanelReset. It builds payment entities, supplies the base URL for
     * free-chapter downloads, and gives the download directory that the back key cancels.
     */
    CatalogManager paymentHelper;

    /**
     * When this is non-null and the screen was opened from TextViewer, the back key restores
     * chapterItems from it and resets currentPage to initialChapter.
     */
    Chapter[] cachedItems = null;

    /**
     * Chapters of the loaded catalog page, indexed by list position. clickChapter and openChapter
     * index it directly, so positions must lie inside its bounds.
     */
    Chapter[] chapterItems;

    BatchDownloadButton chapterDownloader;
    ChapterListAdapter chapterListAdapter;

    /**
     * 1-based catalog page. For example, chapter index 45 with CHAPTER_PAGE_SIZE 20 gives page 3.
     */
    int currentPage;

    /**
     * Total catalog pages. gotoPage and onJumpTo clamp their targets into 1..pageCount.
     */
    int pageCount;

    /** 翻页状态记录 */
    int pendingPage = -1;

    /** 翻页状态记录 */
    String pendingKeyA = new String();

    /** 翻页状态记录 */
    String pendingKeyB = new String();

    /** 翻页状态记录 */
    int pendingPageCount = -1;

    /**
     * Position in chapterItems of the chapter last opened. Request code 3 in onActivityResult
     * steps it back or forward.
     */
    int currentChapterPos;
    /**
     * Launch chapter index modulo CHAPTER_PAGE_SIZE, copied to initialOffset.
     */
    int offsetInPage = 0;

    /**
     * Reset to false at the start of every catalog request.
     */
    boolean isLoading = false;

    /**
     * Set by requestChapter and openChapter. While it is true, gotoPage, clickChapter and both
     * page buttons do nothing. Request code 7040 clears it.
     */
    boolean isBusy = false;

    /**
     * Set right after onPanelReset issues its first page load.
     */
    boolean isPrefetching = false;

    /**
     * Last scroll state reported by the list. The paid markers are refreshed only when it becomes
     * idle.
     */
    int scrollState;

    /** 章节加载跳转终点所在页 */
    int initialChapter;
    /**
     * In-page position of the launch chapter. openInitialChapter clicks it once its page is
     * current.
     */
    int initialOffset;

    /**
     * One-shot flag. getPaidChapters passes it once as the refresh argument and then clears it.
     */
    boolean needRefreshPaid = false;

    /**
     * When true, the download guide is shown on every focus change, and it sets the download
     * button's visibility on tabs other than the first.
     */
    private boolean hasGuide;

    /**
     * Replaced on every request. Each instance fires a TimeoutTask 30 seconds after the request
     * starts.
     */
    Timer timeoutTimer;

    /**
     * Set when the back key leaves without a TextViewer origin and without a running purchase
     * task.
     */
    boolean exitRequested = false;

    boolean wasPaused = false;

    /**
     * Path of the chapter content located or downloaded by openChapter. It is set before message 2
     * is posted.
     */
    protected String chapterContent;

    int chapterCount;

    /**
     * Upper bound used when stepping to the next chapter within the current page.
     */
    int chapterListSize;

    int lastVisibleIndex;

    /**
     * Never null after onCreate. It is built from individual intent extras when no Book parcel is
     * supplied.
     */
    Book book = null;

    /** 是否跳上一页 */
    boolean isPrevNavigating = false;

    /** 是否跳下一页 */
    boolean isNextNavigating = false;

    /**
     * Cleared each time openChapter starts.
     */
    boolean isRetrying = false;

    /**
     * Integer.MIN_VALUE means no index was supplied. onCreate lets it override the launch chapter
     * only when the extra is all digits and parses to another value.
     */
    int requestedChapterIndex = Integer.MIN_VALUE; //请求数据所在小说章节索引

    /**
     * onCreate stores the starting page number here.
     */
    int lastChapterIndex = -1;

    /**
     * Cleared on every manual list click.
     */
    boolean isAutoNext = false;

    /**
     * Last set returned by PurchasedChapterLoader. It is kept unchanged when a later query throws.
     */
    Set paidChapterSet;
    /**
     * Set from the launching link by PurchaseUtil.extractFreeType, only in online-reading mode.
     */
    String sessionId;

    /**
     * Background threads, timers and download tasks report back to this activity through these
     * handlers and listeners. Each one receives this instance.
     */
    Handler loadHandler = new LoadHandler(this);
    Handler cancelHandler = new ChapterHandler(this);
    ChapterUiHandler chapterHandler = new ChapterResultHandler(this);
    Handler uiHandler = new UiHandler(this);
    private DownloadEventListener pageListener = new PageListener(this);
    ChapterListener firstSkinListener = new FirstSkinListener(this);
    ChapterListener secondSkinListener = new FirstSkinListener(this);
    private TaskListener ownerListener = new OwnerListener(this);
    private DownloadFinishListener errorListener = new ErrorListener(this);
    /**
     * restartTimeoutCheck works through message 4300 on this handler.
     */
    Handler timeoutHandler = new TimeoutHandler(this);

    /** 重新启动超时检查 */
    void restartTimeoutCheck() {
        // Removing before sending keeps at most one 4300 message queued here, so repeated calls
        // restart the check instead of stacking messages.
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(4300);
            timeoutHandler.sendEmptyMessage(4300);
        }
    }

    /**
     * Clamps the target into 1..pageCount, for example 0 becomes 1 and 9 with pageCount 7 becomes
     * 7. It returns without loading when the clamped page is already current or a load is in
     * progress.
     */
    private void gotoPage(int iTargetPage, PageIndex index) {
        int targetPage = iTargetPage;
        if (targetPage <= 0) {
            targetPage = 1;
        } else if (targetPage > pageCount) {
            targetPage = pageCount;
        }

        if (targetPage == currentPage) {
            return;
        }
        if (isBusy) {
            return;
        }
        loadChapter(bookId, siteId, targetPage, index);
    }

    /** 加载指定页并在完成后跳转到下一章 */
    void requestNextChapter(String novelId, String sourceSiteId, int pageIndex) {
        // Same request as a normal page load, but with nextChapter set to true and no position.
        requestChapter(novelId, sourceSiteId, pageIndex, true, null);
    }

    /** 结束购买任务，需要时关闭 TROChapterActivity */
    void endPurchaseTask(boolean cancel, boolean finishTro) {
        // A cancel sets the two PurchaseUtil task flags the opposite way to a normal end.
        if (cancel) {
            PurchaseUtil.setTaskFlags(false, true);
        } else {
            PurchaseUtil.setTaskFlags(true, false);
        }
        // Only the TROChapterActivity subclass is closed here; this class itself stays open.
        if (finishTro && this instanceof TROChapterActivity) {
            finish();
        }
    }

    /**
     * Ordinary page load: nextChapter is false and the caller's position is passed through.
     */
    private void loadChapter(String novelId, String sourceSiteId, int pageIndex, PageIndex currentPosition) {
        requestChapter(novelId, sourceSiteId, pageIndex, false, currentPosition);
    }

    /**
     * 从服务器加载指定页的章节目录
     */
    final void requestChapter(String novelId, String sourceSiteId, int pageIndex, boolean nextChapter, PageIndex currentPosition) {
        // The busy flag and waiting view are set before any work starts, so clicks and page
        // buttons are ignored until the result arrives.
        isLoading = false;
        isBusy = true;
        this.showWaiting(false, 0);

        pendingTexts.clear();

        // 准备 URL
        String newurl = NovelZone.buildUrl(this.chaptersUrl, this.book, novelId, bookName, sourceSiteId, pageIndex);

        // A new Timer is created per request, and its TimeoutTask runs 30 seconds later.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTask(this), 30 * 1000);

        // The thread gets the page number, the nextChapter flag and the position, so that after
        // loading it can decide which chapter to act on.
        Thread thread = new ChapterRequestThread(this, newurl, novelId, nextChapter, pageIndex, currentPosition);
        thread.start();
    }

    /** 打开启动时指定的章节 */
    void openInitialChapter() {
        // If the launch page is already loaded, its chapter is clicked directly. Otherwise the
        // page is loaded with a PageIndex carrying the in-page offset.
        if (currentPage == initialChapter) {
            clickChapter(initialOffset);
        } else {
            gotoPage(initialChapter, new PageIndex(initialOffset));
        }
    }

    /** 记录已购买的章节 */
    void addPaidChapter(String chapterId) {
        // Adds to the set just re-queried by getPaidChapters.
        getPaidChapters().add(chapterId);
    }

    /**
     * Negative positions and clicks made while busy are ignored. Paid chapters go to openChapter
     * on the calling thread, and free ones are opened on a ChapterLoadThread.
     */
    final void clickChapter(int index) {
        if (index >= 0 && !isBusy) {
            showWaiting(0);

            Chapter chapter = chapterItems[index];
            // 如果该章节是收费的
            if (chapter.requiresPayment()) {
                openChapter(index);
            } else {
                Thread thread = new ChapterLoadThread(this, index);
                thread.start();
            }

        }
    }

    final void openChapter(int targetIndex) {
        LogUtils.debug("handleClickEvent ..............");

        Chapter chapter = null;
        isBusy = true;
        isRetrying = false;
        if (chapterItems != null) {
            chapter = chapterItems[targetIndex];
            currentChapterPos = targetIndex;

            // The chapter id is handed to the payment task.
            String url = chapter.getChapterId();
            String dir = "/download/";
            dir += ReaderUtils.decodeString(TextUtils.isEmpty(this.bookName) ? bookId : bookName);

            String path = chapter.getFileName();

            if (!path.endsWith(".gif")) {
                path += Chapter.getDefaultExtension();
            }
            String chapterPath = dir + '/' + path;

            // 如果该章节是收费的
            if (chapter.requiresPayment()) {
                // A paid chapter that is already cached opens at once with message 2. Without a
                // cached copy and without a network it posts message 1 and returns before any
                // payment starts.
                String filePath = NovelZone.resolveCachedFile(chapterPath);
                if (filePath != null) {
                    chapterContent = StoragePaths.resolveWritePath(filePath);
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(2);
                    }
                } else {
                    if (!DownloadClient.isNetworkReady()) {
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(1);
                        }
                        return;
                    }
                    // 读取支付类型
                    String ndUrl = getIntent().getStringExtra("key_primeval_url");
                    int chapterType = UrlParser.parseChapterType(ndUrl);

                    // 是否已购买
                    boolean paid = isChapterPaid(chapter);
                    PaymentEntity payment = paymentHelper.buildPaymentEntity(chapter, chapterPath, chapterType,
                            paid);
                    // The payment task receives the download directory, the batch-download button
                    // and the page/position pair before startPayment runs.
                    currentPayment = new PaymentTask(this, this, payment, url, chapter);
                    currentPayment.setDownloadUrl(dir);
                    currentPayment.setZoneHelper(chapterDownloader);
                    currentPayment.setNovelZone(new ChapterIndexRequest(currentPage, targetIndex));

                    currentPayment.startPayment();
                }
            } else {
                // 免费章节
                String url2 = URLEncoder.encode(chapter.getTitle()).replace("+", "%20");
                url2 = paymentHelper.getFreeUrl() + url2;

                // For zip chapters, three local copies are tried in order, each posting message 2
                // on a hit. For path "/download/abc/c12.zip" and title "Ch1.zip" it tries
                // "/download/abc/Ch1.gif", then "/download/abc/Ch1.txt", then
                // "/download/abc/c12.txt".
                if (chapterPath.endsWith(".zip")) {

                    int zipIndex = chapterPath.lastIndexOf("/");
                    String path2 = (chapterPath.substring(0, zipIndex + 1) + chapter.getTitle()).replace(".zip", ".gif");
                    if (StoragePaths.existsInStorage(path2)) {
                        chapterContent = StoragePaths.findExistingPath(path2);
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(2);
                        }
                        return;
                    }
                    path2 = path2.replace(".gif", ".txt");
                    if (StoragePaths.existsInStorage(path2)) {
                        chapterContent = StoragePaths.findExistingPath(path2);
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(2);
                        }
                        return;
                    }

                    path2 = chapterPath.replace(".zip", ".txt");
                    if (StoragePaths.existsInStorage(path2)) {
                        chapterContent = StoragePaths.findExistingPath(path2);
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(2);
                        }
                        return;
                    }

                } else {
                    // A non-zip chapter is opened directly when its exact path exists in storage.
                    if (StoragePaths.existsInStorage(chapterPath)) {
                        chapterContent = StoragePaths.findExistingPath(chapterPath);
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(2);
                        }
                        return;
                    }
                }

                LogUtils.debug(url2);
                // If no local copy exists, the chapter is downloaded to the resolved path. A null
                // result or a non-zero code posts message 1, and so does an empty decompressed
                // result. Otherwise message 2 is posted.
                ResultMessage result = DownloadClient.getClient(HttpMethod.get)
                        .postForm(url2, StoragePaths.resolveFilePath(chapterPath, 20971520L));
                if (result == null || result.getCode() != 0) {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(1);
                    }
                } else {
                    chapterContent = NovelZone.decompressZip(chapterPath);
                    if (chapterContent == null || chapterContent.length() == 0) {
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(1);
                        }
                    } else {
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Free chapters are opened on a ChapterLoadThread. Paid chapters, and the case where no page
     * is loaded, go straight to openChapter.
     */
    private void openChapterInBackground(int index) {
        if (chapterItems != null && !chapterItems[index].requiresPayment()) {
            new ChapterLoadThread(this, index).start();
        } else {
            openChapter(index);
        }
    }

    /** 是否存在登录会话 */
    static boolean hasSession() {
        return SessionManager.getSession() != null;
    }

    /**
     * Runs only when the recorded page count exceeds the loaded pageCount. It backs up the catalog
     * cache under the two keys, then resets the count to -1, so a second call does nothing.
     */
    final void flushPendingRecord() {
        if (pageCount < pendingPageCount) {
            LogUtils.debug("onKeyDown ****** " + pendingKeyA + " ****** " + pendingKeyB);
            CatalogManager.backupCatalogCache(pendingKeyA, pendingKeyB);
            pendingPageCount = -1;
            pendingPage = -1;
            pendingKeyA = null;
            pendingKeyB = null;
        }
    }

    /** 获取成功支付的章节 */
    @SuppressWarnings("unchecked")
    final Set getPaidChapters() {
        // The refresh request is consumed once. On an exception the error is logged and the
        // previously stored set is returned.
        try {
            boolean refresh = false;
            if (needRefreshPaid) {
                refresh = true;
                needRefreshPaid = false;
            }
            String ndUrl = getIntent().getStringExtra("key_primeval_url");
            int chapterType = UrlParser.parseChapterType(ndUrl);
            paidChapterSet = PurchasedChapterLoader.queryPurchasedChapters(bookId, chapterType, refresh);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return paidChapterSet;
    }

    /** 刷新列表中购买状态的显示 */
    final void refreshPaidList() {
        // Re-queries the paid set and redraws the list so that purchase markers match it.
        if (chapterListAdapter != null) {
            chapterListAdapter.setPaidChapters(getPaidChapters());
            chapterListAdapter.notifyDataSetChanged();
        }
    }

    /** 根据当前页更新翻页栏 */
    void updatePageButtons() {
        // The bar is hidden when there is at most one page. On page 1 the previous button carries
        // the last-page label, because onPrevPageClick wraps there. On the last page the next
        // button becomes refresh.
        if (pageCount > 1) {
            if (floorLayout != null) {
                floorLayout.setVisibility(View.VISIBLE);
            }
            if (prevPageButton != null) {
                prevPageButton.setText(currentPage <= 1 ? R.string.contents_last_page : R.string.prev_page);
            }
            if (nextPageButton != null) {
                nextPageButton.setText(currentPage >= pageCount ? R.string.refresh : R.string.next_page);
            }
        } else if (floorLayout != null) {
            floorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
    }

    @Override
    protected final void onTabSelected(int index) {
        super.onTabSelected(index);
        if (chapterDownloader != null) {
            // Tab 0 refreshes the download button. Other tabs show or hide it according to
            // hasGuide.
            if (index == 0) {
                chapterDownloader.refreshButton();
            } else {
                chapterDownloader.setButtonVisible(hasGuide);
            }
        }
    }


    @Override
    protected final void onPrevPageClick(View view) {
        super.onPrevPageClick(view);
        // Page 1 wraps to the last page, choosing pendingPageCount when it exceeds pageCount. For
        // example, page 1 with pageCount 5 and pendingPageCount 8 goes to page 8. currentPage
        // changes before the load completes.
        if (!isBusy) {
            currentPage = currentPage <= 1 ? (pageCount < pendingPageCount ? pendingPageCount : pageCount)
                    : currentPage - 1;
            loadChapter(bookId, siteId, currentPage, null);
        }
    }


    @Override
    protected final void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        this.scrollState = scrollState;
        // Paid markers are re-queried only when scrolling stops, not on every scroll event.
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            refreshPaidList();
        }
    }

    @Override
    protected final void onListItemClick(AdapterView l, View view, int position, long id) {
        super.onListItemClick(l, view, position, id);

        // Highlights the clicked row and clears isAutoNext before opening, so the open counts as a
        // manual choice.
        chapterListAdapter.setPosition(position);
        chapterListAdapter.notifyDataSetChanged();
        isAutoNext = false;
        clickChapter(position);
    }

    /**
     * Starts the task only if it allows advancing in the current batch-purchase mode. Otherwise it
     * just hides the waiting view. Exceptions are logged.
     */
    public final void runDownloadTask(ChapterAdvancer task) {
        if (task != null) {
            try {
                if (task.isAdvanceAllowed(PurchaseUtil.isBatchPurchase())) {
                    task.start();
                } else {
                    hideWaiting();
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }


    @Override
    protected final void onJumpTo(String str) {
        super.onJumpTo(str);

        // An empty entry does nothing. Non-numeric input jumps to the last page, and numbers are
        // clamped, so "abc" goes to pageCount and "0" goes to page 1.
        if (!str.equals("")) {
            int pageView = currentPage;
            try {
                pageView = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                pageView = pageCount;
                LogUtils.debug(e);
            }
            if (pageView <= 0) {
                pageView = 1;
            } else if (pageView > pageCount) {
                pageView = pageCount;
            }
            gotoPage(pageView, null);
        }
    }


    /** 章节是否已购买 */
    public final boolean isChapterPaid(Chapter chapter) {
        // A chapter counts as paid if either its chapter id or its alternate id is in the set. It
        // is false when the chapter or the set is null.
        Set paid = getPaidChapters();
        return chapter != null && paid != null
                && (paid.contains(chapter.getChapterId()) || paid.contains(chapter.getAlternateId()));
    }

    @Override
    protected final void onPanelReset() {
        super.onPanelReset();

        // Online mode is on when the intent flag is set or the link contains a readonline or
        // listenonline action. Only then are the session id, the download button and its listeners
        // set up.
        paymentHelper = new CatalogManager();
        String ndUrl = getIntent().getStringExtra("key_primeval_url");
        boolean payOnline = getIntent().getBooleanExtra("is_read_online", false);
        payOnline |= !TextUtils.isEmpty(ndUrl)
                && (ndUrl.contains("ndaction:readonline") || ndUrl.contains("ndaction:listenonline"));
        if (payOnline) {
            this.sessionId = PurchaseUtil.extractFreeType(ndUrl);

            // 读取链接中的站点信息以便加载支付类型
            NdActionLink ndAction = NdActionLink.parse(ndUrl);
            // The product type is 5 when the link cannot be parsed; otherwise it comes from the
            // site name.
            int productType = ndAction == null ? 5 : BookLookup
                    .fromSiteName(ndAction.getSiteName()).getType();

            chapterDownloader = new BatchDownloadButton(this, bookName, productType, bookId,
                    paymentHelper, new NdDataLoader());
            chapterDownloader.setActionListener(pageListener);
            chapterDownloader.setStatusListener(ownerListener);
            chapterDownloader.setViewCallback(errorListener);
            chapterDownloader.updateView();

            // Re-attaches a listener to a task that is already running: purchase and free-chapter
            // tasks get secondSkinListener, page tasks get firstSkinListener.
            if (PurchaseUtil.isPurchaseTaskRunning() || PurchaseUtil.isFreeChapterTaskRunning()) {
                PurchaseUtil.runCommand(secondSkinListener);
            } else if (PurchaseUtil.isPageTaskRunning()) {
                PurchaseUtil.runCommand(firstSkinListener);
            }
        }

        // The refresh flag is cleared and the current page is loaded on every panel reset, whether
        // or not the screen is in online mode.
        needRefreshPaid = false;
        loadChapter(bookId, siteId, currentPage, null);
        isPrefetching = true;
    }

    @Override
    protected final void onNextPageClick(View view) {
        super.onNextPageClick(view);
        if (!isBusy) {
            // On the last page, next acts as a catalog refresh: it logs an analytics event and
            // calls onRetry instead of loading a page.
            if (currentPage >= pageCount) {
                AnalyticsHelper.logEvent(ROChapterActivity.this, AnalyticsHelper.eventCode40004, AnalyticsHelper.catalogRefresh);
                if (pageListener != null) {
                    pageListener.onRetry();
                }
            } else {
                currentPage++;
                loadChapter(bookId, siteId, currentPage, null);
            }
        }
    }

    @Override
    protected final boolean handleBackKey() {
        // While waiting, this cancels downloads in the catalog's download directory, stops the
        // batch download, and sends message 1 to cancelHandler.
        if (isWaiting()) {
            // 停止后台下载
            if (this.paymentHelper != null) {
                DownloadClient.cancelAll(paymentHelper.getDownloadDir());
            }
            if (chapterDownloader != null) {
                chapterDownloader.stopDownload();
            }

            // 终止正在进行的的页面等待状态
            if (this.cancelHandler != null) {
                this.cancelHandler.sendEmptyMessage(1);
            }
        }

        // When opened from TextViewer, the screen restores the cached page, flushes the pending
        // record, returns result 0 and closes. Otherwise a running purchase task shows confirm
        // dialog 4400 instead of leaving.
        if ("TextViewer".equals(getIntent().getStringExtra("from"))) {
            if (this.cachedItems != null) {
                chapterItems = this.cachedItems;
                currentPage = initialChapter;
            }
            flushPendingRecord();
            setResult(0);
            finish();
        } else if (PurchaseUtil.isTaskAlive()) {
            showDialog(4400);
        } else {
            exitRequested = true;
            flushPendingRecord();
            finish();
        }
        // Returns true in every branch, so the back key is always consumed here.
        return true;
    }

    @Override
    protected final void onBackClicked() {
        super.onBackClicked();

        // Same cache backup and reset as flushPendingRecord.
        if (pageCount < pendingPageCount) {
            CatalogManager.backupCatalogCache(pendingKeyA, pendingKeyB);
            pendingPageCount = -1;
            pendingPage = -1;
            pendingKeyA = null;
            pendingKeyB = null;
        }

        // A TextViewer origin sets result 0 and finishes even while a task is alive. Otherwise a
        // live task shows dialog 4400 and returns without finishing.
        if ("TextViewer".equals(getIntent().getStringExtra("from"))) {
            setResult(0);
        } else if (PurchaseUtil.isTaskAlive()) {
            showDialog(4400);
            return;
        }
        finish();
    }

    @Override
    protected final void onListLongClick() {
    }

    @Override
    protected final void onContentResume() {
        super.onContentResume();
        (new Thread(new RefreshThread(this))).start();
    }

    @Override
    public void finish() {
        // The download button's dialog is closed before the activity finishes.
        if (chapterDownloader != null) {
            chapterDownloader.closeDialog();
        }
        super.finish();
    }

    @Override
    protected final Bundle getBookmarkArgs() {
        Bundle bundle = new Bundle();
        // Bookmark arguments are always type 1, copied from intent extras. chapterIndex is -1 when
        // the extra is absent.
        bundle.putInt("type", 1);
        bundle.putString("bookName", getIntent().getStringExtra("filepath"));
        bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
        bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
        bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
        bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
        return bundle;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ro_chapter;
    }


    @Override
    protected final Bundle getNoteArgs() {
        Bundle args = new Bundle();

        String bookName = getIntent().getStringExtra("filepath");
        String bookID = getIntent().getStringExtra("markBookId");
        String url = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = getIntent().getStringExtra("chapterName");
        // Type 0 with the note ids is used only when both the file path and the url are empty.
        // Otherwise this gives type 1 with the same fields as the bookmark arguments.
        if (TextUtils.isEmpty(bookName) && TextUtils.isEmpty(url)) {
            args.putInt("type", 0);
            args.putString("bookName", getIntent().getStringExtra("booknoteids"));
        } else {
            args.putInt("type", 1);
            args.putString("bookName", bookName);
            args.putString("bookID", bookID);
            args.putString("url", url);
            args.putInt("chapterIndex", chapterIndex);
            args.putString("chapterName", chapterName);
        }
        return args;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                refreshPaidList();
                break;

            // For request 3, result 1 steps back and result 2 steps forward within the page. At a
            // page edge it loads the adjacent page and sets the matching navigation flag. At the
            // first or last chapter it shows a toast.
            case 3:
                if (resultCode == 1) {
                    if (currentChapterPos > 0) {
                        currentChapterPos--;
                        openChapterInBackground(currentChapterPos);
                    } else if (this.currentPage > 1) {
                        currentPage--;
                        isPrevNavigating = true;
                        this.loadChapter(bookId, siteId, currentPage, null);
                    } else {
                        ToastUtil.showToast(R.string.first_chapter);
                    }
                } else if (resultCode == 2) {
                    if (currentChapterPos < chapterListSize - 1) {
                        currentChapterPos++;
                        openChapterInBackground(currentChapterPos);
                    } else if (this.currentPage < this.pageCount) {
                        currentPage++;
                        isNextNavigating = true;
                        this.loadChapter(bookId, siteId, currentPage, null);
                    } else {
                        ToastUtil.showToast(R.string.last_chapter);
                    }
                }
                break;

            // A zero result re-queries paid chapters and reopens the current chapter, as long as
            // its position is not negative.
            case 11:
                if (resultCode == 0) {
                    refreshPaidList();
                    if (currentChapterPos >= 0) {
                        openChapter(currentChapterPos);
                    }
                }
                break;

            // Clears the busy state and the waiting view, so clicks work again.
            case 7040:
                refreshPaidList();
                hideWaiting();
                isBusy = false;
                break;

            // With an active session the pending PurchaseUtil task continues on a new thread.
            // Without one, the task is stopped and the TRO subclass closes.
            case 4500:
                ChapterAdvancer task = PurchaseUtil.getTask();
                if (SessionManager.isSessionActive()) {
                    (new Thread(new ResultTaskThread(this, task))).start();
                } else if (task != null) {
                    task.stopDownload(false);
                    if (this instanceof TROChapterActivity) {
                        this.finish();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传入的书籍信息
        int fromIntentChapterIndex = 0;
        // A Book parcel takes priority. Otherwise a Book is built from separate extras, with its
        // last read chapter set to 0.
        book = (Book) getIntent().getParcelableExtra("book");

        if (book == null) {
            this.bookId = getIntent().getStringExtra("bookid");
            this.bookName = getIntent().getStringExtra("bookname");
            this.siteId = getIntent().getStringExtra("siteid");
            this.chaptersUrl = getIntent().getStringExtra("chaptersurl");
            book = new Book();
            book.setBookId(this.bookId);
            book.setName(this.bookName);
            book.setSiteId(siteId);
            book.setPath(this.chaptersUrl);
            book.setLastReadChapterIndex(0);
        } else {
            this.bookId = book.getBookId();
            this.bookName = book.getName();
            this.siteId = book.getSiteId();
            this.chaptersUrl = book.getPath();
        }

        // The chapter index extra defaults to 0, and an all-digit ndaction_chapter_index overrides
        // it.
        fromIntentChapterIndex = getIntent().getIntExtra("chapterIndex", 0);

        String strIntent = getIntent().getStringExtra("ndaction_chapter_index");
        if (NumberUtils.isDigits(strIntent)) {
            requestedChapterIndex = Integer.valueOf(strIntent);
            if (requestedChapterIndex != Integer.MIN_VALUE) {
                fromIntentChapterIndex = requestedChapterIndex;
            }
        }

        // Example: chapter index 45 gives page 45/20+1 = 3 and offset 45%20 = 5, while index 0
        // gives page 1 and offset 0.
        this.currentPage = fromIntentChapterIndex / CHAPTER_PAGE_SIZE + 1;
        this.offsetInPage = fromIntentChapterIndex % CHAPTER_PAGE_SIZE;

        this.initialOffset = this.offsetInPage;
        this.lastChapterIndex = this.currentPage;

        this.initialChapter = this.currentPage;

        // 启动快照恢复
        String snapshotName = this.bookName;
        // Takes the first file in the temp directory matched by BackupFileFilter for the book
        // name. It is deleted when the network is ready; otherwise it is renamed by cutting from
        // the last ".bck", so "x.bck" becomes "x".
        String tempPath = new String(StoragePaths.resolveFilePath("/temp/", 20971520L));
        File snapshotDirectory = new File(tempPath);
        if (snapshotDirectory.exists() && snapshotDirectory.isDirectory()) {
            File[] snapshotFiles = snapshotDirectory.listFiles(new BackupFileFilter(snapshotName));
            if (snapshotFiles.length != 0) {
                File snapshot = snapshotFiles[0];
                if (DownloadClient.isNetworkReady()) {
                    snapshot.delete();
                } else {
                    snapshot.renameTo(new File(snapshot.getAbsolutePath().substring(0,
                            snapshot.getAbsolutePath().lastIndexOf(".bck"))));
                }
            }
        }

        // The first catalog load is issued from here.
        this.onPanelReset();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            // Confirm dialog shown when leaving while a purchase task is alive, with separate
            // confirm and cancel listeners.
            case 4400:
                dlg = (new DialogBuilder(this)).setTitle(R.string.hite_humoral)
                        .setMessage(R.string.hint_exit_textviewer)
                        .setPositiveButton(R.string.label_ok, new ConfirmExitListener(this))
                        .setNegativeButton(R.string.label_cancel, new CancelExitListener(this)).create();
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }

        return dlg;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes null to the same PurchaseUtil.runCommand call that onPanelReset uses to attach a
        // listener.
        PurchaseUtil.runCommand((ChapterListener) null);
    }

    @Override
    public void onSkinChanged(boolean byShake) {
        super.onSkinChanged(byShake);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide is requested on every focus change while hasGuide is true.
        if (hasGuide) {
            GuideManager.show(this, GuideStep.chapter_download);
        }
    }
}
