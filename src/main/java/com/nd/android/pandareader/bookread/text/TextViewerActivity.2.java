package com.nd.android.pandareader.bookread.text;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.ndb.data.NdbPurchaseHelper;
import com.nd.android.pandareader.bookread.text.search.SearchResult;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.common.ToastHelper;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.common.analytics.EventTracker;
import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.common.widget.dialog.ReaderDialogBuilder;
import com.nd.android.pandareader.data.online.OnlineChapterData;
import com.nd.android.pandareader.download.NetworkChecker;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.ndaction.NdActionParser;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareader.zone.novelzone.PageInfo;
import com.nd.android.pandareader.zone.purchase.ChapterPurchaseTask;
import com.nd.android.pandareader.zone.purchase.PurchaseCallback;
import com.nd.android.pandareader.zone.purchase.PurchaseUrls;
import com.nd.android.pandareader.zone.sessionmanage.SessionHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.file.BookIdHelper;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdSaleData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class TextViewerActivity extends ViewerActivity {
    private static final int PANEL_HEIGHT = TextDraw.paddingSmall;
    public static boolean autoFlag = true;
    public static Bundle savedState = null;
    AppSettings settings;
    Resources resources;
    SplitChapterBinder bookLoader;
    TextView previousButton;
    TextView nextButton;
    private View floatingView;
    ReaderMenuHelper menuHelper;
    RandomSource bookSource = null;
    TextDraw textDraw = null;
    int pageOffset = 0;
    long chapterOffset = 0L;
    SeekBar progressBar = null;
    TextView percentText = null;
    private ChapterDatabase bookmarkDb = new ChapterDatabase();
    View jumpPanel = null;
    EditText searchInput = null;
    float percent = 0.0F;
    float lastPercent = -1.0F;
    private Animation panelAnimation = null;
    boolean jumpReady = true;
    float jumpTarget = 0.0F;
    private boolean chapterSavePending = false;
    boolean isJumping = false;
    int scrollStyleIndex = 0;
    ArrayList searchResults = null;
    SearchResultAdapter searchAdapter = null;
    View controlPanel = null;
    ServiceConnection serviceConnection = new SplitServiceConnection(this);
    /**
     * 下载状态监听接口实现
     */
    PurchaseCallback downloadListener = new DownloadListener(this);

    final void cancelNotification() // 取消通知
    {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }

    private void startSmartSplit() {
        // Splitting runs only when a chapter save is pending. State 2 from the database means this
        // file and chapter are already handled, so the service is not bound again.
        if (!this.chapterSavePending)
            return;
        try {
            bookmarkDb.openDatabase(this);
            String absolutePath = getIntent().getStringExtra("absolutePath");
            // 查询数据库中是否存在该文件以及对应章的记录表
            int state = bookmarkDb.getSplitState(absolutePath, getIntent().getStringExtra("chapterName"));
            if (state == 2)
                return;
            // 检查章节智能分割情况
            if (hasExtensionType(R.array.fileEndingHTML)) {
                // 如果是html,filePath是url,需要本地缓存路径
                absolutePath = textDraw.getBookName();
            } else {
                absolutePath = filePath;
            }
            Intent it = new Intent(this, SmartSplitChapter.class);
            Bundle extras = new Bundle();
            extras.putString("absolutePath", absolutePath);
            extras.putString("chapterName", chapterName);
            int bookid = BookIdHelper.getBookId(absolutePath); // 取得bookid
            extras.putInt("code", bookid);
            it.putExtras(extras);
            // 启动智能分割章服务
            bindService(it, serviceConnection, BIND_AUTO_CREATE);
        } catch (Throwable ex) {
            LogUtils.debug(ex);
        } finally {
            // The database is closed on every path, including the early return for state 2.
            bookmarkDb.close();
        }

    }

    final void unbindSplitService() {
        // Unbinding is tried only when a loader exists; any failure from an unbound connection is
        // logged and ignored.
        if (bookLoader != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception ex) {
                LogUtils.debug(ex);
            }
        }
    }

    static void showScrollStyleDialog(TextViewerActivity activity) {
        String[] items;
        // Only page-turn mode 0 offers three scroll styles. Other modes offer just "by page", so
        // the selected index is forced to 0 to match the one-item list.
        if (activity.settings.getPageTurnMode() == 0) {
            activity.scrollStyleIndex = activity.settings.getScrollType();
            items = new String[]{activity.resources.getString(R.string.otherSetting_label_scrollByPels),
                    activity.resources.getString(R.string.otherSetting_label_scrollByLine),
                    activity.resources.getString(R.string.otherSetting_label_scrollByPage)};
        } else {
            activity.scrollStyleIndex = 0;
            items = new String[]{activity.resources.getString(R.string.otherSetting_label_scrollByPage)};
        }
        new ReaderDialogBuilder(activity)
                .setTitle(R.string.otherSetting_label_scrollStyle)
                .setSingleChoiceItems(items, activity.scrollStyleIndex, new ScrollStyleChoiceListener(activity))
                .setPositiveButton(R.string.common_button_confirm, new ScrollStyleConfirmListener(activity))
                .setNegativeButton(R.string.common_button_cancel, new ScrollStyleCancelListener(activity))
                .create().show();
    }

    final void hideControlPanel() {
        controlPanel.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        anim.setDuration(300);
        controlPanel.startAnimation(anim);
    }

    static void showJumpPanel(TextViewerActivity activity) {
        activity.isJumping = false;
        activity.jumpPanel.setVisibility(View.VISIBLE);
        if (activity.menuHelper != null) {
            activity.menuHelper.hide();
        }
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);
        anim.setDuration(150);
        activity.jumpPanel.startAnimation(anim);
        try {
            // Mode 0 reads the paged top position and mode 1 the scroll position; any other mode
            // keeps the previous offsets.
            switch (activity.settings.getPageTurnMode()) {
                case 0:
                    activity.chapterOffset = activity.textDraw.getTopOffset();
                    activity.pageOffset = activity.textDraw.getTopLineOffset();
                    break;
                case 1:
                    activity.chapterOffset = activity.textDraw.getScrollTopOffset();
                    activity.pageOffset = activity.textDraw.getScrollLineOffset();
                    break;
                default:
                    break;
            }
            // Progress is a percentage of the source length, rounded to two decimals; e.g. offset
            // 1234 of 10000 gives 12.34, shown as "12.34%".
            activity.percent = (float) activity.textDraw.getCurrentOffset() / activity.bookSource.length() * 100.0F;
            activity.percent = Math.round(activity.percent * 100.0F) / 100.0F;
            // The seek bar works in tenths of a percent, so 12.34% becomes progress 123; its
            // maximum has to be 1000 for the scale to match.
            activity.progressBar.setProgress(Math.round(activity.percent * 10.0F));
            SkinManager.getInstance().applySkin(activity.progressBar, false);
            activity.percentText.setText(String.valueOf(activity.percent) + "%");
            // lastPercent starts at -1 so that the first real value always differs from it; it is
            // set here so a later change can be detected against it.
            activity.lastPercent = activity.percent;
            // Each button is enabled and selected in opposite states, so the selected look marks a
            // direction that is unavailable.
            activity.previousButton.setEnabled(activity.textDraw.getNavigator().canGoPrevious());
            activity.previousButton.setSelected(!activity.textDraw.getNavigator().canGoPrevious());
            activity.nextButton.setEnabled(activity.textDraw.getNavigator().canGoNext());
            activity.nextButton.setSelected(!activity.textDraw.getNavigator().canGoNext());
        } catch (IOException ex) {
            LogUtils.error(ex);
        }
        // The panel is marked shown and textDraw is put into jump mode only after the offsets are
        // captured, even if reading failed.
        activity.setPanelShown(true);
        activity.textDraw.setAction(false);
        activity.textDraw.setJumping(true);
    }

    private static int clampTextSize(float fontSize) {
        // Font sizes are rounded and kept between 12 and 60; e.g. 11.6 becomes 12 and 72.4 becomes
        // 60.
        int fontSize_int = Math.round(fontSize);
        if (fontSize_int > 60)
            fontSize_int = 60;
        if (fontSize_int < 12)
            fontSize_int = 12;
        return fontSize_int;
    }

    private static String findSavedChapterPath(final String bookPath,
                                               final int page) {
        String savedChapterPath = null;
        FavoriteStore favoriteDao = new FavoriteStore();
        favoriteDao.open();
        // 根据书籍文件名和页号查询
        int primevalIndex = page;
        Cursor chapterNameCursor = favoriteDao.queryChapter(bookPath, primevalIndex);
        // An empty or null cursor means no record exists; both the cursor and the store are closed
        // before returning null.
        if (chapterNameCursor == null || chapterNameCursor.getCount() <= 0) {
            if (chapterNameCursor != null)
                chapterNameCursor.close(); // 关闭cursor
            favoriteDao.close();
            return null;
        }
        chapterNameCursor.moveToFirst();
        // Column 0 holds the stored file path and column 8 the saved chapter path. The chapter
        // path is returned only if that file still exists on disk.
        final String tempPath = chapterNameCursor.getString(0);
        File file = new File(tempPath);
        if (file.exists())
            savedChapterPath = chapterNameCursor.getString(8);
        else
            savedChapterPath = null;
        chapterNameCursor.close(); // 关闭cursor
        favoriteDao.close();
        return savedChapterPath;
    }

    private void addTextDrawToLayout(RelativeLayout layout) {
        // 设置新页面的LayoutParams
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // In mode 0 the view sits above the view with id 1. In other modes it stretches to the
        // parent bottom.
        if (settings.getPageTurnMode() == 0) {
            rLayoutParams.addRule(RelativeLayout.ABOVE, 1);
        } else {
            rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (textDraw != null) {
            layout.addView(textDraw, rLayoutParams);
            // Scroll mode (1) draws in a software layer when hardware acceleration is on.
            if (AppSettings.getInstance().getPageTurnMode() == 1) {
                boolean hwEnable = AppSettings.getInstance().isHardwareAcceleration();
                if (hwEnable) {
                    ReaderUtils.setLayerTypeSafe(textDraw, View.LAYER_TYPE_SOFTWARE);
                }
            }
        }
    }

    static void jumpToPercent(TextViewerActivity activity, float percent) {
        if (activity.textDraw != null) {
            // The target is stored even when the jump is dropped, so the last requested value
            // stays available.
            activity.jumpTarget = percent;
            if (activity.textDraw.isPreparing()) {
                if (!activity.jumpReady) {
                    return;
                }
                activity.jumpReady = false;
                // 等待页面位图初始化完成
                int waitCount;
                // This blocks the calling thread for up to 17 × 100 ms while the page bitmap is
                // prepared. jumpReady keeps a second call from starting another wait meanwhile.
                for (waitCount = 0; waitCount <= 16 && activity.textDraw.isPreparing(); waitCount++) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ex) {
                        LogUtils.error(ex);
                    }
                }
                // jumpReady is restored before the early return below, so a timed-out jump never
                // blocks later jumps.
                activity.jumpReady = true;
                // The loop is left either at waitCount 17 (time ran out) or as soon as preparation
                // ends. Any count above 12 (over about 1.2 s) drops the jump instead of drawing on
                // a late bitmap.
                if (waitCount > 12) {
                    LogUtils.info("Page bitmap init too long ...");
                    return;
                }
            }
            activity.isJumping = true;
            long offset = 0L;
            try {
                // jumpTarget is a fraction from 0 to 1, not a percentage; 0.5 on a 10000-byte
                // source gives offset 5000.
                offset = (long) (activity.bookSource.length() * activity.jumpTarget);
                // A jump to exactly 100% is moved back 40 bytes so that the last page still has
                // text to lay out. Sources of 40 bytes or less keep the full offset.
                if (activity.jumpTarget == 1.0F && offset > 40L) {
                    offset -= 40L;
                }
            } catch (IOException ex) {
                LogUtils.error(ex);
            }
            activity.textDraw.setOffset(offset, 0, false, true);
            LogUtils.info("jump to" + offset + "," + activity.jumpTarget);
            activity.applyOffsetChange();
        }
    }

    static void requestNdbPurchase(TextViewerActivity activity, int chapter, boolean flag, int page, int pageCount) {
        SessionHelper.update(null, null);
        NdbPurchaseHelper.check(activity, new NdbPurchaseCallback(activity, flag, pageCount, page, chapter));
    }

    static void openBookDetail(TextViewerActivity activity, BookLinkInfo info) {
        String id = info.id;
        String category = info.category;
        // Nothing is opened unless both the id and the category are present.
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(id)) {
            // The category picks the detail URL: book 8, magazine 6, cartoon 11. Any other
            // category uses 5, the default URL. Type 8 goes through the default branch, which
            // builds the book URL.
            int type = 5;
            if (category.equals(activity.getString(R.string.label_book))) {
                type = 8;
            } else if (category.equals(activity.getString(R.string.label_magazine))) {
                type = 6;
            } else if (category.equals(activity.getString(R.string.label_cartoon))) {
                type = 11;
            }
            StringBuffer buffer;
            switch (type) {
                case 5:
                    buffer = new StringBuffer(UrlBuilder.build(AppConstants.URL_DETAIL_DEFAULT));
                    buffer.append("&id=");
                    buffer.append(id);
                    break;
                case 6:
                    buffer = new StringBuffer(UrlBuilder.build(AppConstants.URL_DETAIL_MAGAZINE));
                    buffer.append("&id=");
                    buffer.append(id);
                    break;
                case 11:
                    buffer = new StringBuffer(UrlBuilder.build(AppConstants.URL_DETAIL_CARTOON));
                    buffer.append("&id=");
                    buffer.append(id);
                    break;
                default:
                    buffer = new StringBuffer(UrlBuilder.build(AppConstants.URL_DETAIL_BOOK));
                    buffer.append("&id=");
                    buffer.append(id);
                    break;
            }
            ReaderUtils.openUrl(activity, buffer.toString());
        }
    }

    static void fillReadPosition(TextViewerActivity activity, ReadPosition position) {
        switch (activity.settings.getPageTurnMode()) {
            case 0:
                position.setChapterOffset(activity.textDraw.getTopOffset());
                position.setPageOffset(activity.textDraw.getTopLineOffset());
                break;
            case 1:
                position.setChapterOffset(activity.textDraw.getScrollTopOffset());
                position.setPageOffset(activity.textDraw.getScrollLineOffset());
                break;
            // Unknown page-turn modes are treated like mode 0.
            default:
                position.setChapterOffset(activity.textDraw.getTopOffset());
                position.setPageOffset(activity.textDraw.getTopLineOffset());
                break;
        }
        position.setPosition(activity.textDraw.getCurrentOffset());
    }

    static void startChapterPurchase(TextViewerActivity activity, NdSaleData.SaleInfo info,
            OnlineChapterData chapterData) {
        try {
            if (info != null && !TextUtils.isEmpty(info.href) && chapterData != null) {
                String primevalUrl = activity.getIntent().getStringExtra("key_primeval_url");
                if (!TextUtils.isEmpty(primevalUrl)) {
                    NdActionParser action = NdActionParser.parse(primevalUrl);
                    if (action != null && !TextUtils.isEmpty(action.getUrl())) {
                        // Without a network only a toast is shown; no task is created.
                        if (NetworkChecker.isAvailable()) {
                            String normalizedUrl = normalizeUrl(primevalUrl);
                            String onlineId = activity.onlineBookId;
                            String bookId = TextUtils.isEmpty(onlineId) ? extractBookId(normalizedUrl) : onlineId;
                            String bookName = ReaderUtils.getBookNameFromUrl(normalizedUrl);
                            ChapterPurchaseTask task = new ChapterPurchaseTask(bookId, bookName);
                            task.setActivity(activity);
                            task.setAutoStart(true);
                            task.setHref(info.href);
                            String sessionKey = PurchaseUrls.getSessionKey(action.getUrl());
                            task.setSource(action.getUrl(), activity.resourceFlag, sessionKey);
                            PageInfo pageInfo = chapterData.getPageInfo();
                            int pageIndex = pageInfo.getPageIndex();
                            // Chapter index is global, so subtract the chapters on earlier pages
                            // to get a page-local index; e.g. index 45, page size 20, page 3 gives
                            // 5.
                            task.setRange(chapterData.getChapter().getIndex() - pageInfo.getPageSize() * (pageIndex - 1),
                                    pageIndex, pageInfo.getTotalPages(), pageInfo.getTotalCount());
                            task.requestType = 3;
                            task.setListener(activity.downloadListener);
                            task.setChapterInfo(chapterData.getChapterUrl(), pageInfo.getBookId());
                            try {
                                // If preparation fails, the waiting indicator is hidden since no
                                // download will report back.
                                if (task.prepare(PurchaseUrls.getBaseDir())) {
                                    task.start();
                                } else {
                                    activity.hideWaiting();
                                }
                            } catch (Exception ex) {
                                LogUtils.error(ex);
                            }
                        } else {
                            ToastHelper.show(R.string.common_message_netConnectFail);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    static void loadChapterInPlace(TextViewerActivity activity, boolean next, int page, boolean start) {
        activity.startChapterLoad(false, next, page, start);
    }

    static void showPreviousChapter(TextViewerActivity activity, boolean resetPosition, boolean toEnd) {
        // Message 9999 is sent before the switch, ahead of all the chapter-type branches below.
        activity.handler.sendEmptyMessage(9999);
        activity.onChapterSwitch();
        if (activity.isNdbOnline) {
            Intent intent = new Intent(activity.getIntent());
            intent.putExtra("key_auto_scroll", false);
            intent.putExtra("key_jump_state", -1);
            NdbType1OnlineActivity.open(activity, intent, 3, toEnd ? -1 : 0);
        } else if (activity.isOnlineMode() && activity.getIntent().getExtras().getString("key_primeval_url") != null
                && (activity.getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")
                || activity.getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
            activity.openPreviousChapter(true, toEnd);
        } else if (activity.fromSource != null && activity.fromSource.equals("RARBrowser")) {
            // RAR index 0 is the first entry, so there is no previous one.
            if (activity.rarIndex <= 0) {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.first_chapter), Toast.LENGTH_SHORT).show();
            } else if (activity.textDraw != null && activity.textDraw.canScrollBack() && toEnd) {
                activity.textDraw.scrollPage(1);
            } else {
                activity.rarIndex--;
                if (activity.rarChapterIndexList != null) {
                    // The chapter index list is optional; the entry list is always read at the
                    // same index.
                    activity.chapterIndex = Integer.parseInt((String) activity.rarChapterIndexList.get(activity.rarIndex));
                }
                activity.rarEntryName = (String) activity.rarEntryList.get(activity.rarIndex);
                // The file is reopened in a new activity, so this one finishes. Position -1 asks
                // for the chapter end.
                activity.reopenFile(false, toEnd ? -1 : 0, 0);
                activity.finish();
            }
        } else if (!activity.isExtension(".umd") && !activity.isExtension(".ndb")) {
            if (activity.isChapterFile() && activity.textDraw != null && activity.textDraw.canScrollBack() && toEnd) {
                activity.textDraw.scrollPage(1);
            } else {
                EventTracker.track(30);
                // The split service is unbound and the loader cancelled before the previous file
                // opens, so the old split cannot deliver into the new chapter.
                activity.unbindSplitService();
                activity.unbindSplitService();
                if (activity.bookLoader != null) {
                    try {
                        activity.bookLoader.cancel();
                    } catch (Exception ex) {
                        LogUtils.debug(ex);
                    }
                }
                // -1 resets the position and -3 keeps the stored one. On failure the view's mode
                // is reset; on success the slide-in plays.
                if (!activity.openPreviousFile(resetPosition ? -1 : -3)) {
                    activity.textDraw.resetMode();
                } else {
                    activity.playPageAnimation(R.anim.in_from_left);
                }
            }
        } else {
            int position;
            if (activity.settings.getPageTurnMode() == 1) {
                // The absolute position is the top offset plus the line offset in the active mode,
                // truncated to int for the neighbour lookup.
                position = (int) (activity.textDraw.getScrollTopOffset() + activity.textDraw.getScrollLineOffset());
            } else {
                position = (int) (activity.textDraw.getTopOffset() + activity.textDraw.getTopLineOffset());
            }
            int chapterStart;
            if (activity.isExtension(".umd")) {
                chapterStart = UMDContents.getNeighborChapterOffset((long) position, 1);
            } else {
                // NDB lookups need this file to be the open book, so it is opened first if another
                // book is current.
                if (!NdbType1Activity.isCurrentBook(activity.filePath)) {
                    NdbType1Activity.openBook(activity.filePath);
                }
                chapterStart = NdbType1Activity.getNeighborChapterOffset((long) position, 1);
            }
            // -1 from the neighbour lookup means there is no earlier chapter.
            if (chapterStart == -1) {
                Toast.makeText(activity.getApplicationContext(), R.string.first_chapter,
                        Toast.LENGTH_SHORT).show();
            } else {
                activity.showWaiting(false, 0);
                if (activity.textDraw != null) {
                    activity.textDraw.setWaiting(true);
                }
                activity.textDraw.setOffset(chapterStart, 0, true, false);
                activity.applyOffsetChange();
            }
        }
    }

    static void appendSearchResults(TextViewerActivity activity, SearchResult[] results) {
        // Null or empty batches are ignored. Results accumulate across calls instead of replacing
        // the list.
        if (activity.searchAdapter != null && results != null && results.length > 0) {
            if (activity.searchResults == null) {
                activity.searchResults = new ArrayList<>();
            }
            activity.searchResults.addAll(Arrays.asList(results));
            activity.searchAdapter.setResults(activity.searchResults);
            activity.searchAdapter.notifyDataSetChanged();
        }
    }

    private void saveFavorite(String title,
                              float percent, // 进度
                              int page, // 页
                              long bookOffset,
                              long bookSize) {
        FavoriteStore favoriteDao = new FavoriteStore();
        try {
            favoriteDao.open();
            // The character position recorded is the one at the bottom line of the page, at the
            // start x.
            float f = TextDraw.bottomOffset;
            // 取末行文字位置
            int bottomN = (int) textDraw.computeCharPosition(
                    f, textDraw.getStartX(),
                    textDraw.getStartX());// 页最后字符位置
            BookNoteItem bookNoteItem = new BookNoteItem();
            final String chapterName = getIntent().getStringExtra("chapterName");
            final int chapterIndex = getIntent().getIntExtra("chapterIndex", 0);

            // Magazine notes store an encoded location built from type 201, the magazine id and
            // the name, in place of a file path.
            String path = ReaderLocation.encode(201, this.magazineId, this.magazineName);
            bookNoteItem.setFilePath(path);

            bookNoteItem.setChapterIndex(chapterIndex);
            bookNoteItem.setChapterName(chapterName);
            bookNoteItem.setBookId(0L);

            bookNoteItem.setTitle(title);
            // percent is multiplied by 100 and truncated before storing, e.g. 0.4567 becomes 45.
            bookNoteItem.setPercent((int) (percent * 100));
            bookNoteItem.setTime(System.currentTimeMillis());
            bookNoteItem.setPage(page);
            // 记录字符位置
            bookNoteItem.setCharPosition(bottomN);
            // 原文路径
            String original_url = getIntent().getStringExtra("key_primeval_url");
            int resourseType = -1;
            if ((original_url != null) && (!original_url.equals(""))) {
                // The URL is lowercased before matching and is stored in that lowercased form.
                // Unmatched or empty URLs keep type -1.
                original_url = original_url.toLowerCase();
                if (original_url.contains("restype=5")) {
                    // portal book
                    resourseType = 0;
                } else if (original_url.contains("ndaction:readcomic")) {
                    // portal comic
                    resourseType = 1;
                } else if (original_url.contains("restype=8")) {
                    // portal audio single resource
                    resourseType = 2;
                } else if (original_url.contains("ndaction:readmag")) {
                    // portal mag
                    resourseType = 3;
                }
            }
            bookNoteItem.setOriginalUrl(original_url);
            bookNoteItem.setResourceId(extractBookId(original_url));
            bookNoteItem.setResourceType(resourseType);
            bookNoteItem.setBookOffset(bookOffset);
            bookNoteItem.setBookSize(bookSize);
            // 获取访问级别
            bookNoteItem.setAccessLevel(ApplicationInit.getFavoriteManager().getAccessLevel());
            //获取同步标记
            bookNoteItem.setSyncFlag(ApplicationInit.getFavoriteManager().getSyncFlag());
            favoriteDao.saveNote(bookNoteItem);
        } catch (Exception ex) {
            LogUtils.error(ex);
        } finally {
            // 关闭sql
            favoriteDao.close();
        }
    }

    /**
     * 记录返回或切换书籍时的阅读进度
     */
    final void saveReadingProgress(final String title, long bookId, final float percent, final int page, final long bookOffset, final long bookSize) {
        // 保存阅读进度到数据库
        favoriteDao.open();
        try {
            float f = TextDraw.bottomOffset;
            // 取末行文字位置
            int bottomN = (int) textDraw.computeCharPosition(
                    f, textDraw.getStartX(),
                    textDraw.getStartX());// 页最后字符位置
            BookNoteItem bookNoteItem = new BookNoteItem();
            bookNoteItem.setFilePath(filePath);
            bookNoteItem.setChapterIndex(initialChapterIndex);
            bookNoteItem.setBookId(bookId);

            bookNoteItem.setTitle(title);
            bookNoteItem.setPercent((int) (percent * 100));
            bookNoteItem.setTime(System.currentTimeMillis());
            bookNoteItem.setPage(page);
            bookNoteItem.setResourceId(onlineBookId);
            // This access level is overwritten below by the favourite manager's value.
            bookNoteItem.setAccessLevel(resourceFlag);
            // The online chapter name is a default; the extension checks below replace it.
            bookNoteItem.setChapterName(onlineChapterName);

            // 原文路径
            String original_url = getIntent().getStringExtra("key_primeval_url");
            int resourseType = -1;
            if ((original_url != null) && (!original_url.equals(""))) {
                original_url = original_url.toLowerCase();
                if (original_url.contains("ndaction:readonline")
                        || original_url.contains("ndaction:listenonline")) {
                    // portal ebook
                    resourseType = 0;
                } else if (original_url.contains("ndaction:readcomic")) {
                    // portal comic
                    resourseType = 1;
                } else if (original_url.contains("restype=8")
                        || original_url.contains("ndaction:listenbook")) {
                    // portal audio single resource
                    resourseType = 2;
                } else if (original_url.contains("ndaction:readmag")) {
                    // portal mag
                    resourseType = 3;
                }
            }
            // 设置原文路径
            bookNoteItem.setOriginalUrl(original_url);
            bookNoteItem.setResourceType(resourseType);
            // 记录字符位置
            bookNoteItem.setCharPosition(bottomN);
            bookNoteItem.setBookOffset(bookOffset);
            bookNoteItem.setBookSize(bookSize);
            // 获取访问级别
            bookNoteItem.setAccessLevel(ApplicationInit.getFavoriteManager().getAccessLevel());
            //获取同步标记
            bookNoteItem.setSyncFlag(ApplicationInit.getFavoriteManager().getSyncFlag());

            if (hasExtensionType(R.array.fileEndingText) || hasExtensionType(R.array.fileEndingHTML)) {
                // For text and HTML the chapter name is the file name after the last slash.
                bookNoteItem.setChapterName(filePath.substring(filePath.lastIndexOf('/') + 1));
            }
            else if (isExtension(".umd")) {
                // For UMD and NDB, page plus bookId forms the offset whose chapter name is looked
                // up.
                bookNoteItem.setChapterName(UMDContents.getChapterName(page + bookId));
            } else if (isExtension(".ndb")) {
                long total = page + bookId;
                if (!NdbType1Activity.isCurrentBook(filePath)) {
                    NdbType1Activity.openBook(filePath);
                }
                bookNoteItem.setChapterName(NdbType1Activity.getChapterName(total));
            } else {
                bookNoteItem.setChapterName(chapterName);
            }
            favoriteDao.saveNote(bookNoteItem);
            if (!isOnlineMode() && fromSource != null) {
                fromSource.equals("chapteractivity");
            }
        } catch (Exception ex) {
            LogUtils.error(ex);
        } finally {
            favoriteDao.close();
        }
    }

    private void loadChapter(boolean next, int page, boolean start) {
        startChapterLoad(true, next, page, start);
    }

    private void openPreviousChapter(boolean page_end, boolean isShow) {

        // The starting index is recorded before the decrement; below index 0 the change is undone
        // and only a toast is shown.
        initialChapterIndex = this.chapterIndex;
        this.chapterIndex--;
        if (this.chapterIndex < 0) {
            this.chapterIndex++;
            textDraw.resetMode();
            Toast.makeText(getApplicationContext(), getString(R.string.first_chapter),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != textDraw) {
            textDraw.setWaiting(true);
        }
        // The previous chapter loads on a background thread, with the view set to waiting
        // beforehand.
        new NextChapterLoadThread(this, isShow, page_end).start();
    }
}
