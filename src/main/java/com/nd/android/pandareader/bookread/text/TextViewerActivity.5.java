package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.chm.CHMIndex2Activity;
import com.nd.android.pandareader.bookread.epub.EpubFileHelper;
import com.nd.android.pandareader.bookread.epub.EpubInfoActivity;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.unzip.NDZContents;
import com.nd.android.pandareader.bookread.unzip.NdzContentsLauncher;
import com.nd.android.pandareader.bookread.scan.ImportManager;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.MenuBottomPanel;
import com.nd.android.pandareader.common.ThemeResources;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader.payment.PaymentCache;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.util.skin.SkinListener;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.novelzone.NovelZoneHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

public class TextViewerActivity extends ViewerActivity {
	AppSettings settings;
	private MenuBottomPanel bottomPanel;
	ImageView adImage;
	TextView historyBackView;
	TextView historyForwardView;
	RandomSource bookInfo = null;
	TextDraw textDraw = null;
	StatePanelView statePanel = null;

	View menuView = null;
	private View bookmarkMenu = null;
	View searchPanel = null;
	Button searchButton = null;
	EditText jumpEdit = null;
	private Animation menuAnimation = null;
	private View headJumpPanel = null;
	private View endJumpPanel = null;
	boolean isIdle = true;
	private boolean chapterSavePending = false;
	boolean busy = false;
	private Bundle savedState2 = null;
	private Bundle pendingState = null;
	public static boolean autoFlag = true;
	public int jumpState = 0;

	private int initialPage = -1;
	private int fontIndex = -1;
	private static final int PANEL_HEIGHT = TextDraw.paddingSmall;// 状态栏高度
	public static Bundle savedState = null;
	boolean isBookmarkLoaded = false;
	private boolean bookInfoLoaded = false;

	View.OnClickListener menuClickListener = new MenuClickListener(this);
	private View.OnClickListener bookmarkClickListener = new TableOfContentsListener(this);
	private View.OnClickListener bookmarkClickListener2 = new BookmarkListListener(this);
	// 自动滚屏：最大每步像素数与基础间隔
	int maxScrollStep = 3;
	int baseScrollDelay = 30;
	private View.OnClickListener colorClickListener = new JumpOtherListener(this);
	private View.OnClickListener jumpChapterClickListener = new JumpChapterListener(this);
	Handler drawFinishHandler = new DrawFinishHandler(this);
	private Handler historyHandler = new HistoryHandler(this);
	Handler loadHandler = new LoadHandler(this);
	private Handler initFinishHandler = new InitFinishHandler(this);
	Handler adjustScrollHandler = new AdjustScrollHandler(this);
	private View.OnTouchListener statePanelTouchListener = new StatePanelTouchListener(this);
	Handler closeHandler = new ToolControlHandler(this);
	Handler autoScrollHandler = new AutoScrollHandler(this);
	Handler scrollSpeedHandler = new ScrollSpeedHandler(this);

	
	private void selectEndTab(int selectedTab) {
		boolean isNight = AppSettings.getInstance().isNightMode();
		Button recommend = (Button) findViewById(R.id.btn_tab_recommend);
		Button unFinish = (Button) findViewById(R.id.btn_tab_unfinish);
		switch (selectedTab) {
		case 0:
			recommend.setBackgroundResource(ThemeResources.getThemeResourceId(
					"drawable", "text_endrecommend_tab_sel",
					R.drawable.text_endrecommend_tab_sel, isNight));
			unFinish.setBackgroundDrawable(null);
			recommend.setSelected(true);
			unFinish.setSelected(false);
			break;
		case 1:
			unFinish.setBackgroundResource(ThemeResources.getThemeResourceId(
					"drawable", "text_endrecommend_tab_sel",
					R.drawable.text_endrecommend_tab_sel, isNight));
			recommend.setBackgroundDrawable(null);
			recommend.setSelected(false);
			unFinish.setSelected(true);
			break;
		default:
			break;
		}
		
		//换肤
		SkinManager.getInstance().applySkin(SkinListener.class, this);
	}

	// 根据阅读历史的前进/后退状态刷新按钮
	private void updateHistoryButtons() {
		if (textDraw != null && textDraw.getReadHistory() != null) {
			ReadHistory history = textDraw.getReadHistory();
			if (historyBackView != null) {
				boolean canBack = history.canGoBack();
				historyBackView.setEnabled(canBack);
				historyBackView.setSelected(!canBack);
			}
			if (historyForwardView != null) {
				boolean canForward = history.canGoForward();
				historyForwardView.setEnabled(canForward);
				historyForwardView.setSelected(!canForward);
			}
		}
	}

