package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.scan.ImportManager;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.text.textpanel.TextLayout;
import com.nd.android.pandareader.bookshelf.synopsis.SynopsisActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.AutoScrollListener;
import com.nd.android.pandareader.common.AutoScrollPanel;
import com.nd.android.pandareader.common.BrightnessListener;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.common.SkinSwitchListener;
import com.nd.android.pandareader.common.SkinSwitcher;
import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.common.widget.dialog.LoadingDialog;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.chm.ChmBytes;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.io.File;

/**
 * Text reader screen. It picks the launch path from intent extras and saved state, builds the page
 * renderer and side panels, and releases all of them in onDestroy.
 */
public class TextViewerActivity extends ViewerActivity {

	public static boolean autoFlag = true;

	public static Bundle savedState = null;

	TextDraw textDraw = null;

	StatePanelView statePanel = null;

	BrightnessRegulator loadingHelper;

	ReadMenuSkin barController;

	AutoScrollPanel autoScrollHelper;

	public boolean autoScroll;

	public int autoPlayMode;

	com.nd.android.pandareader.setting.AppSettings settings;

	Resources resources;

	EditText editText = null;

	private ChapterDatabase bookmarkDb = new ChapterDatabase();

	View menuView = null;

	private View bookmarkMenu = null;

	private FrameLayout contentLayout;

	private Handler handler2 = new SecondAdapterRefreshHandler(this);

	com.nd.android.pandareader.common.cache.DataLoader configCache;

	com.nd.android.pandareaderlib.file.TextReader pageFetcher = null;

	private Bundle savedState2 = null;

	private Bundle pendingState = null;

	StringBuffer textBuffer = null;

	private SkinSwitcher bottomPanel;

	private View bottomBar3;

	private TextView textSizeLabel;

	com.nd.android.pandareader.listen.ListenModeController listenController = null;

	public int jumpState = 0;

	private int initialPage = -1;
	private int fontIndex = -1;

	UnfinishedListAdapter bookmarkAdapter = null;
	RecommendAdapter chapterAdapter = null;

	boolean isLandscape = false;

	boolean isBookmarkLoaded = false;

	private boolean bookInfoLoaded = false;

	private com.nd.android.pandareader.bookread.ad.AdManager idleTimer;

	private int bottomInset;

	PopupWindow popupWindow;

	private CustomDialog currentDialog;

	private View.OnClickListener forwardClickListener = new ProgressPrevClickListener(this);
	private View.OnClickListener backwardClickListener = new ProgressNextClickListener(this);
	TextView forwardButton;
	TextView backwardButton;

	private final BroadcastReceiver networkReceiver = new SystemEventReceiver(this);

	private BrightnessListener overlayListener = new TextOverlayListener(this);

	private SkinSwitchListener chapterChangeListener = new TextChapterChangeListener(this);

	private AutoScrollListener menuListener = new TextMenuListener(this);

	private View.OnClickListener backClickListener = new BackClickListener(this);

	Handler viewerHandler = new ViewerHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resize lets the layout shrink when the keyboard opens. The keyboard starts hidden.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		FrameLayout layout = (FrameLayout) FrameLayout.inflate(this,
				R.layout.textbrowser, null);

        //启动后台智能分章服务
        SmartSplitChapter.prepare();
		// The chapter-splitting service is started on the application context so it is not tied to
		// this activity. onDestroy stops it.
		Intent intent = new Intent(getApplicationContext(), SmartSplitChapter.class);
		getApplicationContext().startService(intent);

		// The instance bundle and the static bundle are kept apart. The static one also survives
		// cases where the system passes no bundle.
		if (savedInstanceState != null) {
			savedState2 = savedInstanceState;
		}
		if (savedState != null) {
			pendingState = savedState;
		}
		settings = com.nd.android.pandareader.setting.AppSettings.getInstance();

