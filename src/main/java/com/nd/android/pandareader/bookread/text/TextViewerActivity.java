/*
 * Runs the text reader screen. It places a TextDraw page view and a StatePanelView strip in the
 * textbrowseview layout, restores a reading position, and turns keys, touches, menus and activity
 * results into page turns, chapter moves, bookmarks, notes, search and listening. The position is
 * held in pageLocation, lineOffset and actualOffset. onPause, onSaveInstanceState, beforeSettings
 * and the pinch path copy these from textDraw, and reloadText, loadChapterNeighbors and onResume
 * hand them back to loadBook. When shouldUseViewer is true, the next chapter or entry reopens in
 * this same instance through initState instead of a new screen.
 */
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
import com.nd.android.pandareader.listen.ListenModeController;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.ndb.data.NdbPurchaseHelper;
import com.nd.android.pandareader.bookread.text.search.SearchResult;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.data.online.OnlineChapterData;
import com.nd.android.pandareader.download.NetworkChecker;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareader.zone.novelzone.PageInfo;
import com.nd.android.pandareader.zone.purchase.ChapterPurchaseTask;
import com.nd.android.pandareader.payment.PurchaseCallback;
import com.nd.android.pandareader.zone.purchase.PurchaseUrls;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.netprotocol.NdSaleData;
import java.io.IOException;
import java.util.Arrays;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Display;
import android.view.MotionEvent;
import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader.bookread.text.textpanel.TouchGestureState;
import com.nd.android.pandareader.common.AutoScrollHelper;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.SkinSwitcher;
import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.share.ShareMenuActivity;
import com.nd.android.pandareader.share.platform.ShareData;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.parser.ndb.element.LayerList;
import com.nd.android.pandareaderlib.parser.umd.TextLabel;
import com.nd.android.pandareaderlib.parser.umd.TocList;
import com.nd.android.pandareaderlib.parser.umd.BookDocument;
import com.nd.netprotocol.NdDataHelper;
import java.util.List;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.ViewStub;
import com.nd.android.pandareader.bookread.ndb.chapter.task.ChapterLoadTask;
import com.nd.android.pandareader.common.widget.PagedView.OnPageChangeListener;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.listen.ListenCallback;
import com.nd.android.pandareader.listen.ListenModeController;
import com.nd.android.pandareaderlib.util.StringUtils;
import android.graphics.drawable.Drawable;
import com.nd.android.pandareader.bookread.chm.CHMIndex2Activity;
import com.nd.android.pandareader.bookread.epub.EpubFileHelper;
import com.nd.android.pandareader.bookread.epub.EpubInfoActivity;
import com.nd.android.pandareader.bookread.unzip.NDZContents;
import com.nd.android.pandareader.bookread.unzip.ChapterLoader;
import com.nd.android.pandareader.bookread.scan.ImportManager;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.payment.PaymentCache;
import com.nd.android.pandareader.zone.novelzone.NovelZoneHelper;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader.bookread.ad.AdManager;
import com.nd.android.pandareader.bookread.unzip.BookUnzipper;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.common.SkinChangeListener;
import com.nd.android.pandareaderlib.file.PageFetcher;
import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.util.StringUtil;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import java.util.Timer;
import android.app.Dialog;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import com.nd.android.pandareader.bookread.text.textpanel.TextLayout;
import com.nd.android.pandareader.bookshelf.synopsis.SynopsisActivity;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.common.widget.dialog.LoadingDialog;
import com.nd.android.pandareaderlib.parser.chm.ChmBytes;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.zone.chapter.PurchaseUtil;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.bookread.EyestrainManager;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

/** 文本阅读视图 */
// This part of TextViewerActivity covers the search and jump panels, the state panel,
// the reading-state snapshot, and the chapter and entry opening paths for text, HTML,
// image and archive content.
public class TextViewerActivity extends ViewerActivity {

	static com.nd.android.pandareader.favorite.model.FavoriteEntry favoriteEntry;
	// 状态栏高度
	private static final int PANEL_HEIGHT = TextDraw.paddingSmall;
	public static boolean autoFlag = true;
	/**
	 * Process-wide snapshot of the last saved instance state. onSaveInstanceState fills it once
	 * per open and adds statePath, stateChapterIndex, stateChapterName and mNoJumpAdjust. onCreate
	 * copies it to pendingState, and isStateMatching decides whether it belongs to the book being
	 * opened. closeReader and initState clear it, so a later open starts from its intent.
	 */
	public static Bundle savedState = null;
	/**
	 * FrameLayout R.id.main; onCreate and initState create the BrightnessRegulator and
	 * AutoScrollHelper on top of it, so it must be found before those helpers are built.
	 */
	private FrameLayout contentLayout;
	com.nd.android.pandareader.setting.AppSettings settings;
	Resources resources;
	/**
	 * Text size in the units the pinch works in: the stored size plus 12, so a stored 6 is 18
	 * here. It is shown in textSizeLabel when a pinch starts and replaced by the clamped result
	 * when the pinch ends; a different result marks isDayMode.
	 */
	private int bottomInset;
	/**
	 * Holds the two-finger spacing from the previous pinch step, not a brightness level. It is set
	 * on ACTION_POINTER_DOWN, updated by each handleZoom step and reset to 0 on ACTION_UP.
	 */
	private float brightness;
	private com.nd.android.pandareader.common.BrightnessRegulator brightnessRegulator;
	/**
	 * BrightnessRegulator overlay; the MENU and BACK keys hide it before anything else when it is
	 * showing, onPause cancels its auto-hide and onDestroy destroys it.
	 */
	com.nd.android.pandareader.common.BrightnessRegulator loadingHelper;
	/**
	 * Auto-scroll controller. setLoadingState stops it, and stopAutoScroll turns scrolling off
	 * only while no chapter is loading.
	 */
	com.nd.android.pandareader.common.AutoScrollHelper autoScrollHelper;
	boolean isPaused;
	/**
	 * Pager of the end-of-book panel; selectEndTab treats page 0 as the recommend tab and page 1
	 * as the unfinished tab.
	 */
	PagedView pagedView;
	View bottomBar2;
	LeftLockedGallery bookGallery;
	/**
	 * Split-service interface. While it is null, unbindSplitService does nothing; chapter moves
	 * cancel or exit the split through it before leaving the chapter, logging any error.
	 */
	SplitServiceInterface bookLoader;
	ImageView adImage;
	PopupWindow brightnessPopup;
	/**
	 * Note popup; dismissing it by key also ends note mode, resets the favorite cache and repaints
	 * the visible pages, and handleZoom dismisses it when a pinch moves.
	 */
	PopupWindow popupWindow;
	/**
	 * Popup that, when a key dismisses it, also hides the note display and drops currentNote so no
	 * half-edited note is saved later.
	 */
	PopupWindow fontPopup;
	private com.nd.android.pandareader.common.widget.dialog.CustomDialog currentDialog;
	TextView forwardButton;
	TextView backwardButton;
	/**
	 * Text-size indicator, visible only while a pinch resize is in progress; ACTION_UP hides it
	 * again.
	 */
	private View bottomBar3;
	private TextView textSizeLabel;
	/**
	 * Auto-scroll on flag. It comes from key_auto_scroll, and onSaveInstanceState saves it back
	 * together with chapterLoading.
	 */
	public boolean autoScroll;
	View galleryRoot;
	LeftLockedGallery chapterGallery;
	ReadMenuSkin barController;
	com.nd.android.pandareader.common.cache.NdDataLoader configCache;
	com.nd.android.pandareader.common.widget.dialog.CustomDialog waitDialog;
	/**
	 * Idle ad timer. Message 9999 loads it and schedules 9998 five seconds later, which calls
	 * checkTimeout; onDestroy destroys it.
	 */
	private com.nd.android.pandareader.bookread.ad.AdManager idleTimer;
	/**
	 * Spacing at the moment the pinch started; handleZoom ignores every move whose spacing stays
	 * within 3 pixels of it, which keeps small finger tremors from resizing the text.
	 */
	private float lastScale;

	//自动翻页模式
	public int autoPlayMode;

	/**
	 * Time in milliseconds of the last volume-key page turn, not a book position; onKeyDown
	 * compares against it to turn at most once every 500 ms.
	 */
	public long bookPosition;

	// 当前文件的信息
	com.nd.android.pandareaderlib.file.RandomSource bookInfo;
	/**
	 * Current page view. loadChapterNeighbors and initState release it and put a new one in its
	 * place, onCreate starts with an empty placeholder, and most handlers check it for null before
	 * use.
	 */
	TextDraw textDraw;
	//状态条
	StatePanelView statePanel;
	//每页显示行数
	int lineOffset;
	//当前调入页的位置
	long pageLocation;
	//  是否正在加载分章信息
	volatile boolean chapterLoading;
	/**
	 * Jump-panel seek bar, looked up again on every onResume. Its progress is the percent times
	 * 10, so 0 to 1000 covers 0% to 100%.
	 */
	SeekBar progressBar;
	EditText editText;
	/**
	 * Percent label beside the seek bar; tapping it opens the jump dialog.
	 */
	TextView hintText;
	com.nd.android.pandareader.common.widget.dialog.CustomDialog jumpDialog;
	//书签数据库数据库操作类
	private com.nd.android.pandareader.common.db.ChapterDatabase bookmarkDb;
	/**
	 * Jump panel holding the seek bar. resetReadingState hides it and returns the text view to
	 * normal input, and hideTopBar closes it with the toolbar.
	 */
	View bottomBar;
	View menuView;
	/**
	 * Top toolbar holding the bookmark button and the name label; showMenu fills the label with
	 * the status strip's file name and sets its click listener.
	 */
	private View bookmarkMenu;
	View searchPanel;
	/**
	 * Starts a search. startSearch disables it so only one search thread runs at a time, and
	 * handleMessage cases 102 to 104 enable it again.
	 */
	Button searchButton;
	/**
	 * Keyword field of the search panel (R.id.keyword_text); showSearchPanel focuses it and opens
	 * the keyboard on it.
	 */
	EditText jumpEdit;
	/**
	 * Percent written into the jump panel label and seek bar when onResume binds them.
	 */
	float readPercent;
	//底栏移除时坐标
	float dragOffset;
	private Animation menuAnimation;
	private Animation hideAnimation;
	/**
	 * Neighbouring file chosen by showJumpView: nextFile for the end panel, prevFile for the head
	 * panel.
	 */
	File bookFile;
	boolean isFirstLaunch;
	float fontScale;
	private View headJumpPanel;
	private View endJumpPanel;
	/**
	 * Name of the neighbouring archive entry shown in a jump panel, taken after the last backslash
	 * or slash, or null at either end of the entry list.
	 */
	String fileName;
	/**
	 * True until loadChapterNeighbors has opened the book. While set, onKeyDown swallows keys that
	 * pass its early checks, onPause and onSaveInstanceState do not read positions from textDraw,
	 * and a pinch does not start.
	 */
	boolean isIdle;
	/**
	 * Set while a search runs. handleMessage cases 102 to 104 clear it, a key pressed during the
	 * wait sends 104 to stop it, and canStartZoom refuses a pinch while it is set.
	 */
	boolean isLoadingChapter;
	/**
	 * Keywords handed to textDraw.setKeywords when handleMessage case 102 jumps to a hit; when it
	 * is null, case 102 only clears isLoadingChapter and does not move.
	 */
	String chapterTitle;
	/**
	 * Search source. clearSearchState acts only while it is set: it closes it, then clears
	 * keywords and buffer and repaints the pages.
	 */
	com.nd.android.pandareaderlib.file.PageFetcher pageFetcher;
	/**
	 * Set while a head or end jump panel is up or a percent jump runs. showJumpView does nothing
	 * while it is set, so a second swipe at a page edge cannot stack panels.
	 */
	boolean isJumping;
	/**
	 * Fraction of the book, 0 to 1, last passed to jumpToPercent. handleMessage case 103 picks its
	 * toast by whether it is non-zero, and case 104 clears the search state when it is above 0.
	 */
	float jumpTarget;
	boolean isRefreshing;
	boolean isSaving;
	/**
	 * Whether smart chapter splitting applies to this book. loadChapterNeighbors decides it, and
	 * startSmartSplit returns at once while it is false.
	 */
	private boolean chapterSavePending;
	private Book currentBook;
	private boolean isListening;
	private boolean isNightMode;
	boolean isLoadingChapter2;
	long lastClickTime;
	private boolean isAutoScroll;
	boolean busy;
	private boolean isBackPressed;
	/**
	 * Instance state handed to onCreate. loadChapterNeighbors and onSaveInstanceState read a
	 * position from it when no better source exists, and request 989 writes a picked position into
	 * it while no page view exists.
	 */
	private Bundle savedState2;
	/**
	 * Copy of the static savedState taken in onCreate. loadChapterNeighbors uses it once, only
	 * when isStateMatching accepts it, and then clears it.
	 */
	private Bundle pendingState;
	long lastSavedTime;
	StringBuffer textBuffer;
	int minPage;
	int maxPage;
	/**
	 * Height in pixels of the note button image; -1 until getNoteButtonHeight first measures it,
	 * after which the cached value is returned.
	 */
	int cachedNoteHeight;
	/**
	 * Pinch flag rather than a page count: 2 while a two-finger text resize is in progress, 0
	 * otherwise. dispatchTouchEvent returns true, consuming the event, only while it is 2, and
	 * handleZoom only acts then.
	 */
	int totalPages;
	/**
	 * Text size being previewed by the pinch, in stored-size-plus-12 units. It is -1 between
	 * pinches, and handleZoom holds it at 8 when it would drop to 8 or below.
	 */
	private float lastBrightness;
	/**
	 * Last clamped size written into textSizeLabel, so the label is only rewritten when the
	 * rounded size changes; 0 between pinches.
	 */
	private int lineSpacing;
	/**
	 * Set when a pinch ends with a size different from bottomInset. onPause then applies the day
	 * or night brightness through FileNameUtil once and clears it.
	 */
	private boolean isDayMode;
	boolean isLocked;
	/**
	 * BitmapPool lend count taken in onPause. onResume compares it with the current count and
	 * rebuilds the pages when bitmaps were lent in between.
	 */
	private long lastUpdateTime;
	/**
	 * Set when request 989 reloads the book. The next onResume skips its bitmap-change rebuild
	 * once, because the pages were just loaded, and then clears it.
	 */
	private boolean isNetworkReady;
	/**
	 * One weight-1, fill-parent LayoutParams built on first use and shared by all ten menu items,
	 * so they split their row evenly.
	 */
	private LinearLayout.LayoutParams textLayoutParams;
	/**
	 * Set when listening was asked for in landscape. It is saved as isListenScreen; while true,
	 * onCreate skips setScreen and onResume skips its orientation checks.
	 */
	boolean isLandscape;
	com.nd.android.pandareader.listen.ListenModeController listenController;
	private int maxLines;
	/**
	 * Where a freshly opened chapter starts, read from key_jump_state. In loadChapterNeighbors, -1
	 * loads at location -1 and -2 at offset 0, both with section and actual offset 0; 0 keeps the
	 * restored or intent position.
	 */
	public int jumpState;
	//网络是否断开标志
	Boolean isOffline;
	/**
	 * After a note edit, the text returned as share_sina; shareHandler message 2 is sent only when
	 * it is non-empty and at most 140 characters long.
	 */
	String bookName;
	/**
	 * After a note edit, the text returned as share_bookshop; shareHandler message 1 is sent only
	 * when it is non-empty and at most 140 characters long.
	 */
	String shareBookshopText;
	/**
	 * Unfinished books shown in bookGallery. clearUnfinishedBooks replaces it with an empty list
	 * when a scan starts, and addUnfinishedBooks appends each batch.
	 */
	ArrayList bookmarkList;
	UnfinishedListAdapter bookmarkAdapter;
	/**
	 * Items of the recommend gallery; setupChapterGallery does nothing while it is null or empty.
	 */
	ArrayList bookmarkList2;
	RecommendAdapter chapterAdapter;
	boolean isAutoPageTurn;
	/**
	 * End-of-book panel. It is null until the first showEndRecommend call inflates it from its
	 * ViewStub; MENU and BACK hide it first when it is visible.
	 */
	View controlPanel;
	/**
	 * Carries the auto-scroll, sticky and repeat values across a slide-mode turnPage(2) in
	 * openNextContent. Whenever it is set, the start of openNextContent reads them back over its
	 * own arguments.
	 */
	com.nd.android.pandareader.bookread.text.textpanel.TouchGestureState panelHelper;
	long lastTapTime;
	/**
	 * Screen width in pixels, set in onCreate from the display metrics and passed to every
	 * TextDraw; -1 before that.
	 */
	private int initialPage;
	/**
	 * Screen height in pixels, set in onCreate from the display metrics and passed to every
	 * TextDraw; -1 before that.
	 */
	private int fontIndex;
	/**
	 * Input lock while automatic playback starts. While true, dispatchTouchEvent swallows every
	 * touch, MENU is ignored and showMenu returns. startPlayback clears it on each of its exits,
	 * and initState and onCreate set it for any auto-play mode.
	 */
	boolean isBookmarkLoaded;
	/**
	 * Set by markChapterLoaded; onPause reports reading progress only while it is still false.
	 */
	boolean isChapterLoaded;
	/**
	 * Set when exitReader closes the reader at once; onDestroy then resets the ImportManager.
	 */
	private boolean bookInfoLoaded;
	ServiceConnection serviceConnection;
	SplitClientInterface pageCallback;
	Handler pageHandler;
	private View.OnClickListener forwardClickListener;
	private View.OnClickListener backwardClickListener;
	Handler chapterLoadHandler;
	DialogInterface.OnClickListener dialogClickListener;
	Handler configHandler;
	View.OnClickListener menuClickListener;
	private View.OnClickListener bookmarkClickListener;
	private View.OnClickListener bookmarkClickListener2;
	/**
	 * Registered in onCreate for media-mounted, screen-on and screen-off broadcasts and
	 * unregistered in onDestroy; both calls log failures rather than throw.
	 */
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
	/**
     * 下载状态监听接口实现
     */
	com.nd.android.pandareader.zone.download.DownloadCallback downloadListener;
	Handler downloadHandler;
	private com.nd.android.pandareader.common.BrightnessCallback overlayListener;
	private com.nd.android.pandareader.common.SkinChangeListener chapterChangeListener;
	private com.nd.android.pandareader.common.MenuCallback menuListener;
	private View.OnClickListener backClickListener;
	Handler bookmarkHandler;
	Handler chapterHandler;
	com.nd.android.pandareader.listen.ListenCallback readListener;
	private com.nd.android.pandareader.common.widget.PagedView.PageChangeCallback pageChangeListener;