	// 由滚屏速度(0-100)计算每步像素数[0]与滚动间隔[1]
	private int[] computeScrollParams(int speed) {
		int baseDelay = baseScrollDelay;
		int maxStep = maxScrollStep;
		int[] params = new int[2];
		params[0] = 1;
		// Speed 100 always gives 1 pixel per step; otherwise the step grows linearly as speed
		// drops. With maxStep 3, speed 0 gives rint(0 + ... 1.0 * 2 + 1) = 3 and speed 50 gives
		// rint(0.5 * 2 + 1) = 2.
		params[0] = (int) (speed == 100 ? 1.0 : Math.rint((100 - speed) * 0.01 * (maxStep - 1) + 1.0));
		// Caps the step at maxScrollStep, so speeds outside 0-100 cannot push it past the
		// configured maximum.
		params[0] = Math.min(params[0], maxStep);
		// The interval grows with speed: with baseDelay 30, speed 0 gives 30 and speed 100 gives
		// 60, so a higher speed means fewer pixels per step and a longer wait between steps.
		params[1] = (int) (baseDelay * (1.0 + speed * 0.01));
		LogUtils.error("scroll time " + params[1] + " scroll pilex state[0] " + params[0]);
		return params;
	}

	private void hideToolbars(boolean animate) {
		setToolbarsVisible(false, animate);
	}

	private void clearBusy() {
		busy = false;
	}

	private boolean loadChapterNeighbors() {
		LogUtils.info("[initialize]" + realPath);

		long location;
		int sectOffset;
		

		// A pending state is used only once and only when it matches the current book; it is
		// cleared afterwards so a later reload falls through to savedState2 or the intent extras.
		if (pendingState != null && isStateMatching(pendingState)) {
			// A restored state flagged mNoJumpAdjust resets jumpState to 0, so the jumpState -1/-2
			// override below does not move the restored position.
			if (pendingState.getBoolean("mNoJumpAdjust", false)) {
				jumpState = 0;
			}
			location = pendingState.getLong("offset");
			sectOffset = pendingState.getInt("index");
			actualOffset = pendingState.getInt("actualoffset", actualOffset);
			pendingState = null;
		} else if (savedState2 != null) {
			location = savedState2.getLong("offset");
			sectOffset = savedState2.getInt("index");
			// actualOffset keeps its current value when the bundle has no "actualoffset" key.
			actualOffset = savedState2.getInt("actualoffset", actualOffset);
		} else {
			location = intentExtras.getLong("location");
			sectOffset = intentExtras.getInt("sectOffset");
		}
		// 非ChmFileReader(CHM文件)、非epub、非网络小说才进行智能切割
		chapterSavePending = settings.isSmartSplitEnabled();
		if (!ReaderUtils.endsWithAnyOf(filePath,
				R.array.fileEndingWebText)
				&& (retainedState == null || !retainedState.isOnlineBook())
						) {
			if (isExtension(".chm") || isExtension(".epub")) {
				chapterSavePending = false;
			} 
		} else {
			chapterSavePending = false;
		}
		// 处理智能分章
		if (chapterSavePending
				&& (isExtension(".txt") || isExtension(".htm")
						|| isExtension(".html"))){
			
			chapterSavePending = true;
			if (chapterSavePending) {
				// Any running split service is stopped before a new split is started, so two
				// splits never run on the same file; a failure to stop is logged and ignored.
				try {
					Intent intent = new Intent(getApplicationContext(),
							SmartSplitChapter.class);
					getApplicationContext().stopService(intent);
				} catch (Exception e) {
					LogUtils.debug(e);
				}
				startSmartSplit();
			}

		} else {
			chapterSavePending = false;
		}
		// The old TextDraw is released and removed from the layout before a new one is made, so
		// reloading does not stack views.
		if (textDraw != null) {
			textDraw.release();
			((RelativeLayout) findViewById(R.id.textbrowseview))
					.removeView(textDraw);
			textDraw = null;
		}

		try {
			String primevalUrl = getIntent().getStringExtra("key_primeval_url");
			String markBookId = extractBookId(primevalUrl);
			if (isOnlineChapter) {
				textDraw = new TextDraw(this, bookInfo, filePath,
						markBookId, primevalUrl, getIntent().getExtras()
								.getInt("chapterIndex"), chapterName,
								getBookFilePath(), initialPage, fontIndex);
			} else {
				textDraw = new TextDraw(this, bookInfo, filePath, markBookId,
						getIntent().getStringExtra("key_primeval_url"), chapterIndex,
						chapterName, getBookFilePath(), initialPage, fontIndex);
			}

		} catch (Exception ex) {
			LogUtils.error(ex);
			finish();
			return false;
		}
		// jumpState -1 opens at location -1 and jumpState -2 at the start (location 0); both reset
		// the section and actual offsets and override any restored position.
		if (jumpState == -1) {
			location = -1;
			sectOffset = 0;
			actualOffset = 0;
		} else if (jumpState == -2) {
			location = 0;
			sectOffset = 0;
			actualOffset = 0;
		}

		// restoredFlag is set before openBook so the open is treated as a restore.
		restoredFlag = true;
		textDraw.openBook(location, sectOffset, actualOffset);

		// Ids 0 and 1 identify the text view and the state panel inside the layout.
		textDraw.setId(0);
		if (statePanel != null) {
			RelativeLayout rl = (RelativeLayout) this
					.findViewById(R.id.textbrowseview);
			rl.removeView(statePanel);
			statePanel = null;
		}
		statePanel = new StatePanelView(this);
		statePanel.setOnTouchListener(statePanelTouchListener);
		statePanel.setHistoryHandler(historyHandler);
		if (isOnlineChapter) {
			statePanel.setFilename(getTitleOrDefault(getIntent().getStringExtra("chapterName")));
		} else if (isExtension(".zip") || isExtension(".rar")) {
			statePanel.setFilename(ReaderUtils.stripExtension(realPath
					.substring(realPath.lastIndexOf('/') + 1)));
		} else if (getIntent().getExtras().getString("key_primeval_url")!=null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")||getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
			String path=filePath.substring(filePath.lastIndexOf('/') +1).trim();
			path = ReaderUtils.stripFourCharPrefix(path);
			statePanel.setFilename(ReaderUtils.stripExtension(path));
		} else {
			statePanel.setFilename(ReaderUtils.stripExtension(filePath
					.substring(filePath.lastIndexOf('/') + 1)));
		}

		statePanel.setId(1);
		// 设置绘制完成的handler
		textDraw.setDrawFinishHandler(drawFinishHandler);
		// 设置工具条的控制
		textDraw.setToolControlHandler(closeHandler);
		// 设置初始化完成
		textDraw.setinitFinishHandler(initFinishHandler);
		textDraw.setAdjustScrollHandler(adjustScrollHandler);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.textbrowseview);
		addTextDrawToLayout(rl);

