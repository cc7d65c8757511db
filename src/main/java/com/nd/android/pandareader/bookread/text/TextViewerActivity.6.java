package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.nd.android.pandareader.bookread.ad.AdManager;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.unzip.BookUnzipper;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.text.textpanel.TouchGestureState;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.common.AutoScrollHelper;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.common.MenuListener;
import com.nd.android.pandareader.common.OverlayListener;
import com.nd.android.pandareader.common.SkinChangeListener;
import com.nd.android.pandareader.common.SkinSwitcher;
import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.listen.ListenModeController;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.file.PageFetcher;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

// This part of TextViewerActivity covers the search and jump panels, the state panel,
// the reading-state snapshot, and the chapter and entry opening paths for text, HTML,
// image and archive content.
public class TextViewerActivity extends ViewerActivity {

    public static boolean autoFlag = true;
    public static Bundle savedState = null;
    private FrameLayout contentLayout;
    AppSettings settings;
    private SkinSwitcher bottomPanel;
    BrightnessRegulator loadingHelper;
    AutoScrollHelper autoScrollHelper;
    public boolean autoScroll;
    private AdManager idleTimer;
    public int autoPlayMode; //自动翻页模式
    RandomSource bookInfo = null;  // 当前文件的信息
    TextDraw textDraw = null;
    StatePanelView statePanel = null;//状态条
    int lineOffset = 0;     //每页显示行数
    long pageLocation = 0;  //当前调入页的位置

    volatile boolean chapterLoading = false;//  是否正在加载分章信息

    private ChapterDatabase bookmarkDb = new ChapterDatabase();//书签数据库数据库操作类

    View bottomBar = null;

    private View bookmarkMenu = null;

    View searchPanel = null;
    Button searchButton = null;

    float dragOffset = -1;//底栏移除时坐标

    private View headJumpPanel = null;

    boolean isLoadingChapter = false;
    String chapterTitle = null;
    PageFetcher pageFetcher = null;
    int jumpTarget = 0;
    boolean isRefreshing = false;

    private Bundle savedState2 = null;
    private Bundle pendingState = null;

    StringBuffer textBuffer = null;

    ListenModeController listenController = null;

    public int jumpState = 0;

    Boolean isOffline = false;//网络是否断开标志

    TouchGestureState state = null;

    private int initialPage = -1;
    private int fontIndex = -1;

    boolean isBookmarkLoaded = false;

    ServiceConnection serviceConnection = new SplitServiceConnection(this);

    private OverlayListener overlayListener = new OverlayListenerImpl(this);

    private SkinChangeListener chapterChangeListener = new SkinChangeListenerImpl(this);

    private MenuListener menuListener = new MenuListenerImpl(this);

    Handler bookmarkHandler = new AdapterRefreshHandler(this);
    Handler handler2 = new SecondAdapterRefreshHandler(this);

    final void hideSearchPanel() {
        searchPanel.setVisibility(View.GONE);
        searchPanel.setVisibility(View.GONE);
        searchPanel.setOnTouchListener(null);
        clearSearchState();
        if (textDraw != null)
            textDraw.setSearchPanelShow(false);
    }

    // 打开章节识别界面
    static void openChapterIdentify(TextViewerActivity activity) {
        String path;
        if (activity.isFileType(com.nd.android.pandareader_ssj.R.array.fileEndingHTML)) {
            path = activity.textDraw.getCurrentFilePath();
        } else {
            path = activity.filePath;
        }
        Intent intent = new Intent(activity, ChapterIdentify.class);
        Bundle params = new Bundle();
        params.putString("absolutePath", path);
        if (activity.chapterName != null) {
            params.putString("chapterName", activity.chapterName);
        }
        params.putInt("code", PageFetcher.getCharsetCode(path));
        intent.putExtras(params);
        String markBookId = extractBookId(activity.getIntent().getStringExtra("key_primeval_url"));
        intent.putExtra("filepath", activity.filePath);
        intent.putExtra("markBookId", markBookId);
        intent.putExtra("chapterIndex", activity.chapterIndex);
        intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
        intent.putExtra("chapterName", activity.chapterName);
        intent.putExtra("read_location", activity.settings.getPageMode() == 0
                ? activity.textDraw.getMoveLocation() : activity.textDraw.getPageLocation());
        intent.putExtra("percent", activity.statePanel.getPercent());
        intent.putExtra("_index", activity.settings.getPageMode() == 0
                ? activity.textDraw.getMoveIndex() : activity.textDraw.getPageIndex());
        activity.startActivityForResult(intent, 989);
    }