	/**
	 * Sets the starting state. -1 marks values not measured yet (cachedNoteHeight, lastBrightness,
	 * initialPage, fontIndex), and every listener and handler is created here holding this
	 * activity.
	 */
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
		// Created once; getBookTitle, startSmartSplit, onCreate and initState each open it and
		// close it again around their own queries.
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
		// Kept as a Boolean object because handleMessage case 4 synchronizes on it.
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
		initialPage = -1;
		fontIndex = -1;
		isBookmarkLoaded = false;
		isChapterLoaded = false;
		bookInfoLoaded = false;
		serviceConnection = new SplitServiceConnection(this);
		pageCallback = new SplitProgressCallback(this);
		pageHandler = new HideViewHandler(this);
		forwardClickListener = new ProgressNextClickListener(this);
		backwardClickListener = new ProgressPrevClickListener(this);
		chapterLoadHandler = new DelayedOffsetHandler(this);
		dialogClickListener = new JumpToProgressClickListener(this);
		configHandler = new MainHandler(this);
		menuClickListener = new PlaceholderClickListener(this);
		bookmarkClickListener = new ReaderActionClickListener(this);
		bookmarkClickListener2 = new TextActionClickListener(this);
		networkReceiver = new NetworkChangeReceiver(this);
		shareHandler = new ShareMessageHandler(this);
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
		chapterHandler = new ChapterAdapterRefreshHandler(this);
		readListener = new ReaderEventListener(this);
		pageChangeListener = new PageChangeListener(this);
	}

	/**
	 * Hides the head jump panel only when it is showing. The text and status views slide from 70
	 * units down back to 0, returning them from where showJumpPanel moved them.
	 */
	final void hideJumpTop() {
		if (headJumpPanel != null && headJumpPanel.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
			// 70 scaled by screen density: on a 1.5 density screen the views start 105 px lower
			// and move up to 0 over 300 ms.
			float paddingTop = 70 * com.nd.android.pandareader.setting.AppSettings.getDensity();
			TranslateAnimation toDownAni = new TranslateAnimation(0F, 0F, paddingTop, 0F);
			toDownAni.setDuration(300L);
			toDownAni.setFillAfter(true);
			// The panel is hidden before its exit animation plays, and both jump
			// buttons are disabled so they cannot be tapped during it.
			headJumpPanel.setVisibility(View.GONE);
			findViewById(R.id.jumpother_head).setEnabled(false);
			findViewById(R.id.jumpi_head).setEnabled(false);
			headJumpPanel.startAnimation(animation);
			textDraw.startAnimation(toDownAni);
			statePanel.startAnimation(toDownAni);
			// The listener is attached to the translation shared by the text and status views, so
			// it hears the end of their movement rather than the panel's.
			toDownAni.setAnimationListener(new JumpTopHideAnimationListener(this));
		}
	}

	/**
	 * Clears the jump flag and opens the end-of-book panel on its current page.
	 */
	final void resetJumpState() {
		isJumping = false;
		showEndRecommend(-1);
	}

	final void hideJumpBottom() {
		// This runs only while the bottom jump panel is showing.
		if (endJumpPanel.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_anim);
			Animation textAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_text_anim);
			textAnimation.setFillAfter(true);
			endJumpPanel.setVisibility(View.GONE);
			findViewById(R.id.jumpother_end).setEnabled(false);
			findViewById(R.id.jumpi_end).setEnabled(false);
			endJumpPanel.startAnimation(animation);
			textDraw.startAnimation(textAnimation);
			statePanel.startAnimation(textAnimation);
			// The listener hears the end of the text animation that the text and status views
			// share.
			textAnimation.setAnimationListener(new RollHideAnimationListener(this));
		}
	}


	/**
	 * Play mode of the listen controller, or 3 when none exists. Callers treat 3 as plain reading:
	 * showSearchPanel and the reading toolbar in showMenu need it, and canStartZoom and
	 * startPlayback test for 1 and 2.
	 */
	private int getLineCountSetting() {
		return listenController != null ? listenController.getPlayMode()
				: 3;
	}

	/**
	 * Built once and shared by the ten menu items so each fills its row with equal weight; -1 is
	 * MATCH_PARENT.
	 */
	private LinearLayout.LayoutParams getTextLayoutParams() {
		if (textLayoutParams == null) {
			textLayoutParams = new LinearLayout.LayoutParams(
					-1, -1);
			textLayoutParams.weight = 1.0F;
		}
		return textLayoutParams;
	}

	/**
	 * Marks the percent for recomputation and redraws the page and the status strip together, so
	 * both show the same position.
	 */
	final void refreshTextView() {
		textDraw.setPercentInvalidate();
		textDraw.invalidate();
		statePanel.invalidate();
	}

	/**
	 * Opens the online chapter list with request 1236 and the position on screen. A RESULT_OK
	 * answer is started as the next screen and this one finishes. Any exception is only logged,
	 * leaving the reader as it was.
	 */
	final void openChapterList() {
		try {
			Intent intent = new Intent(this, ROChapterActivity.class);
			if (novelZone == null) {
				initOnlineNovel();
			}
			long position = 0L;
			int lineOffset = 0;
			// Read mode 0 sends the scrolled position and character index, read mode 1 the chapter
			// start and visible line count; any other mode sends 0 and 0.
			switch (settings.getReadMode()) {
			default:
				break;
			case 0:
				position = textDraw.getCurrentPos();
				lineOffset = textDraw.getCurrentCharIndex();
				break;
			case 1:
				position = textDraw.getChapterStart();
				lineOffset = textDraw.getVisibleLineCount();
				break;
			}
			
			// Purchased chapter ids are queried only when none are cached for this book; a failure
			// there is logged and the list still opens.
			if (com.nd.android.pandareader.payment.ChapterIdCache.getCachedChapterIds(bookId) == null) {
				try {
					com.nd.android.pandareader.payment.PurchasedChapterLoader.queryPurchasedChapters(bookId, com.nd.android.pandareader.zone.UrlParser.parseChapterType(getIntent().getStringExtra("key_primeval_url")), false);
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
			bundle.putString("chaptersurl", novelZone.getCatalogUrl());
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
			startActivityForResult(intent, 1236);
		} catch(Exception ex) {
			LogUtils.error(ex);
		}
		
	}

	static void clearRefreshing(TextViewerActivity activity) {
		activity.isRefreshing = false;
	}

	final boolean isTextReady() {
		return textDraw != null && !textDraw.isSlideMode();
	}

	// Preview text taken from the split chapter lines, or else the file name.
	final String getBookTitle() {
		// Split state 2 means chapter rows exist for this file and chapter, so their titles are
		// used; any other state falls back to the name.
		String bookTitle = null;
		bookmarkDb.openDatabase(this);
		boolean flag = bookmarkDb.getSplitState(filePath, chapterName) == 2;
		Cursor cur = null;
		if (flag) {
			cur = bookmarkDb.queryChapter(filePath, chapterName);
			if (cur != null && cur.getCount() > 0) {
				int count = cur.getCount();
				// With 10 or more rows, five titles are taken from every second row, rows 0, 2, 4,
				// 6 and 8, each followed by CR LF.
				if (count >= 10) {
					// A new cursor sits before row 0, so moving by 1 lands on the first row.
					cur.move(1);
					bookTitle = "";
					for (int i = 0; i < 5; i++) {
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
					// With fewer than 10 rows, up to five consecutive titles are taken, stopping
					// after the last row; 3 rows give three lines.
					cur.move(1);
					bookTitle = "";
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
				if (chapterName == null) {
					// File name without folder or extension: /sd/books/abc.txt gives abc.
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
				// A chapter name with no dot, or only a leading one, is used whole.
				bookTitle = chapterName;
			}
		}
		return bookTitle;
	}

	/**
	 * True when an active network exists and reports itself available; returned as a Boolean
	 * object.
	 */
	final Boolean isNetworkAvailable() {
		ConnectivityManager connectivitymanager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivitymanager.getActiveNetworkInfo();
		return Boolean.valueOf(activeNetworkInfo != null && activeNetworkInfo.isAvailable());
	}

	/**
	 * Tells whether a bookmark already covers the page on screen. Read mode 0 uses the scrolled
	 * position as both start and next position and the page end as the next offset; mode 1 uses
	 * the chapter start and end. An exception counts as no bookmark; cursor and manager are closed
	 * in every case.
	 */
	final boolean hasBookmarkAtPosition() {
		long pagePos, nextPos;
		int pageOffset, nextOffset;
		int startPos, endPos;
		if (settings.getReadMode() == 0) {
			pagePos = textDraw.getCurrentPos();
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
		BookMarkManager markBk = new BookMarkManager();
		Cursor cur = null;
		markBk.open();
		try {
			// Online NDB pages are keyed by a location encoded from the intent's magazine id (-1
			// when absent), chapter index and position instead of the file path.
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
			return false;
		} catch(Exception ex) {
			LogUtils.error();
		} finally {
			BookMarkManager.closeCursor(cur);
			markBk.close();
		}
		return false;
	}

	/**
	 * Adds a bookmark for the page on screen under the same keys hasBookmarkAtPosition looks up,
	 * returning the manager's result, or false when it throws.
	 */
	final boolean addBookmarkAtPosition() {
		boolean flag = false;
		long pagePos, nextPos;
		int pageOffset, nextOffset;
		int startPos, endPos;
		if (settings.getReadMode() == 0) {
			pagePos = textDraw.getCurrentPos();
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
			flag = false;
			LogUtils.error();
		} finally {
			bkMark.close();
		}
		return flag;
	}

	/**
	 * Shows the bookmark button in its selected image and re-applies the skin so the new image
	 * matches the theme.
	 */
	final void markBookmarkSelected() {
		ImageButton btnBookmark = (ImageButton)bookmarkMenu.findViewById(R.id.txt_bookmark);
		btnBookmark.setImageResource(R.drawable.btn_txt_bookmark_select);
		SkinManager.getInstance().applySkin(bookmarkMenu.findViewById(R.id.txt_bookmark), false);
	}

	/**
	 * Starts a background keyword search while the wait indicator is up and the page view is in
	 * waiting state.
	 */
	static void startSearch(TextViewerActivity activity) {
		activity.searchButton.setEnabled(false);
		activity.showWaiting(false, 0);
		if (activity.textDraw != null) {
			activity.textDraw.setWaiting(true);
		}
		new TextSearchThread(activity).start();
	}
	
	/**
	 * Restores the themed bookmark icon for the current theme mode and re-applies the skin.
	 */
	final void resetBookmarkIcon() {
		ImageButton btnBookmark = (ImageButton)bookmarkMenu.findViewById(R.id.txt_bookmark);
		int iconId = ThemeResources.getThemeResourceId("drawable", "menu_top_bookmark_selector", 0, AppSettings.getInstance().getThemeMode());
		btnBookmark.setImageResource(iconId);
		SkinManager.getInstance().applySkin(bookmarkMenu.findViewById(R.id.txt_bookmark), false);
	}

	/**
	 * Hides the keyboard and moves focus to view_focus so the keyword field loses it, but only
	 * while the field is focusable.
	 */
	static void hideJumpKeyboard(TextViewerActivity activity) {
		if (activity.jumpEdit != null && activity.jumpEdit.isFocusable()) {
			ReaderUtils.hideSoftKeyboard(activity.jumpEdit);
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

	/**
	 * Blocks the calling thread, polling every 100 ms, until textDraw is no longer busy, with no
	 * time limit; each pass shows the wait indicator again. Chapter moves call it before changing
	 * position so a page still being built is not replaced.
	 */
	final void waitForPageReady() {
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
		hideWaiting();
		if (textDraw != null) {
			textDraw.setWaiting(false);
		}
	}

	/**
	 * Archive path when the text came from one, the file path for EPUB and CHM, otherwise null;
	 * the result is passed to each new TextDraw.
	 */
	private String getBookFilePath() {
		String filePath = null;
		if (!TextUtils.isEmpty(compressFilePath)) {
			filePath = compressFilePath;
		} else if (isExtension(".epub")) {
			filePath = this.filePath;
		} else if (isExtension(".chm")) {
			filePath = this.filePath;
		}
		return filePath;
	}

	/**
	 * Closes the listen settings panel and clears the window flag that showListenSetting adds.
	 */
	final void hideListenSetting() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		View view = findViewById(R.id.LinearLayoutListener);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		textDraw.setListenSettingShow(false);
	}

	/**
	 * Opens the listen settings after closing the toolbars. In landscape (orientation 2) it only
	 * records isLandscape and requests portrait through setScreen(0); in portrait it builds the
	 * controller on first use and shows the panel.
	 */
	final void showListenSetting() {
		if (menuView != null && menuView.getVisibility() == View.VISIBLE || bookmarkMenu != null && bookmarkMenu.getVisibility() == View.VISIBLE) {
			hideToolbars(true);
		}
		if (getResources().getConfiguration().orientation == 2) {
			isLandscape = true;
			setScreen(0);
		} else {
			if (listenController == null) {
				listenController = new ListenModeController(this, textDraw, readListener);
				listenController.initListenPanel();
				if (barController != null) {
					barController.refreshListenPanelSkin(AppSettings.getInstance().getListenSkin());
				}
			}
			// FLAG_FORCE_NOT_FULLSCREEN keeps the status bar visible while the listen panel is up;
			// hideListenSetting clears the same flag.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			textDraw.setListenSettingShow(true);
			listenController.setProgress(textDraw.getProgress());
			listenController.restoreView();
		}
	}

	/**
	 * Posts notification id 1 while listening, titled from the link's display name or else the
	 * status strip's file name; cancelNotification removes the same id. Failures are only logged.
	 */
	final void showListenNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon,
					getString(R.string.app_name), System.currentTimeMillis());
			Intent intent = new Intent(this,
					Class.forName("com.nd.android.pandareader.bookread.text.TextViewerActivity"));
			// Tapping the notification returns to the running reader instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			String urlName = null;
			String primevalUrl = getIntent().getStringExtra("key_primeval_url");
			if (!TextUtils.isEmpty(primevalUrl)) {
				urlName = ReaderUtils.getDisplayName(normalizeUrl(primevalUrl));
			}
			String title = TextUtils.isEmpty(urlName) ? statePanel.getFilename() : urlName;
			notification.setLatestEventInfo(this, getString(R.string.app_name),
					new StringBuilder(String.valueOf(getString(R.string.hint_listening)))
					.append(title).toString(), pendingIntent);
			notification.flags |= 0x10;
			notificationManager.notify(1, notification);
		} catch (Exception ex) {
			LogUtils.error(ex);
		}
	}
    TextView previousButton;
    TextView nextButton;
    private View floatingView;
    ReaderMenuHelper menuHelper;
    RandomSource bookSource = null;
    /**
     * Character index within the page, captured by the static showJumpPanel together with
     * chapterOffset.
     */
    int pageOffset = 0;
    /**
     * Position of the page start, captured by the static showJumpPanel and used for the percent.
     */
    long chapterOffset = 0L;
    TextView percentText = null;
    View jumpPanel = null;
    EditText searchInput = null;
    /**
     * Percent of the book at the page start, rounded to two decimals by showJumpPanel.
     */
    float percent = 0.0F;
    float lastPercent = -1.0F;
    private Animation panelAnimation = null;
    /**
     * Lets only one jumpToPercent call wait for the page view at a time; a second call made while
     * one waits returns at once.
     */
    boolean jumpReady = true;
    int scrollStyleIndex = 0;
    ArrayList searchResults = null;
    SearchResultAdapter searchAdapter = null;

    /**
     * Removes notification id 1, the one showListenNotification posts.
     */
    final void cancelNotification() // 取消通知
    {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }

    /**
     * Binds the smart-split service for this chapter when splitting applies and has not finished
     * (state 2). The database is closed in finally, also after the early return, and any failure
     * is only logged.
     */
    private void startSmartSplit() {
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
            // The service gets the local path, the chapter name and, under the key code, the
            // file's charset code from PageFetcher.getCharsetCode.
            Intent it = new Intent(this, SmartSplitChapter.class);
            Bundle extras = new Bundle();
            extras.putString("absolutePath", absolutePath);
            extras.putString("chapterName", chapterName);
            int bookid = PageFetcher.getCharsetCode(absolutePath); // 取得bookid
            extras.putInt("code", bookid);
            it.putExtras(extras);
            // 启动智能分割章服务
            bindService(it, serviceConnection, BIND_AUTO_CREATE);
        } catch (Throwable ex) {
            LogUtils.debug(ex);
        } finally {
            bookmarkDb.close();
        }

    }

    /**
     * Unbinds the split service only when bookLoader is set; an unbind error is logged.
     */
    final void unbindSplitService() {
        if (bookLoader != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception ex) {
                LogUtils.debug(ex);
            }
        }
    }

    /**
     * Page-turn mode 0 offers pixel, line and page scrolling, preselected at the current scroll
     * type; other modes offer only page scrolling at index 0.
     */
    static void showScrollStyleDialog(TextViewerActivity activity) {
        String[] items;
        if (activity.settings.getPageTurnMode() == 0) {
            activity.scrollStyleIndex = activity.settings.getScrollType();
            items = new String[]{activity.resources.getString(R.string.otherSetting_label_scrollByPels),
                    activity.resources.getString(R.string.otherSetting_label_scrollByLine),
                    activity.resources.getString(R.string.otherSetting_label_scrollByPage)};
        } else {
            activity.scrollStyleIndex = 0;
            items = new String[]{activity.resources.getString(R.string.otherSetting_label_scrollByPage)};
        }
        new DialogBuilder(activity)
                .setTitle(R.string.otherSetting_label_scrollStyle)
                .setSingleChoiceItems(items, activity.scrollStyleIndex, new ChoiceSelectListener(activity))
                .setPositiveButton(R.string.common_button_confirm, new ChoiceConfirmListener(activity))
                .setNegativeButton(R.string.common_button_cancel, new DismissResetClickListener(activity))
                .create().show();
    }

    /**
     * Hides the end-of-book panel with a 300 ms fade.
     */
    final void hideControlPanel() {
        controlPanel.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        anim.setDuration(300);
        controlPanel.startAnimation(anim);
    }

    /**
     * Shows the jump panel with the seek bar at the current percent and the history buttons set
     * from the browse history, then puts the text view into popup and jump mode.
     */
    static void showJumpPanel(TextViewerActivity activity) {
        activity.isJumping = false;
        activity.bottomBar.setVisibility(View.VISIBLE);
        if (activity.menuHelper != null) {
            activity.menuHelper.hide();
        }
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);
        anim.setDuration(150);
        activity.bottomBar.startAnimation(anim);
        try {
            switch (activity.settings.getPageTurnMode()) {
                case 0:
                    activity.chapterOffset = activity.textDraw.getCurrentPos();
                    activity.pageOffset = activity.textDraw.getCurrentCharIndex();
                    break;
                case 1:
                    activity.chapterOffset = activity.textDraw.getChapterStart();
                    activity.pageOffset = activity.textDraw.getVisibleLineCount();
                    break;
                default:
                    break;
            }
            // Example: page start 2500 of a 10000-byte book gives 25.0 and progress 250; 1234 of
            // 9999 gives 12.341..., which rounds to 12.34 and progress 123. An IOException from
            // length is logged and the bar keeps its old value.
            activity.percent = (float) activity.chapterOffset / activity.bookInfo.length() * 100.0F;
            activity.percent = Math.round(activity.percent * 100.0F) / 100.0F;
            activity.progressBar.setProgress(Math.round(activity.percent * 10.0F));
            SkinManager.getInstance().applySkin(activity.progressBar, false);
            activity.hintText.setText(String.valueOf(activity.percent) + "%");
            activity.lastPercent = activity.percent;
            activity.backwardButton.setEnabled(activity.textDraw.getTextConfig().hasPrevious());
            activity.backwardButton.setSelected(!activity.textDraw.getTextConfig().hasPrevious());
            activity.forwardButton.setEnabled(activity.textDraw.getTextConfig().hasNext());
            activity.forwardButton.setSelected(!activity.textDraw.getTextConfig().hasNext());
        } catch (IOException ex) {
            LogUtils.error(ex);
        }
        activity.textDraw.setPopWndShowing(true);
        activity.textDraw.setAction(false);
        activity.textDraw.setJumping(true);
    }

    /**
     * Rounds a pinch size and clamps it to 12..60: 11.4 gives 12, 33.6 gives 34, 72 gives 60.
     */
    private static int clampTextSize(float fontSize) {
        int fontSize_int = Math.round(fontSize);
        if (fontSize_int > 60)
            fontSize_int = 60;
        if (fontSize_int < 12)
            fontSize_int = 12;
        return fontSize_int;
    }

    /**
     * Looks up the favorites row for a book and chapter index. When the file named in column 0
     * still exists, column 8 is returned, which showJumpView shows as the neighbour's name; no row
     * or no file gives null.
     */
    private static String findSavedChapterPath(final String bookPath,
                                               final int page) {
        String savedChapterPath = null;
        FavoriteStore favoriteDao = new FavoriteStore();
        favoriteDao.open();
        // 根据书籍文件名和页号查询
        int primevalIndex = page;
        Cursor chapterNameCursor = favoriteDao.queryChapter(bookPath, primevalIndex);
        if (chapterNameCursor == null || chapterNameCursor.getCount() <= 0) {
            if (chapterNameCursor != null)
                chapterNameCursor.close(); // 关闭cursor
            favoriteDao.close();
            return null;
        }
        chapterNameCursor.moveToFirst();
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

    /**
     * Adds textDraw filling the width from the top. In page-turn mode 0 it sits above the view
     * with id 1, which addStatePanel gives the status strip; otherwise it reaches the bottom. In
     * mode 1 with hardware acceleration on, the view gets a software layer.
     */
    private void addTextDrawToLayout(RelativeLayout layout) {
        // 设置新页面的LayoutParams
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (settings.getPageTurnMode() == 0) {
            rLayoutParams.addRule(RelativeLayout.ABOVE, 1);
        } else {
            rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (textDraw != null) {
            layout.addView(textDraw, rLayoutParams);
            if (AppSettings.getInstance().getPageTurnMode() == 1) {
                boolean hwEnable = AppSettings.getInstance().isHardwareAcceleration();
                if (hwEnable) {
                    ReaderUtils.setLayerTypeSafe(textDraw, View.LAYER_TYPE_SOFTWARE);
                }
            }
        }
    }

    /**
     * Jumps to a fraction of the book. While the page view is busy, one caller waits up to 17
     * polls of 100 ms; if more than 12 polls pass the jump is dropped, so becoming ready after 13
     * polls still returns, after 5 it proceeds.
     */
    static void jumpToPercent(TextViewerActivity activity, float percent) {
        if (activity.textDraw != null) {
            activity.jumpTarget = percent;
            if (activity.textDraw.isBusy()) {
                if (!activity.jumpReady) {
                    return;
                }
                activity.jumpReady = false;
                // 等待页面位图初始化完成
                int waitCount;
                for (waitCount = 0; waitCount <= 16 && activity.textDraw.isBusy(); waitCount++) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ex) {
                        LogUtils.error(ex);
                    }
                }
                activity.jumpReady = true;
                if (waitCount > 12) {
                    LogUtils.info("Page bitmap init too long ...");
                    return;
                }
            }
            activity.isJumping = true;
            long offset = 0L;
            try {
                // Offset is length times fraction; at exactly 1.0 it steps back 40, so a
                // 10000-byte book jumps to 9960, not 10000.
                offset = (long) (activity.bookInfo.length() * activity.jumpTarget);
                if (activity.jumpTarget == 1.0F && offset > 40L) {
                    offset -= 40L;
                }
            } catch (IOException ex) {
                LogUtils.error(ex);
            }
            activity.textDraw.setOffset(offset, 0, false, true);
            LogUtils.info("jump to" + offset + "," + activity.jumpTarget);
            activity.refreshTextView();
        }
    }

    /**
     * Refreshes the session, then lets NdbPurchaseHelper check the purchase with a callback
     * carrying the chapter, page and page count.
     */
    static void requestNdbPurchase(TextViewerActivity activity, int chapter, boolean flag, int page, int pageCount) {
        SessionManager.refreshSession(null, null);
        NdbPurchaseHelper.check(activity, new NdbPurchaseCallback(activity, flag, pageCount, page, chapter));
    }

    /**
     * Opens the detail page of a book from its caption: book maps to 8, magazine to 6, cartoon to
     * 11, anything else to 5. Types 5, 6 and 11 use their own base URL and 8 falls to the book
     * URL, each with &id= and the id. Nothing opens when id or caption is empty.
     */
    static void openBookDetail(TextViewerActivity activity, BookInfo info) {
        String id = info.bookId;
        String category = info.resTypeCaption;
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(id)) {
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
            ReaderUtils.openUrl(activity, buffer.toString(), false);
        }
    }

    /**
     * Fills a history entry with the page on screen: page-turn mode 1 uses the chapter start and
     * visible line count, every other mode the scrolled position and character index.
     */
    static void fillReadPosition(TextViewerActivity activity, PagePosition position) {
        switch (activity.settings.getPageTurnMode()) {
            case 0:
                position.setOffset(activity.textDraw.getCurrentPos());
                position.setIndex(activity.textDraw.getCurrentCharIndex());
                break;
            case 1:
                position.setOffset(activity.textDraw.getChapterStart());
                position.setIndex(activity.textDraw.getVisibleLineCount());
                break;
            default:
                position.setOffset(activity.textDraw.getCurrentPos());
                position.setIndex(activity.textDraw.getCurrentCharIndex());
                break;
        }
        // mode 1 holds its pages in slots, not in the scrolled list that getCurrentPos reads
        position.setActualOffset(activity.settings.getPageTurnMode() == 1 ? activity.textDraw.getChapterStart()
                : activity.textDraw.getCurrentPos());
    }

    /**
     * Starts a paid download of one online chapter. Nothing happens without an href, chapter data
     * or a link that parses to an action URL; with no network a toast is shown. The book id comes
     * from the activity or, when empty, from the link.
     */
    static void startChapterPurchase(TextViewerActivity activity, NdSaleData.SaleInfo info,
            OnlineChapterData chapterData) {
        try {
            if (info != null && !TextUtils.isEmpty(info.href) && chapterData != null) {
                String primevalUrl = activity.getIntent().getStringExtra("key_primeval_url");
                if (!TextUtils.isEmpty(primevalUrl)) {
                    NdActionLink action = NdActionLink.parse(primevalUrl);
                    if (action != null && !TextUtils.isEmpty(action.getUrl())) {
                        if (NetworkChecker.isAvailable()) {
                            String normalizedUrl = normalizeUrl(primevalUrl);
                            String onlineId = activity.bookId;
                            String bookId = TextUtils.isEmpty(onlineId) ? extractBookId(normalizedUrl) : onlineId;
                            String bookName = ReaderUtils.getBookNameFromUrl(normalizedUrl);
                            ChapterPurchaseTask task = new ChapterPurchaseTask(bookId, bookName);
                            task.setActivity(activity);
                            task.setAutoStart(true);
                            task.setHref(info.href);
                            String sessionKey = PurchaseUrls.getSessionKey(action.getUrl());
                            task.setSource(action.getUrl(), ApplicationInit.getFavoriteManager().getAccessLevel(), sessionKey);
                            PageInfo pageInfo = chapterData.getPageInfo();
                            int pageIndex = pageInfo.getPageIndex();
                            // First value is the chapter's slot inside its page of names: index
                            // 45, page size 20, page 3 gives 45 − 40 = 5.
                            task.setRange(chapterData.getChapter().getIndex() - pageInfo.getPageSize() * (pageIndex - 1),
                                    pageIndex, pageInfo.getTotalPages(), pageInfo.getTotalCount());
                            task.requestType = 3;
                            task.setListener(activity.downloadListener);
                            task.setChapterInfo(chapterData.getChapterUrl(), pageInfo.getBookId());
                            try {
                                // When prepare fails the task is not started and the wait
                                // indicator is hidden; exceptions here are logged.
                                if (task.prepare(PurchaseUrls.getBaseDir())) {
                                    task.start();
                                } else {
                                    activity.hideWaiting();
                                }
                            } catch (Exception ex) {
                                LogUtils.error(ex);
                            }
                        } else {
                            ToastUtil.show(R.string.common_message_netConnectFail);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    /**
     * Buys the chapter of a download result that asks for payment, with the sale option picked in
     * the purchase dialog. Chapter names come in pages of 20.
     */
    final void purchaseChapter(NdSaleData.SaleInfo info, com.nd.android.pandareader.chapterdownload.DownloadResult result) {
        com.nd.android.pandareader.zone.novelzone.CatalogManager book = result.getBook();
        com.nd.android.pandareader.zone.novelzone.Chapter chapter = result.getChapter();
        PageInfo pageInfo = new PageInfo(book.getPageIndex(), 20, book.getPageTotal(), book.getSectionCount(), chapter.getBookId());
        startChapterPurchase(this, info, new OnlineChapterData(pageInfo, chapter, chapter.getResourceName()));
    }

    /**
     * Loads the next online chapter with startChapterLoad's first argument false; loadChapter
     * passes true.
     */
    static void loadChapterInPlace(TextViewerActivity activity, boolean next, int page, boolean start) {
        activity.startChapterLoad(false, next, page, start);
    }

    /**
     * Moves to the previous chapter or entry, choosing the route by source. toEnd asks to land on
     * the last page; resetPosition picks the value handed to goPrevChapter.
     */
    static void showPreviousChapter(TextViewerActivity activity, boolean resetPosition, boolean toEnd) {
        // Message 9999 is the one handleMessage answers by loading the idle ad timer.
        activity.handler.sendEmptyMessage(9999);
        activity.waitForPageReady();
        // Online NDB magazines navigate with jump state -1 (end of chapter) when toEnd, else 0,
        // and with auto scroll off.
        if (activity.isNdb1Online) {
            Intent intent = new Intent(activity.getIntent());
            intent.putExtra("key_auto_scroll", false);
            intent.putExtra("key_jump_state", -1);
            NdbType1OnlineActivity.navigateChapter(activity, intent, 3, toEnd ? -1 : 0);
        } else if (activity.isOnlineMode() && activity.getIntent().getExtras().getString("key_primeval_url") != null
                && (activity.getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")
                || activity.getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
            activity.openPreviousChapter(true, toEnd);
        } else if (activity.fromSource != null && activity.fromSource.equals("RARBrowser")) {
            // In a RAR, position 0 has no previous entry. In slide mode with toEnd the view turns
            // back a page; otherwise the entry before opens, at its end when toEnd, and this
            // screen finishes.
            if (activity.filePosition <= 0) {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.first_chapter), Toast.LENGTH_SHORT).show();
            } else if (activity.textDraw != null && activity.textDraw.isSlideMode() && toEnd) {
                activity.textDraw.turnPage(1);
            } else {
                activity.filePosition--;
                if (activity.compressEntryIds != null) {
                    activity.chapterIndex = Integer.parseInt((String) activity.compressEntryIds.get(activity.filePosition));
                }
                activity.compressEntryName = (String) activity.filePathList.get(activity.filePosition);
                activity.openRarEntry(false, toEnd ? -1 : 0, 0);
                activity.finish();
            }
        } else if (!activity.isExtension(".umd") && !activity.isExtension(".ndb")) {
            // Plain text in slide mode with a previous chapter and toEnd only turns the page.
            // Otherwise the split is cancelled and goPrevChapter gets -1 when resetPosition, else
            // -3; false resets the turn state, true plays the slide-in from the left.
            if (activity.hasPrevChapter() && activity.textDraw != null && activity.textDraw.isSlideMode() && toEnd) {
                activity.textDraw.turnPage(1);
            } else {
                TempLogWriter.appendLogLine(30);
                activity.unbindSplitService();
                activity.unbindSplitService();
                if (activity.bookLoader != null) {
                    try {
                        activity.bookLoader.cancelSplit();
                    } catch (Exception ex) {
                        LogUtils.debug(ex);
                    }
                }
                if (!activity.goPrevChapter(resetPosition ? -1 : -3)) {
                    activity.textDraw.resetTurnState();
                } else {
                    activity.onPageTransition(R.anim.in_from_left);
                }
            }
        } else {
            // UMD and NDB: the absolute position is the page start plus its index, and direction 1
            // asks for the previous chapter's offset (openNextContent passes 2). -1 means the
            // first chapter is already open.
            int position;
            if (activity.settings.getPageTurnMode() == 1) {
                position = (int) (activity.textDraw.getChapterStart() + activity.textDraw.getVisibleLineCount());
            } else {
                position = (int) (activity.textDraw.getCurrentPos() + activity.textDraw.getCurrentCharIndex());
            }
            int chapterStart;
            if (activity.isExtension(".umd")) {
                chapterStart = UMDContents.getAdjacentOffset((long) position, 1);
            } else {
                if (!NdbType1Activity.isCurrentBook(activity.filePath)) {
                    NdbType1Activity.openBook(activity.filePath);
                }
                chapterStart = NdbType1Activity.getAdjacentChapterOffset((long) position, 1);
            }
            if (chapterStart == -1) {
                Toast.makeText(activity.getApplicationContext(), R.string.first_chapter,
                        Toast.LENGTH_SHORT).show();
            } else {
                activity.showWaiting(false, 0);
                if (activity.textDraw != null) {
                    activity.textDraw.setWaiting(true);
                }
                activity.textDraw.setOffset(chapterStart, 0, true, false);
                activity.refreshTextView();
            }
        }
    }

    /**
     * Appends a batch of hits to the result list, creating it on the first batch; ignored when no
     * adapter exists or the batch is empty.
     */
    static void appendSearchResults(TextViewerActivity activity, SearchResult[] results) {
        if (activity.searchAdapter != null && results != null && results.length > 0) {
            if (activity.searchResults == null) {
                activity.searchResults = new ArrayList<>();
            }
            activity.searchResults.addAll(Arrays.asList(results));
            activity.searchAdapter.setResults(activity.searchResults);
            activity.searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the current note for an online NDB magazine. The note-edit result passes the
     * reading-state title, percent and section offset, and the note's start and end offsets as
     * bookOffset and bookSize. Errors are logged and the store is closed in finally.
     */
    private void saveFavorite(String title,
                              float percent, // 进度
                              int page, // 页
                              long bookOffset,
                              long bookSize) {
        FavoriteStore favoriteDao = new FavoriteStore();
        try {
            favoriteDao.open();
            // The character position of the page's last line is stored with the note.
            float bottomY = TextDraw.bottomOffset;
            // 取末行文字位置
            int bottomN = (int) textDraw.computeCharPosition(
                    bottomY, textDraw.getStartX(),
                    textDraw.getStartX());// 页最后字符位置
            BookNoteItem bookNoteItem = new BookNoteItem();
            final String chapterName = getIntent().getStringExtra("chapterName");
            final int chapterIndex = getIntent().getIntExtra("chapterIndex", 0);

            // The stored path is ReaderLocation.encode of 201 with the magazine id and name, not
            // the file path.
            String path = ReaderLocation.encode(201, this.magazineId, this.magazineName);
            bookNoteItem.setFilePath(path);

            bookNoteItem.setChapterIndex(chapterIndex);
            bookNoteItem.setChapterName(chapterName);
            bookNoteItem.setBookId(0L);

            bookNoteItem.setTitle(title);
            // Stored as an int: 12.345 becomes 1234.
            bookNoteItem.setPercent((int) (percent * 100));
            bookNoteItem.setTime(System.currentTimeMillis());
            bookNoteItem.setPage(page);
            // 记录字符位置
            bookNoteItem.setCharPosition(bottomN);
            // 原文路径
            String original_url = getIntent().getStringExtra("key_primeval_url");
            int resourseType = -1;
            // The link is lowercased and stored that way. restype=5 maps to 0, readcomic to 1,
            // restype=8 to 2, readmag to 3, anything else to -1; the first match wins.
            if ((original_url != null) && (!original_url.equals(""))) {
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
        // Saves currentNote, which must be set, for a local or online book. The caller passes the
        // reading-state location as bookId, its section offset as page, and the note's start and
        // end as bookOffset and bookSize. Errors are logged and the store is closed in finally.
        try {
            float bottomY = TextDraw.bottomOffset;
            // 取末行文字位置
            int bottomN = (int) textDraw.computeCharPosition(
                    bottomY, textDraw.getStartX(),
                    textDraw.getStartX());// 页最后字符位置
            BookNoteItem bookNoteItem = new BookNoteItem();
            bookNoteItem.setFilePath(filePath);
            bookNoteItem.setChapterIndex(initialChapterIndex);
            bookNoteItem.setBookId(bookId);

            bookNoteItem.setTitle(title);
            bookNoteItem.setPercent((int) (percent * 100));
            bookNoteItem.setTime(System.currentTimeMillis());
            bookNoteItem.setPage(page);
            bookNoteItem.setResourceId(this.bookId);
            bookNoteItem.setAccessLevel(ApplicationInit.getFavoriteManager().getAccessLevel());
            bookNoteItem.setChapterName(chapterName);

            // 原文路径
            String original_url = getIntent().getStringExtra("key_primeval_url");
            int resourseType = -1;
            // Resource type: readonline or listenonline 0, readcomic 1, restype=8 or listenbook 2,
            // readmag 3, else -1; the link is stored lowercased.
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
            // the text written in the note dialog, kept where the readers of notes take it
            bookNoteItem.setNoteText(currentNote.getNoteText());
            bookNoteItem.setRemark(currentNote.getNoteText());
            // 获取访问级别
            bookNoteItem.setAccessLevel(ApplicationInit.getFavoriteManager().getAccessLevel());
            //获取同步标记
            bookNoteItem.setSyncFlag(ApplicationInit.getFavoriteManager().getSyncFlag());

            // Chapter name by format: text and HTML use the file name, UMD and NDB look the name
            // up at page + bookId, the absolute position (location 5000 with section offset 12
            // gives 5012), others keep chapterName.
            if (hasExtensionType(R.array.fileEndingText) || hasExtensionType(R.array.fileEndingHTML)) {
                bookNoteItem.setChapterName(filePath.substring(filePath.lastIndexOf('/') + 1));
            }
            else if (isExtension(".umd")) {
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

    /**
     * Loads the next online chapter with startChapterLoad's first argument true.
     */
    private void loadChapter(boolean next, int page, boolean start) {
        startChapterLoad(true, next, page, start);
    }

    /**
     * Steps back one online chapter on a background thread. At chapter 0 it restores the index,
     * resets the turn state and shows a toast. initialChapterIndex keeps the index from before the
     * step; isShow is passed before page_end.
     */
    void openPreviousChapter(boolean page_end, boolean isShow) {

        initialChapterIndex = this.chapterIndex;
        this.chapterIndex--;
        if (this.chapterIndex < 0) {
            this.chapterIndex++;
            textDraw.resetTurnState();
            Toast.makeText(getApplicationContext(), getString(R.string.first_chapter),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != textDraw) {
            textDraw.setWaiting(true);
        }
        new NextChapterLoadThread(this, isShow, page_end).start();
    }

	/**
	 * Moves on from the end of the content, by source: online NDB magazines, online links, RAR
	 * entries, UMD and NDB chapter offsets, or plain files through goNextChapter. scroll, duration
	 * and checkNdk carry auto scroll, auto-play mode and whether a slide-mode turn may be used.
	 */
	void openNextContent(boolean scroll, boolean isLastChapter, int duration, boolean checkNdk) {
		int oldIndex = 0;
		handler.sendEmptyMessage(9999);
		// A chapter load in progress is stopped first, then the call waits for the page view to
		// settle.
		if(chapterLoading) {
			setLoadingState(false);
		}
		waitForPageReady();
		if (panelHelper != null) {
			scroll = panelHelper.isPressed();
			isLastChapter = panelHelper.isSticky();
			duration = panelHelper.getRepeatCount();
		}
		if(isNdb1Online) {
			// A pending purchase hint opens PurchaseHintActivity with request 4101 instead of
			// moving on; its answer finishes this screen.
			if (needsPurchaseHint) {
				Intent it = new Intent(this, PurchaseHintActivity.class);
				it.putExtra("code_from", "TextViewerActivity");
				it.putExtra("code_des", destination);
				it.putExtra("code_payment_entity", paymentEntity);
				it.putExtra("code_destine_relative_directory", destineRelativeDir);
				startActivityForResult(it, 4101);
			}
			else {
				// 是否需要最终页面的提示信息窗口.
				boolean isLast = getIntent().getBooleanExtra("isLast", true);
				// isLast defaults to true, so without the extra the end panel is shown.
				if (isLast) {
					showEndRecommend(-1);
				}
				else{
					// 转到下一章
					Intent it = new Intent(getIntent());
					it.putExtra("key_auto_scroll", scroll);
					it.putExtra("key_auto_playbook", duration);				
					it.putExtra("key_jump_state", -2);
					// Opens the next magazine chapter at its start (jump state -2), keeping auto
					// scroll and play mode.
					NdbType1OnlineActivity.navigateChapter(this, it, 2, -2);
				}
			}			
		} else if(isOnlineMode() && getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
			loadChapter(scroll, duration, checkNdk);
		} else if ((fromSource != null) && (fromSource.equals("RARBrowser"))) { // 读取RAR中的内容文件
			// At the last entry the end panel opens. In slide mode, when not reopening in place,
			// the gesture values go into panelHelper and the view turns forward a page; otherwise
			// the next entry opens, at its top (-2) when checkNdk, and this screen finishes unless
			// it reopened in place.
			if (filePosition == (filePathList.size()-1)) {
				showEndRecommend(-1);
			} else {
				if (!shouldUseViewer(duration) && textDraw != null && textDraw.isSlideMode() && checkNdk) {
					panelHelper = new TouchGestureState(null);
					panelHelper.setRepeatCount(duration);
					panelHelper.setPressed(scroll);
					panelHelper.setSticky(isLastChapter);
					textDraw.turnPage(2);
				} else {
					filePosition++;
					if (compressEntryIds != null) {
						chapterIndex = Integer.parseInt((String) compressEntryIds.get(filePosition));
					}
					compressEntryName = (String) filePathList.get(filePosition);
					if(checkNdk) {
						oldIndex = -2;
					}
					openRarEntry(scroll, oldIndex, duration);
					if (!shouldUseViewer(duration)) {
						finish();
						onPageTransition(R.anim.in_from_right);
					}
				}
			}
		} else if (isExtension(".ndb") || isExtension(".umd")) { // ndb 或 umd 书籍				
			// UMD and NDB: page mode 1 looks forward from the chapter end, other modes from the
			// next page position; direction 2 asks for the next chapter's offset, and -1 means
			// there is none.
			int nowPos;
			if(settings.getPageMode()==1){
				nowPos = (int) textDraw.getChapterEnd();
			}else {
				nowPos = (int) textDraw.getNextPagePosition();
			}
			int nextPageOffset;
			if(isExtension(".umd")) {
				nextPageOffset = UMDContents.getAdjacentOffset(nowPos, 2);
			} else {
				if(!NdbType1Activity.isCurrentBook(filePath)) {
					NdbType1Activity.openBook(filePath);
				}
				nextPageOffset = NdbType1Activity.getAdjacentChapterOffset(nowPos, 2);
			}
			if (nextPageOffset == -1) {
				showEndRecommend(-1);
			} else {
				showWaiting(false, 0);
				if(textDraw != null) {
					textDraw.setWaiting(true);
				}
				textDraw.setOffset(nextPageOffset, 0, true, false);
				refreshTextView();
			}
		} else { // 处理普通文本
			TempLogWriter.appendLogLine(31);
			String playUrl = getIntent().getStringExtra("key_primeval_url");
			// The link test here ignores case and needs the link to start with the action, unlike
			// the contains test used above.
			if (playUrl != null && (playUrl.toLowerCase().startsWith("ndaction:readonline") || playUrl.toLowerCase().startsWith("ndaction:listenonline"))) {
				loadChapter(scroll, duration, checkNdk);
			} else {
				// A slide-mode turn is used only when a next chapter exists; otherwise the split
				// is exited and goNextChapter runs, showing the end panel when it returns false.
				if (!shouldUseViewer(duration) && hasNextChapter()
						&& textDraw != null && textDraw.isSlideMode()
						&& checkNdk) {
					panelHelper = new TouchGestureState(null);
					panelHelper.setRepeatCount(duration);
					panelHelper.setPressed(scroll);
					panelHelper.setSticky(isLastChapter);
					textDraw.turnPage(2);
				} else {
					unbindSplitService();
					unbindSplitService();
					if(bookLoader != null) {
						try {
							bookLoader.exitSplit();
						} catch (Exception e) {
							LogUtils.debug(e);
						}
					}
					if (!goNextChapter(scroll, duration)) { // 已到末尾
						onNoNextChapter();
					} else {
						onPageTransition(R.anim.in_from_right);
					}	
				}
			}
					
			
		}
	}

	// 察看当前保存的是否匹配当前要恢复的内容
	private boolean isStateMatching(Bundle state) {
		// Accepts a saved state when its path is empty or equals the intent's absolutePath, its
		// chapter name is empty or equal, and its index equals chapterIndex. A missing index reads
		// as -100, so a state from chapter 3, or one with no index, does not match chapter 4.
		boolean isMatched = false;
		if (state != null) {
			String savedPath = state.getString("statePath");
			int savedIndex = state.getInt("stateChapterIndex", -100);
			String savedName = state.getString("stateChapterName");
			isMatched = ((TextUtils.isEmpty(savedPath)) || savedPath
					.equals(getIntent().getStringExtra("absolutePath")))
					&& ((TextUtils.isEmpty(savedName)) || savedName
							.equals(this.chapterName)) &&
							savedIndex == chapterIndex;
		}

		return isMatched;
	}

	/**
	 * Decides whether a touch may start or continue a pinch resize; handleZoom and
	 * ACTION_POINTER_DOWN both ask it.
	 */
	private synchronized boolean canStartZoom(MotionEvent event) {
		// Masking with 0xFF drops the pointer index bits, leaving the bare action.
		int action = event.getAction() & 0xFF;

		// Zoom is blocked while a chapter loads, auto scroll runs, text is being scrolled,
		// selected or animated, a wait is shown, or the search panel or bottom bar is
		// visible.
		if ((chapterLoading) || (autoScroll) || (textDraw.isDragging()) 
				|| (textDraw.isNoteMode()) || (textDraw.isPageTurning()) || (isWaiting()) || (isLoadingChapter) ||
				(((this.searchPanel != null) && (this.searchPanel
						.getVisibility() != View.GONE)))
						|| ((this.bottomBar != null) && (this.bottomBar.getVisibility() == 
								View.VISIBLE))) {
			return false;
		}

		// start zoom only when the user drag the screen on 2 fingers
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// Zoom is refused for line count settings 1 and 2, in note mode, and while the control
			// panel is visible.
			if (getLineCountSetting() == 1 || getLineCountSetting() == 2
					|| textDraw.isNoteMode() || controlPanel != null
					&& controlPanel.getVisibility() == View.VISIBLE) {
				return false;
			}
			// Both fingers must start inside the middle area: on an 800-wide screen x from 80 to
			// 700, with the same tenth and seven-eighths bounds on height.
			Display display = getWindowManager().getDefaultDisplay();
			if (event.getX(0) < display.getWidth() / 10
					|| event.getX(0) > display.getWidth() * 7 / 8
					|| event.getX(1) < display.getWidth() / 10
					|| event.getX(1) > display.getWidth() * 7 / 8
					|| event.getY(0) < display.getHeight() / 10
					|| event.getY(0) > display.getHeight() * 7 / 8
					|| event.getY(1) < display.getHeight() / 10
					|| event.getY(1) > display.getHeight() * 7 / 8) {
				return false;
			}
			return true;
		} else if (event.getPointerCount() == 2) { // more than one moving finger
			return true;
		}
		return false;
	}

	/**
	 * Reports reading progress for online NDB magazines, or for other books when a reading state
	 * can be built; failures are only logged.
	 */
	static void recordReadProgress(TextViewerActivity activity) {
		try {
			long startTime = ApplicationInit.getReadTimer().getStartTime();
			long endTime = ApplicationInit.getReadTimer().getEndTime();
			ReadingState position = activity.createChapterInfo();
			if (activity.isNdb1Online) {
				activity.reportProgress();
			} else if (position != null) {
				activity.reportProgress();
			}
		} catch (Exception e) {
			LogUtils.debug(e);
		}
	}

	static void markPaused(TextViewerActivity activity) {
		activity.isPaused = true;
	}

	// 打开侧边栏: 有书号时按书号打开, 否则带上前几章的章节名
	static void openSidebar(TextViewerActivity activity) {
		// Up to five chapter names are collected; index and maxCount bound the loops below.
		int index = 0;
		int maxCount = 5;
		String url = normalizeUrl(activity.getIntent().getStringExtra("key_primeval_url"));
		String bookId = activity.bookId;
		if (TextUtils.isEmpty(bookId)) {
			bookId = extractBookId(url);
		}
		String bookName = com.nd.android.pandareader.common.UrlUtils.extractName(url);
		// restype=5 in the link gives 5, restype=8 gives 8, otherwise -1.
		int resType = -1;
		if (url != null && !url.equals("")) {
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.contains("restype=5")) {
				resType = 5;
			} else if (lowerUrl.contains("restype=8")) {
				resType = 8;
			}
		}
		if (!TextUtils.isEmpty(bookId)) {
			Intent it = new Intent(activity, SidebarActivity.class);
			it.putExtra("bookID", bookId);
			it.putExtra("bookName", bookName);
			it.putExtra("resType", resType);
			activity.startActivity(it);
		} else {
			// Without a book id, appraisal info stored for this file is tried before the chapter
			// list is built locally.
			AppraisalInfo appraisedInfo = NdDataHelper.getAppraisedInfo(activity.filePath);
			if (appraisedInfo != null) {
				Intent it = new Intent(activity, SidebarActivity.class);
				it.putExtra("bookID", appraisedInfo.bookId);
				it.putExtra("bookName", appraisedInfo.bookName);
				it.putExtra("resType", appraisedInfo.resType);
				activity.startActivity(it);
			} else {
				String chapters = "";
				if (activity.isExtension(".txt")) {
					chapters = activity.getBookTitle();
				} else if (activity.isExtension(".ndb")) {
					LayerList chapterList = NdbBookReader.open(activity.filePath).getBookContent().getStyle();
					int size = chapterList.size();
					// Fewer than five chapters lowers the count to the size, keeping the loop
					// inside the list.
					if (size <= 5) {
						maxCount = size;
					}
					chapters = "";
					for (; index < maxCount; index++) {
						chapters = chapters + chapterList.get(index).toString() + "\r\n";
					}
				} else if (activity.isExtension(".umd")) {
					BookDocument parser = new BookDocument();
					try {
						parser.open(activity.filePath);
					} catch (IOException e) {
						LogUtils.error(e);
					}
					TocList chapterList = parser.getChapters();
					int count = parser.getChapterCount();
					if (count <= 5) {
						maxCount = count;
					}
					chapters = "";
					for (; index < maxCount; index++) {
						chapters = chapters + ((TextLabel) chapterList.get(index)).toString() + "\r\n";
					}
				} else if (activity.isExtension(".ndz")) {
					// An NDZ without a chapter list opens no sidebar.
					List chaptersList = activity.getIntent().getStringArrayListExtra("chaptersList");
					if (chaptersList == null || chaptersList.size() == 0) {
						return;
					}
					int size = chaptersList.size();
					if (size <= 5) {
						maxCount = size;
					}
					for (; index < maxCount; index++) {
						String item = (String) chaptersList.get(index);
						// Four characters are cut from each end of an entry: 001-Intro.txt becomes
						// Intro.
						chapters = chapters + item.substring(4, item.length() - 4) + "\r\n";
					}
				}
				Intent it = new Intent(activity, SidebarActivity.class);
				it.putExtra("path", activity.filePath);
				it.putExtra("chapters", chapters);
				it.putExtra("summary", activity.textDraw.findTitleText());
				activity.startActivity(it);
			}
		}
	}

	/**
	 * Fills the unfinished-books gallery, reusing the adapter across calls, and wires item clicks
	 * and toolbar auto-hide.
	 */
	static void setupGallery(TextViewerActivity activity) {
		if (activity.bookGallery != null) {
			if (activity.bookmarkAdapter == null) {
				activity.bookmarkAdapter = new UnfinishedListAdapter(activity);
			}
			activity.bookmarkAdapter.setItems(activity.bookmarkList);
			activity.bookGallery.setAdapter(activity.bookmarkAdapter);
			activity.bookGallery.setVisibility(View.VISIBLE);
			activity.bookGallery.setFadingEdgeLength(0);
			activity.bookGallery.setOnItemClickListener(new GalleryItemClickListener(activity));
			activity.bookGallery.setOnItemSelectedListener(new ToolbarAutoHideListener(activity));
		}
	}

	// 未读完书目扫描开始: 清空已有列表
	static void clearUnfinishedBooks(TextViewerActivity activity) {
		activity.bookmarkList = new ArrayList();
	}

	// 扫描到的未读完书目加入列表并刷新画廊
	static void addUnfinishedBooks(TextViewerActivity activity, com.nd.android.pandareader.bookread.text.model.UnfinishedBook[] books) {
		// The list was made anew by clearUnfinishedBooks when the scan started.
		activity.bookmarkList.addAll(Arrays.asList(books));
		refreshGallery(activity);
	}

	/**
	 * Pushes the current list to the adapter; nothing happens before the adapter exists.
	 */
	static void refreshGallery(TextViewerActivity activity) {
		if (activity.bookmarkAdapter != null) {
			activity.bookmarkAdapter.setItems(activity.bookmarkList);
			activity.bookmarkAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the recommend gallery only when there are items, finding the gallery view inside
	 * galleryRoot.
	 */
	static void setupChapterGallery(TextViewerActivity activity) {
		if (activity.bookmarkList2 != null && activity.bookmarkList2.size() > 0) {
			if (activity.chapterAdapter == null) {
				activity.chapterAdapter = new RecommendAdapter(activity);
			}
			activity.chapterAdapter.setItems(activity.bookmarkList2);
			activity.chapterGallery = (LeftLockedGallery) activity.galleryRoot.findViewById(R.id.gallery);
			activity.chapterGallery.setAdapter(activity.chapterAdapter);
			activity.chapterGallery.setVisibility(View.VISIBLE);
			activity.chapterGallery.setFadingEdgeLength(0);
			activity.chapterGallery.setOnItemClickListener(new RecommendItemClickListener(activity));
			activity.chapterGallery.setOnItemSelectedListener(new SidebarAutoHideListener(activity));
		}
	}

	/**
	 * Lays the book out again after a settings change: position captured, background re-applied,
	 * layout cache cleared, book reloaded at the same place and needsReload cleared.
	 * onActivityResult calls it for request 1655 when a reload is needed.
	 */
	static void reloadText(TextViewerActivity activity) {
		activity.showWaiting(false, 0);
		if (activity.textDraw != null) {
			activity.textDraw.setWaiting(true);
		}
		try {
			activity.beforeSettings();
			activity.applyBackground();
			TextLayout.resetCache();
			// The page position is read again after settings are applied, because the reload below
			// repaginates from pageLocation and lineOffset with it.
			activity.actualOffset = (int) activity.textDraw.getCurrentPagePosition();
			activity.textDraw.loadBook(activity.pageLocation, activity.lineOffset, activity.actualOffset);
			activity.textDraw.resetPages();
		} catch (Exception e) {
			LogUtils.error(e);
		}
		if (activity.statePanel != null) {
			activity.statePanel.invalidate();
		}
		System.gc();
		activity.settings.setNeedsReload(false);
		activity.textDraw.invalidate();
	}

	/**
	 * Hides the top toolbar without animation.
	 */
	static void hideMenuImmediately(TextViewerActivity activity) {
		activity.hideTopBar(false);
	}

	static void resetSecondLoadingFlag(TextViewerActivity activity) {
		activity.isLoadingChapter2 = false;
	}

	/**
	 * Hides the top toolbar with its hide animation.
	 */
	static void hideMenuAnimated(TextViewerActivity activity) {
		activity.hideTopBar(true);
	}

	// 书名号包裹的书名(去掉扩展名)
	static String getBookTitle(TextViewerActivity activity) {
		// Text books take the name from the link when one is given, else the file name; HTML, NDB,
		// UMD, NDZ, CHM, EPUB, ZIP and RAR use the file name.
		String name = null;
		if (activity.isExtension(".txt")) {
			String url = activity.getIntent().getStringExtra("key_primeval_url");
			if (url != null && !url.equals("")) {
				name = com.nd.android.pandareader.common.UrlUtils.extractName(url);
			} else {
				name = activity.filePath.substring(activity.filePath.lastIndexOf('/') + 1);
			}
		} else if (activity.hasExtensionType(R.array.fileEndingHTML) || activity.isExtension(".ndb")
				|| activity.isExtension(".umd") || activity.isExtension(".ndz") || activity.isExtension(".chm")
				|| activity.isExtension(".epub") || activity.isExtension(".zip") || activity.isExtension(".rar")) {
			name = activity.filePath.substring(activity.filePath.lastIndexOf('/') + 1);
		}
		// Only the last extension is removed: b.c.txt gives 《b.c》, and a name with no dot is kept
		// whole.
		int dotIndex = name.lastIndexOf('.');
		return "\u300a" + (dotIndex != -1 ? name.substring(0, dotIndex) : name) + "\u300b";
	}

	/**
	 * Measures the note button image once by decoding only its bounds, multiplies its height by
	 * density (30 × 1.5 gives 45) and caches it in cachedNoteHeight.
	 */
	static int getNoteButtonHeight(TextViewerActivity activity) {
		if (activity.cachedNoteHeight == -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(activity.getResources(), R.drawable.note_btn_leftup, options);
			float density = activity.getResources().getDisplayMetrics().density;
			activity.cachedNoteHeight = new Float(options.outHeight * density).intValue();
		}
		return activity.cachedNoteHeight;
	}

	/**
	 * Applies one pinch step, scaling the page preview by the previewed size over the stored size.
	 */
	private synchronized void handleZoom(MotionEvent event) {
		if ((totalPages != 2)
				|| (!canStartZoom(event))) {
			return;
		}

		// Any open note or selection on the page is closed and the popup dismissed before the size
		// changes.
		float moving = GestureTracker.getSpacing(event);
		this.textDraw.close();
		if (this.popupWindow != null && this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
		// Moves within 3 px of the starting spacing are ignored.
		if (Math.abs(moving - lastScale) <= 3.0F) // reduce sensitivity
			return;

		// The size changes by a tenth of the spacing change: from 200 to 260 px adds 6, so 18
		// becomes 24.
		float offset = (moving - brightness) / 10; // reduce sensitivity
		brightness = moving;
		this.lastBrightness += offset;
		// evaluate how much scale will be applied
		int lineSpacing = clampTextSize(this.lastBrightness);
		// Scale base: a stored size of 6 gives 18, so a previewed 27 scales by 1.5.
		int originalSize = 12 + this.settings.getTextSize();
		if (this.lineSpacing != lineSpacing) {
			this.lineSpacing = lineSpacing;
			this.textSizeLabel.setText(getString(R.string.text_size, Integer
					.toString ( lineSpacing ) ) );
		}
		// Above 8 the preview is drawn through a matrix; in landscape it is first rotated 90° and
		// shifted to stay in view, in page modes other than 0 also by the page-curl box offset.
		// Otherwise the size is held at 8.
		if (lastBrightness > 8) {
			Matrix matrix = new Matrix();

			// rotate texts on landscape
			if (textDraw.getWidth() > textDraw.getHeight()) {
				matrix.setRotate(90.0f, textDraw.getHeight() / 2, textDraw
						.getHeight() / 2);
				if (settings.getPageMode() != 0) {
					matrix.postTranslate(textDraw.getWidth()
							- textDraw.getHeight() + PageCurlUtils.boxOffset(PageCurlUtils.getBoxRect().left) + TextDraw.bottomOffset, TextDraw.marginLeft);
					
				} else {
					matrix.postTranslate(textDraw.getWidth()
							- textDraw.getHeight(), TextDraw.marginLeft);
				}
				
			} else {
				if (settings.getPageMode() != 0){
					matrix.postTranslate(PageCurlUtils.boxOffset(PageCurlUtils.getBoxRect().left), TextDraw.marginLeft);
				}
				else {
					matrix.postTranslate(0, TextDraw.marginLeft);
				}
			}
			// Scales around the centre of the view.
			matrix.postScale(lastBrightness / originalSize, lastBrightness
					/ originalSize, textDraw.getWidth() / 2,textDraw.getHeight() / 2);
			this.textDraw.setScaleMode(true);
			this.textDraw.setScaleMatrix(matrix);
			this.textDraw.invalidate();

		} else {
			lastBrightness = 8;
		}

	}

	/**
	 * Opens the share menu with the text as the summary of a text-mode share.
	 */
	static void shareText(TextViewerActivity activity, String text) {
		ShareData shareData = new ShareData();
		shareData.setTextMode(true);
		shareData.setSummary(text);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareData", shareData);
		Intent it = new Intent(activity, ShareMenuActivity.class);
		it.putExtras(bundle);
		activity.startActivity(it);
	}

	/**
	 * Adds the item to the history table; errors are logged and the store is closed.
	 */
	static void saveFavorite(FavoriteItem item) {
		FavoriteStore database = new FavoriteStore();
		database.open();
		try {
			database.addHistory(item);
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			database.close();
		}
	}

	/**
	 * Hides the top toolbar; show means animate. The toolbar buttons lose their listeners so taps
	 * on the hidden bar do nothing; showMenu sets them again.
	 */
	private void hideTopBar(boolean show) {
		menuView.clearFocus();
		findViewById(R.id.top_back).setOnClickListener(null);
		findViewById(R.id.txt_content).setOnClickListener(null);
		findViewById(R.id.txt_bookmark).setOnClickListener(null);
		contentLayout.requestLayout();
		menuView.setVisibility(View.INVISIBLE);

		if (this.textDraw != null) {
			this.textDraw.setAction(true);
		}
		if (show && (this.hideAnimation != null)) {
			menuView.startAnimation(this.hideAnimation);
		}

		if (this.textDraw != null) {
			this.textDraw.setMenuShow(false);
		}
		// An open jump panel closes with the toolbar.
		if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
			resetReadingState();
		}
		if (this.bottomPanel != null) {
			if (findViewById(R.id.LinearLayoutListener) != null) {
				findViewById(R.id.LinearLayoutListener).getVisibility();
			}
			bottomPanel.onMenuHidden(settings.isFullScreen(), show);
		}
		// Shake detection runs only while the menu is up; showMenu registers it.
		ShakeSensorManager.getInstance().unregister();
		View btnRight = findViewById(R.id.btn_right);
		if (btnRight != null) {
			btnRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Advances to the next online chapter on a background thread. It is ignored while isWaiting()
	 * is true, so repeated taps start one load; chapterIndex is stepped before the thread starts
	 * and initialChapterIndex keeps the old value.
	 */
	void startChapterLoad(boolean next, boolean scroll, int duration,
			boolean draw) {
		if (!isWaiting()) {
			this.initialChapterIndex = chapterIndex;
			chapterIndex += 1;
			if (textDraw != null) {
				textDraw.setWaiting(true);				
			}
			Thread thread = new ChapterLoadThread(this, scroll, duration, draw, next);
			thread.start();
		}
	}

	static void markChapterLoaded(TextViewerActivity activity) {
		activity.isChapterLoaded = true;
	}

	static void clearJumping(TextViewerActivity activity) {
		activity.isJumping = false;
	}

	static void openEndRecommend(TextViewerActivity activity, int index) {
		activity.showEndRecommend(index);
	}

	/**
	 * Registers shake detection when barController.refreshMenuSkin returns false and unregisters
	 * it when true; nothing happens without a bar controller.
	 */
	private void updateBrightness(boolean autoMode) {
		if (this.barController != null) {
			if (this.barController.refreshMenuSkin(autoMode)) {
				ShakeSensorManager.getInstance().unregister();
			} else {
				ShakeSensorManager.getInstance().register(this);
			}
		}
	}

	/**
	 * Clears chapterLoading in every case and passes enabled on to the auto-scroll helper's stop.
	 */
	void setLoadingState(boolean enabled) {
		this.chapterLoading = false;
		if (this.autoScrollHelper != null) {
			this.autoScrollHelper.stop(enabled);
		}
	}

	/**
	 * Skin switcher for the top toolbar, created in onCreate and initState; initState drops the
	 * old one first.
	 */
	private SkinSwitcher bottomPanel;

	LeftLockedGallery galleryView;
    /**
     * Direction of the JumpChapterLoadTask started by showJumpView: true loads the next chapter's
     * name, false the previous one's.
     */
    boolean loadNextChapter = false;
    // When set, the end jump panel of an online book shows the next chapter's name without its label.
    boolean hideJumpLabel;
    
    /**
     * Opens the end-of-book panel. currentPage -1 keeps the pager on its current page; any other
     * value selects that page and tab. Listening is stopped first.
     */
    private void showEndRecommend(int currentPage) {
    	if(listenController != null) {
    		listenController.onReadStop(); 
    	}    	
    	
    	int dftPage;
    	if(currentPage == -1) {
    		dftPage = 0;
    	} else {
    		dftPage = currentPage;
    	}
    	// First call only: inflates the panel and wires its buttons; when offline the pager starts
    	// on the unfinished tab (page 1).
    	if(controlPanel == null) {    		    		
  		  	((ViewStub)findViewById(R.id.stub_endRecommend)).setVisibility(View.VISIBLE);
  		  	controlPanel = findViewById(R.id.layout_endRecommend);
  		  	controlPanel.setOnTouchListener(new OutsideTouchDismisser(this));
  		  	controlPanel.findViewById(R.id.endRecommend_main).setOnTouchListener(new TouchConsumer(this));
  		  	controlPanel.findViewById(R.id.endRecommend_main).setOnClickListener(new NoOpClickListener(this));
  	  	  	findViewById(R.id.btn_toBookShelf).setOnClickListener(new FinishOnClickListener(this));   
  	  	  	findViewById(R.id.btn_toBookShop).setOnClickListener(new BookShopClickListener(this));
  	  	  	
  		  	pagedView = (PagedView) findViewById(R.id.paged_view);
  		  	pagedView.setOnPageChangeListener(pageChangeListener);
  		  	if(!DownloadClient.isNetworkAvailable()) {
  		  		dftPage = 1;
  		  	}
  		  	pagedView.setAdapter(new EndRecommendPagerAdapter(this, (byte) 0), dftPage);		  	
  	  		controlPanel.findViewById(R.id.btn_tab_recommend).setOnClickListener(new RecommendTabClickListener(this));
  	  		controlPanel.findViewById(R.id.btn_tab_unfinish).setOnClickListener(new UnfinishedTabClickListener(this));  	  		
  	  	} 
    	final LinearLayout contents = (LinearLayout) controlPanel.findViewById(R.id.recommend_content);
    	// On every call the content area is set to 110 dp and the bottom row hidden.
    	contents.getLayoutParams().height = ReaderUtils.dpToPixels(110.0F);
    	controlPanel.findViewById(R.id.bottom).setVisibility(View.GONE);
    	if(currentPage == -1) {
    		pagedView.setCurrentPage(pagedView.getCurrentPage());
    		selectEndTab(pagedView.getCurrentPage());
    	} else {
    		pagedView.setCurrentPage(dftPage);
    		selectEndTab(dftPage);
    	}  
    	// Skins and gallery lists are refreshed only when a bar controller exists.
    	if(barController != null) {
    		barController.refreshRecommendSkin();
    	   	if(bookmarkAdapter != null) {
        		bookmarkAdapter.notifyDataSetChanged();	
        	}
        	if(chapterAdapter != null) {
        		chapterAdapter.notifyDataSetChanged();
        	} 
    	}      	
    	controlPanel.setVisibility(View.VISIBLE);
    	final Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
    	showAnim.setDuration(200);
    	controlPanel.startAnimation(showAnim);
    	
    } 
    
    // direction 1 shows the jump view to the next article, any other value the one to the previous article
    static void showJumpView(TextViewerActivity activity, int direction) {
    	try {
    		int needLoad = 0;
    		// Toolbars close before a jump panel opens.
    		if(activity.menuView.getVisibility() == View.VISIBLE) {
    			activity.hideTopBar(true);
    		}
    		if(activity.bottomBar.getVisibility() == View.VISIBLE) {
    			activity.hideBottomBar();
    		}
    		// Nothing happens while the search panel is up or a jump is already showing.
    		if(activity.searchPanel.getVisibility() != View.VISIBLE && !activity.isJumping) {
    			// A running chapter load asked to go forward is stopped, and the next chapter
    			// loads directly instead of showing the panel.
    			if(activity.chapterLoading && direction == 1) {
    				activity.setLoadingState(false);
    				activity.startChapterLoad(true, false, 0, true);
    			} else {
    				activity.isJumping = true;
    				if(activity.isOnlineMode()) {
    					Intent intent = activity.getIntent();
    					if(direction == 1) {
    						// Online: the next name comes from next_chapter. When that is empty,
    						// the last chapter shows the none label; otherwise a blank is shown
    						// and the name is loaded for index + 1.
    						String chapterName = intent.getStringExtra("next_chapter");
    						if(StringUtils.isEmpty(chapterName)) {
    							if(intent.getBooleanExtra("isLast", true)) {
    								chapterName = activity.getString(R.string.common_label_none);
    							} else {
    								activity.loadNextChapter = true;
    								chapterName = " ";
    								needLoad = 1;
    							}
    						}
    						((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(chapterName);
    						if(activity.hideJumpLabel) {
    							((TextView) activity.findViewById(R.id.jumplabel_end)).setVisibility(View.GONE);
    						} else {
    							((TextView) activity.findViewById(R.id.jumplabel_end)).setVisibility(View.VISIBLE);
    						}
    						activity.showJumpEnd();
    					} else {
    						// The previous name comes from previous_chapter; when empty, chapter 0
    						// shows the none label and any other chapter loads the name for index
    						// - 1.
    						String chapterName = intent.getStringExtra("previous_chapter");
    						if(StringUtils.isEmpty(chapterName)) {
    							if(intent.getIntExtra("chapterIndex", 0) == 0) {
    								chapterName = activity.getString(R.string.common_label_none);
    							} else {
    								activity.loadNextChapter = false;
    								chapterName = " ";
    								needLoad = 1;
    							}
    						}
    						((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(chapterName);
    						activity.showJumpPanel();
    						activity.showHeadView();
    					}
    					// The name loaded is for the intent's chapter index stepped by one in the
    					// loadNextChapter direction.
    					if(needLoad != 0) {
    						int chapterIndex = activity.getIntent().getIntExtra("chapterIndex", 0);
    						ChapterLoadTask loader = new JumpChapterLoadTask(activity);
    						if(activity.loadNextChapter) {
    							chapterIndex++;
    							loader.setChapterIndex(chapterIndex);
    						} else {
    							chapterIndex--;
    							loader.setChapterIndex(chapterIndex);
    						}
    						loader.setBookName(activity.magazineName);
    						loader.setPrimevalUrl(activity.getIntent().getStringExtra("key_primeval_url"));
    						loader.start(activity.bookId, 0);
    					}
    				} else if(!activity.isExtension(".zip") && !activity.isExtension(".rar")) {
    					if(direction == 1) {
    						// A local book, or the last online chapter, shows 100% while the end
    						// panel is up.
    						if(!activity.isOnlineMode() || activity.novelZone != null
    								&& activity.chapterIndex >= activity.novelZone.getPageCount() - 1) {
    							activity.statePanel.setPercent(1.0F);
    						}
    						activity.statePanel.invalidate();
    						LogUtils.info("show Jump_end");
    						// NDB and NDZ hide di_end2; other formats show it.
    						if(!activity.isExtension(".txt") && (activity.isExtension(".ndb") || activity.isExtension(".ndz"))) {
    							activity.findViewById(R.id.di_end2).setVisibility(View.GONE);
    						} else {
    							activity.findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
    						}
    						if(activity.fromSource != null && activity.fromSource.equals("RARBrowser")) {
    							activity.findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
    							((TextView) activity.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
    							((TextView) activity.findViewById(R.id.jumplabel_end))
    									.setText(activity.resources.getString(R.string.next_article));
    							((TextView) activity.findViewById(R.id.jumpother_end))
    									.setText(activity.resources.getString(R.string.common_button_return));
    						} else if(activity.isOnlineMode()
    								&& activity.getIntent().getExtras().getString("key_primeval_url") != null
    								&& (activity.getIntent().getExtras().getString("key_primeval_url")
    								.contains("ndaction:readonline") || activity.getIntent().getExtras()
    								.getString("key_primeval_url").contains("ndaction:listenonline"))) {
    							// The name comes from the favorites first; otherwise the 20-name
    							// page holding the neighbour is loaded when it is not the page
    							// already loaded.
    							String nextName = findSavedChapterPath(activity.bookId, activity.chapterIndex + 1);
    							if(nextName != null && !nextName.equals("")) {
    								((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(nextName);
    							} else if(activity.novelZone != null) {
    								// chapter names are loaded in pages of 20
    								int page = (activity.chapterIndex + 1) / 20 + 1;
    								if(activity.novelZone != null) {
    									if(activity.novelZone.getLoadedPage() != page) {
    										activity.loadOnlineChapter(-2, Boolean.valueOf(false), true, activity.isNetworkAvailable());
    									}
    								} else {
    									activity.loadOnlineChapter(-2, Boolean.valueOf(false), true, activity.isNetworkAvailable());
    								}
    								// Past the last chapter the none label is shown.
    								if(activity.chapterIndex + 1 > activity.novelZone.getPageCount() - 1) {
    									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
    								} else if(activity.onlineChapterTitles != null && !activity.onlineChapterTitles.isEmpty()) {
    									// Example: chapterIndex 44 gives next index 45, which sits
    									// on page 3 at position 45 % 20 = 5 in chapterTitleList,
    									// counted from 0.
    									int position = (activity.chapterIndex + 1) % 20;
    									if(position <= activity.onlineChapterTitles.size() - 1) {
    										((TextView) activity.findViewById(R.id.jumpgoal_end))
    												.setText((CharSequence) activity.onlineChapterTitles.get(position));
    									} else {
    										((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
    									}
    								} else {
    									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText("");
    								}
    							} else {
    								((TextView) activity.findViewById(R.id.jumpgoal_end)).setText("");
    							}
    							((TextView) activity.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
    							((TextView) activity.findViewById(R.id.jumplabel_end))
    									.setText(activity.resources.getString(R.string.next_article));
    							((TextView) activity.findViewById(R.id.jumpother_end))
    									.setText(activity.resources.getString(R.string.common_button_return));
    						} else {
    							activity.findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
    							// Other local formats: the name comes from the nextName extra,
    							// else from nextFile by format (NDZ without extension, CHM and
    							// EPUB from their tables).
    							activity.bookFile = activity.nextFile;
    							((TextView) activity.findViewById(R.id.jumpother_end))
    									.setText(activity.resources.getString(R.string.common_button_return));
    							((TextView) activity.findViewById(R.id.jumplabel_end))
    									.setText(activity.resources.getString(R.string.next_article));
    							if(activity.getIntent().getStringExtra("nextName") != null) {
    								((TextView) activity.findViewById(R.id.jumpgoal_end))
    										.setText(activity.getIntent().getStringExtra("nextName"));
    							} else if(activity.nextFile != null) {
    								if(activity.isExtension(".ndz")) {
    									((TextView) activity.findViewById(R.id.jumpgoal_end))
    											.setText(activity.nextFile.getName()
    											.substring(0, activity.nextFile.getName().lastIndexOf(46)));
    								} else if(activity.isExtension(".chm")) {
    									String title = activity.chmIndexList.getIndexItem(activity.chmNextIndex).getName();
    									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(title);
    								} else if(activity.isExtension(".epub")) {
    									int nextChapter = activity.epubBook.getNextIndex(activity.chapterIndex);
    									String title = activity.epubBook.getChapter(nextChapter).getTitle();
    									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(title);
    								} else {
    									((TextView) activity.findViewById(R.id.jumpgoal_end))
    											.setText(activity.nextFile.getName());
    								}
    							} else {
    								((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
    							}
    						}
    						activity.showJumpEnd();
    					} else {
    						LogUtils.info("show Jump_pre");
    						// Head panel: the previous file, named by the preName extra or by
    						// format; for online links the lookup below replaces that name.
    						activity.bookFile = activity.prevFile;
    						((TextView) activity.findViewById(R.id.jumpother_head))
    								.setText(activity.resources.getString(R.string.common_button_return));
    						((TextView) activity.findViewById(R.id.jumplabel_head))
    								.setText(activity.resources.getString(R.string.pre_article));
    						((TextView) activity.findViewById(R.id.jumplabel_head)).setTextSize(20.0F);
    						if(activity.getIntent().getStringExtra("preName") != null) {
    							((TextView) activity.findViewById(R.id.jumpgoal_head))
    									.setText(activity.getIntent().getStringExtra("preName"));
    						} else if(activity.prevFile != null) {
    							if(activity.isExtension(".ndz")) {
    								((TextView) activity.findViewById(R.id.jumpgoal_head))
    										.setText(activity.prevFile.getName()
    										.substring(0, activity.prevFile.getName().lastIndexOf(46)));
    							} else if(activity.isExtension(".chm")) {
    								String title = activity.chmIndexList.getIndexItem(activity.chmPrevIndex).getName();
    								((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(title);
    							} else if(activity.isExtension(".epub")) {
    								int previousChapter = activity.epubBook.getPreviousIndex(activity.chapterIndex);
    								String title = activity.epubBook.getChapter(previousChapter).getTitle();
    								((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(title);
    							} else {
    								((TextView) activity.findViewById(R.id.jumpgoal_head))
    										.setText(activity.prevFile.getName());
    							}
    						} else {
    							((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
    						}
    						if(activity.isOnlineMode() && activity.getIntent().getExtras().getString("key_primeval_url") != null
    								&& (activity.getIntent().getExtras().getString("key_primeval_url")
    								.contains("ndaction:readonline") || activity.getIntent().getExtras()
    								.getString("key_primeval_url").contains("ndaction:listenonline"))) {
    							String previousName = findSavedChapterPath(activity.bookId, activity.chapterIndex - 1);
    							if(previousName != null && !previousName.equals("")) {
    								((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(previousName);
    							} else if(activity.novelZone != null) {
    								// Chapter 0 has no previous chapter.
    								if(activity.chapterIndex - 1 < 0) {
    									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
    								} else {
    									// chapter names are loaded in pages of 20
    									int page = (activity.chapterIndex - 1) / 20 + 1;
    									if(activity.novelZone != null) {
    										if(activity.novelZone.getLoadedPage() != page) {
    											activity.loadOnlineChapter(-1, Boolean.valueOf(false), true, activity.isNetworkAvailable());
    										}
    									} else {
    										activity.loadOnlineChapter(-1, Boolean.valueOf(false), true, activity.isNetworkAvailable());
    									}
    									if(activity.onlineChapterTitles != null && !activity.onlineChapterTitles.isEmpty()) {
    										// Index 44 − 1 = 43 sits at 43 % 20 = 3 on page 43 /
    										// 20 + 1 = 3.
    										int position = (activity.chapterIndex - 1) % 20;
    										if(position <= activity.onlineChapterTitles.size() - 1) {
    											((TextView) activity.findViewById(R.id.jumpgoal_head))
    													.setText((CharSequence) activity.onlineChapterTitles.get(position));
    										} else {
    											((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
    										}
    									} else {
    										((TextView) activity.findViewById(R.id.jumpgoal_head)).setText("");
    									}
    								}
    							} else {
    								((TextView) activity.findViewById(R.id.jumpgoal_head)).setText("");
    							}
    						}
    						// Inside a RAR the target name is hidden.
    						if(activity.fromSource != null && activity.fromSource.equals("RARBrowser")) {
    							((TextView) activity.findViewById(R.id.jumpgoal_head)).setVisibility(View.GONE);
    						}
    						activity.showJumpPanel();
    						activity.showHeadView();
    					}
    				} else if(direction == 1) {
    					// ZIP and RAR: the neighbour is the next entry in filePathList, named
    					// after its last backslash or slash (dir\a.txt gives a.txt); past the last
    					// entry the none label is shown.
    					activity.statePanel.setPercent(1.0F);
    					activity.statePanel.invalidate();
    					if(activity.filePosition + 1 < activity.filePathList.size()) {
    						String entryPath = (String) activity.filePathList.get(activity.filePosition + 1);
    						if(entryPath.contains("\\")) {
    							activity.fileName = entryPath.substring(entryPath.lastIndexOf("\\") + 1);
    						} else {
    							activity.fileName = entryPath.substring(entryPath.lastIndexOf("/") + 1);
    						}
    					} else {
    						activity.fileName = null;
    					}
    					((TextView) activity.findViewById(R.id.jumpother_end))
    							.setText(activity.resources.getString(R.string.back_to_lib));
    					((TextView) activity.findViewById(R.id.jumplabel_end))
    							.setText(activity.resources.getString(R.string.next_article));
    					if(activity.fileName != null) {
    						((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(activity.fileName);
    					} else {
    						((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
    					}
    					activity.showJumpEnd();
    				} else {
    					// At position 0 there is no previous entry.
    					if(activity.filePosition <= 0) {
    						activity.fileName = null;
    					} else {
    						String entryPath = (String) activity.filePathList.get(activity.filePosition - 1);
    						if(entryPath.contains("\\")) {
    							activity.fileName = entryPath.substring(entryPath.lastIndexOf("\\") + 1);
    						} else {
    							activity.fileName = entryPath.substring(entryPath.lastIndexOf("/") + 1);
    						}
    					}
    					((TextView) activity.findViewById(R.id.jumpother_head))
    							.setText(activity.resources.getString(R.string.back_to_lib));
    					((TextView) activity.findViewById(R.id.jumplabel_head))
    							.setText(activity.resources.getString(R.string.pre_article));
    					if(activity.fileName != null) {
    						((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(activity.fileName);
    					} else {
    						((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
    					}
    					activity.showJumpPanel();
    					activity.showHeadView();
    				}
    			}
    		}
    	} catch (Exception e) {
    		LogUtils.error(e);
    	}
    }
    
    /**
     * Starts listening. When other audio plays, outside listen play modes and without auto-play,
     * it waits 200 ms and, if audio still plays, shows dialog 457 and stops. isBookmarkLoaded is
     * cleared on every exit, releasing the input lock.
     */
    void startPlayback(boolean chasingMode) {
    	AudioManager audioMan = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	if( audioMan.isMusicActive() && getLineCountSetting() != 1 
        		&& getLineCountSetting() != 2 
        		&& getIntent().getIntExtra("key_auto_playbook", 0)==0) {    
    		try {
 				Thread.sleep(200);
 			} catch (InterruptedException e) {
 				LogUtils.error(e);
 				isBookmarkLoaded = false;
 			}
 			if(audioMan.isMusicActive()){
 				showDialog(457);
 				isBookmarkLoaded = false;
 				return ;
 			}
    	}
    	// A non-portrait orientation setting: in landscape portrait is requested and the call
    	// returns; in portrait the setting is stored as portrait.
    	if(settings.getScreenOrientation() != 0) {
    		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
     			isLandscape = true;
     			setScreen(0);
     			isBookmarkLoaded = false;
     			return;
     		} else {
     			settings.setScreenOrientation(0);
     			setScreen(0);
     		}
     	}    	
    	// A ready page view only reports the play state. Otherwise, in read mode 0, a page not
    	// aligned to its start is moved to it, the controller is built on first use and listening
    	// starts.
    	if(textDraw != null && textDraw.isReady()) {
    		readListener.onPlayStateChanged(true);
        } else {            	
        	if(settings.getReadMode() == 0) {
            	if (!textDraw.isPageAligned()) {
    				textDraw.setPageStart((int)textDraw.getPageStartOffset());
            	}            	
           	} 
        	if(listenController == null) {
        		listenController = new ListenModeController(this, textDraw, readListener);
    	        listenController.initListenPanel();	 
    	        if(barController != null) {
    	        	barController.refreshListenPanelSkin(AppSettings.getInstance().getListenSkin());
    	        } 
        	}
        	isBookmarkLoaded = false; 
        	listenController.startListen(chasingMode, false);
        }
    }  
    
    /**
     * An empty title falls back to the magazine name, then to the empty string.
     */
    private String getTitleOrDefault(String title) {
        if (TextUtils.isEmpty(title)) {
        	if (TextUtils.isEmpty(magazineName)) {
        		title = "";
        	} else {
        		title = magazineName;
        	}
        }
        return title;
    } 
	TextView historyBackView;
	TextView historyForwardView;
	// 自动滚屏：最大每步像素数与基础间隔
	int maxScrollStep = 3;
	/**
	 * Base delay and maximum pixel step used by computeScrollParams.
	 */
	int baseScrollDelay = 30;
	Handler autoScrollHandler = new AutoScrollHandler(this);
	Handler scrollSpeedHandler = new ScrollSpeedHandler(this);

	
	/**
	 * Highlights tab 0 (recommend) or 1 (unfinished) with the themed background; other values
	 * change nothing before re-skinning.
	 */
	void selectEndTab(int selectedTab) {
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
		SkinManager.getInstance().applySkin(com.nd.android.pandareader.skin.RecommendSkinTarget.class, this);
	}

	// 根据阅读历史的前进/后退状态刷新按钮
	/** Records the page on screen before a jump; a position is pushed only when history is empty or forward entries exist. */
	void recordPageLeft() {
		BrowseHistory browseHistory = textDraw.getTextConfig();
		if (browseHistory.isEmpty() || browseHistory.hasNext()) {
			PagePosition pagePosition = new PagePosition();
			fillReadPosition(this, pagePosition);
			browseHistory.push(pagePosition);
			updateHistoryButtons();
		}
	}

	/**
	 * Each history button is enabled when that direction exists and marked selected when it does
	 * not.
	 */
	void updateHistoryButtons() {
		if (textDraw != null && textDraw.getTextConfig() != null) {
			BrowseHistory history = textDraw.getTextConfig();
			if (backwardButton != null) {
				boolean canBack = history.hasPrevious();
				backwardButton.setEnabled(canBack);
				backwardButton.setSelected(!canBack);
			}
			if (forwardButton != null) {
				boolean canForward = history.hasNext();
				forwardButton.setEnabled(canForward);
				forwardButton.setSelected(!canForward);
			}
		}
	}

	// 由滚屏速度(0-100)计算每步像素数[0]与滚动间隔[1]
	int[] computeScrollParams(int speed) {
		int baseDelay = baseScrollDelay;
		int maxStep = maxScrollStep;
		int[] params = new int[2];
		params[0] = 1;
		// With maxStep 3 and base 30: speed 0 gives step 3 and delay 30, speed 50 step 2 and delay
		// 45, speed 100 step 1 and delay 60. The step is capped at maxStep.
		params[0] = (int) (speed == 100 ? 1.0 : Math.rint((100 - speed) * 0.01 * (maxStep - 1) + 1.0));
		params[0] = Math.min(params[0], maxStep);
		params[1] = (int) (baseDelay * (1.0 + speed * 0.01));
		LogUtils.error("scroll time " + params[1] + " scroll pilex state[0] " + params[0]);
		return params;
	}

	private void hideToolbars(boolean animate) {
		hideTopBar(animate);
	}

	private void clearBusy() {
		busy = false;
	}

	/**
	 * Opens the book at the restored position and builds the page view, status strip and
	 * jump-panel wiring. Returns false, after finishing the screen, when the text view cannot be
	 * created.
	 */
	private boolean loadChapterNeighbors() {
		LogUtils.info("[initialize]" + realPath);

		long location;
		int sectOffset;
		

		// Position source in order: a matching pendingState (used once), the instance state in
		// savedState2, then the intent's location and sectOffset.
		if (pendingState != null && isStateMatching(pendingState)) {
			// mNoJumpAdjust keeps the restored position by resetting jumpState.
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
			actualOffset = savedState2.getInt("actualoffset", actualOffset);
		} else {
			location = intentExtras.getLong("location");
			sectOffset = intentExtras.getInt("sectOffset");
		}
		// 非ChmFileReader(CHM文件)、非epub、非网络小说才进行智能切割
		chapterSavePending = settings.isSmartSplitEnabled();
		// Smart splitting stays on only for non-web-text files that are not online with retained
		// state, and never for CHM or EPUB; below, only TXT, HTM and HTML keep it.
		if (!ReaderUtils.endsWithAnyOf(filePath,
				R.array.fileEndingWebText)
				&& (retainedState == null || !isOnlineMode())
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
				try {
					Intent intent = new Intent(getApplicationContext(),
							SmartSplitChapter.class);
					// A running split service is stopped before the new split is bound.
					getApplicationContext().stopService(intent);
				} catch (Exception e) {
					LogUtils.debug(e);
				}
				startSmartSplit();
			}

		} else {
			chapterSavePending = false;
		}
		// The previous page view is released and removed before a new one reads the file.
		if (textDraw != null) {
			textDraw.release();
			((RelativeLayout) findViewById(R.id.textbrowseview))
					.removeView(textDraw);
			textDraw = null;
		}

		try {
			// The text file is opened here for the new TextDraw to read.
			bookInfo = new com.nd.android.pandareaderlib.book.BookInfo(realPath, new File(realPath).length());
			String primevalUrl = getIntent().getStringExtra("key_primeval_url");
			String markBookId = extractBookId(primevalUrl);
			if (isOnlineMode()) {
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
		// jumpState -1 and -2 override the restored position.
		if (jumpState == -1) {
			location = -1;
			sectOffset = 0;
			actualOffset = 0;
		} else if (jumpState == -2) {
			location = 0;
			sectOffset = 0;
			actualOffset = 0;
		}

		// restoredFlag is set before loadBook; onCreate resets jumpState on a restore while it is
		// set.
		restoredFlag = true;
		textDraw.loadBook(location, sectOffset, actualOffset);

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
		if (isOnlineMode()) {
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
		
		String path = filePath.substring(0, filePath.lastIndexOf('/'));
		LogUtils.info("getinfo:" + path);
		// The book record is looked up by the name of the file's parent folder.
		Book book = Book.loadById(path.substring(path.lastIndexOf('/') + 1));
		if (book != null&&book.getSiteId().endsWith("60") 
				&& savedState2==null) {
			
			// A site id ending in 60, with no instance state, shows a 48-pixel banner image at the
			// top and starts DelayedStartThread.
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
		

		// Head and end jump buttons share listeners: jumpi_* moves, jumpother_* returns.
		findViewById(R.id.jumpi_head).setOnClickListener(jumpChapterClickListener);
		findViewById(R.id.jumpi_end).setOnClickListener(jumpChapterClickListener);
		findViewById(R.id.jumpother_head).setOnClickListener(colorClickListener);
		findViewById(R.id.jumpother_end).setOnClickListener(colorClickListener);
		
		headJumpPanel = findViewById(R.id.hintbar_head);
		endJumpPanel = findViewById(R.id.hintbar_end);
		if (textDraw != null) {
			textDraw.setWaiting(false);
		}
		// The book is open; keys and pinches are honoured from here on.
		isIdle = false;
		addStatePanel();

		// The text view is refreshed directly only while the app is in the foreground and no other
		// viewer is needed for actualOffset; otherwise page loading is started, and the percent is
		// taken when the loaded page is first drawn.
		if (ActivityStack.isAppOnTop()
				&& !shouldUseViewer(actualOffset)) {
			refreshTextView();
		} else if (textDraw != null) {
			textDraw.setPercentInvalidate();
			textDraw.startPageLoad();
		}

		int oldJumpState = jumpState;
		String msg = "";
		// returnMsg is shown once as a toast and then emptied in the intent.
		String debugMsg = getIntent().getStringExtra("returnMsg");
		if (!TextUtils.isEmpty(debugMsg)) {
			if (msg.length() != 0)
				msg += "\n";
			msg += debugMsg;
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
			.show();
			getIntent().putExtra("returnMsg", "");
		}
		return true;
	}

	/**
	 * Rebuilds the status strip at the bottom with height PANEL_HEIGHT and id 1, the id
	 * addTextDrawToLayout anchors the text above in page-turn mode 0.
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
		// Name shown: online uses the chapter name or magazine name, ZIP and RAR the entry name
		// without extension, online links the file name after ReaderUtils.stripFourCharPrefix and
		// without extension, others the file name without extension.
		if (isOnlineMode()) {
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
			// When ImportManager reports isFinished, closing is handed to ImportManager.execute
			// with a ReadStateListener; otherwise bookInfoLoaded is set, so onDestroy resets
			// ImportManager, and the reader closes now.
			ImportManager.getInstance().execute(new ReadStateListener(this));
		}else{
			bookInfoLoaded = true;
			closeReader();
		}
	
		
	}
	void closeReader(){
		// Clearing the static snapshot makes the next open start from its intent.
		savedState = null;
		// 阅读器关闭的埋点
		TempLogWriter.appendLogLine(38);
		// 关闭 ePub会话
		EpubFileHelper.release();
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

	
	/**
	 * Opens the reading menu, or in a listen play mode brings the listen view back instead.
	 */
	final void showMenu() {
		// The menu is not shown while bookmarks are loading, while a load message is queued, or
		// while the text view shows a note.
		if (isBookmarkLoaded
				|| (textDraw != null && textDraw.isDragging())
				|| loadHandler.hasMessages(0)
				) {
			return;
		}
		if (getLineCountSetting() != 3
			) {
			listenController.restoreView();
		} else {
			View v = findViewById(R.id.btn_right);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				if(!GuideManager.isDone(GuideStep.sliding)){
					v.getViewTreeObserver().addOnPreDrawListener(new GuideShowPreDrawListener(this,v));
				}
			}

			// Listeners removed by hideTopBar are set again here.
			bookmarkMenu.setOnClickListener(menuClickListener);
			((TextView) bookmarkMenu.findViewById(R.id.name_label))
					.setText(statePanel.getFilename());
			findViewById(R.id.top_back).setOnClickListener(new VipCheckClickListener(this));
			findViewById(R.id.txt_content).setOnClickListener(bookmarkClickListener);
			findViewById(R.id.txt_bookmark)
					.setOnClickListener(bookmarkClickListener2);
			menuView.setVisibility(View.VISIBLE);
			menuView.startAnimation(menuAnimation);
			// Menu mode 1 also opens the jump panel; other modes close it.
			if (isToolbarExpanded()) {
				showJumpPanel(this);

			} else {
				hideBottomBar();
			}

			textDraw.setMenuShow(true);
			

			if (bottomPanel != null) {
				bottomPanel.update(settings.getMenuMode());
			}
			ShakeSensorManager.getInstance().register(this);
		}
	}

	// 支付信息未缓存时先等待加载，否则直接继续
	private void checkPayInfo() {
		if (PaymentCache.find(bookId) == null) {
			showWaiting(new PayInfoWaitingTask(this));
		} else {
			showPayPanel();
		}
	}

	// Shows the buy-now or buy-later prompt for this book; its answer comes back as request 4101.
	final void showPayPanel() {
		Intent it = new Intent(this, PurchaseHintActivity.class);
		it.putExtra("code_from", "TextViewerActivity");
		it.putExtra("code_des", destination);
		it.putExtra("code_payment_entity", paymentEntity);
		it.putExtra("code_destine_relative_directory", destineRelativeDir);
		startActivityForResult(it, 4101);
	}

	
	/**
	 * Opens the search panel with the keyboard on the keyword field, only in plain reading (play
	 * mode 3); the panel consumes touches so they do not reach the page.
	 */
	final void showSearchPanel() {
		if (getLineCountSetting() != 3) {
			return;
		}
		
		searchButton.setEnabled(true);
		searchPanel.setVisibility(View.VISIBLE);
		searchPanel.setOnTouchListener(new BlockTouchListener(this));
		jumpEdit.requestFocus();
		ReaderUtils.showSoftKeyboard(jumpEdit);
		if (textDraw != null) {
			textDraw.setSearchPanelShow(true);
		}
		
	}

	// 按文件类型打开对应的目录页面
	void openContents() {
		// A TXT opened from the file browser or a chapter list just returns there; otherwise the
		// file browser opens in the book's folder and this screen finishes.
		if (isExtension(".txt")) {
			if (fromSource != null && fromSource.equals("filebrowser")) {
				finish();
			} else if (fromSource != null && fromSource.endsWith("chapteractivity")) {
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
				intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getCurrentPos() : textDraw.getChapterStart());
				intent.putExtra("percent", statePanel.getPercent());
				intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getCurrentCharIndex() : textDraw.getVisibleLineCount());
				startActivity(intent);
				finish();
			}
		} else if (isExtension(".zip")) {
			finish();
		} else if (isExtension(".ndz")) {
			// NDZ: running NDZ screens are closed and ChapterLoader opens the chapter list.
			NDZContents.finishAllIfRunning();
			Bundle bundle = new Bundle();
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			bundle.putString("filepath", filePath);
			bundle.putString("markBookId", markBookId);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			bundle.putString("chapterName", chapterName);
			bundle.putLong("read_location", settings.getReadMode() == 0 ? textDraw.getCurrentPos() : textDraw.getChapterStart());
			bundle.putFloat("percent", statePanel.getPercent());
			bundle.putInt("_index", settings.getReadMode() == 0 ? textDraw.getCurrentCharIndex() : textDraw.getVisibleLineCount());
			ChapterLoader.open(this, filePath);
		} else if (isExtension(".ndb")) {
			Bundle bundle = new Bundle();
			// NDB and UMD send the position as totalOffset and offset, chosen per read mode.
			if (settings.getReadMode() == 1) {
				bundle.putLong("totalOffset", textDraw.getChapterStart());
				bundle.putInt("offset", textDraw.getVisibleLineCount());
			} else {
				bundle.putLong("totalOffset", textDraw.getCurrentPos());
				bundle.putInt("offset", textDraw.getCurrentCharIndex());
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
			intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getCurrentPos() : textDraw.getChapterStart());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getCurrentCharIndex() : textDraw.getVisibleLineCount());
			startActivity(intent);
		} else if (isExtension(".umd")) {
			Bundle bundle = new Bundle();
			if (settings.getReadMode() == 1) {
				bundle.putLong("totalOffset", textDraw.getChapterStart());
				bundle.putInt("offset", textDraw.getVisibleLineCount());
			} else {
				bundle.putLong("totalOffset", textDraw.getCurrentPos());
				bundle.putInt("offset", textDraw.getCurrentCharIndex());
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
			intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getCurrentPos() : textDraw.getChapterStart());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getCurrentCharIndex() : textDraw.getVisibleLineCount());
			startActivity(intent);
		} else if (isExtension(".chm")) {
			Intent intent = new Intent(getBaseContext(), CHMIndex2Activity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_end_content_list", 0);
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getCurrentPos() : textDraw.getChapterStart());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getCurrentCharIndex() : textDraw.getVisibleLineCount());
			// The CHM index answers with request 10000, which onActivityResult opens through
			// openTextChapter.
			startActivityForResult(intent, 10000);
		} else if (isExtension(".epub")) {
			Intent intent = new Intent(this, EpubInfoActivity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("code_request_info_content", 1);
			intent.putExtra("key_end_content_list", 0);
			String markBookId = extractBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getCurrentPos() : textDraw.getChapterStart());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getCurrentCharIndex() : textDraw.getVisibleLineCount());
			// The EPUB contents answer with request 10010, which onActivityResult opens through
			// openChmChapter.
			startActivityForResult(intent, 10010);
		}
	}

    TouchGestureState state = null;

    /**
     * Closes the search panel, stops it consuming touches and clears its search state.
     */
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
        // HTML takes the file the view is drawing, other formats the book path; the identify
        // screen answers with request 989, and result 45 jumps to the chosen place.
        if (activity.hasExtensionType(com.nd.android.pandareader_ssj.R.array.fileEndingHTML)) {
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
        // the bookmarks tab lists the bookmarks kept under the book's path
        intent.putExtra("bookName", activity.filePath);
        intent.putExtra("markBookId", markBookId);
        intent.putExtra("chapterIndex", activity.chapterIndex);
        intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
        intent.putExtra("chapterName", activity.chapterName);
        intent.putExtra("read_location", activity.settings.getPageMode() == 0
                ? activity.textDraw.getCurrentPos() : activity.textDraw.getChapterStart());
        intent.putExtra("percent", activity.statePanel.getPercent());
        intent.putExtra("_index", activity.settings.getPageMode() == 0
                ? activity.textDraw.getCurrentCharIndex() : activity.textDraw.getVisibleLineCount());
        activity.startActivityForResult(intent, 989);
    }

    /**
     * Hides the jump panel with a 150 ms fade when visible and returns the text view to normal
     * input.
     */
    final void resetReadingState() {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.INVISIBLE);
            Animation popAnim = AnimationUtils.loadAnimation(this, com.nd.android.pandareader_ssj.R.anim.hide_anim);
            popAnim.setDuration(150);
            bottomBar.startAnimation(popAnim);
        }

        textDraw.setPopWndShowing(false);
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

    /**
     * Ends a search only when a search source exists: closes it, clears keywords and buffer, and
     * repaints the pages.
     */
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
        // Turns auto scroll off unless a chapter is loading, and records that in the static
        // snapshot so a restore does not resume it.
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

    /**
     * Shows the head jump panel and slides the text and status views down by 70 × layout scale
     * over 300 ms, held there until hideJumpTop; a scale of 1.5 moves them 105 px.
     */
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

    // 显示尾部跳转面板
    final void showJumpEnd() {
        // Shows the end jump panel with its buttons enabled; the text and status views share one
        // animation held at its end.
        if (endJumpPanel.getVisibility() != View.VISIBLE) {
            endJumpPanel.setVisibility(View.VISIBLE);
            findViewById(com.nd.android.pandareader_ssj.R.id.jumpother_end).setEnabled(true);
            findViewById(com.nd.android.pandareader_ssj.R.id.jumpi_end).setEnabled(true);
            Animation animation = AnimationUtils.loadAnimation(this, com.nd.android.pandareader_ssj.R.anim.show_jump_bottom_anim);
            Animation textAnimation = AnimationUtils.loadAnimation(this, com.nd.android.pandareader_ssj.R.anim.show_jump_bottom_text_anim);
            textAnimation.setFillAfter(true);
            endJumpPanel.startAnimation(animation);
            textDraw.startAnimation(textAnimation);
            statePanel.startAnimation(textAnimation);
        }
    }

    // 隐藏进度条面板
    final void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    // Menu mode 1 opens the menu with the progress bar below it; other modes open the menu alone.
    private boolean isToolbarExpanded() {
        return settings.getMenuMode() == 1;
    }

    /*
     * 创建阅读状态
     */
    @Override
    protected final ReadingState createChapterInfo() {
        // Builds the reading state from the stored pageLocation and lineOffset, not from live view
        // values, so they must be captured first; null without a page view or status strip. Page
        // mode 1 titles it with the chapter title, others with the current text.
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

    /**
     * Prepares the move to another chapter. Page mode 0 hides the status strip and slides
     * vertically, in_from_right giving a bottom-to-top move and anything else top-to-bottom; other
     * modes release the listen controller and use no animation.
     */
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
                // Shows the wait indicator when isEnable is set and the param is 1, there is no
                // page view, or isOffline is false.
                synchronized (isOffline) {
                    if (isEnable && ((Integer) param == 1 || textDraw == null || !isOffline)) {
                        showWaiting(false, 0);
                    }
                }
                break;

            case 101:
                refreshTextView();
                break;

            // A search hit: jumps to the given location and index with the keywords marked, unless
            // the search was cancelled.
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
            // Search finished: the toast says end of search when a jump target was set, not found
            // otherwise.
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
            // Search cancel: acts only while a search runs.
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
            // Loads the ad timer and schedules its timeout check 5 s later.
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
        // Reopens the chapter in this instance through initState when shouldUseViewer is true;
        // otherwise the parent opens it.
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

        // All snapshots are cleared, so the new chapter starts from its intent.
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
 		// Site info comes from the intent for chapter-list and online opens, otherwise from the
 		// favorites row for this path (columns 9 to 12).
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
		// Falls back to the info file in the book's folder.
		if(bookTitle==null){

			File infoFile = new File(filePath.substring(0, filePath
					.lastIndexOf('/') + 1)
					+ "info");
			Book book = Book.loadFromFile(infoFile);
			if (book != null)
				bookTitle = book.getSiteId();
		}
		// RAR and history opens take the chapter index from the intent.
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

       	// A book whose hint state is 1 calls ReaderUtils.setPurchaseHintHidden(false); the
       	// database is closed in finally.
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
            bottomPanel = SkinSwitcher.create(this);
            bottomPanel.setListener(chapterChangeListener);
            bottomPanel.setViews(new View[] {
                bookmarkMenu
            });
            loadingHelper = BrightnessRegulator.create(this, contentLayout);
            loadingHelper.setListener(overlayListener);
            autoScrollHelper = AutoScrollHelper.create(this, contentLayout);
            autoScrollHelper.setListener(menuListener);
            autoScrollHelper.setRollingListener(new RollingShowCallback(this));

        } catch (Throwable e) {
            LogUtils.error(e);
        }
        autoScroll = (savedInstanceState == null) ? getIntent().getBooleanExtra(
                "key_auto_scroll", false) : savedInstanceState.getBoolean("key_auto_scroll");
		if (savedInstanceState == null && savedState == null) {

            //自动阅读书籍
            autoPlayMode = getIntent().getIntExtra(
                    "key_auto_playbook", 0);
            // Auto-play mode 2 shows the black cover layer.
            if (autoPlayMode == 2) {
                findViewById(com.nd.android.pandareader_ssj.R.id.layout_black).setVisibility(View.VISIBLE);
            }
        } else {

            autoPlayMode = 0;
        }
		// Any non-zero auto-play mode locks touches and MENU until playback starts.
		if (autoPlayMode != 0) {
			isBookmarkLoaded = true;
		} else {
			isBookmarkLoaded = false;
		}
        hideTopBar(false);
    }

	@Override
	protected final void openNdzChapter(File file, boolean isAutoScroll, int jumpState, int autoPbMode) {

        // Reopens an NDZ chapter in place: the entry is extracted; result 1 opens it as text,
        // anything else as an image from the temp folder.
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
               // A temp path ending .zip is opened as .gif: p01.zip becomes p01.gif.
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
        	// Otherwise the parent opens the chapter and this screen finishes.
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
	    // Reopens a text file in place when shouldUseViewer is true; otherwise the parent opens it
	    // and this screen finishes.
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

    /**
     * Shows the start or end toast for auto scroll: page mode 1 always uses the page message;
     * scroll type 0 picks pixel, 1 line, 2 or 3 page.
     */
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
	    // Opens the current archive entry: nothing without an archive path; in place when
	    // shouldUseViewer is true, else through the parent.
	    if(compressFilePath != null){
    		if(!shouldUseViewer(autoPbMode)) {
    		    super.openRarEntry(isAutoScroll, jumpState, autoPbMode);
    		} else {
                if (compressEntryName != null) {
                    chapterName = compressEntryName;
                    Intent intent = null;
                    Bundle params = null;
                    // Text entries restore their position from the favorites record, location in
                    // column 2 and section offset in column 3.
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
                            // HTML entries get a favorites record with offset 0 for this archive
                            // and entry; errors are logged and the store closed.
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
                        // Image entries are extracted to the temp folder, ZIP by entry id and
                        // other archives by path; a failure there toasts and finishes.
                        String tempEntry = (String) filePathList.get(filePosition);
                        String absolutePath;
                        int entryId = -1;
                        if (compressFilePath.endsWith(".zip")){
                            entryId = Integer.parseInt((String)compressEntryIds.get(filePosition));
                            ZipCompressFile compressFile = (ZipCompressFile) archiveFactory.getCompressFile(compressFilePath);
                            try {
                                compressFile.extractEntryAtTempPath(tempEntry, entryId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            absolutePath = StoragePaths.findExistingPath("/temp/" + (String) filePathList.get(filePosition));
                        } else {
                            try {
                                archiveFactory.getCompressFile(compressFilePath).extractFile2(tempEntry, false);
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
                        // Images open in VipImage with request 1000.
                        startActivityForResult(inDiagram, 1000);
                    }
                }
                hideWaiting();
            }
        }
    }

	/**
	 * Note being edited. The note result codes 8100 and 8200 read and clear it, dismissing a popup
	 * by key clears it, and finish clears it.
	 */
	static NoteBean currentNote;

    @Override
    protected final boolean goNextChapter(boolean gotoNext, int playbook) {
		// In-place path: with no next file and no next chapter name the end panel opens and false
		// is returned.
		if(shouldUseViewer(playbook)){
	    	if (nextFile == null && nextChapterName == null) {
	    		onNoNextChapter();
	    		return false;
			}
	        BookshelfCache.refreshFile(nextFile);
	    	reportProgress();
	    	// ZIP chooses the opener by the next entry name's type; a missing name returns false.
	    	if (isExtension(".zip")) {
				if (nextChapterName == null) {
					return false;
				}
	
				if (ReaderUtils.endsWithAnyOf(nextChapterName,
						R.array.fileEndingText)) {
					openTextFile(filePath, nextChapterName, gotoNext, 0, playbook);
				} else if (ReaderUtils.endsWithAnyOf(nextChapterName,
						R.array.fileEndingHTML)) {
					openHtmlFile(filePath, nextChapterName, gotoNext, 0, playbook);
				} else if (ReaderUtils.endsWithAnyOf(nextChapterName,
						R.array.fileEndingImage)) {
					openImageEntry(filePath, nextChapterName);
				}
	    	} else if (isExtension(".epub")) {
				if (epubBook == null) {
					epubBook = EpubFileHelper.open(filePath);
				}
				// EPUB opens the next index through openChmChapter, at its top (-2).
				openChmChapter(epubBook.getNextIndex(chapterIndex), gotoNext, -2, playbook);
	    	} else if (isExtension(".chm")) {
				openTextChapter(chmNextIndex, gotoNext, -2, playbook);
	    	} else if (isExtension(".ndz")) {
				openNdzChapter(nextFile, gotoNext, -2, playbook);
	    	} else if (ReaderUtils.endsWithAnyOf(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
				openTextFile(nextFile.getAbsolutePath(), null, gotoNext, 0, playbook);
	    	} else if (ReaderUtils.endsWithAnyOf(nextFile.getAbsolutePath(),
	    			R.array.fileEndingHTML)) {
	    		openHtmlFile(nextFile.getAbsolutePath(), null, gotoNext, 0, playbook);
	    	}
    		// true once the next item has been handed to its opener.
    		return true;
		}else{
			return super.goNextChapter(gotoNext, playbook);
		}

    }

    @Override
    protected final void openChmChapter(int chmIndex, boolean gotoNext, int lineOffset, int playbook) {
		// Reopens a CHM or EPUB chapter in place, passing lineOffset as the jump state.
		if(shouldUseViewer(playbook)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", fromSource);
			bundle.putString("absolutePath", filePath);
			bundle.putInt("sectOffset", 0);
			bundle.putInt("chapterIndex", chmIndex);
			bundle.putBoolean("key_auto_scroll", gotoNext);
			bundle.putInt("key_auto_playbook", playbook);
			bundle.putInt("key_jump_state", lineOffset);
	
			intent.putExtras(bundle);
			initState(null, intent);			
		}else{
			super.openChmChapter(chmIndex, gotoNext, lineOffset, playbook);
		}
    	
    }

    @Override
    protected final void openHtmlFile(String filePath, String entryName, boolean gotoNext, int lineOffset, int playbook) {    	
		// Reopens an HTML entry in place when shouldUseViewer is true.
		if(shouldUseViewer(playbook)){
			Intent intent = new Intent(this, TextViewerActivity.class);
	  
			Bundle bundle = buildReadBundle(filePath, entryName);
			intent.putExtras(bundle);
			intent.putExtra("key_auto_scroll", gotoNext);
			intent.putExtra("key_auto_playbook", playbook);
			intent.putExtra("key_jump_state", lineOffset);
	
			initState(null, intent);			
		}else{
			super.openHtmlFile(filePath, entryName, gotoNext, lineOffset, playbook);
		}

    }
    
    @Override
    protected final boolean allowsScroll() {
    	// Starts loading the book in the background when a path exists and no book is open; always
    	// returns false.
    	if (!TextUtils.isEmpty(realPath)
    			&& bookInfo == null)
    		new LoadBookTask(this).execute(new String[0]);

    	return false;
    }

    public final boolean shouldUseViewer(int playbook) {
    	// True when auto-play mode 1 or 2 runs with the app not on top, or the keyguard is locked;
    	// then the next item reuses this screen. Mode 1 in the background gives true, mode 0 in
    	// the background gives false unless locked.
    	if((playbook == 1 || playbook == 2) && !ActivityStack.isAppOnTop()
    			|| ReaderUtils.isKeyguardLocked(this)){
    		return true;
    	}else{
    		return false;
    	}
    }

	@Override
	protected  final void loadContent() {
		super.loadContent();
	}

	/**
	 * The reading position is saved in the form of the page-turn mode the page is laid out in, so it
	 * can be restored after the settings change (a layout switch among them).
	 */
	@Override
	protected final void beforeSettings() {
		super.beforeSettings();
		// Mode 0 stores the scrolled position and character index, mode 1 the chapter start and
		// visible line count; other modes keep the last values.
		switch (textDraw.getLaidOutMode()) {
		case 0:
			pageLocation = textDraw.getCurrentPos();
			lineOffset = textDraw.getCurrentCharIndex();
			break;
		case 1:
			pageLocation = textDraw.getChapterStart();
			lineOffset = textDraw.getVisibleLineCount();
			break;
		default:
			;
		}
	}

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys are consumed when the listen black screen is hidden by this key or the text viewer
		// guide is not done.
		return listenController != null && listenController.hideBlackScreen()
				|| !GuideManager.isDone(GuideStep.text_viewer)
				|| super.dispatchKeyEvent(event);
	}
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While auto playback starts, every touch is swallowed.
		if (isBookmarkLoaded) return true;
		
    	// The listen controller sees touches first; when it takes one, it may still pass it on to
    	// the views.
    	if (listenController != null
    			&& listenController.handleTouch(ev)) {
    		if (listenController.isTouchHandled()) {
	    		listenController.clearTouchHandled();
	    		super.dispatchTouchEvent(ev);
	    	}
    		return true;
    	}

		// The views always get the event; what follows only drives the pinch and the return value.
		super.dispatchTouchEvent(ev);

		if (isWaiting()) return true;

		if (textDraw == null || textDraw.isPageTurning() || textDraw.isLockedState()) {
			return false;
		}
		
		if(textDraw.isRedrawPending()){
			return false;
		}

		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.textbrowseview);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
        	// Pinch end: the previewed size is committed.
        	if ( totalPages == 2 ){
        		brightness = 0;
                layout.setDrawingCacheEnabled(false);
                layout.destroyDrawingCache();
                textDraw.setKeepScreenOn(true);
                bottomBar3.setVisibility(View.GONE);
                // New size clamped to 12..60; a change marks isDayMode for onPause.
                int size = clampTextSize(lastBrightness);
                if (bottomInset != size) {
                    isDayMode = true;
                }
                bottomInset = size;
				switch (settings.getPageTurnMode()) {
				case 0:
					pageLocation = textDraw.getCurrentPos();
					lineOffset = textDraw.getCurrentCharIndex();
					break;
				case 1:
					pageLocation = textDraw.getChapterStart();
					lineOffset = textDraw.getVisibleLineCount();
					break;
				default:
					;
				}
				actualOffset = (int) textDraw.getCurrentPagePosition();
                // Stored as size minus 12: a previewed 24 stores 12.
                settings.setTextSize(bottomInset - 12);     
                TextLayout.resetCache();
				textDraw.updateTextSize(); 
                textDraw.setOffset(pageLocation, lineOffset, true, false);
                textDraw.setScaleMode(false);
                textDraw.invalidate();
                totalPages = 0;
                layout.setVisibility(View.VISIBLE);
                statePanel.setVisibility(View.VISIBLE);
                textDraw.setOnTouch(false);
				// RefreshTimerTask redraws the page 300 ms later.
				Timer timer = new Timer();
				timer.schedule(new RefreshTimerTask(this), 300L);            	
        	}        	
        	// Every ACTION_UP resets the pinch values, pinch or not.
        	lastBrightness = -1;
        	lineSpacing = 0;
        	settings.setZoomState(false);
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
        	// a second finger starts the pinch that changes the text size
        	if ( !this.canStartZoom(ev) ) return totalPages == 2;
        	textDraw.close();
        	brightness = GestureTracker.getSpacing(ev);
        	lastScale = brightness;
        	// A pinch starts only once the book is open and none is already running.
        	if ( totalPages != 2 && !isIdle ){
                int size = settings.getTextSize();
                // The preview starts from the stored size: stored 6 gives 18.
                lastBrightness = size + 12;
                lineSpacing = 0;
                textDraw.setOnTouch(true);
                textDraw.disableAutoLayout();
                totalPages = 2; 
				// closeHandler gets messages 106 to 108 as the pinch begins.
				closeHandler.sendEmptyMessage(106);
				closeHandler.sendEmptyMessage(107);
				closeHandler.sendEmptyMessage(108);
                textSizeLabel.setText(getString(R.string.text_size, Integer.toString(bottomInset)));
                bottomBar3.setVisibility(View.VISIBLE);
				switch (settings.getPageTurnMode()) {
				case 0:
					pageLocation = textDraw.getCurrentPos();
					lineOffset = textDraw.getCurrentCharIndex();
					actualOffset = (int) textDraw.getCurrentPagePosition();
					textDraw.setOffset(pageLocation, lineOffset, true, false);
					textDraw.invalidate();
					break;
				case 1:
				}
                // The first matrix only positions the page at scale 1, rotated in landscape the
                // same way handleZoom does.
                final Matrix ma = new Matrix();
                if ( textDraw.getHeight() < textDraw.getWidth() ){
                	ma.setRotate(90, textDraw.getHeight() / 2, textDraw.getHeight() / 2);
                	if ( settings.getPageTurnMode() == 0 ){
                		ma.postTranslate(textDraw.getWidth() - textDraw.getHeight(), TextDraw.marginLeft);
                	} else {
                		Rect r = PageCurlUtils.getBoxRect();
                		ma.postTranslate(textDraw.getWidth() - textDraw.getHeight() + PageCurlUtils.boxOffset(r.left) + TextDraw.bottomOffset, TextDraw.marginLeft);
                	}
                }else{
                	if ( settings.getPageTurnMode() == 0 ){
                		ma.postTranslate(0, TextDraw.marginLeft);
                	} else {
                		Rect r = PageCurlUtils.getBoxRect();
                		ma.postTranslate(PageCurlUtils.boxOffset(r.left), TextDraw.marginLeft);
                	}
                }
                ma.postScale(1, 1, textDraw.getWidth() / 2, textDraw.getHeight() / 2);
                textDraw.setScaleMode(true);
                textDraw.setScaleMatrix(ma);
                textDraw.invalidate();
                statePanel.setVisibility(View.GONE);
        	}
        	break;
        case MotionEvent.ACTION_MOVE:
        	handleZoom(ev);
        	break;
		}
		// true consumes the event while a pinch is in progress.
		return totalPages == 2;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		isBackPressed = true;
		// Trackball events are ignored during a page turn.
		return textDraw != null ? textDraw.isPageTurning() ? false : textDraw.onTrackballEvent(ev) : false;
	}

	@Override
	protected final void onNoNextChapter() {
		super.onNoNextChapter();
		showEndRecommend(-1);
	}

	@Override
	protected void enterAnimation() {
		this.overridePendingTransition(R.anim.none, R.anim.none);
	}

	@Override
	protected void exitAnimation() {
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void finish() {
		super.finish();
		currentNote = null;
		
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.text_view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 2010, 1654 and 1798 finish the reader.
		if (requestCode == 2010) {
			finish();
		}
		if (listenController != null) {
			ListenModeController controller = listenController;
		}
		if (requestCode == 1654
				|| requestCode == 1798) {
			finish();
		}	
		// Purchase hint answer: RESULT_OK deletes the magazine index file; progress is reported
		// when the page is loaded, and the reader finishes.
		if (requestCode == 4101) {
			if ( resultCode == Activity.RESULT_OK ){
				File f = new File(StoragePaths.resolveWritePath(magazineIndexPath));
				if (f.exists()) f.delete();
			}
			if (textDraw != null && !isIdle && textDraw.isPageLoaded()) {
				reportProgress();
			}
			ImportManager.getInstance().reset();
	        finish(); 
		}
		// Notes changed: they are reloaded and the pages repainted.
		if (requestCode == 101 && textDraw != null) {
			textDraw.setBookNotes();
			textDraw.applyPaintToPages();
			refreshTextView();
		}
		if (requestCode == 231) {
			this.isNightMode = true;
			// Results 0 and 3: the same file and chapter clear the history and jump in place;
			// another file becomes the current book and handler message 2 reopens it.
			if (resultCode == 0 || resultCode == 3) {

				if (data != null) {
					String last = data.getExtras().getString("absolutePath");
					String next = data.getExtras().getString("absolutePath");
					intentExtras = data.getExtras();
					if (filePath.equals(last)
							&& textDraw != null
							&& (chapterName == null || chapterName.equals(next))) {

						textDraw.getTextConfig().clear();

						long location = intentExtras.getLong("location");
						int index = intentExtras.getInt("sectOffset");
						showWaiting(false, 0);
						if (textDraw != null) {
							textDraw.setWaiting(true);
						}
						textDraw.setOffset(location, index, true,
								false);
						refreshTextView();
						return;
					} else {

						filePath = data.getExtras().getString("absolutePath");
						chapterName = data.getExtras().getString("chapterName");
						// The extension is taken again from the new path; a path without a dot
						// keeps the old one.
						int lastIndex = filePath.lastIndexOf('.');
						fileExtension = (lastIndex >= 0 ? filePath
								.toLowerCase().substring(lastIndex)
								: fileExtension);
						intentExtras = data.getExtras();
						showWaiting(false, 0);
						if (textDraw != null) {
							textDraw.setWaiting(true);
						}
						if (textDraw != null) {
							textDraw.setWaiting(true);
						}
						handler.sendEmptyMessage(2);
					}
				}
				return;
			} else if (resultCode == 2
					|| resultCode == 1
					|| resultCode == 5
					|| resultCode == 8
					|| resultCode == 4
					|| resultCode == 6
					|| resultCode == 7) {
				// Results 1, 2 and 4 to 8 carry an intent that is started in place of this screen.
				startActivity(data);
				finish();
				return;
			}		
		}
		// Chapter list pick (1236) and request 9990: the returned intent is started and this
		// screen finishes.
		if (requestCode == 1236 && resultCode == RESULT_OK) {
			hideTopBar(true);
			startActivity(data);
			finish();

		} else if (requestCode == 9990 && resultCode == RESULT_OK && data != null) {
			hideTopBar(true);
			
			startActivity(data);
	        finish();       

		} else if (requestCode == 1655) {
			if (settings.needsReload()) {
				reloadText(this);
			}
		} else if (requestCode == 10000) {
			// A CHM index pick opens that chapter; -1430 finishes.
			if (resultCode == RESULT_OK) {
				openTextChapter(data.getIntExtra("chapterIndex", 0),
						false, 0, 0);
			} else if (resultCode == -1430) {
				finish();
			}
		} else if (requestCode == 10010) {
			if (resultCode == RESULT_OK) {
				openChmChapter(data.getIntExtra("chapterIndex", 0), false, 0, 0);
			} else if (resultCode == -1430) {
				finish();
			}
		} else if (requestCode == 5698) {
			showWaiting(false, 0);
			if (textDraw != null) {
				textDraw.setWaiting(true);
			}
			handler.sendEmptyMessage(1);
		} else if (requestCode == 989) {
			// Chapter identify result 45: jumps to the picked place, or writes it into savedState2
			// or the intent extras when no page view exists.
			if (resultCode == 45) {

				Bundle bundle = data.getExtras();
				long location = bundle.getLong("location");
				int index = bundle.getInt("sectOffset");
				int lineOffset = bundle.getInt("actualOffset");
				LogUtils.info("chapter jump to:" + location);
				pageLocation = location;
				this.lineOffset = index;
				try {
					if (textDraw != null) {
						isNetworkReady = true;
						textDraw.loadBook(location, index, lineOffset);
						refreshTextView();
					} else if (savedState2 != null) {
						savedState2.putLong("offset", location);
						savedState2.putInt("index", index);
						savedState2.putInt("actualOffset", lineOffset);
					} else {
						intentExtras.putLong("location", location);
						intentExtras.putInt("sectOffset", index);
						intentExtras.putInt("actualOffset", lineOffset);
					}
				} catch (Exception e){
					LogUtils.error(e);
				}				
			}
		}    
		
		// Login for comments was cancelled: a logged-in user gets the comment page, otherwise
		// login is asked again with request 2.
		if (requestCode == 2 && resultCode == RESULT_CANCELED && currentBook != null) {
			String bookID = currentBook.getBookId();
			String bookName = currentBook.getName();
			currentBook = new Book();
			currentBook.setBookId(bookID);
			currentBook.setName(bookName);
			if (SessionManager.isLoggedIn()) {
				Intent i = new Intent(this, ShowInfoBrowserActivity.class);
				i.putExtra("code_visit_url", StringUtil.buildVisitUrl(bookID, bookName));
				startActivity(i);
			} else {
				Intent i = new Intent(this, UserLoginActivity.class);
				i.putExtra("request", "comment");
				startActivityForResult(i, 2);
			}
		}
		
		// Login for the next online chapter: the load is retried with the auto scroll and play
		// mode from the result.
		if (requestCode == 1) {
			if (SessionManager.isLoggedIn() && resultCode == RESULT_CANCELED) {
				if (getIntent().getExtras().getString("key_primeval_url") != null
				&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") 
						|| getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
					boolean autoScroll = false;
					int playbook = 0;
					if (data != null) {
						autoScroll = data.getBooleanExtra("key_auto_scroll", false);
						playbook = data.getIntExtra("key_auto_playbook", 0);
					}
					loadChapter(autoScroll, playbook, false);
				}
			}
		}
		// Login for the previous online chapter: the move is retried.
		if (requestCode == -1) {
			if (SessionManager.isLoggedIn() && resultCode == RESULT_CANCELED) {
				if (getIntent().getExtras().getString("key_primeval_url") != null
				&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") 
						|| getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
					openPreviousChapter(true, false);
				}
			}
		}
		// Note edit result: share texts over 140 characters show an error instead of sharing, the
		// label is set and the note saved, then notes are reloaded and repainted.
		if (requestCode == 8100) {
			if (resultCode == Activity.RESULT_OK) {
				if (currentNote != null
						&& data != null
						&& data.getExtras() != null) {

					bookName = data.getStringExtra("share_sina");
					shareBookshopText = data
							.getStringExtra("share_bookshop");

					if (!TextUtils.isEmpty(shareBookshopText)) {
						if (shareBookshopText.length() > 140) {
							ToastUtil
									.show(R.string.note_share_error);
						} else {
							shareHandler
									.sendEmptyMessage(1);
						}
					}
             

					if (!TextUtils.isEmpty(bookName)) {
						if (bookName.length() > 140) {
							ToastUtil
									.show(R.string.note_share_error);
						} else {
							shareHandler
									.sendEmptyMessage(2);
						}
					}

					//创建或更新并保存
					String labelString =data.getStringExtra("note_createorupdata");
					currentNote.setNoteLabel(labelString);
					NoteBean npp = currentNote;
					try {
						long start =npp.getStartOffset() ;
						long end =npp.getEndOffset() ;

						ReadingState chapterInfo;
						chapterInfo = createChapterInfo();
						// Online NDB magazines save through saveFavorite, others through
						// saveReadingProgress, both with the note's start and end offsets.
						if(isNdb1Online){
							String fileName = chapterInfo.path ;
							long location = chapterInfo.location ;
							saveFavorite(fileName, chapterInfo.readRate, chapterInfo.sectOffset, start, end);
						}else{

							if (chapterInfo != null) {
								String fileName = chapterInfo.path;
								long location = chapterInfo.location;
								float scale = chapterInfo.readRate;
								int actualOffset = chapterInfo.sectOffset;
								saveReadingProgress(fileName, location,
										scale, actualOffset,start, end);

							}
						}
					}catch ( Exception e) {
						LogUtils.debug(e);
					}
					textDraw.setNoting(false);
					TextDraw draw = textDraw;
					TextDraw.resetFavoriteCache();
					textDraw.setBookNotes();
					textDraw.applyPaintToVisiblePages();
					textDraw.invalidate();
					
				} else {
				
					textDraw.setNoting(false);

					TextDraw draw = textDraw;
					TextDraw.resetFavoriteCache();
					textDraw.setBookNotes();
					textDraw.applyPaintToVisiblePages();
					textDraw.invalidate();

				}
				// The note popup closes after saving.
				if (popupWindow != null  && popupWindow.isShowing()) {
					popupWindow.dismiss();
					textDraw.setPopWndShowing(false);
				}
				System.gc();
			} else {

				System.gc();
			}
		
			currentNote = null;
		} else if (requestCode == 8200) {
			// Note update result: the same share checks, then the note is saved directly through
			// the store.
			if (resultCode == Activity.RESULT_OK) {

				if (currentNote != null
						&& data != null
						&& data.getExtras() != null) {
					bookName = data.getStringExtra("share_sina");
					shareBookshopText = data
							.getStringExtra("share_bookshop");
					if (!TextUtils.isEmpty(shareBookshopText)) {
						if (shareBookshopText.length() > 140) {
							ToastUtil
									.show(R.string.note_share_error);
						} else {
							shareHandler
									.sendEmptyMessage(1);
						}
					}
         
					if (!TextUtils.isEmpty(bookName)) {
						if (bookName.length() > 140) {
							ToastUtil
									.show(R.string.note_share_error);
						} else {
							shareHandler
									.sendEmptyMessage(2);
						}
					}

					
					String labelString =data.getStringExtra("note_createorupdata");
					currentNote.setNoteLabel(labelString);
					NoteBean npp = currentNote;
					FavoriteStore store = new FavoriteStore();
					store.open();

					try {
						store.save(npp);
					} catch (Exception e) {
						LogUtils.error(e);
					} finally {
						store.close();
					}

				}

				System.gc();
			} else {
				System.gc();
			}
			currentNote = null;
		} else if (requestCode == 1237) {
			// Request 1237 turns the zoom state on.
			settings.setZoomState(true);
		} 

	}

	Handler viewerHandler = new ViewerHandler(this, (byte) 0);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A book that Android hands in comes with its path as the data and no extras, which the
		// reader reads throughout.
		getIntent().putExtras(new Bundle());
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window resizes for the keyboard, which starts hidden.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		FrameLayout layout = (FrameLayout) FrameLayout.inflate(this,
				R.layout.textbrowser, null);

        //启动后台智能分章服务
        SmartSplitChapter.cancelSplit();
		// A running split is cancelled and the split service started before any book opens.
		Intent intent = new Intent(getApplicationContext(), SmartSplitChapter.class);
		getApplicationContext().startService(intent);

		// Instance state and the static snapshot become the two restore sources read by
		// loadChapterNeighbors.
		if (savedInstanceState != null) {
			savedState2 = savedInstanceState;
		}
		if (savedState != null) {
			pendingState = savedState;
		}
		settings = com.nd.android.pandareader.setting.AppSettings.getInstance();

		/* 读取屏幕方向 */
		screen_set = settings.getScreenOrientation();
		// A reader saved while listening in landscape keeps its orientation; otherwise the saved
		// setting is applied.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isListenScreen", false)) {
			isLandscape = true;
		} else {
			/* 设置屏幕方向 */
            setScreen(screen_set);
		}

		// The text size shown when a pinch starts: the stored size plus 12.
		bottomInset = settings.getTextSize() + 12;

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
		// Synopsis and sidebar screens still open are closed.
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

		super.onCreate(savedInstanceState);

		applyBackground();

		if (idleTimer == null) {
			idleTimer = new com.nd.android.pandareader.bookread.ad.AdManager(this);
		}
		configCache = new com.nd.android.pandareader.common.cache.NdDataLoader();
		resources = getResources();

		if (settings.shouldResetTextLayout()) {
			TextLayout.resetCache();
		}

		// Screen size in pixels is passed to each TextDraw.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		initialPage = metrics.widthPixels;
		fontIndex = metrics.heightPixels;

		// A placeholder page view and status strip fill the layout until the book is opened.
		textDraw = new TextDraw(this, null,
				filePath,
				null, null, getIntent().getExtras().getInt("chapterIndex"),
				chapterName, getBookFilePath(), initialPage, fontIndex);
		textDraw.setEmptyView(true);
		addTextDrawToLayout((RelativeLayout) this
				.findViewById(R.id.textbrowseview));
		addStatePanel();
		String primevalURL = getIntent().getStringExtra("key_primeval_url");
		// Site info from the intent for chapter-list and online opens, else from the favorites row
		// for this path; either way the ImportManager is marked running with the book id.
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
					chapterIndex = c.getInt(9);
					bookTitle = c.getString(10);
					bookId = c.getString(11);
					viewMode = c.getInt(12);
					ImportManager batch = ImportManager.getInstance();
					batch.setRunning();
					batch.setKeyword(bookId);
				}
				if (c != null) {
					c.close();
				}
				favoriteDao.close();
			}
		}
		// 从书籍目录下的 info 文件补取站点信息
		if (bookTitle == null) {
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
		// Auto scroll is dropped when the snapshot says it was off or
		// ReaderUtils.isAutoScrollBlocked is true; the snapshot then gets key_auto_scroll true.
		if (autoScroll && savedState != null
				&& !savedState.getBoolean("key_auto_scroll", false)
				|| ReaderUtils.isAutoScrollBlocked(this)) {
			autoScroll = false;
			if (savedState != null) {
				savedState.putBoolean("key_auto_scroll", true);
			}
		}
		// A restore with restoredFlag set ignores the intent's jump state.
		if ((savedInstanceState != null || savedState != null)
				&& restoredFlag) {
			jumpState = 0;
		} else {
			jumpState = getIntent().getIntExtra("key_jump_state", 0);
		}
		// A snapshot from another book or chapter is dropped.
		if (savedState != null && !isStateMatching(savedState)) {
			savedState = null;
		}
		if (jumpState != 0) {
			restoredFlag = false;
		}
		if (primevalURL != null && ReaderUtils.isPurchaseHintShown()) {
			String bookKey = extractBookId(normalizeUrl(primevalURL));
			bookmarkDb.openDatabase(this);
			try {
				int hintState = bookmarkDb.getHintState(bookKey);
				if (hintState == 1) {
					ReaderUtils.setPurchaseHintHidden(false);
				}
			} finally {
				bookmarkDb.close();
			}
		}
		try {
			bottomPanel = SkinSwitcher.create(this);
			bottomPanel.setListener(chapterChangeListener);
			bottomPanel.setViews(new View[] { bookmarkMenu });
			loadingHelper = BrightnessRegulator.create(this, contentLayout);
			loadingHelper.setListener(overlayListener);
			autoScrollHelper = AutoScrollHelper.create(this, contentLayout);
			autoScrollHelper.setListener(menuListener);
			autoScrollHelper.setRollingListener(new RollingShowCallback(this));
		} catch (Throwable e) {
			LogUtils.error(e);
		}

		// The auto-play mode is read from the intent only on a fresh open or when wasRotated is
		// set; the bookshop extra overrides it under the same rule.
		if ((savedInstanceState == null && savedState == null)
				|| wasRotated) {
			autoPlayMode = getIntent().getIntExtra("key_auto_playbook", 0);
			if (autoPlayMode == 2) {
				findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
			}
		} else {
			autoPlayMode = 0;
		}

		if (getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) != 0) {
			if ((savedInstanceState == null && savedState == null)
					|| wasRotated) {
				autoPlayMode = getIntent().getIntExtra(
						"key_auto_playbook_from_bookshop", 0);
			} else {
				autoPlayMode = 0;
			}
		}

		// Any auto-play locks touches and MENU until startPlayback clears the lock.
		if (autoPlayMode != 0) {
			wasRotated = true;
			isBookmarkLoaded = true;
		}

		// A jump opens without a transition animation.
		if (jumpState != 0) {
            overridePendingTransition(0, 0);
		}

		try {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction("android.intent.action.SCREEN_ON");
			intentFilter.addAction("android.intent.action.SCREEN_OFF");
			this.registerReceiver(networkReceiver, intentFilter);
		} catch (Throwable e) {
			LogUtils.warn(e);
		}

		ReaderUtils.init(this);

		// The page back colour is initialized on a separate thread.
		new Thread(new BackPageColorInitializer(this)).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds dialogs by id; unknown ids get a loading dialog that cannot be cancelled.
		CustomDialog dialog = null;
		switch (id) {
		default:
			dialog = new LoadingDialog(this);
			((LoadingDialog) dialog)
					.setMessage(resources
							.getString(R.string.common_message_isLoading));
			((LoadingDialog) dialog).showProgress(true);
			dialog.setCancelable(false);
			break;
		case 456:
			// Checked item is the orientation setting plus one, modulo 3: setting 2 checks 0,
			// setting 0 checks 1, setting 1 checks 2.
			int curButton = (settings.getScreenOrientation() + 1) % 3;
			dialog = (new DialogBuilder(this))
					.setTitle(R.string.screen_orientation)
					.setSingleChoiceItems(R.array.orientation_option,
                            curButton, new OrientationSelectListener(this))
					.setNegativeButton(R.string.common_button_cancel,
							new OrientationCancelListener(this)).create();
			break;
		// 457 and 458 ask about other audio playing; the confirm listener gets the id.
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
		// 460 confirms leaving while a purchase task is alive.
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
		// Tears down the receiver, split service and its binding, listening and its notification,
		// message queues, adapters, page view, popups and helpers.
		try {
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
		ApplicationInit.setFavoriteManager((com.nd.android.pandareader.favorite.note.NoteBean) null);

		ServiceBinder.getInstance().stopService(getApplicationContext(), SmartSplitChapter.class);

		handler.removeMessages(0x67);
		chapterHandler.removeMessages(0);
		if (bookmarkAdapter != null) {
			bookmarkAdapter.release();
			bookmarkAdapter = null;
		}
		if (chapterAdapter != null) {
			chapterAdapter.recycleCache();
			chapterAdapter = null;
		}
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
		// Set when exitReader closed at once.
		if (bookInfoLoaded) {
			ImportManager batch = ImportManager.getInstance();
			batch.reset();
		}
		if (editText != null) {
			ReaderUtils.hideSoftKeyboard(editText);
		}
		if (idleTimer != null) {
			idleTimer.destroy();
		}
		super.onDestroy();
	}
	static NoteBean pendingNote;
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		
		// MENU is ignored while auto playback starts.
		if(keyCode == KeyEvent.KEYCODE_MENU && isBookmarkLoaded){
			return true;
		}
		
		if(listenController!=null && this.listenController.handleKey(keyCode)){
			return true;
		}
		
		// Any key but volume up and down ends auto playback with a toast, while isOffline is
		// false.
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP||keyCode==KeyEvent.KEYCODE_VOLUME_DOWN);
		else{
			if(!isOffline){
				if(autoPlayMode!=0){
					Toast.makeText(this.getApplicationContext(), R.string.display_end_listening, Toast.LENGTH_SHORT).show();
					autoPlayMode=0;
					wasRotated = false;
				}
			}
		}
		// The listen guide is dismissed by any key: its bitmaps are recycled, the settings panel
		// closes and listening starts.
		if(findViewById(R.id.layout_listen_guide)!=null&&findViewById(R.id.layout_listen_guide).getVisibility()==View.VISIBLE){
			findViewById(R.id.layout_listen_guide).setVisibility(View.GONE);
			BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.drawable.text_listen_guide_bg);
	        if(d!=null){
	            if(d.getBitmap()!=null){
	                if(!d.getBitmap().isRecycled()){
	                    d.getBitmap().recycle();
	                }
	            }
	        }
	        BitmapDrawable topGuide = (BitmapDrawable)getResources().getDrawable(R.drawable.text_listen_guide_top);
	        if(topGuide!=null){
                if(topGuide.getBitmap()!=null){
                    if(!topGuide.getBitmap().isRecycled()){
                        topGuide.getBitmap().recycle();
                    }
                }
            }
	        BitmapDrawable stopGuide = (BitmapDrawable)getResources().getDrawable(R.drawable.text_listen_guide_stop);
	        if(stopGuide!=null){
                if(stopGuide.getBitmap()!=null){
                    if(!stopGuide.getBitmap().isRecycled()){
                        stopGuide.getBitmap().recycle();
                    }
                }
            }
	        BitmapDrawable startGuide = (BitmapDrawable)getResources().getDrawable(R.drawable.text_listen_guide_start);
	        if(startGuide!=null){
                if(startGuide.getBitmap()!=null){
                    if(!startGuide.getBitmap().isRecycled()){
                        startGuide.getBitmap().recycle();
                    }
                }
            }
			hideListenSetting();
			startPlayback(true);
			return true;
		}
		
		// While the wait indicator shows, keys are swallowed and a running search is cancelled.
		if(getWaiting().isShowing()){
			if(this.isLoadingChapter){
				handler.sendEmptyMessage(104);
			}
			return true;
		}

		if(this.isIdle){
			return true;
		} else if(headJumpPanel.getVisibility() == View.VISIBLE){
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP){
				View tv_jump = findViewById(R.id.jumpi_head);
				if(tv_jump != null)
					tv_jump.performClick();
				hideJumpTop();
				return true;
			}
			hideJumpTop();
		}else if(endJumpPanel.getVisibility() == View.VISIBLE){
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				View tv_jump = findViewById(R.id.jumpi_end);
				if(tv_jump != null)
					tv_jump.performClick();
				hideJumpBottom();
				return true;
			}
			hideJumpBottom();
		}
		else if(chapterLoading||autoScroll){ 
			// A loading chapter or auto scroll is stopped by any key.
			setLoadingState(true);
			
			return true;
		} 
		Boolean bool;
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			// Volume keys reach the parent only when the page view exists and is ready.
			if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP)
					&& (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
					|| (this.textDraw == null)
					|| !this.textDraw.isReady())
				;
			 else {
				bool = Boolean.valueOf(super.onKeyDown(keyCode, event));
				return bool;
			}
		} else{
			// MENU closes the topmost layer first: end panel, listen black screen, popups,
			// toolbar, search, jump panel or listen settings; the menu opens only when none of
			// those was up.
			if(controlPanel != null
					&& controlPanel.getVisibility() == View.VISIBLE){
				hideControlPanel();
				return true;
			}else if(listenController!=null && this.listenController.hideBlackScreen()){
				return true;
			}
			if(loadingHelper != null && loadingHelper.isShowing()){
				loadingHelper.hide();
			}else if(brightnessPopup!=null && this.brightnessPopup.isShowing()){
				this.brightnessPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				return true;
			}
			
			if(fontPopup!=null && this.fontPopup.isShowing()){
				this.fontPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				this.textDraw.setShowNote(false);
				currentNote=null;
				return true;
			}
			
			if(popupWindow!=null && this.popupWindow.isShowing()){
				popupWindow.dismiss();
				textDraw.setNoting(false);
				TextDraw.resetFavoriteCache();
				textDraw.applyPaintToVisiblePages();
				textDraw.invalidate();
				return true;
			}
			
			if((menuView.getVisibility()==View.VISIBLE)||
					(bookmarkMenu.getVisibility()== View.VISIBLE)){
				hideTopBar(true);
			}else{
				if(searchPanel.getVisibility()==View.VISIBLE){
					hideSearchPanel();
				}else{
					if(bottomBar.getVisibility()==View.VISIBLE){
						resetReadingState();
					}else if((findViewById(R.id.LinearLayoutListener)!=null) && (findViewById(R.id.LinearLayoutListener).getVisibility()==View.VISIBLE)){
						hideListenSetting();
					}else{
						showMenu();
					}
				}
			}
			
			return true;
		}
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			if (((this.textDraw != null) && this.textDraw.isReady()) || !isOffline || isWaiting() || wasRotated
					|| (listenController!=null && this.listenController.hideBlackScreen())) {
				return true;
			}
			if(brightnessPopup!=null && this.brightnessPopup.isShowing()){
				this.brightnessPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				return true;
			}
			
			if(fontPopup!=null && this.fontPopup.isShowing()){
				this.fontPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				this.textDraw.setShowNote(false);
				currentNote=null;
				return true;
			}
			
			if(popupWindow!=null && this.popupWindow.isShowing()){
				popupWindow.dismiss();
				textDraw.setNoting(false);
				TextDraw.resetFavoriteCache();
				textDraw.applyPaintToVisiblePages();
				textDraw.invalidate();
				return true;
			}
			if(menuView.getVisibility()!=View.VISIBLE){
				
				try {
					//500毫秒内只翻一次页
					long now = System.currentTimeMillis();
					// At most one turn per 500 ms: presses at 1000, 1300 and 1600 ms turn at 1000
					// and 1600.
					if(now-this.bookPosition > 500){
						this.bookPosition = now;
						// Flip mode 0 calls nextPage, other modes performFlip.
						if(settings.getFlipMode()==0){
							this.textDraw.nextPage();
						}else{
							this.textDraw.performFlip();
						}
					}
				} catch (RuntimeException e) {
					LogUtils.error(e);
				}	
				return true;
			}
		}else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			if (((this.textDraw != null) && this.textDraw.isReady()) || !isOffline || isWaiting() || wasRotated
					|| (listenController!=null && this.listenController.hideBlackScreen())) {
				return true;
			}
			if(brightnessPopup!=null && this.brightnessPopup.isShowing()){
				this.brightnessPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				return true;
			}
			
			if(fontPopup!=null && this.fontPopup.isShowing()){
				this.fontPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				this.textDraw.setShowNote(false);
				currentNote=null;
				return true;
			}
			
			if(popupWindow!=null && this.popupWindow.isShowing()){
				popupWindow.dismiss();
				textDraw.setNoting(false);
				TextDraw.resetFavoriteCache();
				textDraw.applyPaintToVisiblePages();
				textDraw.invalidate();
				return true;
			}
			if(menuView.getVisibility()!=View.VISIBLE){
				try {
					//500毫秒内只翻一次页
					long now = System.currentTimeMillis();
					if(now-this.bookPosition > 500){
						this.bookPosition = now;
						if(settings.getFlipMode()==0){
							this.textDraw.prevPage();
						}else{
							this.textDraw.dispatchPendingActions(false);
						}
					}
				} catch (Exception e) {
					LogUtils.error(e);
				}	
				return true;
			}
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
			if((menuView.getVisibility()!=View.VISIBLE)){
				// D-pad turns clear the browse history first; right calls prevPage or
				// dispatchPendingActions(false), left nextPage or performFlip.
				this.textDraw.getTextConfig().clear();
				if(settings.getFlipMode()==0){
					this.textDraw.prevPage();
				}else{
					this.textDraw.dispatchPendingActions(false);
				}
			}
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
			if((menuView.getVisibility()!=View.VISIBLE)){
				textDraw.getTextConfig().clear();
				try {
					if(settings.getFlipMode()==0){
						this.textDraw.nextPage();
					}else{
						this.textDraw.performFlip();
					}
				} catch (RuntimeException e) {
					LogUtils.error(e);
				}
				return true;
			}
			
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			// BACK closes the topmost layer like MENU does; with nothing open it leaves the
			// reader.
			isBackPressed = false;	
			if(controlPanel != null && controlPanel.getVisibility() == View.VISIBLE){
				hideControlPanel();
				return true;	
			}else if(listenController!=null && this.listenController.hideBlackScreen()){
				return true;
			}
			if(brightnessPopup!=null && this.brightnessPopup.isShowing()){
				this.brightnessPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				return true;
			}
			
			if(fontPopup!=null && this.fontPopup.isShowing()){
				this.fontPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				this.textDraw.setShowNote(false);
				currentNote=null;
				return true;
			}
			
			if(popupWindow!=null && this.popupWindow.isShowing()){
				popupWindow.dismiss();
				textDraw.setNoting(false);
				TextDraw.resetFavoriteCache();
				textDraw.applyPaintToVisiblePages();
				textDraw.invalidate();
				return true;
			}
			
			if(loadingHelper != null && loadingHelper.isShowing()){
				loadingHelper.hide();
			}
			else if(menuView.getVisibility()==View.VISIBLE){
				hideTopBar(true);
			}else if(searchPanel.getVisibility()==View.VISIBLE){
				hideSearchPanel();
			}else{
				if(bottomBar.getVisibility()==View.VISIBLE){
					resetReadingState();
				}else if((findViewById(R.id.LinearLayoutListener)!=null) && (findViewById(R.id.LinearLayoutListener).getVisibility()==View.VISIBLE)){
					hideListenSetting();
			 	}else{
			 		
			 		// A live purchase task asks first with dialog 460.
			 		if(PurchaseUtil.isTaskAlive()){
			 			showDialog(460);
			 			return true;
		 			}
			 		
			 		// canClickBack(800) filters repeated presses.
			 		if (this.canClickBack(800L)) {
			 			// On this device model, exit is not called here: FLAG_FORCE_NOT_FULLSCREEN is
			 			// added and configHandler gets message 0 after 50 ms.
			 			if (Build.MODEL.equals("HTC One X")) {							
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
							this.configHandler.sendEmptyMessageDelayed(0, 50L);
						}else {
							exitReader();
						}
	            	}
			 	}
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		// Volume key releases are consumed, as their presses are.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {			
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		// Stops analytics, cancels a running search (104) and clears waiting state before pausing.
		AnalyticsHelper.stopSession(this);
		if (handler != null) {
			handler.sendEmptyMessage(104);
		}
		hideWaiting();
		if(textDraw!=null) textDraw.setWaiting(false);
		if(this.chapterLoadHandler!=null){
			this.chapterLoadHandler.removeMessages(114);
		}
		// A pinch that changed the size re-applies the day or night brightness once.
		if(this.isDayMode){
			try {
				FileNameUtil.apply(AppSettings.getInstance().isNightMode() ?
						AppSettings.getInstance().getNightBrightness() : AppSettings.getInstance().getDayBrightness());
			} catch (Exception e) {
				LogUtils.error(e);;
			}
			this.isDayMode = false;
		}
		setLoadingState(false);
		super.onPause();
		ShakeSensorManager.getInstance().unregister();
		if(isPhoneCallIn && listenController!=null) listenController.stopPlayback();
		// Captures the position by flip mode and reports progress unless a chapter was loaded, so
		// onResume and onSaveInstanceState reopen at this place.
		if(textDraw != null && !isIdle){
			if(textDraw.isPageLoaded()){
				textDraw.resetScroll();
				int mode = settings.getFlipMode();
				switch(mode){
				case 0:
					pageLocation = this.textDraw.getCurrentPos();
					lineOffset = this.textDraw.getCurrentCharIndex();
					break;
				case 1:
					pageLocation = this.textDraw.getChapterStart();
					lineOffset = this.textDraw.getVisibleLineCount();
					break;
				default:
					break;
				}
				this.actualOffset = (int)this.textDraw.getCurrentPagePosition();
				this.chapterLoading = false;
				if(!isChapterLoaded)
				{
					reportProgress();
				}
			}
		}
		
		// Automatic orientation (2) is pinned to the current orientation when the pause is not a
		// configuration change; portrait stores 0, landscape 1.
		if (this.getChangingConfigurations() == 0&&screen_set==2) {
			int orientation = this.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screen_set=0;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				screen_set=1;
			}
		}

		// Lend count snapshot compared in onResume.
		lastUpdateTime = BitmapPool.getInstance().getLendCount();
		
		if(loadingHelper != null){
			loadingHelper.cancelAutoHide();
		}
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch(id){
			// The orientation dialog gets dismiss and cancel listeners bound to its id.
			case 456:
				dialog.setOnDismissListener(new DialogDismissListener(this, id));
				dialog.setOnCancelListener(new DialogCancelListener(this, id));
				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		AnalyticsHelper.initAnalytics(this);
		// Loads the ad timer and restarts smart splitting if it is still pending.
		handler.sendEmptyMessage(9999);
		startSmartSplit();

		if (listenController != null) {
			listenController.resumeIfPending();
		}

		// 如果开启全屏
		if (settings.isFullScreen()) {
			// 判断下是否已经处于全屏
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			boolean isFullScreen = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// 如果还没有处于全屏状态
			if (!isFullScreen) {
				// 则设置全屏
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				// FLAG_FULLSCREEN is added only when the setting asks for it and the window lacks
				// it.
				getWindow().setAttributes(lp);
			}
		}
		else{
			// 判断下是否处于全屏
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			boolean isFullScreen = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// 如果处于全屏
			if (isFullScreen) {
				// 去除全屏设置
				lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// It is removed when the setting is off and the window has it.
				getWindow().setAttributes(lp);
			}
			// 去除FLAG_LAYOUT_NO_LIMITS标志位
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		// Menus and the jump panel are closed on return.
		if (menuView.getVisibility() == View.VISIBLE) {
			hideTopBar(false);
		}

		if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
			resetReadingState();
		}

		AnalyticsHelper.startSession(this);
		// While listening, the notification is posted again.
		if (textDraw != null && textDraw.isReady()) {
			cancelNotification();
			showListenNotification();
		}

		if (!isLandscape) {
			// 根据用户设置切换横竖屏
			if (settings.getScreenOrientation() == 2) // 自动切换屏幕
			{
				// Automatic orientation: when the device orientation differs from the pinned
				// screen_set, orientation is released and the call returns early; a mismatch with
				// a fixed setting also returns after setScreen.
				int orientation = getResources().getConfiguration().orientation;
				if ((orientation == Configuration.ORIENTATION_PORTRAIT && screen_set == 1)
					|| (orientation == Configuration.ORIENTATION_LANDSCAPE && screen_set == 0))
				{
					screen_set = 2;
					setScreen(2);
					return;
				}
				screen_set = 2;
				setScreen(2);
			}
			else if (screen_set != settings.getScreenOrientation())
			{
				setScreen(settings.getScreenOrientation());
				return;
			}
		}
		// 刷新当前界面
		if (!isIdle) {
			// Changed settings rebuild the page view and reload at the saved position; failures
			// are logged.
			if (settings.isSettingChanged()) {
				try {
					LogUtils.info("settingchange:open");
					PageCurlUtils.getBackColor(true);
					RelativeLayout l = (RelativeLayout)findViewById(R.id.textbrowseview);
					l.removeView(textDraw);
					addTextDrawToLayout(l);
					TextLayout.resetCache();
					textDraw.loadBook(pageLocation, lineOffset, actualOffset);
					textDraw.clearListener();
				} catch (IllegalStateException e) {
					LogUtils.error(e);
				} catch (RuntimeException e) {
					LogUtils.error(e);
				}
				if (statePanel != null) {
					(statePanel).initPaint();
				}
				System.gc();
				settings.setSettingChanged(false);
				textDraw.invalidate();
			}
			else if (textDraw == null) {
				// With no page view, message 1 goes to the handler.
				handler.sendEmptyMessage(1);
			}
			else if (lastUpdateTime!=0L && lastUpdateTime != BitmapPool.getInstance().getLendCount()) {
				// Bitmaps lent since the pause: the pages are rebuilt unless request 989 just
				// reloaded them.
				LogUtils.info("onResume() reInit because bitmaps changed , mBitmapOperationCount :" + lastUpdateTime);
				lastUpdateTime = BitmapPool.getInstance().getLendCount();

				if (isNetworkReady) {
					isNetworkReady = false;
				}
				else {
					try {
						textDraw.updatePages();
						textDraw.applyPaintToPages();
						refreshTextView();
					}
					catch (Exception e) {
						LogUtils.error(e);
					}
				}
			}
			else if (textDraw != null) {
				// Otherwise notes are refreshed and pages repainted.
				textDraw.setBookNotes();
				textDraw.applyPaintToPages();
				refreshTextView();
			}
		}
		// The jump panel, search panel and menu views are found and wired on every resume.
		progressBar = (SeekBar)findViewById(R.id.seek);
		findViewById(R.id.panel_jump).setVisibility(View.VISIBLE);
		bottomBar = findViewById(R.id.jump_panel);
		bottomBar.setOnTouchListener(new ConsumeTouchListener(this));
		hintText = (TextView) findViewById(R.id.tv_percent);
		hintText.setText(readPercent + "%");
		hintText.setOnClickListener(new JumpDialogClickListener(this));
		// Seek bar: readPercent 25.0 gives progress 250.
		progressBar.setProgress(Math.round(readPercent*10.0F));
		progressBar.setOnSeekBarChangeListener(progressChangeListener);		
		CaptionTextHelper.applyStyle(progressBar);
		searchPanel = findViewById(R.id.search_panel);
		searchButton = (Button) findViewById(R.id.search_start_button);
		searchButton.setOnClickListener(fontClickListener);
		jumpEdit = (EditText) findViewById(R.id.keyword_text);
		jumpEdit.setOnFocusChangeListener(new KeyFocusChangeListener(this));
		
		((TextView)findViewById(R.id.text_menu_item_1)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_2)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_3)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_4)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_5)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_6)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_7)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_8)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_9)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_10)).setLayoutParams(getTextLayoutParams());
        // All ten menu items and the brightness item share one click listener.
        findViewById(R.id.text_menu_item_1).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_2).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_3).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_4).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_5).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_6).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_7).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_8).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_9).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_10).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_brightness).setOnClickListener(shareClickListener);
		// Day mode shows the night-mode item, and night mode the day-mode item.
		if(settings.isDayMode()){
			((TextView)findViewById(R.id.text_menu_item_4)).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.menu_nightmode_selector), null, null);
			((TextView)findViewById(R.id.text_menu_item_4)).setText(R.string.label_menu_nightmode);
		}else {
			((TextView)findViewById(R.id.text_menu_item_4)).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.menu_daymode_selector), null, null);
			((TextView)findViewById(R.id.text_menu_item_4)).setText(R.string.label_menu_daymode);
		}
		SkinManager.getInstance().setViewSkin(findViewById(R.id.text_menu_item_4), false);
		findViewById(R.id.top_title_back).setOnClickListener(pageTurnClickListener);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		menuAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
		hideAnimation.setDuration(200L);
		menuAnimation.setDuration(200L);
		if (textDraw != null && textDraw.hasPendingKey()) {
            ShakeSensorManager.getInstance().register(this);
		}else{
			ShakeSensorManager.getInstance().unregister();
		}
		applyBackground();

        // 滑动翻页时为阅读视图使用软件层
        if ((textDraw != null)
	            && AppSettings.getInstance().getPageTurnMode() == 1
	            && AppSettings.getInstance().isSoftwareRendering()) {
	        ReaderUtils.setLayerTypeSafe(textDraw, View.LAYER_TYPE_SOFTWARE);
	    }

		// A locked reader with no bookmark at the current place resets the bookmark icon.
		if (isLocked
				&& (!textDraw.isLayoutReady())
				&& (!hasBookmarkAtPosition())
				&& (bookmarkMenu != null)) {
			resetBookmarkIcon();
		}

		// Eyestrain reminder: overlays and popups close, menu item 9 is clicked once, then the
		// reminder is disarmed.
		if (EyestrainManager.isArmed()) {
			if (textDraw != null && textDraw.isNoteMode()) {
				textDraw.close();
				textDraw.resetPages();
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (fontPopup != null && fontPopup.isShowing()) {
				fontPopup.dismiss();
				textDraw.setPopWndShowing(false);
				textDraw.setShowNote(false);
				currentNote = null;
			}
			if (jumpDialog != null && jumpDialog.isShowing()) {
				ReaderUtils.hideSoftKeyboard(editText);
				jumpDialog.dismiss();
			}
			if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
				bottomBar.setVisibility(View.GONE);
			}
			if (loadingHelper != null && loadingHelper.isShowing()) {
				loadingHelper.hide();
			}
			findViewById(R.id.text_menu_item_9).performClick();
			EyestrainManager.setArmed(false);
		}
		if (isNetworkReady) {
			isNetworkReady = false;
		}
		if (textDraw != null && !textDraw.isDragging()) {
			showWaiting(false, 0);
		}

		// 恢复屏幕时再尝试下
		if (!isSkinChanged()) {
			// Shake registration follows the menu skin unless a skin change is in progress.
			updateBrightness(false);
		}
	}
	

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		
		// Auto scroll is saved on when a chapter is loading or scrolling runs.
		out.putBoolean("key_auto_scroll", chapterLoading || autoScroll);
		out.putBoolean("isListenScreen", isLandscape);
		// Jump state 0, so a restore keeps the saved position.
		out.putInt("key_jump_state", 0);
		out.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));

        // Position comes from the open page view, else the earlier instance state, else the
        // intent.
        if (textDraw != null && !isIdle && textDraw.isPageLoaded() && !textDraw.isEmpty()) {
        	int readModel = settings.getPageTurnMode();
        	switch (readModel){
            case 0:
            	pageLocation = textDraw.getCurrentPos();
				lineOffset = textDraw.getCurrentCharIndex();
            	break;
            case 1:
            	pageLocation = textDraw.getChapterStart();
            	lineOffset = textDraw.getVisibleLineCount();
            	break;
            default:
            	break;
            }
        	actualOffset = (int) textDraw.getCurrentPagePosition();
        }
        else if (savedState2 != null) {
        	pageLocation = savedState2.getLong("offset");
        	lineOffset = savedState2.getInt("index");
        }
        else {
        	Bundle extras = getIntent().getExtras();
        	pageLocation = extras.getLong("location");
        	lineOffset = extras.getInt("sectOffset");
        }

        out.putLong("offset", pageLocation);
        out.putInt("index", lineOffset);
        out.putInt("actualoffset", actualOffset);
        out.putString("returnMsg", "");
        out.putString("absolutePath", filePath);
        out.putString("chapterName", chapterName);
        out.putString("from", fromSource);
        out.putInt("chapterIndex", chapterIndex);
        out.putStringArrayList("fileList", intentExtras.getStringArrayList("chaptersList"));

        // The static snapshot is filled once per open; its match keys let isStateMatching reject
        // it for another chapter.
        if (savedState == null) {
        	savedState = new Bundle();
        	savedState.putAll(out);
        	savedState.putString("statePath", getIntent().getStringExtra("absolutePath"));
        	savedState.putInt("stateChapterIndex", chapterIndex);
        	savedState.putString("stateChapterName", chapterName);
        	savedState.putBoolean("mNoJumpAdjust", restoredFlag);
        }
        // Auto scroll in the snapshot is refreshed on each save and is false while the keyguard is
        // locked.
        savedState.putBoolean("key_auto_scroll", !ReaderUtils.isKeyguardLocked(this) && (chapterLoading || autoScroll));
        // The intent extras are kept under bundle when PageSize asks for it.
        if (PageSize.getInstance().keepBundle) {
            out.putBundle("bundle", intentExtras);
        }
    }
	
	@Override
	public boolean onSearchRequested() {
		// The search key opens the panel, and pressing it again runs the search.
		if (searchPanel.getVisibility() != View.VISIBLE) {
			showSearchPanel();
		}else {
			searchButton.performClick();
		}
		return true;
	}
	
	/**
	 * 切换皮肤后的操作
	 */
	@Override
	public void onSkinChanged(boolean isSkinDay) {
		// Shake registration is recomputed after a skin change, before the parent applies it.
		updateBrightness(true);

		super.onSkinChanged(isSkinDay);
	}

    // 触屏事件
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        return super.onTouchEvent(event);
    }
	
	@Override  
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball use sets isBackPressed.
		isBackPressed = true;  
		return super.onTrackballEvent(event);  
	}

}