		textDraw.invalidate();
		
		// filePath must contain a '/'; the name of its parent directory is used as the book id.
		String path = filePath.substring(0, filePath.lastIndexOf('/'));
		LogUtils.info("getinfo:" + path);
		Book book = Book.loadById(path.substring(path.lastIndexOf('/') + 1));
		// The banner is added only for books whose site id ends with "60" and only on a fresh
		// open, not when savedState2 holds a restored state.
		if (book != null&&book.getSiteId().endsWith("60") 
				&& savedState2==null) {
			
			adImage = new ImageView(this);
			String pathString = StoragePaths.resolveWritePath("/temp/sina_advertisement.jpg");
			Drawable drawable = Drawable.createFromPath(pathString);
			if (drawable != null) {
				adImage.setImageDrawable(drawable);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 48);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl.addView(adImage, lp);
			adImage.setId(1902);
			new DelayedStartThread(this).start();	
		}
		

		findViewById(R.id.jumpi_head).setOnClickListener(jumpChapterClickListener);
		findViewById(R.id.jumpi_end).setOnClickListener(jumpChapterClickListener);
		findViewById(R.id.jumpother_head).setOnClickListener(colorClickListener);
		findViewById(R.id.jumpother_end).setOnClickListener(colorClickListener);
		
		headJumpPanel = findViewById(R.id.hintbar_head);
		endJumpPanel = findViewById(R.id.hintbar_end);
		if (textDraw != null) {
			textDraw.setWaiting(false);
		}
		isIdle = false;
		// addStatePanel replaces the panel built above with a fresh one and attaches it to the
		// layout at the bottom.
		addStatePanel();

		// The text view is refreshed directly only while the app is in the foreground and no other
		// viewer is needed for actualOffset; otherwise page loading is started.
		if (ActivityStack.isAppOnTop()
				&& !shouldUseViewer(actualOffset)) {
			refreshTextView();
		} else if (textDraw != null) {
			textDraw.startPageLoad();
		}

