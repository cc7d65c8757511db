package com.nd.android.pandareader.bookread.text;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.ThemeResources;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.common.widget.PagedView.PagedView;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.listen.ListenController;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class TextViewerActivity extends ViewerActivity {

	static com.nd.android.pandareader.favorite.data.FavoriteEntry favoriteEntry;
	private static final int PANEL_HEIGHT = TextDraw.paddingSmall;
	public static boolean autoFlag = true;
	public static Bundle savedState = null;
	private FrameLayout contentLayout;
	com.nd.android.pandareader.setting.AppSettings settings;
	Resources resources;
	private int bottomInset;
	private float brightness;
	private com.nd.android.pandareader.common.BrightnessRegulator brightnessRegulator;
	com.nd.android.pandareader.common.LoadingHelper loadingHelper;
	com.nd.android.pandareader.common.AutoScrollHelper autoScrollHelper;
	boolean isPaused;
	PagedView pagedView;
	View bottomBar2;
	LeftLockedGallery bookGallery;
	SplitServiceInterface bookLoader;
	ImageView adImage;
	PopupWindow brightnessPopup;
	PopupWindow popupWindow;
	PopupWindow fontPopup;
	private com.nd.android.pandareader.common.widget.dialog.CustomDialog currentDialog;
	TextView forwardButton;
	TextView backwardButton;
	private View bottomBar3;
	private TextView textSizeLabel;
	public boolean autoScroll;
	View galleryRoot;
	LeftLockedGallery chapterGallery;
	ReadMenuSkin barController;
	com.nd.android.pandareader.common.cache.NdDataLoader configCache;
	com.nd.android.pandareader.common.widget.dialog.CustomDialog waitDialog;
	private com.nd.android.pandareader.bookread.ad.AdManager idleTimer;
	private float lastScale;

	public int autoPlayMode;

	public long bookPosition;

	com.nd.android.pandareaderlib.file.RandomSource bookInfo;
	TextDraw textDraw;
	StatePanelView statePanel;
	int lineOffset;
	long pageLocation;
	volatile boolean chapterLoading;
	SeekBar progressBar;
	EditText editText;
	TextView hintText;
	com.nd.android.pandareader.common.widget.dialog.CustomDialog jumpDialog;
	private com.nd.android.pandareader.common.db.ChapterDatabase bookmarkDb;
	View bottomBar;
	View menuView;
	private View bookmarkMenu;
	View searchPanel;
	Button searchButton;
	EditText jumpEdit;
	float readPercent;
	float dragOffset;
	private Animation menuAnimation;
	private Animation hideAnimation;
	File bookFile;
	boolean isFirstLaunch;
	float fontScale;
	private View headJumpPanel;
	private View endJumpPanel;
	String fileName;
	boolean isIdle;
	boolean isLoadingChapter;
	String chapterTitle;
	com.nd.android.pandareaderlib.file.PageFetcher pageFetcher;
	boolean isJumping;
	int jumpTarget;
	boolean isRefreshing;
	boolean isSaving;
	private boolean chapterSavePending;
	private Book currentBook;
	private boolean isListening;
	private boolean isNightMode;
	boolean isLoadingChapter2;
	long lastClickTime;
	private boolean isAutoScroll;
	boolean busy;
	private boolean isBackPressed;
	private Bundle savedState2;
	private Bundle pendingState;
	long lastSavedTime;
	StringBuffer textBuffer;
	int minPage;
	int maxPage;
	int cachedNoteHeight;
	int totalPages;
	private float lastBrightness;
	private int lineSpacing;
	private boolean isDayMode;
	boolean isLocked;
	private long lastUpdateTime;
	private boolean isNetworkReady;
	private LinearLayout.LayoutParams textLayoutParams;
	boolean isLandscape;
	com.nd.android.pandareader.listen.ListenController listenController;
	private int maxLines;
	public int jumpState;
	Boolean isOffline;
	String bookName;
	String shareBookshopText;
	ArrayList bookmarkList;
	BookmarkAdapter bookmarkAdapter;
	ArrayList bookmarkList2;
	ChapterAdapter chapterAdapter;
	boolean isAutoPageTurn;
	View controlPanel;
	com.nd.android.pandareader.bookread.text.textpanel.PanelHelper panelHelper;
	long lastTapTime;
	private int initialPage;
	private int fontIndex;
	boolean isBookmarkLoaded;
	boolean isChapterLoaded;
	private boolean bookInfoLoaded;
	ServiceConnection serviceConnection;
	SplitCallback pageCallback;
	Handler pageHandler;
	private View.OnClickListener forwardClickListener;
	private View.OnClickListener backwardClickListener;
	Handler chapterLoadHandler;
	DialogInterface.OnClickListener dialogClickListener;
	Handler configHandler;
	View.OnClickListener menuClickListener;
	private View.OnClickListener bookmarkClickListener;
	private View.OnClickListener bookmarkClickListener2;
	private final BroadcastReceiver networkReceiver;
	private Handler shareHandler;
	int retryCount;
	int autoScrollSpeed;
	private SeekBar.OnSeekBarChangeListener progressChangeListener;
	Handler seekHandler;
	TextWatcher jumpTextWatcher;
	private View.OnClickListener fontClickListener;
	private View.OnClickListener colorClickListener;
	private View.OnClickListener jumpChapterClickListener;
	boolean goingNext;
	private View.OnClickListener pageTurnClickListener;
	private View.OnClickListener shareClickListener;
	public Handler messageHandler;
	Handler drawFinishHandler;
	private Handler historyHandler;
	Handler loadHandler;
	Handler errorHandler;
	private Handler initFinishHandler;
	Handler adjustScrollHandler;
	private View.OnTouchListener statePanelTouchListener;
	Handler closeHandler;
	com.nd.android.pandareader.zone.download.DownloadCallback downloadListener;
	Handler downloadHandler;
	private com.nd.android.pandareader.common.OverlayCallback overlayListener;
	private com.nd.android.pandareader.common.SkinChangeCallback chapterChangeListener;
	private com.nd.android.pandareader.common.MenuCallback menuListener;
	private View.OnClickListener backClickListener;
	Handler bookmarkHandler;
	Handler handler2;
	com.nd.android.pandareader.listen.ListenCallback readListener;
	private com.nd.android.pandareader.common.widget.PagedView.PageChangeCallback pageChangeListener;

	public TextViewerActivity() {
		bookInfo = null;
		textDraw = null;
		statePanel = null;
		lineOffset = 0;
		pageLocation = 0L;
		chapterLoading = false;
		progressBar = null;
		editText = null;
		hintText = null;
		jumpDialog = null;
		// The chapter database is created with the activity and opened and closed around each use
		// in getBookTitle.
		bookmarkDb = new com.nd.android.pandareader.common.db.ChapterDatabase();
		bottomBar = null;
		menuView = null;
		bookmarkMenu = null;
		searchPanel = null;
		searchButton = null;
		jumpEdit = null;
		readPercent = 0.0F;
		dragOffset = -1F;
		menuAnimation = null;
		hideAnimation = null;
		bookFile = null;
		isFirstLaunch = true;
		fontScale = 0.0F;
		headJumpPanel = null;
		endJumpPanel = null;
		fileName = null;
		isIdle = true;
		isLoadingChapter = false;
		chapterTitle = null;
		pageFetcher = null;
		isJumping = false;
		jumpTarget = 0;
		isRefreshing = false;
		isSaving = false;
		chapterSavePending = false;
		currentBook = null;
		isListening = false;
		isNightMode = false;
		isLoadingChapter2 = false;
		lastClickTime = 0L;
		isAutoScroll = false;
		busy = false;
		isBackPressed = false;
		savedState2 = null;
		pendingState = null;
		lastSavedTime = 0L;
		textBuffer = null;
		minPage = 0;
		maxPage = 0;
		// -1 marks the note height as not yet measured.
		cachedNoteHeight = -1;
		totalPages = 0;
		lastBrightness = -1F;
		lineSpacing = 0;
		isDayMode = false;
		isLocked = false;
		lastUpdateTime = 0L;
		isNetworkReady = false;
		textLayoutParams = null;
		isLandscape = false;
		listenController = null;
		maxLines = 2;
		jumpState = 0;
		isOffline = Boolean.valueOf(false);
		bookName = null;
		shareBookshopText = null;
		bookmarkList = null;
		bookmarkAdapter = null;
		bookmarkList2 = null;
		chapterAdapter = null;
		isAutoPageTurn = false;
		controlPanel = null;
		panelHelper = null;
		lastTapTime = 0L;
		// -1 means no initial page or font has been chosen yet.
		initialPage = -1;
		fontIndex = -1;
		isBookmarkLoaded = false;
		isChapterLoaded = false;
		bookInfoLoaded = false;
		serviceConnection = new SplitServiceConnection(this);
		pageCallback = new SplitProgressCallback(this);
		pageHandler = new HideViewHandler(this);
		forwardClickListener = new ProgressPrevClickListener(this);
		backwardClickListener = new ProgressNextClickListener(this);
		chapterLoadHandler = new DelayedOffsetHandler(this);
		dialogClickListener = new JumpToProgressClickListener(this);
		configHandler = new MainHandler(this);
		menuClickListener = new PlaceholderClickListener(this);
		bookmarkClickListener = new ReaderActionClickListener(this);
		bookmarkClickListener2 = new TextActionClickListener(this);
		networkReceiver = new NetworkChangeReceiver(this);
		shareHandler = new ShareMessageHandler(this);
		// Three retries are allowed by default.
		retryCount = 3;
		autoScrollSpeed = 30;
		progressChangeListener = new ProgressSeekListener(this);
		seekHandler = new SeekHandler(this);
		jumpTextWatcher = new JumpTextWatcher(this);
		fontClickListener = new FontClickListener(this);
		colorClickListener = new ColorClickListener(this);
		jumpChapterClickListener = new JumpChapterClickListener(this);
		goingNext = false;
		pageTurnClickListener = new PageTurnClickListener(this);
		shareClickListener = new ShareClickListener(this);
		messageHandler = new MessageHandler(this);
		drawFinishHandler = new DrawFinishHandler(this);
		historyHandler = new HistoryHandler(this);
		loadHandler = new LoadHandler(this);
		errorHandler = new ErrorHandler(this);
		initFinishHandler = new InitFinishHandler(this);
		adjustScrollHandler = new TouchEventHandler(this);
		statePanelTouchListener = new TouchDownListener(this);
		closeHandler = new TextViewerMessageHandler(this);
		downloadListener = new DownloadListener(this);
		downloadHandler = new DownloadHandler(this);
		overlayListener = new OverlayListener(this);
		chapterChangeListener = new SkinChangeHandler(this);
		menuListener = new MenuListener(this);
		backClickListener = new RetryClickListener(this);
		bookmarkHandler = new AdapterRefreshHandler(this);
		handler2 = new SecondAdapterRefreshHandler(this);
		readListener = new ReaderEventListener(this);
		pageChangeListener = new PageChangeListener(this);
	}

	final void hideJumpTop() {
		if (headJumpPanel != null && headJumpPanel.getVisibility() == 0) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
			// The text is slid by 70 dp, scaled by screen density, matching the height the top
			// jump panel gave up.
			float paddingTop = 70 * com.nd.android.pandareader.setting.AppSettings.getDensity();
			TranslateAnimation toDownAni = new TranslateAnimation(0F, 0F, paddingTop, 0F);
			toDownAni.setDuration(300L);
			// Fill-after keeps the text at the animation's end position after it finishes.
			toDownAni.setFillAfter(true);
			// 8 is GONE; the panel is hidden before its exit animation plays, and both jump
			// buttons are disabled so they cannot be tapped during it.
			headJumpPanel.setVisibility(8);
			findViewById(R.id.jumpother_head).setEnabled(false);
			findViewById(R.id.jumpi_head).setEnabled(false);
			headJumpPanel.startAnimation(animation);
			textDraw.startAnimation(toDownAni);
			statePanel.startAnimation(toDownAni);
			// The listener is attached after the animation starts; it is the same animation object
			// shared by the text and status panel.
			toDownAni.setAnimationListener(new HideAnimationListener2(this));
		}
	}

	final void resetJumpState() {
		// Clearing the jump flag comes before showEndRecommend(-1) is called.
		isJumping = false;
		showEndRecommend(-1);
	}

	final void hideJumpBottom() {
		// 0 is VISIBLE, so this runs only while the bottom jump panel is showing.
		if (endJumpPanel.getVisibility() == 0) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_anim);
			Animation textAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_text_anim);
			textAnimation.setFillAfter(true);
			endJumpPanel.setVisibility(8);
			findViewById(R.id.jumpother_end).setEnabled(false);
			findViewById(R.id.jumpi_end).setEnabled(false);
			endJumpPanel.startAnimation(animation);
			textDraw.startAnimation(textAnimation);
			statePanel.startAnimation(textAnimation);
			textAnimation.setAnimationListener(new RollHideAnimationListener(this));
		}
	}


	private int getLineCountSetting() {
		// With no listen controller the play mode defaults to 3.
		return listenController != null ? listenController.getPlayMode()
				: 3;
	}

	private LinearLayout.LayoutParams getTextLayoutParams() {
		// The layout params are created once, filling the parent with weight 1, and reused after
		// that.
		if (textLayoutParams == null) {
			textLayoutParams = new LinearLayout.LayoutParams(
					-1, -1);
			textLayoutParams.weight = 1.0F;
		}
		return textLayoutParams;
	}

	final void refreshTextView() {
		textDraw.setPercentInvalidate();
		textDraw.invalidate();
		statePanel.invalidate();
	}

	final void openChapterList() {
		try {
			Intent intent = new Intent(this, ROChapterActivity.class);
			// The online novel data is initialised first, because the bundle below reads its
			// chapters URL and book name.
			if (novelZone == null) {
				initOnlineNovel();
			}
			long position = 0L;
			int lineOffset = 0;
			// The start and offset sent to the chapter list depend on read mode in the same way as
			// for bookmarks; an unknown mode sends 0 and 0.
			switch (settings.getReadMode()) {
			default:
				break;
			case 0:
				position = textDraw.getCurrentPageStart();
				lineOffset = textDraw.getCurrentCharIndex();
				break;
			case 1:
				position = textDraw.getChapterStart();
				lineOffset = textDraw.getVisibleLineCount();
				break;
			}
			
			// Purchased chapters are queried only when none are cached for this book; a failure is
			// logged and the chapter list still opens.
			if (com.nd.android.pandareader.payment.PurchaseCache.getCachedChapterIds(bookId) == null) {
				try {
					com.nd.android.pandareader.payment.PurchasedChapterLoader.queryPurchasedChapters(bookId, com.nd.android.pandareader.zone.UrlUtils.parseParams(getIntent().getStringExtra("key_primeval_url")), false);
				} catch(Exception ex) {
					LogUtils.error(ex);
				}
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putLong("location", position);
			bundle.putInt("sectOffset", lineOffset);
			bundle.putString("siteid", bookTitle);
			bundle.putString("bookid", bookId);
			bundle.putString("chaptersurl", novelZone.getChaptersUrl());
			bundle.putString("bookname", novelZone.getBookName());
			bundle.putInt("siteFlag", 1);
			bundle.putString("from", "TextViewer");
			bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtras(bundle);
			
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", position);
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", lineOffset);
			// Request code 1236 identifies this result when the chapter list returns.
			startActivityForResult(intent, 1236);
		} catch(Exception ex) {
			LogUtils.error(ex);
		}
		
	}

	static void clearRefreshing(TextViewerActivity activity) {
		activity.isRefreshing = false;
	}

	final boolean isTextReady() {
		// Text counts as ready only when a drawer exists and it is not in slide mode.
		return textDraw != null && !textDraw.isSlideMode();
	}

	// Preview text taken from the split chapter lines, or else the file name.
	final String getBookTitle() {
		String bookTitle = null;
		bookmarkDb.openDatabase(this);
		// Split state 2 is the only state in which split chapter rows are read; any other state
		// goes straight to the file-name fallback.
		boolean flag = bookmarkDb.getSplitState(filePath, chapterName) == 2;
		Cursor cur = null;
		if (flag) {
			cur = bookmarkDb.queryChapter(filePath, chapterName);
			if (cur != null && cur.getCount() > 0) {
				int count = cur.getCount();
				// With ten or more split lines the loop advances two rows per pass, so the preview
				// takes five rows spread over the first ten, e.g. rows 0, 2, 4, 6 and 8.
				if (count >= 10) {
					// A new cursor sits before the first row, so move(1) lands on row 0.
					cur.move(1);
					bookTitle = "";
					for (int i = 0; i < 5; i++) {
						// Each preview line is taken from column 1 and ends with CRLF, so the
						// result always ends in a line break.
						bookTitle = (new StringBuilder(String.valueOf(bookTitle)))
								.append(cur
										.getString(1))
								.append('\r').append('\n')
								.toString();
						cur.moveToNext();
						cur.moveToNext();
					}

					cur.close();
					bookmarkDb.close();
				} else {
					cur.move(1);
					bookTitle = "";
					// With fewer than ten lines the preview takes consecutive rows and stops early
					// when the cursor runs out, e.g. three lines give a three-line preview.
					for (int i = 0; i < 5; i++) {
						bookTitle = (new StringBuilder(String.valueOf(bookTitle)))
								.append(cur.getString(1))
								.append('\r').append('\n')
								.toString();
						if (!cur.moveToNext()) {
							break;
						}
					}
					cur.close();
					bookmarkDb.close();
				}
			} else {
				cur.close();
				bookmarkDb.close();
				// When there are no split lines the title falls back to the bare name: the text
				// between the last '/' and the last '.', e.g. "/sd/books/tale.txt" gives "tale".
				if (chapterName == null) {
					bookTitle = filePath.substring(
							filePath.lastIndexOf('/') + 1,
							filePath.lastIndexOf('.'));
				} else {
					bookTitle = chapterName.substring(
							chapterName.lastIndexOf('/') + 1,
							chapterName.lastIndexOf('.'));
				}
			}
		} else {
			bookmarkDb.close();
			if (chapterName == null) {
				bookTitle = filePath.substring(
						filePath.lastIndexOf('/') + 1,
						filePath.lastIndexOf('.'));
			} else if (chapterName.lastIndexOf('.') > 0) {
				bookTitle = chapterName.substring(
						chapterName.lastIndexOf('/') + 1,
						chapterName.lastIndexOf('.'));
			} else {
				bookTitle = chapterName;
			}
		}
		return bookTitle;
	}

	final Boolean isNetworkAvailable() {
		ConnectivityManager connectivitymanager = (ConnectivityManager)getSystemService("connectivity");
		NetworkInfo activeNetworkInfo = connectivitymanager.getActiveNetworkInfo();
		// With no active network this returns false instead of failing.
		return Boolean.valueOf(activeNetworkInfo != null && activeNetworkInfo.isAvailable());
	}

	final boolean hasBookmarkAtPosition() {
		long pagePos, nextPos;
		int pageOffset, nextOffset;
		int startPos, endPos;
		// Page mode (0) locates the bookmark by the current page start and character index; any
		// other mode uses the chapter start and visible line count. The four values below follow
		// the same split.
		if (settings.getReadMode() == 0) {
			pagePos = textDraw.getCurrentPageStart();
		} else {
			pagePos = textDraw.getChapterStart();
		}
		if (settings.getReadMode() == 0) {
			pageOffset = textDraw.getCurrentCharIndex();
		} else {
			pageOffset = textDraw.getVisibleLineCount();
		}
		if (settings.getReadMode() == 0) {
			nextPos = textDraw.getCurrentPos();
		} else {
			nextPos = textDraw.getChapterEnd();
		}
		if (settings.getReadMode() == 0) {
			nextOffset = textDraw.getPageEndPosition();
		} else {
			nextOffset = textDraw.getChapterOffset();
		}
		
		// Both page positions are cut to int for the query, so offsets beyond the int range would
		// wrap.
		startPos = (int)textDraw.getCurrentPagePosition();
		endPos = (int)textDraw.getNextPagePosition();
		// A fresh manager is opened for each query and is closed in the finally block whatever the
		// outcome, so no cursor or database handle outlives this call.
		BookMarkManager markBk = new BookMarkManager();
		Cursor cur = null;
		markBk.open();
		try {
			// Online magazine books are keyed by an encoded location built from the magazine id
			// and chapter index from the intent; other books are keyed by file path.
			if (isNdb1Online) {
				String magazineName = getIntent().getStringExtra("magazineName");
				long magazineId = getIntent().getLongExtra("magazineId", -1L);
				int chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
				settings.getReadMode();
				cur = markBk.queryBookmark(ReaderLocation.encodeExtended(magazineId, chapterIndex, pagePos, pageOffset, magazineName), String.valueOf(magazineId), getIntent().getStringExtra("key_primeval_url"), chapterIndex, chapterName, pagePos, pageOffset, nextPos, nextOffset, startPos, endPos);
			} else {
				String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
				cur = markBk.queryBookmark(filePath, markBookId, getIntent().getStringExtra("key_primeval_url"), chapterIndex, chapterName, pagePos, pageOffset, nextPos, nextOffset, startPos, endPos);
			}
			
			if (cur != null && cur.getCount() > 0) {
				return true;
			}
			// Any exception during the query is logged and counted as no bookmark.
			return false;
		} catch(Exception ex) {
			LogUtils.logStackTrace();
		} finally {
			BookMarkManager.closeCursor(cur);
			markBk.close();
		}
		return false;
	}

	final boolean addBookmarkAtPosition() {
		boolean flag = false;
		long pagePos, nextPos;
		int pageOffset, nextOffset;
		int startPos, endPos;
		// The location values must be built exactly as in hasBookmarkAtPosition, or a bookmark
		// just added would not be found by that check.
		if (settings.getReadMode() == 0) {
			pagePos = textDraw.getCurrentPageStart();
		} else {
			pagePos = textDraw.getChapterStart();
		}
		if (settings.getReadMode() == 0) {
			pageOffset = textDraw.getCurrentCharIndex();
		} else {
			pageOffset = textDraw.getVisibleLineCount();
		}
		if (settings.getReadMode() == 0) {
			nextPos = textDraw.getCurrentPos();
		} else {
			nextPos = textDraw.getChapterEnd();
		}
		if (settings.getReadMode() == 0) {
			nextOffset = textDraw.getPageEndPosition();
		} else {
			nextOffset = textDraw.getChapterOffset();
		}
		
		startPos = (int)textDraw.getCurrentPagePosition();
		endPos = (int)textDraw.getNextPagePosition();
		BookMarkManager bkMark = new BookMarkManager();
		bkMark.open();
		try {
			if (isNdb1Online) {
				String magazineName = getIntent().getStringExtra("magazineName");
				long magazineId = getIntent().getLongExtra("magazineId", -1L);
				int chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
				settings.getReadMode();
				flag = bkMark.addBookmark(ReaderLocation.encodeExtended(magazineId, chapterIndex, pagePos, pageOffset, magazineName), String.valueOf(magazineId), getIntent().getStringExtra("key_primeval_url"), chapterIndex, chapterName, pagePos, pageOffset, nextPos, nextOffset, startPos, endPos);
			} else {
				String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
				flag = bkMark.addBookmark(filePath, markBookId, getIntent().getStringExtra("key_primeval_url"), chapterIndex, chapterName, pagePos, pageOffset, nextPos, nextOffset, startPos, endPos);
			}
			
		} catch(Exception ex) {
			// A failure while adding is reported as false rather than thrown.
			flag = false;
			LogUtils.logStackTrace();
		} finally {
			bkMark.close();
		}
		return flag;
	}

	final void markBookmarkSelected() {
		ImageButton btnBookmark = (ImageButton)bookmarkMenu.findViewById(R.id.txt_bookmark);
		btnBookmark.setImageResource(R.drawable.btn_txt_bookmark_select);
		SkinManager.getInstance().applySkin(bookmarkMenu.findViewById(R.id.txt_bookmark), false);
	}

	static void startSearch(TextViewerActivity activity) {
		activity.searchButton.setEnabled(false);
		// Search is disabled and the waiting state shown before the thread starts, so it cannot be
		// started twice while one is running.
		activity.showWaiting(false, 0);
		if (activity.textDraw != null) {
			activity.textDraw.setWaiting(true);
		}
		new SearchThread(activity).start();
	}
	
	final void resetBookmarkIcon() {
		ImageButton btnBookmark = (ImageButton)bookmarkMenu.findViewById(R.id.txt_bookmark);
		int i = ThemeResources.getThemeResourceId("drawable", "menu_top_bookmark_selector", 0, AppSettings.getInstance().getThemeMode());
		btnBookmark.setImageResource(i);
		SkinManager.getInstance().applySkin(bookmarkMenu.findViewById(R.id.txt_bookmark), false);
	}

	static void hideJumpKeyboard(TextViewerActivity activity) {
		// Focus moves to the view_focus holder before the edit box loses focus, so the keyboard
		// does not reopen on the edit box.
		if (activity.jumpEdit != null && activity.jumpEdit.isFocusable()) {
			ReaderUtils.hideSoftInput(activity.jumpEdit);
			View view = activity.findViewById(R.id.view_focus);
			if (view != null) {
				view.requestFocus();
				view.requestFocusFromTouch();
			}
			activity.jumpEdit.clearFocus();
			if (activity.textDraw != null) {
				activity.textDraw.setKeyWorkRequest(false);
			}
		}
	}

	final void waitForPageReady() {
		// This blocks the calling thread, polling every 100 ms until drawing is no longer busy, so
		// it must not run on the UI thread. The null checks repeat because textDraw may be cleared
		// while waiting.
		while (textDraw != null && textDraw.isBusy()) {
			showWaiting(0);
			if (textDraw != null) {
				textDraw.setWaiting(true);
			}
		
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
				LogUtils.error(ex);
			}
		}
		// The waiting state is cleared even when textDraw was null or never busy.
		hideWaiting();
		if (textDraw != null) {
			textDraw.setWaiting(false);
		}
	}

	private String getBookFilePath() {
		String filePath = null;
		// A compressed file path wins; otherwise only epub and chm books yield a path, and any
		// other type gives null.
		if (!TextUtils.isEmpty(compressFilePath)) {
			filePath = compressFilePath;
		} else if (isExtension(".epub")) {
			filePath = this.filePath;
		} else if (isExtension(".chm")) {
			filePath = this.filePath;
		}
		return filePath;
	}

	final void hideListenSetting() {
		getWindow().clearFlags(2048);
		View view = findViewById(R.id.LinearLayoutListener);
		if (view != null) {
			view.setVisibility(8);
		}
		textDraw.setListenSettingShow(false);
	}

	final void showListenSetting() {
		// Any open menu or bookmark bar is hidden first so it does not overlap the listen panel.
		if (menuView != null && menuView.getVisibility() == 0 || bookmarkMenu != null && bookmarkMenu.getVisibility() == 0) {
			hideMenuBar(true);
		}
		// In landscape the panel is not opened here; the screen is switched first through
		// setScreen(0), and the landscape flag is recorded for that path.
		if (getResources().getConfiguration().orientation == 2) {
			isLandscape = true;
			setScreen(0);
		} else {
			// The listen controller is built lazily, once, on first use; later calls only move it
			// to the current listen position and show it again.
			if (listenController == null) {
				listenController = new ListenController(this, textDraw, readListener);
				listenController.initialize();
				if (barController != null) {
					barController.applyTheme(AppSettings.getInstance().getThemeMode());
				}
			}
			// 2048 is FLAG_FORCE_NOT_FULLSCREEN, which keeps the status bar visible while the
			// listen panel is up; hideListenSetting clears the same flag.
			getWindow().addFlags(2048);
			textDraw.setListenSettingShow(true);
			listenController.setPosition(textDraw.getListenPosition());
			listenController.show();
		}
	}

	final void showListenNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
			Notification notification = new Notification(R.drawable.icon,
					getString(R.string.app_name), System.currentTimeMillis());
			Intent intent = new Intent(this,
					Class.forName("com.nd.android.pandareader.bookread.text.TextViewerActivity"));
			// These are FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP combined, so tapping
			// the notification returns to the running reader instead of stacking a new one.
			intent.setFlags(603979776);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			String urlName = null;
			String primevalUrl = getIntent().getStringExtra("key_primeval_url");
			if (!TextUtils.isEmpty(primevalUrl)) {
				urlName = ReaderUtils.getDisplayName(parseBookUrl(primevalUrl));
			}
			// The name taken from the source URL is preferred; the status panel's file name is
			// used only when no URL name can be derived.
			String title = TextUtils.isEmpty(urlName) ? statePanel.getFilename() : urlName;
			notification.setLatestEventInfo(this, getString(R.string.app_name),
					new StringBuilder(String.valueOf(getString(R.string.hint_listening)))
					.append(title).toString(), pendingIntent);
			// 0x10 is FLAG_AUTO_CANCEL, which removes the notification once it is tapped.
			notification.flags |= 0x10;
			// Id 1 is fixed, so a later call replaces this notification rather than adding a
			// second one.
			notificationManager.notify(1, notification);
		} catch (Exception ex) {
			LogUtils.error(ex);
		}
	}

}