		/* 读取屏幕方向 */
		screen_set = settings.getScreenOrientation();
		// A listening-mode restore keeps its landscape state and skips applying the stored
		// orientation. This avoids forcing a rotation back.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isListenScreen", false)) {
			isLandscape = true;
		} else {
			/* 设置屏幕方向 */
            setScreen(screen_set);
		}

		// The stored bottom inset gets 12 more pixels of margin.
		bottomInset = settings.getBottomInset() + 12;

		this.setContentView(layout);
		contentLayout = (FrameLayout) this
				.findViewById(R.id.main);
		bottomBar3 = this.findViewById(R.id.text_size_include);
		textSizeLabel = (TextView) this
				.findViewById(R.id.text_size);

		menuView = this.findViewById(R.id.tool);
		bookmarkMenu = this.findViewById(R.id.tool_top);
        forwardButton = (Button) this.findViewById(R.id.button_forware);
		backwardButton = (Button) this.findViewById(R.id.button_backwark);
        backwardButton.setOnClickListener(backwardClickListener);
        forwardButton.setOnClickListener(forwardClickListener);
		this.findViewById(R.id.btn_right).setOnClickListener(backClickListener);

		barController = new ReadMenuSkin(this);

		layout.setFocusable(true);
		isNeedSkinSwitch = false;

        //关闭简介界面activity
        ActivityStack.getInstance();
		// A synopsis or sidebar screen still on the stack is closed so that back navigation skips
		// it.
		Activity synopsisActivity = ActivityStack.findActivity(new SynopsisFilter(this));
		if (synopsisActivity != null && synopsisActivity instanceof SynopsisActivity) {
			synopsisActivity.finish();
		}
		//关闭侧边栏界面
		ActivityStack.getInstance();
		Activity sidebarActivity = ActivityStack.findActivity(new SidebarFilter(this));
		if (sidebarActivity != null && sidebarActivity instanceof SidebarActivity) {
			sidebarActivity.finish();
		}

		// The base onCreate runs only after the content view and view lookups are set up. The code
		// below reads inherited fields such as filePath, intentExtras and fromSource only after
		// this call, so TextDraw construction must stay below it.
		super.onCreate(savedInstanceState);

		applyBackground();

		if (idleTimer == null) {
			idleTimer = new com.nd.android.pandareader.bookread.ad.AdManager(this);
		}
		configCache = new com.nd.android.pandareader.common.cache.DataLoader();
		resources = getResources();

		if (settings.shouldResetTextLayout()) {
			TextLayout.reset();
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The screen width and height in pixels are handed to TextDraw through these two fields.
		initialPage = metrics.widthPixels;
		fontIndex = metrics.heightPixels;

		textDraw = new TextDraw(this, null,
				filePath,
				null, null, getIntent().getExtras().getInt("chapterIndex"),
				chapterName, getBookFilePath(), initialPage, fontIndex);
		textDraw.setEmptyView(true);
		addTextDrawToLayout((RelativeLayout) this
				.findViewById(R.id.textbrowseview));
		addStatePanel();
		String primevalURL = getIntent().getStringExtra("key_primeval_url");
		// && binds tighter than ||, so the "ro" extra alone is enough. fromSource only matters
		// when "ro" is false, and it must then be "chapteractivity" or "online".
		if (intentExtras.getBoolean("ro", false)
				|| fromSource != null
				&& (fromSource.equals("chapteractivity") || fromSource.equals("online"))) {
			chapterIndex = intentExtras.getInt("chapterIndex");
			bookTitle = intentExtras.getString("siteID");
			bookId = intentExtras.getString("bookID");
			viewMode = intentExtras.getInt("siteFlag");
			ImportManager batch = ImportManager.getInstance();
			batch.setRunning();
			batch.setKeyword(bookId);
		} else {
			if (!StringUtils.isEmpty(primevalURL)) {
				favoriteDao.open();
				Cursor c = favoriteDao.queryByPath(filePath);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					// Cursor columns 9 to 12 are read by position. They must match the column
					// order of the favorite table query.
					chapterIndex = c.getInt(9);
					bookTitle = c.getString(10);
					bookId = c.getString(11);
					viewMode = c.getInt(12);
					ImportManager batch = ImportManager.getInstance();
					batch.setRunning();
					batch.setKeyword(bookId);
				}
				// The cursor is closed whether or not a row was found. The DAO is closed in every
				// case after being opened.
				if (c != null) {
					c.close();
				}
				favoriteDao.close();
			}
		}
		// 从书籍目录下的 info 文件补取站点信息
		if (bookTitle == null) {
			// Looks for a file named "info" beside the book. For example, "/sd/books/a.txt"
			// becomes "/sd/books/info". With no '/', lastIndexOf gives -1, so the path becomes
			// just "info".
			String bookInfoPath = filePath.substring(0, filePath.lastIndexOf('/') + 1)
                    + "info";
			File file = new File(bookInfoPath);
			Book book = Book.loadFromFile(file);
			if (book != null) {
				bookTitle = book.getSiteId();
			}
		}
		if (fromSource != null
				&& (fromSource.equals("RARBrowser") || fromSource.equals("history"))) {
			chapterIndex = intentExtras.getInt("chapterIndex");
		}
		initialChapterIndex = chapterIndex;
		autoScroll = savedInstanceState == null ? getIntent().getBooleanExtra(
				"key_auto_scroll", false) : savedInstanceState
				.getBoolean("key_auto_scroll");
		// Precedence again: ReaderUtils.isAutoScrollBlocked alone turns auto scroll off. Otherwise
		// it is turned off only when a static saved state exists and its flag is false. The flag
		// is then set to true, so the next recreation does not turn it off again.
		if (autoScroll && savedState != null
				&& !savedState.getBoolean("key_auto_scroll", false)
				|| ReaderUtils.isAutoScrollBlocked(this)) {
			autoScroll = false;
			if (savedState != null) {
				savedState.putBoolean("key_auto_scroll", true);
			}
		}
		// A restore with restoredFlag set ignores any jump request from the intent. A non-zero
		// jump clears restoredFlag below.
		if ((savedInstanceState != null || savedState != null)
				&& restoredFlag) {
			jumpState = 0;
		} else {
			jumpState = getIntent().getIntExtra("key_jump_state", 0);
		}
		// A static state that belongs to another book is dropped so its position is not applied
		// here.
		if (savedState != null && !isStateMatching(savedState)) {
			savedState = null;
		}
		// A non-zero jump (see above) also clears restoredFlag.
		if (jumpState != 0) {
			restoredFlag = false;
		}
		if (primevalURL != null && ReaderUtils.isPurchaseHintShown()) {
			String bookKey = extractBookId(normalizeUrl(primevalURL));
			bookmarkDb.openDatabase(this);
			// The hint flag is read inside try/finally, so the database is closed even if the
			// query throws.
			try {
				int hintState = bookmarkDb.getHintState(bookKey);
				if (hintState == 1) {
					ReaderUtils.setPurchaseHintHidden(false);
				}
			} finally {
				bookmarkDb.close();
			}
		}
		// Any failure here is only logged, so these helpers may stay null. onDestroy null-checks
		// loadingHelper for that reason.
		try {
			bottomPanel = SkinSwitcher.create(this);
			bottomPanel.setListener(chapterChangeListener);
			bottomPanel.setExtraViews(new View[] { bookmarkMenu });
			loadingHelper = BrightnessRegulator.create(this, contentLayout);
			loadingHelper.setListener(overlayListener);
			autoScrollHelper = AutoScrollPanel.create(this, contentLayout);
			autoScrollHelper.setListener(menuListener);
		} catch (Throwable e) {
			LogUtils.error(e);
		}

		// Auto play starts only on a fresh launch or after a rotation, never on a plain restore.
		// Mode 2 also shows the black overlay layout.
		if ((savedInstanceState == null && savedState == null)
				|| wasRotated) {
			autoPlayMode = getIntent().getIntExtra("key_auto_playbook", 0);
			if (autoPlayMode == 2) {
				findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
			}
		} else {
			autoPlayMode = 0;
		}

		// A non-zero bookshop auto-play value replaces the mode chosen above, under the same
		// fresh-or-rotated rule.
		if (getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) != 0) {
			if ((savedInstanceState == null && savedState == null)
					|| wasRotated) {
				autoPlayMode = getIntent().getIntExtra(
						"key_auto_playbook_from_bookshop", 0);
			} else {
				autoPlayMode = 0;
			}
		}

		// Setting wasRotated keeps later recreations of this screen eligible for auto play.
		if (autoPlayMode != 0) {
			wasRotated = true;
			isBookmarkLoaded = true;
		}

		if (jumpState != 0) {
            overridePendingTransition(0, 0);
		}

		try {
			// Listens for media mounts and screen on/off. Registration failures are only logged,
			// so onDestroy also guards the unregister call.
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction("android.intent.action.SCREEN_ON");
			intentFilter.addAction("android.intent.action.SCREEN_OFF");
			this.registerReceiver(networkReceiver, intentFilter);
		} catch (Throwable e) {
			LogUtils.warn(e);
		}

		ReaderUtils.init(this);

		new Thread(new BackPageColorInitializer(this)).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		CustomDialog dialog = null;
		switch (id) {
		// Any id not listed below gets a loading dialog that cannot be cancelled.
		default:
			dialog = new LoadingDialog(this);
			((LoadingDialog) dialog)
					.setMessage(resources
							.getString(R.string.common_message_isLoading));
			((LoadingDialog) dialog).showProgress(true);
			dialog.setCancelable(false);
			break;
		case 456:
			// Maps the stored orientation to a list index. For example, -1 becomes 0, 0 becomes 1
			// and 1 becomes 2. A value of 2 wraps to 0.
			int curButton = (settings.getScreenOrientation() + 1) % 3;
			dialog = (new DialogBuilder(this))
					.setTitle(R.string.screen_orientation)
					.setSingleChoiceItems(R.array.orientation_option,
                            curButton, new OrientationSelectListener(this))
					.setNegativeButton(R.string.common_button_cancel,
							new OrientationCancelListener(this)).create();
			break;
		// Both listen-conflict ids share one dialog. The id is passed on so the confirm action can
		// tell them apart.
		case 457:
		case 458:
			DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle(R.string.title_listen_dialog);
			ScrollView scrollView = new ScrollView(this);
			TextView textView = new TextView(this);
			textView.setTextColor(getResources().getColor(R.color.common_black));
			textView.setTextSize(20);
			textView.setPadding(10, 10, 10, 10);
			textView.setText(getString(R.string.hint_other_audio_palying));
			textView.setScrollContainer(true);
			scrollView.addView(textView);
			builder.setView(scrollView);
			builder.setPositiveButton(R.string.common_button_confirm, new ReadModeClickListener(
					this, id));
			builder.setNegativeButton(R.string.common_button_cancel, new ReadModeCancelListener(this));
			dialog = builder.create();
			break;
		case 460:
	        dialog = (new DialogBuilder(this))
	                .setTitle(R.string.hite_humoral)
	                .setMessage(R.string.hint_exit_textviewer)
	                .setPositiveButton(R.string.label_ok, new ZoneConfirmClickListener(this))
	                .setNegativeButton(R.string.label_cancel, new ExitCancelListener(this)).create();
	        break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver may never have been registered, so a failure here is only logged.
			unregisterReceiver(networkReceiver);
		} catch (Throwable e) {
			LogUtils.warn(e);
		}
		/** 停止绑定智能分章服务 */
		unbindSplitService();

		if (listenController != null) {
			listenController.stopListen(true, false);
		}
		/** 关闭通知栏信息 */
		cancelNotification();
		ApplicationInit.setFavoriteManager((com.nd.android.pandareader.favorite.bean.NoteBean) null);

		ServiceBinder.getInstance().stopService(getApplicationContext(), SmartSplitChapter.class);

		// Pending messages are dropped so handlers do not touch released views after destruction.
		handler.removeMessages(0x67);
		handler2.removeMessages(0);
		if (bookmarkAdapter != null) {
			bookmarkAdapter.release();
			bookmarkAdapter = null;
		}
		if (chapterAdapter != null) {
			chapterAdapter.release();
			chapterAdapter = null;
		}
		// The renderer is released before the references below are cleared and System.gc is
		// requested.
		if (textDraw != null) {
			textDraw.release();
			textDraw = null;
		}
		textBuffer = null;
		findViewById(R.id.textbrowseview).setBackgroundDrawable(null);
		statePanel = null;
		pageFetcher = null;
		System.gc();

		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		ChmBytes.clear();
		if (loadingHelper != null) {
			loadingHelper.destroy();
		}
		if (bottomPanel != null) {
			// has no effect
			SkinSwitcher panel = bottomPanel;
		}

		if (listenController != null) {
			listenController.release();
		}
		// The import batch is stopped only when this screen loaded book info.
		if (bookInfoLoaded) {
			ImportManager batch = ImportManager.getInstance();
			batch.stop();
		}
		if (editText != null) {
			ReaderUtils.hideSoftKeyboard(editText);
		}
		if (idleTimer != null) {
			idleTimer.destroy();
		}
		super.onDestroy();
	}
}