		int oldJumpState = jumpState;
		String msg = "";
		String debugMsg = getIntent().getStringExtra("returnMsg");
		if (!TextUtils.isEmpty(debugMsg)) {
			// msg is always empty here, so no newline is ever added before the returned message.
			if (msg.length() != 0)
				msg += "\n";
			msg += debugMsg;
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
			.show();
			// The message is cleared from the intent so it is shown only once, even if the chapter
			// is reloaded.
			getIntent().putExtra("returnMsg", "");
		}
		return true;
	}

	/**
	 * Any previous panel is removed first, so at most one state panel sits in the layout.
	 */
	private void addStatePanel() {
		if (statePanel != null) {
			RelativeLayout rl = (RelativeLayout) this
					.findViewById(R.id.textbrowseview);
			rl.removeView(statePanel);
			statePanel = null;
		}

		statePanel = new StatePanelView(this);
		statePanel.setOnTouchListener(statePanelTouchListener);
		statePanel.setHistoryHandler(historyHandler);
		if (isOnlineChapter) {
			statePanel.setFilename(getTitleOrDefault(getIntent().getStringExtra("chapterName")));
		} else if (isExtension(".zip") || isExtension(".rar")) {
			statePanel.setFilename(ReaderUtils.stripExtension(realPath
					.substring(realPath.lastIndexOf('/') + 1)));
		} else if (getIntent().getExtras().getString("key_primeval_url")!=null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")||getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
			String path=filePath.substring(filePath.lastIndexOf('/') +1).trim();
			path = ReaderUtils.stripFourCharPrefix(path);
			statePanel.setFilename(ReaderUtils.stripExtension(path));
		} else {
			statePanel.setFilename(ReaderUtils.stripExtension(filePath
					.substring(filePath.lastIndexOf('/') + 1)));
		}
		RelativeLayout rl = (RelativeLayout) this
				.findViewById(R.id.textbrowseview);
		statePanel.setId(1);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, PANEL_HEIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addView(statePanel, lp);

	}

    /**
	 * 关闭Reader Activity
	 */

	void exitReader() {
		
		//加入ImportManager监听，如果有ImportManger在导入，则导入结束之后才能close退出Reader
		if(ImportManager.getInstance().isFinished()){
			ImportManager.getInstance().execute2(new ReadStateListener(this));
		}else{
			bookInfoLoaded = true;
			closeReader();
		}
	
		
	}
	void closeReader(){
		// The static saved state is cleared so a later reader session does not restore this book's
		// position.
		savedState = null;
		// 阅读器关闭的埋点
		TempLogWriter.appendLogLine(38);
		// 关闭 ePub会话
		EpubFileHelper.release();
		// The ePub session is released before finish, and the novel zone helper and any NDZ run
		// are closed after it.
		finish();
		NovelZoneHelper helper = NovelZoneHelper.getInstance();
		if(helper != null){
			helper.close();
		}
		
		//判断NDZ是否存在启动的run程序，如果有，则结束它
		if(isExtension(".ndz")){
			NDZContents.finishAllIfRunning();
		}
	}

	
	final void showMenu() {
		// The menu is not shown while bookmarks are loading, while a load message is queued, or
		// when the text view exists and is not dragging.
		if (isBookmarkLoaded
				|| (textDraw != null && !textDraw.isDragging())
				|| loadHandler.hasMessages(0)
				) {
			return;
		}
		// The menu is built only in reader state 3; any other state is restored first instead.
		if (getReaderState() != 3
			) {
			restoreReaderState();
		} else {
			View v = findViewById(R.id.btn_right);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				// A pre-draw listener shows the sliding guide once the right button is laid out,
				// until that guide is marked done.
				if(!GuideManager.isDone(GuideStep.sliding)){
					v.getViewTreeObserver().addOnPreDrawListener(new GuideShowPreDrawListener(this,v));
				}
			}

			bookmarkMenu.setOnClickListener(menuClickListener);
			((TextView) bookmarkMenu.findViewById(R.id.name_label))
					.setText(statePanel.getFilename());
			findViewById(R.id.top_back).setOnClickListener(new VipCheckClickListener(this));
			findViewById(R.id.txt_content).setOnClickListener(bookmarkClickListener);
			findViewById(R.id.txt_bookmark)
					.setOnClickListener(bookmarkClickListener2);
			menuView.setVisibility(View.VISIBLE);
			menuView.startAnimation(menuAnimation);
			if (isToolbarExpanded()) {
				expandToolbar();

			} else {
				collapseToolbar();
			}

			textDraw.setMenuShow(true);
			

			if (bottomPanel != null) {
				bottomPanel.update(settings.getMenuMode());
			}
			// The shake sensor is registered only while the menu is shown.
			ShakeSensorManager.getInstance().register(this);
		}
	}

	// 支付信息未缓存时先等待加载，否则直接继续
	private void checkPayInfo() {
		// If no payment info is cached for this book, a waiting task loads it before the pay panel
		// can show.
		if (PaymentCache.find(bookId) == null) {
			showWaiting(new PayInfoWaitingTask(this));
		} else {
			showPayPanel();
		}
	}

	
	final void showSearchPanel() {
		// The search panel opens only in reader state 3.
		if (getReaderState() != 3) {
			return;
		}
		
		searchButton.setEnabled(true);
		searchPanel.setVisibility(View.VISIBLE);
		// The panel takes its own touches so they do not reach the text view behind it.
		searchPanel.setOnTouchListener(new BlockTouchListener(this));
		jumpEdit.requestFocus();
		ReaderUtils.showSoftKeyboard(jumpEdit);
		if (textDraw != null) {
			textDraw.setSearchPanelShow(true);
		}
		
	}

	// 按文件类型打开对应的目录页面
	private void openContents() {
		// A text file opened from the file browser or a chapter page just finishes, returning
		// there; otherwise the file browser is opened on the file's directory with the current
		// position.
		if (isExtension(".txt")) {
			if (fromActivity != null && fromActivity.equals("filebrowser")) {
				finish();
			} else if (fromActivity != null && fromActivity.endsWith("chapteractivity")) {
				finish();
			} else {
				String dir = filePath.substring(0, filePath.lastIndexOf('/'));
				Intent intent = new Intent(this, FileBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("Path", dir);
				intent.putExtras(bundle);
				String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("filepath", filePath);
				intent.putExtra("markBookId", markBookId);
				intent.putExtra("chapterIndex", chapterIndex);
				intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("chapterName", chapterName);
				// Read mode 0 reports page position; any other mode reports scroll position.
				intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
				intent.putExtra("percent", statePanel.getPercent());
				intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getPageIndex() : textDraw.getScrollIndex());
				startActivity(intent);
				finish();
			}
		} else if (isExtension(".zip")) {
			finish();
		} else if (isExtension(".ndz")) {
			// For NDZ the bundle is filled but not passed on; only the file path goes to the
			// launcher.
			NDZContents.finishAllIfRunning();
			Bundle bundle = new Bundle();
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			bundle.putString("filepath", filePath);
			bundle.putString("markBookId", markBookId);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			bundle.putString("chapterName", chapterName);
			bundle.putLong("read_location", settings.getReadMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			bundle.putFloat("percent", statePanel.getPercent());
			bundle.putInt("_index", settings.getReadMode() == 0 ? textDraw.getPageIndex() : textDraw.getScrollIndex());
			NdzContentsLauncher.start(this, filePath);
		} else if (isExtension(".ndb")) {
			Bundle bundle = new Bundle();
			// For NDB and UMD, read mode 1 stores scroll position as totalOffset and offset; any
			// other mode stores page position.
			if (settings.getReadMode() == 1) {
				bundle.putLong("totalOffset", textDraw.getScrollLocation());
				bundle.putInt("offset", textDraw.getScrollIndex());
			} else {
				bundle.putLong("totalOffset", textDraw.getPageLocation());
				bundle.putInt("offset", textDraw.getPageIndex());
			}
			Intent intent = new Intent(this, NdbType1Activity.class);
			intent.putExtra("ndbtype1filepath", filePath);
			intent.putExtras(bundle);
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getPageIndex() : textDraw.getScrollIndex());
			startActivity(intent);
		} else if (isExtension(".umd")) {
			Bundle bundle = new Bundle();
			if (settings.getReadMode() == 1) {
				bundle.putLong("totalOffset", textDraw.getScrollLocation());
				bundle.putInt("offset", textDraw.getScrollIndex());
			} else {
				bundle.putLong("totalOffset", textDraw.getPageLocation());
				bundle.putInt("offset", textDraw.getPageIndex());
			}
			Intent intent = new Intent(this, UMDContents.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtras(bundle);
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getPageIndex() : textDraw.getScrollIndex());
			startActivity(intent);
		} else if (isExtension(".chm")) {
			Intent intent = new Intent(getBaseContext(), CHMIndex2Activity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("chapterIndex", contentIndex);
			intent.putExtra("key_end_content_list", 0);
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getPageIndex() : textDraw.getScrollIndex());
			// CHM and ePub contents return a result, under request codes 10000 and 10010.
			startActivityForResult(intent, 10000);
		} else if (isExtension(".epub")) {
			Intent intent = new Intent(this, EpubInfoActivity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("chapterIndex", contentIndex);
			intent.putExtra("code_request_info_content", 1);
			intent.putExtra("key_end_content_list", 0);
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getPageIndex() : textDraw.getScrollIndex());
			startActivityForResult(intent, 10010);
		}
	}
	
}