    final void resetReadingState() {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.INVISIBLE);
            Animation popAnim = AnimationUtils.loadAnimation(this, com.nd.android.pandareader_ssj.R.anim.hide_anim);
            popAnim.setDuration(150);
            bottomBar.startAnimation(popAnim);
        }

        textDraw.setAction(true);
        textDraw.setJumping(false);

        dragOffset = -1;
    }

    @SuppressWarnings("deprecation")
    final void applyBackground() {
        RelativeLayout view = (RelativeLayout) findViewById(com.nd.android.pandareader_ssj.R.id.textbrowseview);
        AppSettings.clearDisplayCache();

        Drawable drawable = settings.getBackgroundDrawable(this);
        if (drawable == null) {
            view.setBackgroundColor(settings.getBackgroundColor());
        } else {
            view.setBackgroundDrawable(drawable);
        }
        view.requestLayout();
    }

    final synchronized void startBackgroundTask() {
        new AutoPageTurnThread(this).start();
    }

    final void clearSearchState() {
        if (pageFetcher != null) {
            pageFetcher.close();
            pageFetcher = null;

            chapterTitle = null;
            textBuffer = null;
            isLoadingChapter = false;
            if (textDraw != null) {
                textDraw.resetPages();
                textDraw.applyPaintToPages();
                textDraw.invalidate();
            }
        }
    }

    // 停止自动滚屏
    static void stopAutoScroll(TextViewerActivity activity) {
        if (activity.autoScrollHelper != null && !activity.chapterLoading) {
            activity.autoScroll = false;
            activity.autoScrollHelper.setScrolling(false);
            if (savedState != null) {
                savedState.putBoolean("key_auto_scroll", false);
            }
        }
    }

    // 显示头部跳转面板
    final void showHeadView() {
        textDraw.setHEshow(true);
    }

    final void showJumpPanel() {
        if (headJumpPanel.getVisibility() != View.VISIBLE) {
            headJumpPanel.setVisibility(View.VISIBLE);
            findViewById(com.nd.android.pandareader_ssj.R.id.jumpother_head).setEnabled(true);
            findViewById(com.nd.android.pandareader_ssj.R.id.jumpi_head).setEnabled(true);

            Animation jumpTopAnim = AnimationUtils.loadAnimation(this, com.nd.android.pandareader_ssj.R.anim.show_jump_top_anim);

            // 向下拉移
            float moveDis = 70 * AppSettings.getLayoutScale();
            TranslateAnimation aMove = new TranslateAnimation(0F, 0F, 0F, moveDis);
            aMove.setDuration(300);
            aMove.setFillAfter(true);

            statePanel.startAnimation(aMove);

            textDraw.startAnimation(aMove);

            headJumpPanel.startAnimation(jumpTopAnim);
        }
    }

    /*
     * 创建阅读状态
     */
    @Override
    protected final ReadingState createChapterInfo() {
        ReadingState chapterInfo = null;
        if (textDraw == null || statePanel == null)
            return null;

        switch (settings.getPageMode()) {
            case 0:
                chapterInfo = new ReadingState(textDraw.getCurrentText(), pageLocation, statePanel.getPercent(),
                        lineOffset);
                break;
            case 1:
                chapterInfo = new ReadingState(textDraw.getChapterTitle(), pageLocation, statePanel.getPercent(), lineOffset);
                break;

            default:
                chapterInfo = new ReadingState(textDraw.getCurrentText(), pageLocation, statePanel.getPercent(), lineOffset);
                break;
        }

        return chapterInfo;
    }

    public final void onPageTransition(int transId) {
        if (textDraw != null)
            textDraw.releaseChapters();

        if (settings.getPageMode() == 0) {
            if (statePanel != null) {
                statePanel.setVisibility(View.INVISIBLE);
                statePanel.invalidate();
            }
            if (transId == com.nd.android.pandareader_ssj.R.anim.in_from_right) {
                // 上翻页
                overridePendingTransition(com.nd.android.pandareader_ssj.R.anim.in_from_bottom, com.nd.android.pandareader_ssj.R.anim.out_to_top);
            } else {
                // 下翻页
                overridePendingTransition(com.nd.android.pandareader_ssj.R.anim.in_from_top, com.nd.android.pandareader_ssj.R.anim.out_to_bottom);
            }
        } else {
            if (listenController != null)
                listenController.release();
            // 章节跳转
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected final void handleMessage(int msgId, Object param, Bundle target) {
        switch (msgId) {

            // 更新网络状态信息
            case 4:
                synchronized (isOffline) {
                    if (isEnable && ((Integer) param == 1 || textDraw == null || !isOffline)) {
                        showWaiting(false, 0);
                    }
                }
                break;

            case 101:
                refreshTextView();
                break;

            case 102:
                long location = target.getLong("location");
                int sectOffset = target.getInt("index");

                if (chapterTitle == null) {
                    isLoadingChapter = false;
                    break;
                }
                textDraw.setKeywords(chapterTitle);
                textDraw.setOffset(location, sectOffset, true, false);

                refreshTextView();
                textDraw.setWaiting(false);
                isLoadingChapter = false;
                searchButton.setEnabled(true);
                break;
            case 103:
                hideWaiting();
                if (textDraw != null)
                    textDraw.setWaiting(false);
                isLoadingChapter = false;
                searchButton.setEnabled(true);
                isRefreshing = true;

                if (jumpTarget != 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            com.nd.android.pandareader_ssj.R.string.textBrowser_hint_searchEnd,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            com.nd.android.pandareader_ssj.R.string.noFound,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 104:
                if (isLoadingChapter) {
                    hideWaiting();
                    if (textDraw != null)
                        textDraw.setWaiting(false);
                    searchButton.setEnabled(true);

                    if (jumpTarget > 0) {
                        clearSearchState();
                    }

                    chapterTitle = null;
                }
                break;
            case 105:
                try {
                    loadChapterNeighbors();
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                break;
            case 9998:
                if (idleTimer != null)
                    idleTimer.checkTimeout();
                break;
            case 9999:
                if (idleTimer != null) {
                    idleTimer.load();
                    handler.sendEmptyMessageDelayed(9998, 5*1000);
                }
            break;
        }
    }

    @Override
    protected final void openTextChapter(int chapterIndex, boolean isAutoScroll, int jumpState, int autoPbMode) {
        if (shouldUseViewer(autoPbMode)) {
                Intent intent = new Intent(this, TextViewerActivity.class);
                Bundle params = new Bundle();
                params.putString("from", "filebrowser");
                params.putString("absolutePath", filePath);
                params.putInt("sectOffset", 0);
                params.putInt("chapterIndex", chapterIndex);
                params.putBoolean("key_auto_scroll", isAutoScroll);
                params.putInt("key_auto_playbook", autoPbMode);
                params.putInt("key_jump_state", jumpState);
                intent.putExtras(params);
                initState(null, intent);
        } else {
            super.openTextChapter(chapterIndex, isAutoScroll, jumpState, autoPbMode);
        }
    }

	@Override
	public final void initState(Bundle savedInstanceState, Intent intent) {
        if (textDraw != null) {
            textDraw.release();
            RelativeLayout panel = (RelativeLayout) findViewById(com.nd.android.pandareader_ssj.R.id.textbrowseview);
            panel.removeView(textDraw);
            textDraw = null;
        }

        bookInfo = null;
        if (listenController != null)
            listenController.stopListen(true, false);

        unbindSplitService();

        if (autoScrollHelper != null) {
            autoScrollHelper.release();
            autoScrollHelper = null;
        }

        if (loadingHelper != null) {
            loadingHelper.release();

            loadingHelper = null;
        }

        if (bottomPanel != null) {
            SkinSwitcher vp = bottomPanel;
            bottomPanel = null;

        }

        if (listenController != null) {
            listenController.release();
            listenController = null;
        }

        if (searchPanel.getVisibility() == View.VISIBLE) {
            hideSearchPanel();
        }

        savedState = null;
        savedState2 = null;
        pendingState = null;
        state = null;

        cancelNotification();

        showWaiting(false, 0);

        super.initState(savedInstanceState, intent);
        textDraw = new TextDraw(
                this,
                null,
                filePath,
                null,
                null,
                getIntent().getExtras().getInt("chapterIndex"),
                chapterName,//文件名
                getBookFilePath(),
                initialPage,
                fontIndex);

        textDraw.setEmptyView(true);
        addTextDrawToLayout((RelativeLayout) findViewById(com.nd.android.pandareader_ssj.R.id.textbrowseview));
        addStatePanel();
		String purchaseUrl = getIntent().getStringExtra("key_primeval_url");//获得URL
 		if (intentExtras.getBoolean("ro", false)||(fromSource != null &&
				(fromSource.equals("chapteractivity")||fromSource.equals("online")))) {
			chapterIndex=intentExtras.getInt("chapterIndex");
			bookTitle= intentExtras.getString("siteID");
			bookId=intentExtras.getString("bookID");
			viewMode=intentExtras.getInt("siteFlag");
		} else {
			if (!StringUtils.isEmpty(purchaseUrl)) {
				Cursor c = null;
				favoriteDao.open();
				c = favoriteDao.queryByPath(filePath);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					chapterIndex = c.getInt(9);
					bookTitle = c.getString(10);
					bookId = c.getString(11);
					viewMode = c.getInt(12);
				}
				if (c != null)
					c.close();
				favoriteDao.close();
			}
		}
		if(bookTitle==null){

			File infoFile = new File(filePath.substring(0, filePath
					.lastIndexOf('/') + 1)
					+ "info");
			Book localBook = Book.loadFromFile(infoFile);
			if (localBook != null)
				bookTitle = localBook.getSiteId();
		}
		if(fromSource != null &&( fromSource.equals("RARBrowser")||fromSource.equals("history"))){
			chapterIndex=intentExtras.getInt("chapterIndex");
		}
		initialChapterIndex=chapterIndex;

		if (savedState != null) {
			String savedPath = savedState.getString("statePath");
			int savedChapterIndex = savedState.getInt("stateChapterIndex", -100);
			String savedChapterName = savedState.getString("stateChapterName");

			if (!(TextUtils.isEmpty(savedPath) || //取得文件路径
					savedPath.equals(getIntent().getStringExtra("absolutePath")))
					|| !(TextUtils.isEmpty(savedChapterName) || savedChapterName.equals(chapterName)) ||
					savedChapterIndex != chapterIndex) {//唯一确定一个章节。
				savedState = null;
			}
		}

		jumpState = getIntent().getIntExtra("key_jump_state", 0);

       	if(purchaseUrl != null && ReaderUtils.isPurchaseHintShown()){
    		String currentBookId = extractBookId(normalizeUrl(purchaseUrl));
    		bookmarkDb.openDatabase(this);
    		try {
				if(bookmarkDb.getHintState(currentBookId) == 1){
					ReaderUtils.setPurchaseHintHidden(false);
				}

			} finally{
    				bookmarkDb.close();
    		}
    	}
        try {
            bottomPanel = SkinSwitcher.getInstance(this);
            bottomPanel.addListener(chapterChangeListener);
            bottomPanel.setViews(new View[] {
                bookmarkMenu
            });
            loadingHelper = BrightnessRegulator.create(this, contentLayout);
            loadingHelper.setListener(overlayListener);
            autoScrollHelper = AutoScrollHelper.create(this, contentLayout);
            autoScrollHelper.setListener(menuListener);

        } catch (Throwable e2) {
            LogUtils.error(e2);
        }
        autoScroll = (savedInstanceState == null) ? getIntent().getBooleanExtra(
                "key_auto_scroll", false) : savedInstanceState.getBoolean("key_auto_scroll");
		if (savedInstanceState == null && savedState == null) {

            //自动阅读书籍
            autoPlayMode = getIntent().getIntExtra(
                    "key_auto_playbook", 0);
            if (autoPlayMode == 2) {
                findViewById(com.nd.android.pandareader_ssj.R.id.layout_black).setVisibility(View.VISIBLE);
            }
        } else {

            autoPlayMode = 0;
        }
		if (autoPlayMode != 0) {
			isBookmarkLoaded = true;
		} else {
			isBookmarkLoaded = false;
		}
        hideTopBar(false);
    }

	@Override
	protected final void openNdzChapter(File file, boolean isAutoScroll, int jumpState, int autoPbMode) {

        if(shouldUseViewer(autoPbMode)) {
            chapterName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/")+1);
    		int flag = BookUnzipper.extractBook(filePath,chapterName);

    		Intent vipintent = new Intent();
    		Bundle params = new Bundle();
    		if(flag == 1) {

    		   vipintent = new Intent(this, TextViewerActivity.class);
    		   params.putString("absolutePath", filePath);
    		   params.putBoolean("key_auto_scroll", isAutoScroll);
    		   params.putInt("key_auto_playbook", autoPbMode);
    		   params.putInt("key_jump_state", jumpState);
    		}else{

               vipintent = new Intent(this, VipImage.class);
               String tempPath = StoragePaths.findExistingPath("/temp/" + chapterName);
               params.putString("absolutePath", tempPath.endsWith(".zip")? tempPath.replace(".zip", ".gif"): tempPath);
               params.putString("ndzpath", filePath);
               params.putString("from","NDZ");
    		}
            params.putStringArrayList("chaptersList", intentExtras.getStringArrayList("chaptersList"));
    		params.putString("chapterName", chapterName);
            params.putLong("location", 0);
      		params.putInt("sectOffset", 0);

      		vipintent.putExtras(params);
      		initState(null, vipintent);

        }else {
        	super.openNdzChapter(file, isAutoScroll, jumpState, autoPbMode);
            finish();
        }

	}

	@Override
	protected final void openImageEntry(String compressFilePath, String compressEntryName) {
	    super.openImageEntry(compressFilePath, compressEntryName);
		finish();
	}

	@Override
	protected final void openTextFile(String filePath, String fileName,
			boolean isAutoScroll, int jumpState, int autoPbMode) {
	    if (shouldUseViewer(autoPbMode)) {
            Intent intent = new Intent(this, TextViewerActivity.class);
            intent.putExtras(buildReadBundle(filePath, fileName));
            String folder = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            // 信息文件路径（结果未使用）
            new StringBuilder(String.valueOf(folder)).append("info").toString();
            intent.putExtra("key_auto_scroll", isAutoScroll);
            intent.putExtra("key_auto_playbook", autoPbMode);
            intent.putExtra("key_jump_state", jumpState);
            initState(null, intent);//发起阅读书籍的调用
        } else {
            super.openTextFile(filePath, fileName, isAutoScroll, jumpState, autoPbMode);
            finish();
        }
	}

    public final void showScrollToast(boolean isStart) {
        final int scrollType = settings.getScrollType();
        switch (settings.getPageMode() == 1 ? 2 : scrollType) {
        case 0:
            Toast.makeText(getApplicationContext(),
                    (isStart ? com.nd.android.pandareader_ssj.R.string.start_scrollByPels : com.nd.android.pandareader_ssj.R.string.end_scrollByPels),
                    Toast.LENGTH_SHORT).show();
            break;
        case 1:
            Toast.makeText(getApplicationContext(),
                    (isStart ? com.nd.android.pandareader_ssj.R.string.start_scrollByLine : com.nd.android.pandareader_ssj.R.string.end_scrollByLine),
                    Toast.LENGTH_SHORT).show();
            break;
        case 2:
        case 3:
            Toast.makeText(getApplicationContext(),
                    (isStart ? com.nd.android.pandareader_ssj.R.string.start_scrollByPage : com.nd.android.pandareader_ssj.R.string.end_scrollByPage),
                    Toast.LENGTH_SHORT).show();
            break;
        }
    }

	@Override
	protected final void openRarEntry(boolean isAutoScroll, int jumpState, int autoPbMode) {
	    if(compressFilePath != null){
    		if(!shouldUseViewer(autoPbMode)) {
    		    super.openRarEntry(isAutoScroll, jumpState, autoPbMode);
    		} else {
                if (compressEntryName != null) {
                    chapterName = compressEntryName;
                    Intent intent = null;
                    Bundle params = null;
                    if (ReaderUtils.endsWithAnyOf(compressEntryName,
                            com.nd.android.pandareader_ssj.R.array.fileEndingText)) {
                        intent = new Intent(this, TextViewerActivity.class);
                        params = new Bundle();
                        params.putString("from", "RARBrowser");
                        params.putBoolean("key_auto_scroll", isAutoScroll);
                        params.putInt("key_auto_playbook", autoPbMode);
                        params.putInt("key_jump_state", jumpState);
                        params.putString("absolutePath", compressFilePath);
                        params.putString("chapterName", chapterName);
                        if(chapterName != null) {
                            FavoriteStore favorite = new FavoriteStore();
                            favorite.open();
                            Cursor cursor = favorite.findRecord(compressFilePath, chapterName);
                            if(cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                params.putLong("location", cursor.getLong(2));
                                params.putInt("sectOffset", cursor.getInt(3));
                                cursor.close();
                            } else if(cursor != null) {
                                cursor.close();
                            }
                            favorite.close();
                        }

                        params.putStringArrayList("filePathList", filePathList);
                        params.putInt("filePosition", filePosition);
                        params.putString("compressFileAbsolutePath", compressFilePath);
                        params.putStringArrayList("fileList", fileList);
                        params.putInt("chapterIndex", chapterIndex);
                        params.putStringArrayList("compressEntryIdList", compressEntryIds);

                        intent.putExtras(params);
                        initState(null, intent);

                    } else if (ReaderUtils.endsWithAnyOf(compressEntryName,
                            com.nd.android.pandareader_ssj.R.array.fileEndingHTML)) {
                        intent = new Intent(this, TextViewerActivity.class);
                        params = new Bundle();
                        params.putString("from", "RARBrowser");
                        params.putBoolean("key_auto_scroll", isAutoScroll);
                        params.putInt("key_auto_playbook", autoPbMode);
                        params.putInt("key_jump_state", jumpState);
                        params.putString("absolutePath", compressFilePath);
                        params.putString("chapterName", chapterName);

                        // write to db
                        if(chapterName != null) {
                            try {
                                favoriteDao.open();
                                favoriteDao.insertRecord(
                                        compressFilePath,
                                        "",
                                        0,
                                        chapterName);
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }
                            finally{
                                favoriteDao.close();
                            }
                        }

                        params.putStringArrayList("filePathList", filePathList);
                        params.putInt("filePosition", filePosition);
                        params.putString("compressFileAbsolutePath", compressFilePath);
                        params.putStringArrayList("fileList", fileList);
                        params.putInt("chapterIndex", chapterIndex);
                        params.putStringArrayList("compressEntryIdList", compressEntryIds);

                        intent.putExtras(params);
                        initState(null, intent);

                    }
                    //image
                    else if(ReaderUtils.endsWithAnyOf(compressEntryName, com.nd.android.pandareader_ssj.R.array.fileEndingImage)) {
                        String tempEntry = (String) filePathList.get(filePosition);
                        String absolutePath;
                        int entryId = -1;
                        if (compressFilePath.endsWith(".zip")){
                            entryId = Integer.parseInt((String)compressEntryIds.get(filePosition));
                            ZipCompressFile compressFile = (ZipCompressFile) archiveFactory.open(compressFilePath);
                            try {
                                compressFile.extractEntryAtTempPath(tempEntry, entryId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            absolutePath = StoragePaths.findExistingPath("/temp/" + (String) filePathList.get(filePosition));
                        } else {
                            try {
                                archiveFactory.open(compressFilePath).extractFile(tempEntry, false);
                            } catch (Exception e) {
                                Toast.makeText(this, getString(com.nd.android.pandareader_ssj.R.string.unzip_fail), Toast.LENGTH_LONG).show();
                                finish();
                                return ;
                            }
                            absolutePath = StoragePaths.resolveWritePath("/temp/" + tempEntry.replace("\\", File.separator));
                        }

                        Intent inDiagram = new Intent(getBaseContext(), VipImage.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("absolutePath", absolutePath);
                        bundle.putString("from", "RARBrowser");

                        bundle.putStringArrayList("filePathList", filePathList);
                        bundle.putInt("filePosition", filePosition);
                        bundle.putInt("chapterIndex", entryId);
                        bundle.putString("chapterName", compressEntryName);
                        bundle.putString("compressFileAbsolutePath", compressFilePath);
                        bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
                        bundle.putStringArrayList("fileList", fileList);
                        inDiagram.putExtras(bundle);
                        startActivityForResult(inDiagram, 1000);
                    }
                }
                hideWaiting();
            }
        }
    }

}
