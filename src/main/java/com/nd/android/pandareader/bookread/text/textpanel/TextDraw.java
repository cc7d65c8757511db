package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.TextState;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.PageTurner;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareader_ssj.R;
import java.lang.reflect.Field;
import java.util.LinkedList;
import android.os.Message;
import com.nd.android.pandareader.bookread.text.BrowseHistory;
import java.util.Iterator;
import com.nd.android.pandareader.setting.color.TypefaceManager;
import com.nd.android.pandareaderlib.book.TextSource;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.listen.TextPager;
import android.graphics.PaintFlagsDrawFilter;
import android.database.Cursor;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareaderlib.book.ChapterTextSource;


/**
 * 主管页面绘制和用户手势处理
 */
// A view that pages through book text.
//管理预加载的文字页面的类，在此进行页面的绘制、拖拽操作、页面切换的操作
public class TextDraw extends View implements GestureDetector.OnGestureListener {
    /**
     * Time of the last accepted press in the flip mode; onTouchEvent drops a press that comes
     * within 300 ms of it. It is static, so every TextDraw instance shares it, and a value lying
     * in the future is first pulled back to the current time.
     */
    private static long lastTapTime;
    /**
     * Pixel sizes converted once from dp when the class loads: paddingSmall is taken off the page
     * height in updateLayoutSize, and the two gaps place the magnifier MEDIUM_GAP above the finger
     * or LARGE_GAP below it when there is no room above.
     */
    public static int paddingSmall = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(30.0F);
    public static int MEDIUM_GAP = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(50.0F);
    public static int LARGE_GAP = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(110.0F);
    // 没操作申请
public static int STATE_NONE = 0;
    // 前进
public static int STATE_FORWARD = 1;
    // 后退
public static int STATE_BACKWARD = 2;
    // 锁死状态
public static int STATE_LOCKED = 3;
    /** Bitmap缓存页锁 */
    public static ReentrantLock layoutLock = new ReentrantLock();
    // 左边框距离
// 页面上边距
public static int marginLeft = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(AppSettings.getInstance()
            .getMarginLeft());
    // 底部高度
// 页面左右边距
public static int bottomOffset = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(AppSettings.getInstance()
            .getBottomOffset());
    // 底部增量
public static int bottomInset = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(AppSettings.getInstance()
            .getBottomInset());
    /**
     * Bottom padding is subtracted from the screen height together with paddingSmall and the top
     * margin to get pageHeight, and added back in getContentBottom; updateLayoutSize refreshes it
     * from the settings.
     */
    public static int bottomPadding = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(AppSettings.getInstance()
            .getBottomPadding());
    /**
     * Movement slop: a move farther than this from the long-press point cancels the pending
     * long-press timer, and while that timer runs it is also the drag distance that starts a
     * finger flip.
     */
    public static final int paddingTiny = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(8.0F);
    /**
     * Display name read from the source in loadBook and returned by getBookName.
     */
    String bookName;
    /**
     * Created or resized by loadBook only when the turn mode is 1; release sets it to null, and
     * turnPage checks for that before using it.
     */
    PageTurner pageAnimator;
    private volatile PageBitmap currentPageState;
    private volatile PageBitmap secondPageState;
    /**
     * hasSelection and canFlip describe a finger-driven flip in the page mode: hasSelection is set
     * when a press lands in a side third, canFlip once the drag passes the threshold;
     * startPageTurn clears both.
     */
    boolean hasSelection;
    /**
     * True only while dispatchPendingActions or performFlip turns a page without animation;
     * handleTapInPageMode does not start an animated turn while it is set.
     */
    boolean plainTurnRunning;
    private boolean hasPendingPageTurn;
    private boolean backgroundMaskVisible;
    /**
     * Any true value makes isTurnIdle false, which hides the sentence rectangle and makes
     * selectText refuse.
     */
    boolean canFlip;
    /**
     * Turn direction reported by PageTurner (1 or 2, and 65 or 66 from a tap); updateCurrentPages
     * reads it to choose which neighbour slot is the page being left.
     */
    private int lastAction;
    private boolean isNavigating;
    private boolean isSecondDragging;
    private boolean hasPendingMenuAction;
    /**
     * Set when startPageLoad cannot query the source, in which case no load thread was started.
     */
    boolean pageLoadFailed;
    private boolean isScrollBarDragging;
    /**
     * Magnifier parts: onLongPress creates zoomView and popupWindow together on first use,
     * magnifierPosition is the popup's top-left relative to this view, and zoomBitmap is the frame
     * whose size sets the crop scale.
     */
    PopupWindow popupWindow;
    ZoomView zoomView;
    Bitmap zoomBitmap;
    /**
     * Zoomed crop of the parent's drawing cache shown inside the magnifier; releaseGraphics
     * recycles it.
     */
    Bitmap contentBitmap;
    Point magnifierPosition;
    /**
     * When a move finds this set but the window not showing, drawRunnable is run at once instead
     * of waiting for its delay.
     */
    boolean popupShowing;
    /** 行高 */
int lineHeight;
    // 行间距离
/** 行间距 */
int lineSpacing;
    /** 当前bitmap页正文text坐标原点距页边界的距离 */
int charSpacing;
    /** 指示向后是否已到内容末尾 */
boolean atChapterEnd;
    /**
     * Monitor held by hasSelectionContent while it reads slots 1 and 3.
     */
    final byte[] pageLock = new byte[0];
    /**
     * Shared text paint: loadBook and updateTextSize set its size to lineHeight, and every page
     * layout and redraw in this view uses it.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Character index within the starting paragraph: buildNextPage selects that line when the
     * strip is empty and the value is non-zero; loadBook and setOffset set it.
     */
    int charPosition = 0;
    /**
     * Running y cursor for buildPrevPage and preloadPage; each paragraph is laid out at it and it
     * advances to the y that layoutParagraphFull returns.
     */
    float layoutY = 0.0F;
    /** 文档IO接口 */
RandomSource bookReader = null;
    /** 当前页面Y轴滚动的偏移量 */
float scrollOffset = 0.0F;
    /**
     * 本页面的宽度。
     */
int pageWidth = -1;
    /**
     * 本页面的高度。
     */
int pageHeight = -1;
    /**
     * Reset to true after each draw; scrollByDelta refuses to move while it is false and no load
     * is running.
     */
    boolean canScroll = true;
    /**
     * Receives a copy of each down event while the rolling panel is shown (setRollingShow).
     */
    private Handler adjustScrollHandler = null;
    /**
     * Tool-control handler set by setToolControlHandler; nearly every user action is reported
     * through it as a what code, so it must be set before the view takes input.
     */
    Handler handler = null;
    Handler layoutCompleteHandler = null;
    private Handler refreshHandler = null;
    /** 本页面可见文本高度,即显示的正文可见区域 */
int viewHeight = -1;
    /** 已有的Bitmap页面 */
CircularObjectDeque chapterList = new CircularObjectDeque();
    /**
     * Width-bound text measurer built by updateLayoutSize from the paint, pageWidth and character
     * spacing; PageLayout.create uses it, and onDraw rebuilds it while it is still null.
     */
    TextLayout bookFile = null;
    /** 是否为最后一页 */
/** 指示向前是否已到内容开头 */
boolean atLastPage = false;
    /**
     * Redraw-report flag raised by setPercentInvalidate; the next onDraw that is not flinging
     * clears it and posts message 0 to drawFinishHandler after 50 ms. isLayoutReady returns it.
     */
    private boolean isTouchDown = false;
    /** 是否为边界页 */
boolean isAtPageEdge = false;
    /** 当前页面要搜索的字符 */
String currentText = null;
    /**
     * Carries on the motion after a fling in the scrolling mode (onFling passes it the reversed
     * vertical speed).
     */
    private FlingRunnable flingScroller = new FlingRunnable(this, (byte) 0);
    private AutoScrollRunnable autoScroll = new AutoScrollRunnable(this, (byte) 0);
    boolean isTapped = false;
    /**
     * Volatile because background loads and the UI thread both read it; while set, scroll-driven
     * loads are not started and onDraw polls instead of starting a load.
     */
    volatile boolean isLoading = false;
    private boolean actionEnabled = true;
    private boolean isFlipping = false;
    boolean animating = false;
    boolean isLongPressBlocked = false;
    /**
     * Moves by the same page gap as scrollOffset whenever a page is added to or dropped from the
     * strip.
     */
    int pageIndex = 0;
    boolean hasPendingKeyEvent = false;
    /**
     * 当前页面的Context
     */
Context context = null;
    /**
     * When non-zero, loadBook and setOffset scroll the view back to 0,0 and zero it.
     */
    int pageCount = 0;
    private boolean hasSelectionStart = false;
    /**
     * buildPrevPage resets it to 0 and buildPage adds one for each page it stores.
     */
    int chapterCount = -1;
    private boolean hasTouchUp = false;
    /**
     * Set by scrollByDelta when the last strip page reaches the top of the view and the scroll is
     * pinned there; any backward scroll clears it.
     */
    boolean atFirstPage = false;
    boolean isNoting = false;
    /**
     * True while note selection is on (setNoting): touches go through onMagnifierTouch and
     * updateSelection, the handles and live selection are drawn, and flings and long presses are
     * refused.
     */
    boolean flingActive = false;
    private boolean hasAlternateSelection = false;
    private boolean shouldRestoreSelection = true;
    MotionEvent lastMotionEvent = null;
    private Timer longPressTimer = null;
    private boolean isShowingSelection = false;
    private boolean hasPendingKeyAction = false;
    /**
     * 指示是否在惯性滚动中
     */
boolean flinging = false;
    private boolean hasPendingScrollBar = false;
    private boolean pageSnapshotSaved = false;
    /**
     * Selection start point (start handle) in view coordinates; endTouchX and selectEndY below
     * hold the end handle's point.
     */
    float downX = 0.0F;
    float endTouchX = 0.0F;
    float downY = 0.0F;
    float selectEndY = 0.0F;
    /**
     * Which handle a drag moves: -1 the start, 1 the end, 0 none; ACTION_UP resets it to 0.
     */
    int dragDirection = 0;
    /**
     * Set on ACTION_DOWN in note mode when the finger lands on the start handle; flingFlag is the
     * same for the end handle. While either is set, the touch y is shifted by the handle height.
     */
    private boolean hasMovedBeyondSlop = false;
    private boolean flingFlag = false;
    /**
     * Scale matrix reused for each magnifier crop.
     */
    Matrix matrix = new Matrix();
    private boolean drawingCache = false;
    boolean selectionChanged = false;
    private boolean brightShown = false;
    private ArrayList noteList = null;
    private NoteBean currentNote = null;
    private TextState textState = new TextState();
    /**
     * Point of the last press or accepted flip move in the flip mode; later moves are measured
     * against it.
     */
    private PointF touchPoint = new PointF();
    private int lastMoveX = -1;
    private int lastMoveY = -1;
    /**
     * 选择区域起始位置的X轴坐标
     */
private float selectLeft = 0.0F;
    /**
     * 选择区域起始行的Y轴坐标
     */
private float selectStartY = 0.0F;
    /** 选区结束文字的最后一行X坐标 */
private float endLineX = 0.0F;
    /** 选区结束文字的最后一行Y坐标 */
private float endLineY = 0.0F;
    private float scrollStartY = 0.0F;
    /**
     * Set by setSearchPanelShow; together with keyWorkRequested it makes each touch send message
     * 113.
     */
    private boolean isSelectingStart = false;
    private boolean isSelectingEnd = false;
    private Bitmap currentPageBitmap = null;
    private Bitmap nextPageBitmap = null;
    private Bitmap previousPageBitmap = null;
    private Bitmap backPageBitmap = null;
    /**
     * Lets scrollPage send its boundary message once: scrollPage clears it after the first send,
     * and later pulls only reset the scroll.
     */
    private boolean canTurnPage = true;
    private BitmapDrawable magnifierDownDrawable = null;
    private BitmapDrawable magnifierUpDrawable = null;
    // 放大镜的位置上下标志
boolean isMagnifierBelow = true;
    /**
     * Direction counter for scrollByDelta, kept between -2 and 2; a load in the scroll direction
     * starts only once the counter shows the scroll has kept that direction (above 1 or below -1).
     */
    private int scrollVelocityCount = 0;
    private boolean isAutoScrolling = false;
    private Matrix rotateMatrix = null;
    private Bitmap rotatedBitmap = null;
    /**
     * Set by startPageLoad; onLongPress ignores presses for one second after it.
     */
    private long lastDrawTime = 0L;
    private ArrayList highlightList = null;
    /** 当前Page的自定义宽度，-1时使用屏幕宽度 */
private int customWidth = -1;
    /** 当前Page的自定义高度，-1时使用屏幕高度 */
private int customHeight = -1;
    private int lastPageIndex = -1;
    private long lastClickTime = -1L;
    /**
     * Popup task that onMagnifierTouch schedules 200 ms after a down in note mode and cancels on
     * up.
     */
    Runnable drawRunnable = new HidePopupTask(this);
    private boolean firstDraw = true;
    /**
     * Receives messages 0 and 1 from the page build and scroll code.
     */
    Handler uiHandler = new PreloadHandler(this);
    Handler pageTurnHandler = new PageTurnHandler(this);
    AppSettings settings = AppSettings.getInstance();
    private GestureDetector gestureDetector;
    /**
     * Drives the page-turn animation: startPageTurn starts it, computeScroll feeds its positions
     * to the animator, and stopScroll and resetScroll abort it.
     */
    Scroller scroller;
    private String bookId;
    private String bookPath;
    private String bookFormat;
    private int chapterIndex;
    private String chapterTitle;
    String bookFilePath;
    /**
     * Tracks the overscroll pull at either end of the scrolling mode: onScroll stores the pull as
     * its pointer count together with a status, and ACTION_UP scrolls back by the pull and sends
     * the status unless it is -1001.
     */
    private TouchGestureState scrollBarController;

    public TextDraw(final Context context, final RandomSource bookReader, final String bookId, final String bookPath,
                    final String bookFormat, final int chapterIndex, final String chapterTitle, final String bookFilePath,
                    int customWidth, int customHeight) {
        super(context);
        this.bookReader = bookReader;
        // Long press stays enabled because onLongPress is where text selection starts.
        this.gestureDetector = new GestureDetector(context, this);
        this.gestureDetector.setIsLongpressEnabled(true);
        setLongClickable(true);
        this.context = context;
        this.scroller = new Scroller(this.getContext());
        this.bookId = bookId;
        this.bookPath = bookPath;
        this.bookFormat = bookFormat;
        this.chapterIndex = chapterIndex;
        this.chapterTitle = chapterTitle;
        this.bookFilePath = bookFilePath;
        // Marks the sentence rectangle absent with -1 values, so isSelectionValid is false until
        // selectText fills it.
        this.resetTouchState();
        this.canTurnPage = true;
        this.scrollBarController = new TouchGestureState(context);
        this.customWidth = customWidth;
        this.customHeight = customHeight;
    }

    /**
     * Drops the active note selection held by ApplicationInit; onLongPress and updateSelection
     * start a new NoteBean when none is held.
     */
    public static void resetFavoriteCache() {
        ApplicationInit.setFavoriteManager(null);
    }

    /**
     * Maps a touch at (x, y) to the x of the character under it. If nothing is found, x is
     * returned unchanged, and so is it when chapterList is null.
     */
    private float getCharOffset(final float x, final float y) {
        float charX = x;
        float clampedIndex = 0.0F;
        if (this.chapterList != null) {
            // Scrolling mode: the row top that computeOffsetAt finds for y becomes a strip offset,
            // subtracted from scrollOffset when it is zero or below and added otherwise.
            if (AppSettings.getInstance().getTurnMode() == 0) {
                float pageOffset;
                if (this.scrollOffset <= 0.0F) {
                    pageOffset = this.scrollOffset - this.computeOffsetAt(y);
                } else {
                    pageOffset = this.scrollOffset + this.computeOffsetAt(y);
                }
                final Position position = this.getPageAt(pageOffset, false);
                PageBitmap pageBitmap = (PageBitmap) this.chapterList.peekFromHead(position.index);
                if (position.index <= this.chapterList.size() && pageBitmap != null) {
                    // An empty page at that offset is read as the end of the previous page.
                    if (pageBitmap.getParagraphs().size() == 0 && position.index != 0) {
                        pageBitmap = (PageBitmap) this.chapterList.peekFromHead(position.index - 1);
                    }
                    final TextPosition textPosition = pageBitmap.locatePosition(position.offset,
                            this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
                    int paragraphIndex = textPosition.paragraphIndex;
                    // The paragraph index is clamped into the page's paragraph list before its
                    // line start is looked up.
                    if (paragraphIndex < 0) {
                        paragraphIndex = 0;
                    }
                    if (paragraphIndex >= pageBitmap.getParagraphs().size()) {
                        paragraphIndex = pageBitmap.getParagraphs().size() - 1;
                    }
                    charX = pageBitmap.getCharOffsetAt(paragraphIndex,
                            ((PageLayout) pageBitmap.getParagraphs().get(paragraphIndex)).getLineStart(textPosition.charOffset), x);
                }
            } else {
                // Page mode: y is made relative to the slot-2 page by removing the top margin and
                // the book box's top, and x is shifted by the box offset further down.
                final float pageY = y - TextDraw.marginLeft - PageCurlUtils.getBoxRect().top;
                final PageBitmap pageBitmap = (PageBitmap) this.chapterList.getAt(2);
                final TextPosition textPosition = pageBitmap.locatePosition(pageY, this.settings.getParagraphSpacing(),
                        this.lineHeight + this.lineSpacing);
                int paragraphIndex = textPosition.paragraphIndex;
                // A negative paragraph index leaves clampedIndex at 0, which clamps it to the first
                // paragraph.
                if (paragraphIndex >= 0) {
                    clampedIndex = paragraphIndex;
                }
                paragraphIndex = (int) clampedIndex;
                if (paragraphIndex >= pageBitmap.getParagraphs().size()) {
                    paragraphIndex = pageBitmap.getParagraphs().size() - 1;
                }
                charX = pageBitmap.getCharOffsetAt(paragraphIndex,
                        ((PageLayout) pageBitmap.getParagraphs().get(paragraphIndex)).getLineStart(textPosition.charOffset), x - PageCurlUtils.boxOffset(PageCurlUtils.getBoxRect().left));
            }
        }
        return charX;
    }

    /**
     * Returns the file position of the character under (x, y), or -1 when the scroll strip holds
     * no pages. When nextChar is true, the character after the hit one is chosen.
     */
    private long getCharIndexAt(final float x, final float y, final boolean nextChar) {
        long position;
        // Page mode goes through findCharOffset with x and y made relative to the slot-2 page.
        if (this.settings.getTurnMode() == 1) {
            position = this.findCharOffset(x - PageCurlUtils.boxOffset(PageCurlUtils.getBoxRect().left), y - TextDraw.marginLeft - PageCurlUtils.getBoxRect().top, nextChar);
        } else if (this.chapterList.size() == 0) {
            position = -1L;
        } else {
            float pageY;
            // A y below the visible text is pulled up to the middle of the last row: with
            // viewHeight 1000, lineHeight 40 and lineSpacing 10 that is 975.
            if ((pageY = y - TextDraw.marginLeft) > this.viewHeight) {
                pageY = this.viewHeight - (this.lineHeight + this.lineSpacing) / 2;
            }
            // clampToLast keeps the page index inside the strip even when pageY lies below every
            // page.
            final Position pageAt = this.getPageAt(this.scrollOffset - pageY, true);
            int pageIndex = pageAt.index;
            // An empty page at that point stands for the end of the previous one.
            if (((PageBitmap) this.chapterList.peekFromHead(pageIndex)).getParagraphs().size() == 0) {
                --pageIndex;
            }
            final TextPosition textPosition = ((PageBitmap) this.chapterList.peekFromHead(pageIndex)).locatePosition(pageAt.offset,
                    this.settings.getParagraphSpacing(),
                    this.lineHeight + this.lineSpacing);
            final int paragraphIndex = textPosition.paragraphIndex;
            final int lineStart = ((PageLayout) ((PageBitmap) this.chapterList.peekFromHead(pageIndex)).getParagraphs()
                    .get(textPosition.paragraphIndex)).getLineStart(textPosition.charOffset);
            // getCharIndexAt yields the slot before the hit, hence the +1. With nextChar set, one
            // more is added.
            int charSlot = ((PageBitmap) this.chapterList.peekFromHead(pageIndex)).getCharIndexAt(paragraphIndex, lineStart, x) + 1;
            if (nextChar) {
                ++charSlot;
            }
            long index = ((PageBitmap) this.chapterList.peekFromHead(pageIndex)).getParagraphIdAt(paragraphIndex, charSlot, true);
            // A failed length() leaves fileLength at 0, and the snap below is then skipped.
            if (index < -1L) {
                long fileLength = 0L;
                try {
                    fileLength = this.bookReader.length();
                } catch (IOException ex) {
                    LogUtils.debug(ex);
                }
                // a position just past the end of the file snaps to the file length
                if (fileLength > 0L && Math.abs(Math.abs(index) - fileLength) <= 4L) {
                    index = fileLength;
                }
            }
            position = index;
        }
        return position;
    }

    private static Bitmap rotateBitmap(final Bitmap bitmap) {
        final Matrix matrix = new Matrix();
        matrix.setRotate(-90.0f, 0.0f, 0.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Walks the pages, adding up their bottom gaps, until the page containing stripOffset is
     * found. Offsets run negative downwards. Example: gaps 100 and 100 with stripOffset = -150 give
     * index 1 and offset -(-150 + 100) = 50 into that page.
     */
    final Position getPageAt(final float stripOffset, final boolean clampToLast) {
        final Position position = new Position(this);
        float pagesAbove = 0.0F;
        int index;
        for (index = 0; index < this.chapterList.size(); ++index) {
            final PageBitmap pageBitmap = (PageBitmap) this.chapterList.peekFromHead(index);
            if (stripOffset > -(pageBitmap.getBottomGap() + pagesAbove)) {
                break;
            }
            pagesAbove += ((PageBitmap) this.chapterList.peekFromHead(index)).getBottomGap();
        }
        // When clampToLast is set and stripOffset lies past every page, the result is clamped to
        // the top of the last page. Without clampToLast, index can equal size().
        if (clampToLast && index == this.chapterList.size()) {
            position.index = index - 1;
            position.offset = 0.0F;
            LogUtils.debug("can not find page, yOffset=" + stripOffset);
        } else {
            position.index = index;
            // The offset is measured downward from the found page's top, so it is zero or positive
            // for a point inside that page.
            position.offset = -1.0f * (stripOffset + pagesAbove);
        }
        return position;
    }

    /**
     * Paints the sentence highlight set by selectText in the scrolling mode, one rectangle per row
     * from selectStartY to endLineY; nothing is drawn while isSelectionValid is false.
     */
    private void drawSelection(final Canvas canvas) {
        if (this.isSelectionValid()) {
            final Paint paint = new Paint();
            paint.setColor(ApplicationInit.getNoteColors()[AppSettings.getInstance().getNoteColorIndex()]);
            paint.setAlpha(150);
            // Rows are the covered height over the row pitch: 150 px with lineHeight 40 and
            // lineSpacing 10 gives 3 rows.
            final int rowCount = (int) (this.endLineY - this.selectStartY) / (this.lineHeight + this.lineSpacing);
            // Each rectangle covers the line plus half the spacing, and only the first row starts
            // at selectLeft; later rows start at the left text margin, bottomOffset.
            float rowHeight = this.lineHeight + this.lineSpacing / 2;
            float left = this.selectLeft;
            float rowTop = this.selectStartY + TextDraw.marginLeft;
            float rowRight = this.pageWidth - TextDraw.bottomInset;
            for (int i = 0; i < rowCount; ++i, rowRight = this.pageWidth - TextDraw.bottomInset) {
                // A row starting within 5 px above the top margin snaps to it; a row higher than
                // that is off the text area and is skipped without drawing.
                if (rowTop < TextDraw.marginLeft && rowTop > TextDraw.marginLeft - 5) {
                    rowTop = TextDraw.marginLeft;
                } else {
                    if (rowTop < TextDraw.marginLeft) {
                        rowTop = this.lineHeight + this.lineSpacing + rowTop;
                        left = TextDraw.bottomOffset;
                        continue;
                    }
                    // A row starting below the text area ends the loop, and one crossing its
                    // bottom is cut to fit.
                    if (rowTop >= this.pageHeight + TextDraw.marginLeft) {
                        break;
                    }
                    if (rowTop + rowHeight > this.pageHeight + TextDraw.marginLeft) {
                        rowHeight = this.pageHeight + TextDraw.marginLeft - rowTop;
                    }
                }
                // The last row ends at endLineX, and every row is kept left of the right margin,
                // bottomInset.
                if (i == rowCount - 1) {
                    rowRight = this.endLineX;
                }
                if (rowRight > this.pageWidth - TextDraw.bottomInset) {
                    rowRight = this.pageWidth - TextDraw.bottomInset;
                }
                canvas.drawRect(left - 2.0f, rowTop, rowRight, rowTop + rowHeight, paint);
                left = TextDraw.bottomOffset;
                rowTop = this.lineHeight + this.lineSpacing + rowTop;
            }
        }
    }

    /**
     * Asks the animator which way a press or move at x turns and returns whether the page in that
     * direction has paragraphs: direction 1 checks slot 1 and direction 2 slot 3.
     */
    private boolean selectAt(final float x, final int action) {
        this.lastAction = this.pageAnimator.resolveDirection(x, action);
        return this.hasSelectionContent(this.lastAction);
    }

    /**
     * Handles a touch while note selection is on. On ACTION_DOWN it decides whether the finger
     * grabbed a handle or left the selection, picks dragDirection and refreshes the magnifier
     * crop; other actions move the popup; ACTION_UP hides it. True means the touch ended note mode
     * and onTouchEvent stops; false lets normal handling and updateSelection go on.
     */
    private boolean onMagnifierTouch(final MotionEvent motionEvent) {
        // Masking drops the pointer index bits.
        final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        final float x = motionEvent.getX();
        float y = motionEvent.getY();
        // y is clamped to the text area, from the top margin down to pageHeight below it.
        if (y < TextDraw.marginLeft) {
            y = TextDraw.marginLeft;
        }
        try {
            if (y > this.pageHeight + TextDraw.marginLeft) {
                y = this.pageHeight + TextDraw.marginLeft;
            }
            long charIndex;
            if (action == MotionEvent.ACTION_DOWN) {
                final NoteBean favoriteManager = ApplicationInit.getFavoriteManager();
                if (favoriteManager != null) {
                    final long charIndexAt = this.getCharIndexAt(x, y, false);
                    // touch areas of the start and end handles, widened by 25dp on each side
                    boolean onStartHandle = false;
                    if (PageLayout.getStartCircle() != null) {
                        // Landscape and portrait build the start-handle box alike: the circle sits
                        // above the start row (row top minus circle height) with the line bitmap
                        // below it, and in page mode x is shifted into the book box.
                        if (this.pageWidth > this.pageHeight) {
                            final float startX = this.getCharOffset(this.downX, this.downY);
                            final float left = (this.settings.getTurnMode() == 1
                                    ? startX + PageCurlUtils.getBoxRect().left - this.charSpacing : startX)
                                    - com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float right = PageLayout.getStartCircle().getWidth() + left
                                    + com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float handleTop = this.computeOffsetAt(this.downY)
                                    - PageLayout.getStartCircle().getHeight();
                            final float bottom = PageLayout.getStartCircle().getHeight() + handleTop
                                    + PageLayout.getStartLine().getHeight()
                                    + com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float top = handleTop - com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            if (new RectF(left, top, right, bottom).contains(x, y)) {
                                onStartHandle = true;
                            }
                        } else {
                            float startX = this.getCharOffset(this.downX, this.downY);
                            if (this.settings.getTurnMode() == 1) {
                                startX = startX + PageCurlUtils.getBoxRect().left - this.charSpacing;
                            }
                            final float right = PageLayout.getStartCircle().getWidth() + startX
                                    + com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float left = startX - com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float handleTop = this.computeOffsetAt(this.downY)
                                    - PageLayout.getStartCircle().getHeight();
                            final float bottom = PageLayout.getStartCircle().getHeight() + handleTop
                                    + PageLayout.getStartLine().getHeight()
                                    + com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float top = handleTop - com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            if (new RectF(left, top, right, bottom).contains(x, y)) {
                                onStartHandle = true;
                            }
                        }
                    }
                    this.hasMovedBeyondSlop = onStartHandle;
                    boolean onEndHandle = false;
                    if (PageLayout.getEndCircle() != null) {
                        // The end-handle box starts at the end row's top plus the top margin,
                        // where the end line is drawn, with the circle beneath it.
                        if (this.pageWidth > this.pageHeight) {
                            float endX = this.computeScrollDelta(this.endTouchX, this.selectEndY);
                            if (this.settings.getTurnMode() == 1) {
                                endX = endX + PageCurlUtils.getBoxRect().left - this.charSpacing;
                            }
                            final float right = PageLayout.getEndCircle().getHeight() + endX
                                    + com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float left = endX - com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float handleTop = this.computeOffsetAt(this.selectEndY) + TextDraw.marginLeft;
                            final float bottom = PageLayout.getStartCircle().getHeight() + handleTop
                                    + PageLayout.getStartLine().getHeight()
                                    + com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float top = handleTop - com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            if (new RectF(left, top, right, bottom).contains(x, y)) {
                                onEndHandle = true;
                            }
                        } else {
                            float endX = this.computeScrollDelta(this.endTouchX, this.selectEndY);
                            if (this.settings.getTurnMode() == 1) {
                                endX = endX + PageCurlUtils.getBoxRect().left - this.charSpacing;
                            }
                            final float right = PageLayout.getStartCircle().getWidth() + endX
                                    + com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float left = endX - com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float handleTop = this.computeOffsetAt(this.selectEndY) + TextDraw.marginLeft;
                            final float bottom = PageLayout.getEndLine().getHeight() + handleTop
                                    + PageLayout.getStartCircle().getHeight()
                                    + com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            final float top = handleTop - com.nd.android.pandareader.util.ReaderUtils.dpToPx(25.0F);
                            if (new RectF(left, top, right, bottom).contains(x, y)) {
                                onEndHandle = true;
                            }
                        }
                    }
                    this.flingFlag = onEndHandle;
                    // A down on neither handle and outside the selection, by file position or by
                    // row, leaves note mode: the note is dropped, message 108 sent and true
                    // returned so no other handling follows.
                    if (!this.hasMovedBeyondSlop && !this.flingFlag
                            && (charIndexAt < favoriteManager.getStart() || charIndexAt > favoriteManager.getEnd()
                            || y < this.computeOffsetAt(this.downY) || y > this.computeOffsetAt(this.selectEndY))) {
                        this.setNoting(false);
                        ApplicationInit.setFavoriteManager(null);
                        this.invalidate();
                        this.drawingCache = true;
                        this.handler.sendEmptyMessage(108);
                        return true;
                    }
                    // The start circle is drawn above its row and the end circle below its row, so
                    // a finger on a handle is moved by the circle's height onto the text row that
                    // handle marks.
                    if (this.hasMovedBeyondSlop && y > this.lineHeight + this.lineSpacing) {
                        y += PageLayout.getStartCircle().getHeight();
                    } else if (y < this.getHeight() - TextDraw.paddingSmall - (this.lineHeight + this.lineSpacing)
                            && this.flingFlag) {
                        y -= PageLayout.getEndCircle().getHeight();
                    }
                    charIndex = this.getCharIndexAt(x, y, false);
                    // A down on a saved note, or on text overlapping one, stops here with true.
                    if (this.selectNoteAt(x, y)) {
                        return true;
                    }
                    if (this.isInFavorite(x, y)) {
                        return true;
                    }
                    // With no handle grabbed the nearer end moves: for a selection 100 to 200,
                    // index 140 gives -1 (start) and 160 gives 1 (end); an index at or past the
                    // end gives 1, and one at or before the start, or a grabbed start handle,
                    // gives -1.
                    if (charIndex != -1L) {
                        if (charIndex > favoriteManager.getStart() && !this.hasMovedBeyondSlop) {
                            if (charIndex < favoriteManager.getEnd()) {
                                if (charIndex > favoriteManager.getStart() && charIndex < favoriteManager.getEnd()) {
                                    if (Math.abs(charIndex - favoriteManager.getStart()) < Math.abs(charIndex - favoriteManager.getEnd())) {
                                        this.dragDirection = -1;
                                    } else {
                                        this.dragDirection = 1;
                                    }
                                }
                            } else {
                                this.dragDirection = 1;
                            }
                        } else {
                            this.dragDirection = -1;
                        }
                    }
                    // When both handle boxes contain the finger, the handle nearer in x wins; a
                    // tie picks the start when the finger is in the lower half of the page.
                    if (this.hasMovedBeyondSlop && this.flingFlag) {
                        final float startHandleX = this.getCharOffset(this.downX, this.downY);
                        final float endHandleX = this.computeScrollDelta(this.endTouchX, this.selectEndY);
                        final float startDistance = Math.abs(x - startHandleX);
                        final float endDistance = Math.abs(x - endHandleX);
                        if (startDistance < endDistance) {
                            this.dragDirection = -1;
                        } else if (startDistance > endDistance) {
                            this.dragDirection = 1;
                        } else if (y > this.pageHeight / 2) {
                            this.dragDirection = -1;
                        } else {
                            this.dragDirection = 1;
                        }
                    } else if (this.hasMovedBeyondSlop) {
                        this.dragDirection = -1;
                    }
                } else {
                    charIndex = -1L;
                }
                // The magnifier is centred over the handle being dragged rather than over the
                // finger.
                int anchorX = (int) motionEvent.getX();
                float touchY = motionEvent.getY();
                switch (this.dragDirection) {
                    case -1:
                        anchorX = (int) this.downX;
                        touchY = this.downY;
                        break;
                    case 1:
                        anchorX = (int) this.endTouchX;
                        touchY = this.selectEndY;
                        break;
                    default:
                        break;
                }
                // The magnifier is refreshed only when the index is at neither end and does not
                // cross to the wrong side of the other end.
                if (charIndex != -1L && charIndex != favoriteManager.getStart() && charIndex != favoriteManager.getEnd()) {
                    final boolean startAllowed = !(this.dragDirection == -1
                            && (charIndex > favoriteManager.getEnd() || charIndex == favoriteManager.getStart()));
                    final boolean endAllowed = !(this.dragDirection == 1
                            && (charIndex < favoriteManager.getStart() || charIndex == favoriteManager.getEnd()));
                    if (startAllowed && endAllowed) {
                        this.zoomBitmap = this.getMagnifierDown().getBitmap();
                        this.zoomView.setZoomBitmap(this.zoomBitmap);
                        this.isMagnifierBelow = true;
                        final int lineTop = TextDraw.marginLeft
                                + (int) this.computeOffsetAt(this.dragDirection == -1 ? this.downY : this.selectEndY);
                        // The magnifier goes MEDIUM_GAP above the finger; with no room there it
                        // goes LARGE_GAP below it and uses the other frame bitmap.
                        int magnifierY = (int) (motionEvent.getY() - this.zoomBitmap.getHeight() - TextDraw.MEDIUM_GAP);
                        // no room above the finger: show the magnifier below it
                        if (magnifierY < 0) {
                            magnifierY = (int) (motionEvent.getY() + TextDraw.LARGE_GAP);
                            this.zoomBitmap = this.getMagnifierUp().getBitmap();
                            this.zoomView.setZoomBitmap(this.zoomBitmap);
                            this.isMagnifierBelow = false;
                        }
                        this.zoomView.setMagnifierDown(this.isMagnifierBelow);
                        this.magnifierPosition.set(anchorX - this.zoomBitmap.getWidth() / 2, magnifierY);
                        ((View) this.getParent()).setDrawingCacheEnabled(true);
                        ((View) this.getParent()).buildDrawingCache(true);
                        // The parent's drawing cache is the source image; if it cannot be built,
                        // the 32-bit cache is turned off through disableDrawingCache and the build
                        // is retried once.
                        Bitmap drawingCache = ((View) this.getParent()).getDrawingCache(true);
                        if (drawingCache == null) {
                            this.disableDrawingCache();
                            ((View) this.getParent()).buildDrawingCache(true);
                            drawingCache = ((View) this.getParent()).getDrawingCache(true);
                        }
                        if (drawingCache != null) {
                            // The crop spans the handle's row with half a spacing above, height
                            // lineHeight + 2 × lineSpacing; the scale fits it into the frame less
                            // 25dp, and the width is the frame less 10dp over that scale. With a
                            // 300×150 px frame, 25dp = 50 px, 10dp = 20 px, lineHeight 40 and
                            // lineSpacing 10: height 60, scale 1.67, width 168.
                            int cropTop = (lineTop < 0 ? 0 : lineTop) - this.lineSpacing / 2;
                            final int cropHeight = this.lineHeight + this.lineSpacing * 2;
                            final float scale = (float) (this.zoomBitmap.getHeight()
                                    - com.nd.android.pandareader.util.ReaderUtils.dpToPixels(25.0F)) / cropHeight;
                            final int cropWidth = (int) ((this.zoomBitmap.getWidth()
                                    - com.nd.android.pandareader.util.ReaderUtils.dpToPixels(10.0F)) / scale);
                            // Characters are taken as square cells lineHeight + charSpacing wide;
                            // the crop is centred on the handle's column, one column further left
                            // for the start handle.
                            final int charsPerRow = cropWidth / (this.lineHeight + this.charSpacing);
                            final int column = (anchorX - TextDraw.bottomOffset) / (this.lineHeight + this.charSpacing);
                            final int startColumn = this.dragDirection == -1 ? column - 1 : column;
                            int cropLeft = startColumn * (this.lineHeight + this.charSpacing) + TextDraw.bottomOffset
                                    - (charsPerRow - 1) / 2 * (this.lineHeight + this.charSpacing);
                            // The crop is then kept inside the cache bitmap: left edge 0 or more,
                            // right and bottom edges no further than the bitmap's.
                            if (cropLeft < 0) {
                                cropLeft = 0;
                            }
                            while (cropLeft + cropWidth > drawingCache.getWidth()) {
                                cropLeft--;
                            }
                            if (cropTop + cropHeight > drawingCache.getHeight()) {
                                cropTop = drawingCache.getHeight() - cropHeight;
                            }
                            this.contentBitmap = Bitmap.createBitmap(drawingCache, cropLeft, (cropTop < 0) ? 0 : cropTop,
                                    cropWidth, cropHeight);
                            this.matrix.reset();
                            this.matrix.postScale(scale, scale);
                            this.contentBitmap = Bitmap.createBitmap(this.contentBitmap, 0, 0, cropWidth, cropHeight,
                                    this.matrix, true);
                            this.zoomView.setContentBitmap(this.contentBitmap);
                        }
                    }
                }
            } else {
                charIndex = -1L;
            }
            // On down drawRunnable is scheduled 200 ms later, replacing any pending run; on other
            // actions the popup moves to magnifierPosition, -1 keeping its width and height.
            if (charIndex != -1L) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.removeCallbacks(this.drawRunnable);
                    this.postDelayed(this.drawRunnable, 200L);
                } else {
                    if (this.popupShowing && !this.popupWindow.isShowing()) {
                        this.drawRunnable.run();
                    }
                    this.popupWindow.update(this.getLeft() + this.magnifierPosition.x,
                            this.getTop() + this.magnifierPosition.y, -1, -1);
                }
                if (this.popupWindow.isShowing()) {
                    this.zoomView.invalidate();
                }
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed so the up handling below still runs.
            LogUtils.debug(ex);
        }
        // On up the drag ends and the popup is hidden, even if the steps above failed.
        if (action == MotionEvent.ACTION_UP) {
            this.dragDirection = 0;
            this.removeCallbacks(this.drawRunnable);
            this.popupShowing = false;
            this.popupWindow.dismiss();
        }
        return false;
    }
    private int pendingMode;
    /** 当前页 */
    volatile private PageBitmap currentPage;
    /** 指示是否为拖拽状态 */
    private boolean dragging = false;
    /** 保留的前一页Bitmap */
    private volatile PageBitmap prevPage;
    /**
     * While set, a tap, long press or pending-action dispatch sends -2, -1 and -5 and clears it;
     * setHEshow(false) also clears both handle flags.
     */
    private boolean heShown = false;
    /**
     * Mode flags flipped by toggleSelectMode (5 / -5) and toggleMarkMode (1 / -1); a tap turns a
     * set one off before turning any page.
     */
    private boolean hasPendingPrev = false;
    private boolean hasBottomHandle = false;
    /**
     * Set by setNoteEditing and by a long press on a saved note; while set, moves are swallowed
     * and the next up clears it unless a popup is animating.
     */
    private boolean hasPendingSelection = false;
    private boolean holdStateA = false;
    private boolean holdStateB = false;
    /**
     * Set by setJumping; taps, flings, long presses and touches send -8 instead of acting.
     */
    private boolean drawingActive = false;
    private BitmapDrawable magnifierDownImage = null;
    private BitmapDrawable bottomBackground = null;

    /**
     * 停止上下滚屏
     */
    private void stopScroll() {
        animating = false;
        flinging = false;
        // Only a running scroller is aborted and redrawn; invalidate is called directly on the
        // main thread and posted from any other.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            setPercentInvalidate();
            if (ReaderUtils.isMainThread()) {
                invalidate();
            } else {
                postInvalidate();
            }
        }
    }

    /**
     * 当前是否可进行页面更新
     */
    private boolean isIdle() {
        // True when no overlay, jump, note mode, note edit or note display is pending.
        return (!hasPendingKeyAction && !heShown && !drawingActive && !flingActive
                && !hasPendingSelection && !dragging);

    }

    /**
     * 回收当前书所有页面的bitmap对象
     */
    private void recycleAllPages() {
        // The scrolling mode walks the strip; the page mode visits the five fixed slots, which may
        // hold nulls. The bitmap pool is then released and the list emptied, so pages must be
        // rebuilt afterwards.
        if (settings.getPageTurnMode() == 0) {
            if (chapterList.size() != 0) {
                for (int i = 0; i < chapterList.size(); i++) {
                    if (chapterList.peekFromHead(i) != null) {
                        ((PageBitmap) chapterList.peekFromHead(i)).recycle();
                    }
                }
            }
        } else {
            for (int i = 0; i <= 4; i++) {
                PageBitmap bitmap = (PageBitmap) chapterList.getAt(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

        }
        BitmapPool.getInstance().releaseAll();
        chapterList.clear();

    }

    final BitmapDrawable getMagnifierDown() {
        // Loaded once and cached; releaseGraphics drops it.
        if (magnifierDownImage == null) {
            magnifierDownImage = (BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.magnifier_down);
        }
        return magnifierDownImage;
    }

    final BitmapDrawable getMagnifierUp() {
        if (bottomBackground == null) {
            bottomBackground = (BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.magnifier_up);
        }
        return bottomBackground;
    }

    /**
     * 使父组件的绘图缓存无效。防止绘制的图像从内存中读取而不是由系统自己绘制
     */

    final void disableDrawingCache() {
        // Reflection reaches the parent's AttachInfo and sets its mUse32BitDrawingCache to false;
        // any failure is only logged, and callers retry getDrawingCache afterwards.
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            View view = (View) getParent();
            Field attachInfo = viewClass.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object attachInfoValue = attachInfo.get(view);
            Field dcField = Class.forName("android.view.View$AttachInfo")
                    .getDeclaredField("mUse32BitDrawingCache");
            dcField.setAccessible(true);
            dcField.setBoolean(attachInfoValue, false);
        } catch (Exception e) {
            LogUtils.debug(e);
        }
    }

    private boolean isSelectionValid() {
        // -1 is the unset value written by resetTouchState; any turn in progress also hides the
        // rectangle.
        return isTurnIdle() && selectLeft != -1 && selectStartY != -1
                && endLineX != -1 && endLineY != -1;
    }

    /**
     * 更新当前页和前一页的引用
     */
    void updateCurrentPages() {
        // Skipped rather than waited for when another holder has the lock. Direction 1 keeps slot
        // 1 as the page left behind and direction 2 slot 3, and currentPage is taken from slot 2.
        if (!layoutLock.isLocked()) {
            layoutLock.lock();
            try {
                if (lastAction == 1) {
                    prevPage = (PageBitmap) chapterList.getAt(1);
                } else if (lastAction == 2) {
                    prevPage = (PageBitmap) chapterList.getAt(3);
                }
                currentPage = (PageBitmap) chapterList.getAt(2);
            } catch (Exception e) {
                LogUtils.error(e);
            } finally {
                layoutLock.unlock();
            }

        }
    }

    /**
     * 根据自定义的宽高来设置文本的显示范围
     */
    final void updateLayoutSize() {
        // the page margins as the layout screen last set them
        marginLeft = marginTop = ReaderUtils.dpToPixels(settings.getMarginLeft());
        // marginLeft and marginTop receive the same value; throughout this view marginLeft serves
        // as the vertical offset of the text area, while bottomOffset and bottomInset are its left
        // and right margins.
        bottomOffset = ReaderUtils.dpToPixels(settings.getBottomOffset());
        bottomInset = marginRight = ReaderUtils.dpToPixels(settings.getBottomInset());
        bottomPadding = marginBottom = ReaderUtils.dpToPixels(settings.getBottomPadding());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 得到自定义PageBitmap的填充部分
        Rect rectPadding = PageCurlUtils.getBoxRect();
        // Text height is the screen (or custom) height less paddingSmall, the top margin and the
        // bottom padding: 1920 - 90 - 60 - 30 = 1740 px, less the status bar when not full screen.
        pageHeight = (customHeight == -1 ? metrics.heightPixels : customHeight) - paddingSmall - marginLeft
                - bottomPadding;
        if (!settings.isFullScreen()) {
            pageHeight -= StatusBarUtil.getStatusBarHeight((Activity) context);
            // One device model loses a further 60 px, or 29 px in full screen.
            if (Build.MODEL.equals("Kindle Fire")) {
                pageHeight -= 60;
            }
        } else {
            if (Build.MODEL.equals("Kindle Fire")) {
                pageHeight -= 29;
            }
        }
        // The scrolling mode uses the full width and lets a page run paddingSmall - 2 px past the
        // text height; the page mode removes the book box's side padding from the width.
        if (settings.getPageTurnMode() == 0) {
            pageWidth = customWidth == -1 ? metrics.widthPixels : customWidth;
            viewHeight = pageHeight + paddingSmall - 2;
        } else {
            pageWidth = (customWidth == -1 ? metrics.widthPixels : customWidth)
                    - rectPadding.left - rectPadding.right;
            viewHeight = pageHeight;
        }
        // Rebuilt so that paragraphs laid out after this wrap to the new width.
        bookFile = new TextLayout(
                paint, pageWidth, settings.getCharSpacing());
    }

    private boolean isPageListEmpty() {
        // Empty means no strip pages in the scrolling mode, or a slot 2 that is missing or has no
        // paragraphs in the page mode; onDraw starts a load when this holds.
        PageBitmap bitmap = (PageBitmap) chapterList.getAt(2);
        return (settings.getPageTurnMode() == 0 && chapterList
                .size() == 0)
                || (settings.getPageTurnMode() == 1 && (bitmap == null
                || bitmap.getParagraphs() == null || bitmap.getParagraphs().size() <= 0));
    }

    /**
     * 计算内容区域最底部的坐标
     *
     * @return 内容区域最底部的坐标
     */
    final int getContentBottom() {
        // This is the PageBitmap height: pageHeight with paddingSmall, the top margin and bottom
        // padding added back, plus the system bar when not full screen.
        int AdSize;
        if (!settings.isFullScreen()) {
            AdSize = pageHeight + paddingSmall + marginLeft + bottomPadding
                    + StatusBarUtil.getSystemBarHeight((Activity) context);
        } else {
            AdSize = pageHeight + paddingSmall + marginLeft + bottomPadding;
        }
        return AdSize;
    }

    /**
     * 为下一页创建新的PageBitmap并布局内容
     *
     * @return 新的PageBitmap
     */
    final synchronized PageBitmap buildNextPage() {
        // 已经到结尾
        if (atChapterEnd || chapterList == null) {
            // Nothing follows once the text end was reached; the catch blocks below also return
            // null after any read or layout failure.
            return null;
        }
        float nextY;
        PageLayout layout = null;
        PageBitmap bitmap = null;
        int indentMode = 0;
        boolean newCreated = false;
        try {
            // The strip holds at most five pages: the first is reused, and scrollOffset and
            // pageIndex grow by its gap so the visible text stays put. Example: scrollOffset -1800
            // and a removed gap of 1750 give -50.
            if (chapterList.size() >= 5) {
                synchronized (TextLayout.class) {
                    bitmap = (PageBitmap) chapterList.removeFirst();
                    bitmap.setDirty(false);
                    bitmap.setVisibleHeight(viewHeight);
                    scrollOffset += bitmap.getBottomGap();
                    pageIndex += bitmap.getBottomGap();
                }
            } else {
                // Below five pages a new bitmap as tall as getContentBottom is made; only a newly
                // made one is recycled on failure.
                bitmap = new PageBitmap(pageWidth, getContentBottom(),
                        viewHeight);
                newCreated = true;
            }
            bitmap.clearParagraphs();
            atLastPage = false;
            // The new page continues after the last paragraph on the strip: a paragraph cut at a
            // line (getLineIndex not -1) is copied and resumed at that line, its indent mode
            // carries over, and the reader seeks to its end.
            if (chapterList.peekLast() != null) {
                PageLayout lastPara = (PageLayout) ((PageBitmap) chapterList.peekLast())
                        .getParagraphs().getLast();
                indentMode = (lastPara != null && lastPara.getLineCount() != 0) ? lastPara
                        .getTrailingIndentMode() : 0;
                if (lastPara.getLineIndex() != -1) {
                    layout = new PageLayout(lastPara);
                    layout.setCurrentLine(lastPara.getLineIndex());
                }
                bookReader.seek(lastPara.getEndPos(), true);
            } else if (charPosition != 0) {
                layout = PageLayout.create(bookReader, bookFile,
                        settings, bookReader.getPath(), bookFilePath, 0);
                layout.selectLineAt(charPosition);
            }
            // The page records the reader's anchor before any paragraph is read.
            bitmap.setAnchorId(bookReader.getAnchor());
        } catch (Exception e) {
            if (newCreated && bitmap != null) {
                bitmap.recycle();
            }
            LogUtils.error(e);
            return null;
        }
        // The first baseline lies one line height below the page top.
        nextY = lineHeight;
        boolean flag = true;
        while (true) {
            try {
                /* 首次复用上一页未排完的段落 */
                layout = (flag && layout != null) ? layout : PageLayout.create(
                        bookReader, bookFile, settings, bookReader.getPath(), bookFilePath, indentMode);
                if (layout != null && layout.getLineCount() != 0) {
                    indentMode = layout.getTrailingIndentMode();
                }
                // A null layout means the text has ended: the partial page is still appended,
                // atChapterEnd set, and uiHandler sent message 1.
                if (layout == null) {
                    atChapterEnd = true;
                    canScroll = true;
                    if (chapterList != null) {
                        chapterList.addLast(bitmap);
                        isLoading = false;
                        uiHandler.sendEmptyMessage(1);
                    }
                    return bitmap;
                }
                // Active search text is marked in each new paragraph.
                if (currentText != null) {
                    layout.searchText(currentText);
                }
                if (flag) {
                    bitmap.setFirstMeasure(flag);
                    flag = false;
                }
                // layoutParagraph places the paragraph from nextY and returns the y after it; the
                // loop ends once that reaches viewHeight - 2.
                nextY = bitmap.layoutParagraph(layout,
                        nextY, paint);
                bitmap.addParagraph(layout);
            } catch (Exception e) {
                if (newCreated && bitmap != null) {
                    bitmap.recycle();
                }
                LogUtils.error(e);
                return null;
            }
            // 如果已经超出了可见高度，准备退出
            if (nextY >= viewHeight - 2) {
                break;
            }
        }
        // release can set chapterList to null meanwhile; the page is then returned without being
        // listed.
        if (chapterList != null) {
            chapterList.addLast(bitmap);
        }
        return bitmap;

    }


    /**
     * 为上一页创建新的PageBitmap并布局内容
     */
    final synchronized void buildPrevPage() {
        // Nothing is built once the start of the text was reached (atLastPage) or the list was
        // released.
        if (atLastPage || chapterList == null)
            return;
        boolean newAdded = false;
        LinkedList<PageLayout> PreParaLayoutList = new LinkedList<PageLayout>();
        // totalHeight starts one spacing below zero and grows by a row pitch per line plus the
        // paragraph spacing per paragraph, until another row would pass viewHeight.
        float totalHeight = -lineSpacing;
        float paraSpacing = AppSettings.getInstance().getParagraphSpacing();
        float totalHeightLimit = viewHeight;
        PageBitmap bitmap = null;
        PageLayout currentLayout;
        long nextCharPosition;
        int startLineCount;

        try {
            // With five pages the last one is reused unless onDraw marked it dirty, in which case
            // nothing is built; once it leaves, the text end is no longer in the strip, so
            // atChapterEnd is cleared.
            if (chapterList.size() < 5) {
                bitmap = new PageBitmap(pageWidth, getContentBottom(),
                        viewHeight);
                newAdded = true;
            } else {
                if (((PageBitmap) chapterList.peekLast()).isDirty())
                    return;
                atChapterEnd = false;
                bitmap = (PageBitmap) chapterList.removeLast();
                bitmap.clearParagraphs();
                bitmap.setVisibleHeight(viewHeight);
                newAdded = false;
            }
            // The new page ends where the first listed page begins: at its first paragraph's start
            // position and start line.
            currentLayout = (PageLayout) ((PageBitmap) chapterList.peekFirst()).getParagraphs().getFirst();
            nextCharPosition = currentLayout.getStartPos();
            startLineCount = currentLayout.getStartIndex();
            PreParaLayoutList.clear();
        } catch (Exception e) {
            if (newAdded && bitmap != null) {
                bitmap.recycle();
            }
            LogUtils.error(e);
            return;
        }
        if (startLineCount != 0 || currentLayout.isOverflowed()) {
            if (currentLayout.isOverflowed()) {
                totalHeight += currentLayout.getUsedHeight();
            } else {
                totalHeight += (lineHeight + lineSpacing) * startLineCount;
            }
            PageLayout front = new PageLayout(currentLayout);
            if (currentText != null) {
                front.searchText(currentText);
            }
            PreParaLayoutList.addFirst(front);
            front.setCurrentLine(0);
        }
        // 首段页头缩进模式
        int indentMode = (currentLayout != null && currentLayout.getLineCount() != 0) ? currentLayout
                .getLeadingIndentMode() : 0;
        int overOffset = 0;
        /* 每段循环. totalHeight 每段累加, 到 totalHeightLimit 时跳出 */
        while (lineHeight + lineSpacing + totalHeight + paraSpacing < totalHeightLimit
                && !atLastPage && nextCharPosition != 0L) {
            // Each pass reads the paragraph before nextCharPosition while another row plus
            // paragraph spacing still fits.
            try {
                bookReader.seek(nextCharPosition, true);
                // previousParagraph is repeated until the position lies strictly before
                // nextCharPosition, so the paragraph read next is an earlier one.
                bookReader.previousParagraph();
                while (bookReader.getPosition() >= nextCharPosition) {
                    bookReader.previousParagraph();
                }
                // Position 0 is the start of the text; the page anchor is then 0.
                if (bookReader.getPosition() == 0L) {
                    atLastPage = true;
                    bitmap.setAnchorId(0L);
                } else {
                    bitmap.setAnchorId(bookReader.getAnchor());
                }
                currentLayout = PageLayout.create(bookReader, bookFile,
                        settings, bookReader.getPath(), bookFilePath, indentMode);
                if (currentLayout != null && currentLayout.getLineCount() != 0) {
                    indentMode = currentLayout.getLeadingIndentMode();
                }
                if (currentLayout != null) {
                    // A layout ending where the queued one ends is the same paragraph again and
                    // stops the walk.
                    if (PreParaLayoutList.size() != 0
                            && currentLayout.getEndPos() == PreParaLayoutList.getFirst().getEndPos()) {
                        break;
                    }
                    if (PreParaLayoutList.size() != 0) {
                        PageBitmap.isEnabled();
                    }
                    int paraSize = currentLayout.getLineCount();
                    startLineCount += paraSize;
                    if (paraSize != 0) {
                        totalHeight = (lineHeight + lineSpacing) * paraSize + paraSpacing + totalHeight;
                    }
                    PreParaLayoutList.addFirst(currentLayout);
                    nextCharPosition = currentLayout.getStartPos();
                    if (currentText != null) {
                        currentLayout.searchText(currentText);
                    }
                    // A non-zero getPageCount replaces the paragraph's line count in both the line
                    // and height totals.
                    overOffset = currentLayout.getPageCount(
                            lineHeight, bookReader.getPath());
                    if (overOffset != 0) {
                        startLineCount += (overOffset - paraSize);
                        totalHeight += (overOffset - paraSize)
                                * (lineHeight + lineSpacing);
                    }
                }
                if (nextCharPosition == 0L) {
                    atLastPage = true;
                    break;
                }
            } catch (Exception e) {
                if (newAdded && bitmap != null) {
                    bitmap.recycle();
                }
                LogUtils.error(e);
                return;
            }
        }
        layoutY = lineHeight;
        // When the paragraphs overflow the page, a top paragraph whose isComplete is true is
        // dropped if lines remain beyond it, else the page keeps the full height; any other top
        // paragraph starts lower by the excess rounded up to rows. Example: totalHeight 1030,
        // limit 1000, pitch 50 skips 1 line; an excess of exactly 100 skips 2.
        if (totalHeight >= totalHeightLimit) {
            atLastPage = false;
            if (!PreParaLayoutList.isEmpty()) {
                PageLayout inner = PreParaLayoutList.getFirst();
                if (inner != null) {
                    if (inner.isComplete()) {
                        if (startLineCount - overOffset > 0) {
                            PreParaLayoutList.removeFirst();
                            nextCharPosition = PreParaLayoutList.getFirst()
                                    .getStartPos();
                            PreParaLayoutList.getFirst().setCurrentLine(0);
                        } else {
                            bitmap.setVisibleHeight((int) totalHeightLimit);
                        }
                    } else {
                        if ((totalHeight - totalHeightLimit)
                                % (lineHeight + lineSpacing) == 0) {
                            PreParaLayoutList.getFirst().setCurrentLine(
                                    (int) ((totalHeight - totalHeightLimit) / (lineHeight + lineSpacing)));

                        } else {
                            PreParaLayoutList.getFirst().setCurrentLine(
                                    (int) ((totalHeight - totalHeightLimit) / (lineHeight + lineSpacing)) + 1);
                        }
                    }
                }
            }
        }
        boolean flag = true;
        // A page that does not fill the view gets a visible height of its content plus one pixel.
        if (lineHeight + lineSpacing + totalHeight < totalHeightLimit
                && !PreParaLayoutList.isEmpty()) {
            bitmap.setVisibleHeight((int) totalHeight + 1);
        }

        /* 对当前页面的每个段进行布局 */
        while (PreParaLayoutList.size() != 0) {
            if (flag) {
                bitmap.setFirstMeasure(flag);
                flag = false;
            }
            // layoutParagraphFull places a paragraph at layoutY and returns the y below it; each
            // queued paragraph then moves onto the page.
            layoutY = bitmap.layoutParagraphFull(
                    PreParaLayoutList.getFirst(), layoutY, paint, true);
            bitmap.addParagraph(PreParaLayoutList.getFirst());
            PreParaLayoutList.remove();

        }
        // Inserting under the TextLayout lock, which onDraw also holds while drawing, keeps the
        // insert and the offset shift together; an empty page at the start of the text is recycled
        // instead.
        synchronized (TextLayout.class) {
            if (chapterList == null) {
                return;
            }
            if (bitmap.getParagraphs().size() <= 0 && nextCharPosition == 0L) {
                atLastPage = true;
                bitmap.recycle();
                return;
            }
            // The front insert pushes everything down by the new page's gap, so scrollOffset and
            // pageIndex move up by it: -20 with a 1750 gap becomes -1770.
            chapterList.addFirst(bitmap);
            chapterCount = 0;
            scrollOffset -= bitmap.getBottomGap();
            pageIndex -= bitmap.getBottomGap();
        }

        // A short page that reaches the start of the text marks the start, clears isLoading and
        // sends uiHandler message 1.
        if (lineHeight + lineSpacing + totalHeight + paraSpacing < totalHeightLimit
                && nextCharPosition == 0L) {
            atLastPage = true;
            isLoading = false;
            uiHandler.sendEmptyMessage(1);
        }
    }


    private void toggleSelectMode() {
        // Flips hasPendingPrev, sending 5 when it turns on and -5 when it turns off.
        if (!hasPendingPrev) {
            hasPendingPrev = true;
            handler.sendEmptyMessage(5);
        } else {
            hasPendingPrev = false;
            handler.sendEmptyMessage(-5);
        }
    }

    private void toggleMarkMode() {
        // Flips hasBottomHandle, sending 1 when it turns on and -1 when it turns off.
        if (!hasBottomHandle) {
            hasBottomHandle = true;
            handler.sendEmptyMessage(1);
        } else {
            hasBottomHandle = false;
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * 为UI动作计算进行滚屏步骤的位置
     *
     * @param currentY 当前Y轴坐标
     * @param moveY    触点Y轴坐标
     * @return 要去往的位置
     */
    private float computeScrollDelta(float currentY, float moveY) {
        // The first argument is a touch x and the second a touch y: the result is the text x that
        // getTextAt gives for the character under that point, used for the end handle. With no
        // page at the point the x comes back unchanged.
        if (chapterList != null) {
            if (AppSettings.getInstance().getPageTurnMode() == 0) {
                float targetY;
                if (scrollOffset <= 0) {
                    targetY = scrollOffset - computeOffsetAt(moveY);
                } else {
                    targetY = scrollOffset + computeOffsetAt(moveY);
                }
                Position position = getPageAt(targetY, false);
                PageBitmap bitmap = (PageBitmap) chapterList.peekFromHead(position.index);
                if (position.index > chapterList.size() || bitmap == null) {
                    return currentY;
                }
                // An empty page reads as the end of the previous one.
                if (bitmap.getParagraphs().size() == 0 && position.index != 0) {
                    bitmap = (PageBitmap) chapterList.peekFromHead(position.index - 1);
                }
                TextPosition charPosition = bitmap
                        .locatePosition(
                                position.offset,
                                settings.getParagraphSpacing(),
                                lineHeight + lineSpacing);
                int paragraphLine = ((PageLayout) bitmap.getParagraphs().get(
                        charPosition.paragraphIndex)).getLineStart(charPosition.charOffset);
                return bitmap.getTextAt(charPosition.paragraphIndex,
                        paragraphLine, currentY, lineHeight);
            } else {
                // Page mode: y is made relative to slot 2 and x shifted by the box offset before
                // the lookup.
                float relativeY = (moveY - marginLeft - PageCurlUtils.getBoxRect().top);
                // 获取当前bitmap的块索引值
                PageBitmap bitmap = (PageBitmap) chapterList.getAt(2);
                TextPosition charPosition = bitmap.locatePosition(
                        relativeY, settings.getParagraphSpacing(),
                        lineHeight + lineSpacing);
                int paragraphIndex = charPosition.paragraphIndex >= 0 ? charPosition.paragraphIndex
                        : 0;
                if (paragraphIndex >= bitmap.getParagraphs().size()) {
                    paragraphIndex = bitmap.getParagraphs().size() - 1;
                }
                int lineOfParagraph = ((PageLayout) bitmap.getParagraphs().get(
                        paragraphIndex)).getLineStart(charPosition.charOffset);
                return bitmap.getTextAt(charPosition.paragraphIndex,
                        lineOfParagraph, currentY - PageCurlUtils.boxOffset(PageCurlUtils.getBoxRect().left), lineHeight);
            }
        }

        return currentY;
    }

    /**
     * 取前limit个块BITMAP累积总高度
     */
    final float sumPageHeights(int limit) {
        // Stops at the list size: with two pages of gap 1750, sumPageHeights(5) is 3500.
        float sum = 0;
        for (int i = 0; i < limit && i < chapterList.size(); i++) {
            PageBitmap bitmap = (PageBitmap) chapterList.peekFromHead(i);
            sum += bitmap.getBottomGap();
        }
        return sum;
    }

    /**
     * 计算点击位置在TEXT中的偏移量
     *
     * @param x       坐标x轴位置
     * @param y       坐标y轴位置
     * @param forNote 是否为书签操作
     * @return 点击字在文件中的偏移量, -1代表点击的位置不在有效文字内容
     */
    private long findCharOffset(float x, float y, boolean forNote) {
        CircularObjectDeque bitmaps = chapterList;
        if (bitmaps == null) {
            return -1;
        }
        // 获取当前bitmap的块索引值
        PageBitmap bitmap = ((PageBitmap) bitmaps.getAt(2));
        if (bitmap == null) {
            return -1;
        }
        // 当前点击的坐标y 超过最后一行的y坐标，不算点在文字上
        if (y > bitmap.getContentBottom()) {
            return -1;
        }
        TextPosition charPosition = bitmap.locatePosition(
                y, settings.getParagraphSpacing(),
                lineHeight + lineSpacing);

        /* 点击处的字符超出了当前页，坐标向上挪1个像素重新定位 */
        while ((int) charPosition.yOffset + lineHeight > viewHeight) {
            PageBitmap current = (PageBitmap) bitmaps.getAt(2);
            y -= 1;
            charPosition = current.locatePosition(
                    y, settings.getParagraphSpacing(),
                    lineHeight + lineSpacing);
        }

        // The clamped index is used for the line start; the +1 below turns the slot before the hit
        // into the hit character, and forNote moves one further.
        int paragraphIndex = charPosition.paragraphIndex >= 0 ? charPosition.paragraphIndex
                : 0;
        if (paragraphIndex >= bitmap.getParagraphs().size()) {
            paragraphIndex = bitmap.getParagraphs().size() - 1;
        }

        int paragraphLine = ((PageLayout) bitmap.getParagraphs().get(
                paragraphIndex)).getLineStart(charPosition.charOffset);
        paragraphLine = bitmap.getCharIndexAt(charPosition.paragraphIndex,
                paragraphLine, x) + 1;
        if (forNote) {
            paragraphLine++;
        }
        long offset = bitmap.getParagraphIdAt(charPosition.paragraphIndex,
                paragraphLine, true);
        long maxIndex = 0;
        // 靠近文件末尾时返回文件长度
        if (offset < -1) {
            try {
                maxIndex = bookReader.getFileLength();
            } catch (IOException e) {
                LogUtils.debug(e);
                maxIndex = 0;
            }
            if (maxIndex > 0) {
                long anchor = maxIndex;
                long posOffset = Math.abs(offset);
                if (Math.abs(posOffset - anchor) <= 4) {
                    return maxIndex;
                }
            }
        }
        return offset;
    }


    /**
     * Page-mode version of drawSelection: x values are shifted by the book box's left edge, the
     * first row starts one character spacing left of selectLeft, and the method returns at the
     * first row that starts at pageHeight or whose line would pass the visible text bottom.
     */
    private void drawSelectionInPageMode(Canvas canvas) {
        if (isSelectionValid()) {
            Paint paint = new Paint();
            paint.setColor(ApplicationInit.getNoteColors()[AppSettings
                    .getInstance().getNoteColorIndex()]);
            paint.setAlpha(150);// 设置透明度
            int lineCounter = (int) (endLineY - selectStartY)
                    / (lineHeight + lineSpacing);
            float startX = this.selectLeft - charSpacing;
            float top = this.selectStartY;
            float endX = pageWidth + PageCurlUtils.getBoxRect().left - bottomInset;
            for (int i = 0; i < lineCounter; i++) {
                float height = lineHeight + lineSpacing / 2;
                // A row within 5 px above the top margin is drawn from y 0; higher rows are
                // skipped.
                if (top < marginLeft && top > marginLeft - 5) {
                    top = 0;
                } else {
                    if (top < marginLeft) {
                        top = lineHeight + lineSpacing + top;
                        startX = 0;
                        continue;
                    }
                    if (top >= pageHeight
                            || lineHeight + top > viewHeight + PageCurlUtils.getBoxRect().top + marginLeft) {
                        return;
                    }
                }
                if (i == lineCounter - 1) {
                    endX = endLineX + PageCurlUtils.getBoxRect().left;
                }
                if (endX > pageWidth + PageCurlUtils.getBoxRect().left - bottomInset) {
                    endX = pageWidth + PageCurlUtils.getBoxRect().left - bottomInset;
                }
                // Each row starts no further left than the box's text margin less 2 px; after the
                // first, rows start there, less charSpacing when that is larger.
                if (startX < bottomOffset + PageCurlUtils.getBoxRect().left - 2) {
                    startX = bottomOffset + PageCurlUtils.getBoxRect().left - 2;
                }
                canvas.drawRect(startX, top, endX, height + top, paint);
                startX = bottomOffset + PageCurlUtils.getBoxRect().left - 2;
                if (startX > charSpacing) {
                    startX -= charSpacing;
                }
                top = lineHeight + lineSpacing + top;
            }
        }
    }

	/**
	 * Cleared before each tap-driven page turn.
	 */
	private BrowseHistory selection = new BrowseHistory();

	/**
	 * Checks whether a scroll of dy runs into an end of the strip. True means the end was hit and
	 * dealt with (scroll pinned or reset, and with fromPrevious one boundary message: 5 at the
	 * start, 1 at the end); false means the caller may scroll freely. Layout mode 1 gets false.
	 */
	boolean scrollPage(float dy, boolean fromPrevious) {
		boolean containsPage = true;
		if (chapterList != null && settings.getLayoutMode() == 1) {
			containsPage = false;
		}
		else if (chapterList != null && chapterList.size() != 0) {
            // Scrolling back while atLastPage (set once buildPrevPage reached the start of the
            // text) with the first page's top in view pins the scroll there; only a pull stronger
            // than 4 px can send message 5.
            if (dy < 0.0f && atLastPage
			        && scrollOffset >= -((PageBitmap) chapterList.peekFirst()).getTopOffset()) {
				// 尾页顶部
				scrollOffset = -((PageBitmap) chapterList.peekFirst()).getTopOffset();
				flinging = false;
				resetScroll();
				if (dy < -4) {
					if (canTurnPage && fromPrevious) {
						handler.sendEmptyMessage(5);
					} // ends if (canTurnPage)

					canTurnPage = false;

				} // ends if (dy < -4)

            }
            else if (dy > 0.0f && isLastPageShown()) {
				// 尾页底部
				if (dy > 4 || AppSettings.getInstance().getTurnPageMode() == 0) {
					// A pull over 4 px, or turn page mode 0, resets the scroll and sends 1 once
					// and uiHandler 1; a weaker pull in the other mode still returns true without
					// a message.
					resetScroll();
					if (canTurnPage && fromPrevious) {

						handler.sendEmptyMessage(1);

					} // ends if (canTurnPage)

					canTurnPage = false;
					uiHandler.sendEmptyMessage(1);

				}
			}
			else {
				containsPage = false;
			}
		}
		else {
			// An empty strip treats any pull over 4 px either way as a boundary.
			if (dy < -4) {
				resetScroll();
				if (canTurnPage && fromPrevious) {

					handler.sendEmptyMessage(5);

				} // ends if (canTurnPage)

				canTurnPage = false;

			}
			if (dy > 4) {
				resetScroll();
				if (canTurnPage && fromPrevious) {
					handler.sendEmptyMessage(1);
				}
				canTurnPage = false;
			}

		}
		return containsPage;
	}

	/**
	 * Moves a handle as the finger moves in note mode. The point is clamped and shifted onto the
	 * handle's row, turned into a file position, and the dragged handle's point moves there unless
	 * it lands in a saved note or crosses the other handle; the note's range and the magnifier
	 * follow. It returns true in every path.
	 */
	private boolean updateSelection(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		if (y < marginLeft) {
			y = marginLeft;
		}
		if (y > marginLeft + pageHeight) {
			y = marginLeft + pageHeight;
		}

		// Same handle offset as onMagnifierTouch, the end case also allowing for the bottom
		// padding.
		if (hasMovedBeyondSlop && (y > lineSpacing + lineHeight))
			y += PageLayout.getStartCircle().getHeight();
		else if (y < getHeight() - paddingSmall - lineSpacing - lineHeight
		        - bottomPadding && flingFlag)
			y -= PageLayout.getEndCircle().getHeight();
		if (selectNoteAt(x, y) || isInFavorite(x, y)) {
			return true;
		}
		else {
			long index;
			// The start handle takes the character under the point (computeCharPosition); the end
			// handle takes the slot after it (getCharIndexAt).
			switch (dragDirection) {
			case -1:
				index = computeCharPosition(x, y, y);
				break;
			case 1:
				index = getCharIndexAt(x, y, false);
				break;
			default:
				index = getCharIndexAt(x, y, false);
				break;
			}
			boolean selectedRangeIntersects = false;
			// A start inside [start, end) of a saved note, or an end inside (start, end], blocks
			// the move.
			if (dragDirection == -1) {
				if (ApplicationInit.getItems() != null && ApplicationInit.getItems().size() > 0) {
					for (NoteBean note : ApplicationInit.getItems()) {
						boolean intersects;
						if (index < note.getEnd() && index >= note.getStart()) {
							intersects = true;
							selectedRangeIntersects = intersects;
							break;
						}
					}
				}
			}
			else if (ApplicationInit.getItems() != null && ApplicationInit.getItems().size() > 0) {
				for (NoteBean note : ApplicationInit.getItems()) {
					boolean intersects;
					if (index > note.getStart() && index <= note.getEnd()) {
						intersects = true;
						selectedRangeIntersects = intersects;
						break;
					}
				}
			}
			if (!selectedRangeIntersects) {
				NoteBean favoriteManager = ApplicationInit.getFavoriteManager();
				if (favoriteManager != null) {
					if (index != -1) {
						// Start handle before the end: the move is refused when the new point has
						// the end handle's x on the end handle's row, or when the character and
						// the slot after it resolve to the same position.
						if ((index < favoriteManager.getEnd()) && dragDirection == -1
						        && (index != favoriteManager.getStart())
						        && (index != favoriteManager.getEnd())) {
							boolean isOverLapped;
							if (settings.getLayoutMode() == 0) {
								float newX, oldX, newY, oldY;
								newX = (computeScrollDelta(endTouchX,
								        selectEndY));
								oldX = (getCharOffset(x, y));
								newY = (computeOffsetAt(y));
								oldY = (computeOffsetAt(selectEndY));
								if ((newX == oldX) && (newY == oldY)) {
									isOverLapped = true;
								}
								else {
									isOverLapped = false;
								}
							}
							else {
								float newX, oldX, newY, oldY;
								newX = (computeScrollDelta(endTouchX,
								        selectEndY)
								        + PageCurlUtils.getBoxRect().left - charSpacing);
								oldX = (getCharOffset(x, y)
								        + PageCurlUtils.getBoxRect().left - charSpacing);
								newY = (computeOffsetAt(y));
								oldY = (computeOffsetAt(selectEndY));

								if ((newX == oldX) && (newY == oldY)) {
									isOverLapped = true;
								}
								else {
									isOverLapped = false;
								}
							}
							isOverLapped = index == getCharIndexAt(x, y, false) || isOverLapped;
							if (!isOverLapped) {
								downX = x;
								downY = y;
							}
						}
						else if ((index > favoriteManager.getStart())
						        && dragDirection == 1
						        && (index != favoriteManager.getStart())
						        && (index != favoriteManager.getEnd())) {
							// End handle after the start: refused when it would sit on the start
							// handle's x and row, or on a row above the start row.
							boolean isOverLapped = false;
							if (settings.getLayoutMode() == 0) {
								float newX, oldX, newY, oldY;
								newX = (computeScrollDelta(x, y));
								oldX = (getCharOffset(downX, downY));
								newY = (computeOffsetAt(downY));
								oldY = (computeOffsetAt(y));
								if (((newX == oldX) && (newY == oldY))
								        || (oldY < newY)) {
									isOverLapped = true;
								}
								else {
									isOverLapped = false;
								}

							}
							else {
								float newX, oldX, newY, oldY;
								newX = (computeScrollDelta(x, y)
								        + PageCurlUtils.getBoxRect().left - charSpacing);
								oldX = (getCharOffset(downX, downY)
								        + PageCurlUtils.getBoxRect().left - charSpacing);
								newY = (computeOffsetAt(downY));
								oldY = (computeOffsetAt(y));
								if (((newX == oldX) && (newY == oldY))
								        || (oldY < newY)) {
									isOverLapped = true;
								}
								else {
									isOverLapped = false;
								}
							}
							if (!isOverLapped) {
								endTouchX = x;
								selectEndY = y;
							}
						}
						else if ((index > favoriteManager.getStart())
						        && (index < favoriteManager.getEnd())) {
							// Index strictly inside the selection: a start handle moves with the
							// same same-spot test, an end handle moves freely, and with no handle
							// the nearer end moves if it stays on its side of the other.
							switch (dragDirection) {
							case -1:
								if (index < favoriteManager.getEnd()) {
									if (index != favoriteManager.getEnd()) {
										boolean isOverLapped;
										if (settings.getLayoutMode() == 0) {
											float newX, oldX, newY, oldY;
											newX = (computeScrollDelta(
											        endTouchX, selectEndY));
											oldX = (getCharOffset(x, y));
											newY = (computeOffsetAt(y));
											oldY = (computeOffsetAt(selectEndY));
											if ((newX == oldX) && (newY == oldY)) {
												isOverLapped = true;
											}
											else {
												isOverLapped = false;
											}
										}
										else {
											float newX, oldX, newY, oldY;
											newX = (computeScrollDelta(
											        endTouchX, selectEndY)
											        + PageCurlUtils
											                .getBoxRect().left - charSpacing);
											oldX = (getCharOffset(x, y)
											        + PageCurlUtils
											                .getBoxRect().left - charSpacing);
											newY = (computeOffsetAt(y));
											oldY = (computeOffsetAt(selectEndY));
											if ((newX == oldX) && (newY == oldY)) {
												isOverLapped = true;
											}
											else {
												isOverLapped = false;
											}

										}

										if (!isOverLapped) {
											downX = x;
											downY = y;
										}

									}
								}
								break;
							case 1:
								if (index > favoriteManager.getStart()) {
									if (index != favoriteManager.getStart()) {
										endTouchX = x;
										selectEndY = y;
									}
								}
								break;
							default:
								if (Math.abs(index - favoriteManager.getStart()) < Math.abs(index - favoriteManager
								        .getEnd())) {
									if ((y < selectEndY)
									        || ((y == selectEndY) && (x < endTouchX))) {
										downX = x;
										downY = y;
									}
								}
								else {
									if ((y > downY)
									        || ((y == downY) && (x > downX))) {
										endTouchX = x;
										selectEndY = y;
									}
								}
							}
						}
						else if (index == favoriteManager.getEnd()) {
							// Index at the current end: the start handle may not move to a row
							// below the end row, and the end handle uses the same test as above.
							if (dragDirection == -1) {
								float newX, oldX, newY, oldY;
								boolean isOverLapped;
								if (settings.getLayoutMode() == 0) {
									newX = (computeScrollDelta(endTouchX,
									        selectEndY));
									oldX = (getCharOffset(x, y));
									newY = (computeOffsetAt(selectEndY));
									oldY = (computeOffsetAt(y));
									if (((newX == oldX) && (newY == oldY))
									        || (oldY > newY)) {
										isOverLapped = true;
									}
									else {
										isOverLapped = false;
									}
								}
								else {
									newX = (computeScrollDelta(endTouchX,
									        selectEndY)
									        + PageCurlUtils.getBoxRect().left - charSpacing);
									oldX = (getCharOffset(x, y)
									        + PageCurlUtils.getBoxRect().left - charSpacing);
									newY = (computeOffsetAt(selectEndY));
									oldY = (computeOffsetAt(y));
									if (((newX == oldX) && (newY == oldY))
									        || (oldY > newY)) {
										isOverLapped = true;
									}
									else {
										isOverLapped = false;

									}
								}
								if (!isOverLapped) {
									downX = x;
									downY = y;
								}
							}
							else {
								float newX, oldX, newY, oldY;
								boolean isOverLapped;
								if (settings.getLayoutMode() == 0) {
									newX = (computeScrollDelta(x, y));
									oldX = (getCharOffset(downX, downY));
									newY = (computeOffsetAt(downY));
									oldY = (computeOffsetAt(y));
									if (((newX == oldX) && (newY == oldY))
									        || (oldY < newY)) {
										isOverLapped = true;
									}
									else {
										isOverLapped = false;

									}
								}
								else {
									newX = (computeScrollDelta(x, y)
									        + PageCurlUtils.getBoxRect().left - charSpacing);
									oldX = (getCharOffset(downX, downY)
									        + PageCurlUtils.getBoxRect().left - charSpacing);
									newY = (computeOffsetAt(downY));
									oldY = (computeOffsetAt(y));
									if (((newX == oldX) && (newY == oldY))
									        || (oldY < newY)) {
										isOverLapped = true;
									}
									else {
										isOverLapped = false;

									}
								}

								if (!isOverLapped) {
									endTouchX = x;
									selectEndY = y;
								}
							}
						}
					}

				}
				else {
					// With no active note a fresh NoteBean is started and only the end point
					// follows the finger; it is stored in ApplicationInit below only when a valid
					// index is found.
					favoriteManager = new NoteBean();
					endTouchX = x;
					selectEndY = y;
				}
				int startX = (int) ev.getX();
				int startY = (int) ev.getY();
				// startX becomes the magnifier's centre: the start handle's x, or the end handle's
				// x kept left of the right margin.
				switch (dragDirection) {
				case -1: {
					if (pageWidth > pageHeight) {
						startX = (int) getCharOffset(downX, downY);
						if (settings.getLayoutMode() == 1)
							startX = startX + PageCurlUtils.getBoxRect().left
							        - charSpacing;
						startY = (int) downY;
					}
					else {
						startX = (int) getCharOffset(downX, downY);
						if (settings.getLayoutMode() == 1)
							startX = startX + PageCurlUtils.getBoxRect().left
							        - charSpacing;
						startY = (int) downY;
					}
					break;
				}
				case 1: {
					startX = pageWidth + PageCurlUtils.getBoxRect().left
					        - charSpacing - bottomInset;
					if (pageWidth > pageHeight) {

						startY = (int) selectEndY;

						int tempx = (int) computeScrollDelta(endTouchX, selectEndY);
						if (settings.getLayoutMode() == 1)
							tempx = tempx + PageCurlUtils.getBoxRect().left
							        - charSpacing;
						if (tempx <= startX)
							startX = tempx;

					}
					else {
						int tempx = (int) computeScrollDelta(endTouchX, selectEndY);
						if (settings.getLayoutMode() == 1)
							tempx = tempx + PageCurlUtils.getBoxRect().left
							        - charSpacing;
						if (tempx <= startX)
							startX = tempx;
						startY = (int) selectEndY;
					}
					break;
				}
				}
				if (index != -1) {
					// Here true means the move is allowed: false when a start handle passes the
					// end or lands on the start, or an end handle passes the start or lands on the
					// end. A refused move only moves the magnifier vertically.
					boolean isOverLapped = true;
					if (dragDirection == -1
					        && (index > favoriteManager.getEnd() || index == favoriteManager
					                .getStart())) {
						isOverLapped = false;
					}
					if (dragDirection == 1
					        && (index < favoriteManager.getStart() || index == favoriteManager
					                .getEnd())) {
						isOverLapped = false;
					}
					try {
						zoomBitmap = getMagnifierDown().getBitmap();
						zoomView.setZoomBitmap(zoomBitmap);
						isMagnifierBelow = true;
						int tempy = 0;
						tempy = marginLeft
						        + (int) computeOffsetAt((dragDirection == -1) ? downY
						                : selectEndY);
						int posY = (int) (ev.getY() - zoomBitmap.getHeight() - MEDIUM_GAP);
						if (posY < 0) {
							// 上方放不下时放大镜显示在手指下方
							posY = (int) (ev.getY() + LARGE_GAP);
							zoomBitmap = getMagnifierUp().getBitmap();
							zoomView.setZoomBitmap(zoomBitmap);
							isMagnifierBelow = false;
						}

						zoomView.setMagnifierDown(isMagnifierBelow);
						if (isOverLapped)
							magnifierPosition.set(
							        startX - zoomBitmap.getWidth() / 2, posY);
						else
							magnifierPosition.set(magnifierPosition.x, posY);
						if (isOverLapped) {
							// The range is rebuilt from both handle points; when both resolve to
							// one position, the end takes the next slot so the range is not empty.
							long startIndex = computeCharPosition(downX, downY, selectEndY);
							long endIndex = getCharIndexAt(endTouchX,
							        selectEndY, false);
							if (startIndex == endIndex) {
								long nextIndex = getCharIndexAt(endTouchX,
								        selectEndY, true);
								if (nextIndex != -1) {
									endIndex = nextIndex;
								}
							}
							boolean intersectedWithSelectedNotes = false;
							if (ApplicationInit.getItems() != null
							        && ApplicationInit.getItems().size() > 0) {
								for (NoteBean item : ApplicationInit.getItems()) {
									// A saved note meets the range when a non-empty note lies
									// inside it or either end of the range falls in the note: note
									// 100–200 and range 50–150 meet because 150 lies in (100,
									// 200].
									if ((item.getStart() != item.getEnd()
									        && startIndex <= item.getStart() && endIndex >= item
									                .getEnd())
									        || (startIndex >= item.getStart() && startIndex < item
									                .getEnd())
									        || (endIndex > item.getStart() && endIndex <= item
									                .getEnd())) {
										intersectedWithSelectedNotes = true;
										break;
									}
								}
							}

							if (intersectedWithSelectedNotes) {
								return true;
							}
							// Each end is written only if it stays on its side of the other; the
							// current colour is then applied and the note stored.
							if (dragDirection == -1 && startIndex != -1
							        && startIndex < favoriteManager.getEnd())
								favoriteManager.setStart(startIndex);
							if (dragDirection == 1 && endIndex != -1
							        && endIndex > favoriteManager.getStart())
								favoriteManager.setEnd(endIndex);
							favoriteManager
							        .setColor(settings.getNoteColorIndex());
							ApplicationInit
							        .setFavoriteManager(favoriteManager);
							invalidate();
							((View) getParent()).setDrawingCacheEnabled(true);
							((View) getParent())
							        .buildDrawingCache(true);
							Bitmap bitmap = ((View) getParent())
							        .getDrawingCache(true);
							if (bitmap == null) {
								disableDrawingCache();
								((View) getParent()).buildDrawingCache(true);
								bitmap = ((View) getParent())
								        .getDrawingCache(true);

							}
							if (bitmap != null) {

								int top = tempy < 0 ? 0 : tempy;

								top -= lineSpacing / 2;
								int height = lineHeight + lineSpacing * 2;

								// Same crop as in onMagnifierTouch, except that page mode shifts
								// it right by the book box's left edge and the centre is the
								// handle's own x.
								float scale = (float) (zoomBitmap
								        .getHeight() - ReaderUtils
								        .dpToPixels(25.0F))
								        / (float) height;

								int width = (int) ((zoomBitmap.getWidth() - ReaderUtils
								        .dpToPixels(10.0F)) / scale);

								int left;

								int count = (startX - bottomOffset)
								        / (lineHeight + charSpacing);

								if (dragDirection == -1) {
									left = count - 1;
								}
								else {
									left = count;
								}

								left = bottomOffset + left
								        * (lineHeight + charSpacing);
								int num = width / (lineHeight + charSpacing)
								        - 1;
								left -= (num / 2)
								        * (lineHeight + charSpacing);
								if (left < 0)
									left = 0;
								if (AppSettings.getInstance().getLayoutMode() == 1) {
									left += PageCurlUtils.getBoxRect().left;

								}
								if (left + width > bitmap.getWidth()) {
									while (left + width > bitmap.getWidth())
										left--;
								}

								if (top + height > bitmap.getHeight()) {
									top = bitmap.getHeight() - height;

								}
								if (top < 0)
									top = 0;

								contentBitmap = Bitmap.createBitmap(bitmap,
								        left, top, width, height);
								matrix.reset();
								matrix.postScale(scale, scale);
								contentBitmap = Bitmap.createBitmap(
								        contentBitmap, 0, 0, width, height,
								        matrix, true);

								zoomView.setContentBitmap(contentBitmap);

							}
						}

						// The popup is shown now if it should be visible, then moved; -1 keeps its
						// size.
						if (this.popupShowing && !popupWindow.isShowing()) {
							drawRunnable.run();
						}
						popupWindow.update(getLeft() + magnifierPosition.x,
						        getTop() + magnifierPosition.y, -1, -1);

						if (popupWindow.isShowing()) {
							zoomView.invalidate();
						}

						return true;
					}
					catch (Exception e) {
						LogUtils.debug(e);
					}
				}
			}
			else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Draws the live note selection in the scrolling mode, row by row from the start handle's row
	 * to the end handle's row. The first row starts at the start character and later rows at their
	 * line's start x; a row ends after its last character, at the end character on the last row,
	 * or at the right margin.
	 */
	private void drawSelectionRects(Canvas canvas) {
		float startX = getCharOffset(downX, downY);
		float startY = computeOffsetAt(downY);
		float endX = computeScrollDelta(endTouchX, selectEndY);
		float endY = computeOffsetAt(selectEndY);
		Paint selectionPaint = new Paint();
		selectionPaint.setColor(ApplicationInit.getNoteColors()[AppSettings
		        .getInstance().getNoteColorIndex()]);
		selectionPaint.setAlpha(150);
		float height = lineHeight + (lineSpacing / 2);
		int width = pageWidth;
		int right = bottomInset;
		ViewState state;

		// A row whose paragraph has an enabled ViewState is not painted, and the loop steps by
		// that paragraph's used height plus paragraph spacing instead of a row pitch.
		for (float y = startY; y <= endY; y += (state != null && state.enabled) ? state.value
		        : lineHeight + lineSpacing) {
			// getPageProgress gives the x of the row's last character (0 or less when none), and
			// hasNoteAt whether the row is its paragraph's last line, in which case paragraph
			// spacing is added after it.
			float leftValue = getPageProgress(marginLeft + y);
			boolean needSep = hasNoteAt(marginLeft + y);
			computeOffsetAt(marginLeft + y);

			float rowLeft = 0;
			if (y > startY) {
				rowLeft = getLineOffset(marginLeft + y);
			}

			// With a last-character x the row ends one line height past it; otherwise at the right
			// margin less character spacing.
			float left = leftValue > 0 ? lineHeight + leftValue
			        : pageWidth - charSpacing - bottomInset;
			// 最后一行只绘制到选择结束位置
			if ((needSep ? AppSettings.getInstance().getParagraphSpacing() + y : y)
			        + (lineHeight + lineSpacing) > endY)
				left = endX;
			// A row ending one character spacing short of the margin is extended to the margin.
			if (charSpacing + left == pageWidth - bottomInset) {
				left = pageWidth - bottomInset;
			}

			float top = y + marginLeft; // 加上顶部页边距，y值在上页边距下
			// The ViewState is looked up by strip offset: scrollOffset less the row's view y.
			state = pageHitAt(scrollOffset - top);
			float bottom = top + ((state != null && state.enabled) ? state.value : height);
			if (top < marginLeft)
				top = marginLeft;
			// Rows are clipped to the text area before painting.
			if (bottom > marginLeft + pageHeight) {
				bottom = marginLeft + pageHeight;
			}
			if ((state == null || !state.enabled)
			        && (bottom >= marginLeft && top <= marginLeft + pageHeight)) {
				// draw selection
				if (rowLeft > 0) {
					canvas.drawRect(rowLeft, top, left, bottom, selectionPaint);
				}
				else
					canvas.drawRect(startX, top, left, bottom, selectionPaint);

			}

			float leftMargin = bottomOffset;
			startX = leftMargin > charSpacing ? leftMargin - charSpacing : leftMargin;
			if (needSep || (state != null && state.enabled)) {
				y += AppSettings.getInstance().getParagraphSpacing();
			}
		}
	}

	/**
	 * Finds a saved note under the point and makes it the current bookmark. With no active
	 * selection a note matches from its start up to its end; otherwise only strictly inside, and
	 * an empty note matches only its own position.
	 */
	private boolean selectNoteAt(float notesAtX, float notesAtY) {
		long index = computeCharPosition(notesAtX, notesAtY, notesAtY);
		if (ApplicationInit.getItems() != null
		        && ApplicationInit.getItems().size() > 0) {
			for (NoteBean notes : ApplicationInit.getItems()) {
				if ((ApplicationInit.getFavoriteManager() == null && (notes
				        .getStart() <= index && notes.getEnd() > index))
				        || (notes.getStart() < index && notes.getEnd() > index)
				        || (notes.getStart() == index && notes.getEnd() == index)) {
					setCurNoteBean(notes);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Direction 1 looks at slot 1 and direction 2 at slot 3; any other value, or a missing page or
	 * paragraph list, gives false.
	 */
	private boolean hasSelectionContent(int pageIndex) {
		boolean hasContent = false;
		if (chapterList != null) {
			synchronized (pageLock) {
				PageBitmap lastBit = (PageBitmap) chapterList.getAt(1);
				PageBitmap nextBit = (PageBitmap) chapterList.getAt(3);
				if (pageIndex == 1 && lastBit != null
				        && lastBit.getParagraphs() != null
				        && lastBit.getParagraphs().size() > 0) {
					hasContent = true;
				}
				else if (pageIndex == 2 && nextBit != null
				        && nextBit.getParagraphs() != null
				        && nextBit.getParagraphs().size() > 0) {
					hasContent = true;
				}
			}
		}
		return hasContent;
	}

	/**
	 * Single tap in the scrolling mode. A pending overlay is closed first; otherwise a non-empty
	 * textAt result is sent as 111, a GIF paragraph as 9, the middle third of the height sends 2,
	 * the top third calls nextPage (turns backward) and the rest prevPage (turns forward). It
	 * always returns true.
	 */
	private boolean handleTap(MotionEvent event) {
		if (hasPendingMenuAction) {
			handler.sendEmptyMessage(-6);
		}
		else if (drawingActive) {
			handler.sendEmptyMessage(-8);
		}
		else if (hasPendingKeyAction) {
			handler.sendEmptyMessage(-2);
		}
		else if (heShown) {
			handler.sendEmptyMessage(-2);
			handler.sendEmptyMessage(-1);
			handler.sendEmptyMessage(-5);
			heShown = false;
		}

		else {
			if (!animating && !isLoading && !flinging
			        && ApplicationInit.getItems() != null) {
				String imgUrl = textAt(event.getX(), event.getY());
				if (imgUrl != null && !imgUrl.equals("")) {
					Message msg = new Message();
					msg.obj = imgUrl;
					msg.what = 111;
					handler.sendMessage(msg);
					return true;
				}
			}
			if (hasPendingPrev) {
				toggleSelectMode();
			}
			if (hasBottomHandle) {
				toggleMarkMode();
			}
			float y = event.getY();

			// pageHitAt takes a strip offset, so the tap's y is subtracted from scrollOffset.
			ViewState state = pageHitAt(scrollOffset - y);
			if (state != null && state.enabled
			        && ReaderUtils.isGifFile(state.text)) {
				Message msg = new Message();
				msg.obj = state.text;
				msg.what = 9;
				handler.sendMessage(msg);
			}
			else if ((y > (pageHeight / 3) && y < ((pageHeight / 3) * 2))
			        && !isAtPageEdge) {

				handler.sendEmptyMessage(2);

			} // ends if ((y > (pageHeight/3) && y < ((pageHeight/3)*2)))
			else { // control only page next/prev

				selection.clear();

				if (y < (pageHeight / 3)) {
					try {
						nextPage();
					}
					catch (Exception e) {
						LogUtils.error(e);
					}
				}

				else {
					prevPage();
				}

			} // ends else
		}
		return true;
	}

	
	/**
	 * Returns what PageBitmap.getNoteAt gives for the tapped paragraph and point. The page mode
	 * uses slot 2 with y relative to the book box and yields an empty string on a miss or error;
	 * the scrolling mode yields null when no page is there.
	 */
	private String textAt(float x, float y) {
		String text;
		if (settings.getPageMode() == 1) {
			try {
				if (chapterList == null) {
					text = "";
				} else {
					PageBitmap page = (PageBitmap) chapterList.getAt(2);
					if (page != null) {
						float yOffset = y - (marginLeft + PageCurlUtils.getBoxRect().top);
						text = page.getNoteAt(page.locatePosition(yOffset, settings.getLineGap(), (lineHeight + lineSpacing)).paragraphIndex,
								x,
								yOffset);
					} else {
						text = "";
					}
				}
			} catch (Exception e) {
				LogUtils.error(e);
				text = "";
			}
		} else if (chapterList != null && chapterList.size() == 0) {
			text = null;
		} else {
			float oc = y - marginLeft;
			Position position = getPageAt(scrollOffset <= 0 ? scrollOffset - oc : oc + scrollOffset, false);
			int pageIndex = position.index;
			if (pageIndex < chapterList.size() && chapterList.peekFromHead(pageIndex) != null) {
				TextPosition textPosition = ((PageBitmap) chapterList.peekFromHead(pageIndex)).locatePosition(position.offset,
						settings.getLineGap(), (lineHeight + lineSpacing));
				text = ((PageBitmap) chapterList.peekFromHead(pageIndex)).getNoteAt(textPosition.paragraphIndex, x, position.offset);
			} else {
				text = null;
			}
		}
		return text;
	}

	/**
	 * Builds the page preceding the page in slot index and stores it in slot index - 1, reading
	 * paragraphs backwards from that page's first line until the view height is filled and laying
	 * them out so the text ends at the page bottom. Returns without change at the start of the
	 * text, on failure, or when nothing was laid out.
	 */
	void preloadPage(int index) {
		if (atLastPage || chapterList == null)
			return;
		LinkedList<PageLayout> paragraph = new LinkedList<PageLayout>();
		float xf = -lineSpacing;
		float paragraphGap = AppSettings.getInstance().getLineGap();

		PageLayout p;
		PageBitmap page = (PageBitmap) chapterList.getAt(index);

		if (page == null)
			return;
		p = (PageLayout) page.getParagraphs().getFirst();
		long sp = p.getStartPos();

		int textLineHeight = lineHeight + lineSpacing;
		// A page starting at the first line of the text has nothing before it.
		if (sp == 0 && p.getStartIndex() == 0)
			return;
		PageBitmap buffer = null;
		try {
			paragraph.clear();
			buffer = new PageBitmap(pageWidth, getContentBottom(), viewHeight);
		} catch (Exception e) {
			LogUtils.error(e);
			return;
		}
		int yCursor = p.getStartIndex();
		int extra = 1;
		// With save-one-line on, a split paragraph at the very top of the page counts one
		// extra line, so both the cursor and the line count to keep grow by one.
		if (settings.isJoinSplitLines() && !p.isComplete() && page.getTopOffset() < 0.1) {
			yCursor++;
			extra++;
		}
		if (yCursor != 0) {
			PageLayout firstPage = new PageLayout(p);
			if (currentText != null) {
				firstPage.searchText(currentText);
			}
			paragraph.addFirst(firstPage);
			firstPage.setCurrentLine(0);
		}
		int indentMode = 0;
		if (p != null && p.getLineCount() != 0) {
			indentMode = p.getLeadingIndentMode();
		}
		float yInitial = xf + textLineHeight * yCursor;
		boolean accumulate = false;
		int lastChunkOffset = 0;
		// Each pass adds the previous paragraph's rows plus paragraph spacing; a non-zero
		// getPageCount replaces the line count as in buildPrevPage.
		while (lineHeight + yInitial + lineSpacing + paragraphGap <= viewHeight && !atLastPage && sp != 0) {
			try {
				PageLayout chapter;
				bookReader.seek(sp, true);
				bookReader.previousParagraph();
				while (bookReader.getPosition() >= sp)
					bookReader.previousParagraph();
				chapter = PageLayout.create(bookReader, bookFile, settings, bookReader.getPath(), bookFilePath, indentMode);

				if (chapter != null) {
					if (chapter.getLineCount() != 0)
						indentMode = chapter.getLeadingIndentMode();
					if (paragraph.size() != 0)
						PageBitmap.isEnabled();
					int maxChunks = chapter.getLineCount();
					if (maxChunks != 0)
						yInitial += (maxChunks * textLineHeight + paragraphGap);

					yCursor += maxChunks;
					lastChunkOffset = chapter.getPageCount(lineHeight, bookReader.getPath());

					if (lastChunkOffset != 0) {
						accumulate = true;
						int extraLines = lastChunkOffset - maxChunks;
						yCursor += extraLines;
						yInitial += (extraLines * (lineHeight + lineSpacing));
					}
					paragraph.addFirst(chapter);
					sp = chapter.getStartPos();
					if (currentText != null) {
						chapter.searchText(currentText);
					}
				}
			} catch (Exception e) {
				buffer.recycle();
				LogUtils.error(e);
				return;
			}
		}
		if (yCursor == 0 && sp == 0) {
			buffer.recycle();
			return;
		}
		layoutY = lineHeight;
		// Overflow: a top paragraph whose isComplete is true is dropped when enough lines remain,
		// and layoutY is lowered so the remaining rows end at the page bottom; a cut paragraph
		// skips the excess rounded up to whole rows.
		if (yInitial > viewHeight) {
			if (!paragraph.isEmpty()) {
				p = (PageLayout) paragraph.getFirst();
				if (p != null) {
					if (p.isComplete()) {
						if (yCursor - lastChunkOffset >= extra) {
							paragraph.removeFirst();
							p = (PageLayout) paragraph.getFirst();
							sp = p.getStartPos();
							layoutY = lineHeight + viewHeight - (yCursor - lastChunkOffset) * textLineHeight;
						}
						((PageLayout) paragraph.getFirst()).setCurrentLine(0);
					} else {
						if (((yInitial - viewHeight) % textLineHeight) == 0.0F)
							((PageLayout) paragraph.getFirst()).setCurrentLine((int) ((yInitial - viewHeight) / textLineHeight));
						else
							((PageLayout) paragraph.getFirst()).setCurrentLine((int) ((yInitial - viewHeight) / textLineHeight) + 1);
					}
				}
			}
		} else if (lineHeight + yInitial + lineSpacing + paragraphGap < viewHeight) {
			// Underflow: layoutY pushes the content down so it ends at the page bottom: viewHeight
			// 1000, yInitial 700 and lineHeight 40 give 339, or 299 when getPageCount was used.
			if (accumulate) {
				layoutY = viewHeight - yInitial - 1;
			} else {
				layoutY = lineHeight + viewHeight - yInitial - 1;
			}
		}
		boolean firstMeasure = true;
		for (; paragraph.size() != 0;) {
			buffer.setVisibleHeight(viewHeight);
			if (firstMeasure) {
				buffer.setFirstMeasure(firstMeasure);
				firstMeasure = false;
			}
			// Paragraphs that would start below the view are dropped without layout.
			if (layoutY <= viewHeight) {
				layoutY = buffer.layoutParagraphFull((PageLayout) paragraph.getFirst(), layoutY, paint, true);
				buffer.addParagraph((PageLayout) paragraph.getFirst());
			}
			paragraph.remove();
		}
		// The slot is written under the TextLayout lock that onDraw also holds.
		synchronized (TextLayout.class) {
			if (chapterList == null || buffer.getParagraphs().size() <= 0) {
				buffer.recycle();
				return;
			}
			chapterList.setAt(buffer, index - 1);
		}
		p = (PageLayout) buffer.getParagraphs().getFirst();
		// A page that starts at the first line of the text marks the start (atLastPage) and ends
		// the load.
		if (sp == 0 && (p == null || p.getStartIndex() == 0)) {
			atLastPage = true;
			isLoading = false;
			return;
		}
		atLastPage = false;
	}

	/**
	 * Page-mode counterpart of drawSelectionRects: x values are shifted by the book box's left
	 * edge less charSpacing, the ViewState is read at the row's view y, and every row is painted,
	 * the last ending at the end handle's x.
	 */
	private void drawSelectionRectsInPageMode(Canvas canvas) {
		float stx = getCharOffset(downX, downY);
		float sty = computeOffsetAt(downY);
		float endx = computeScrollDelta(endTouchX, selectEndY) + PageCurlUtils.getBoxRect().left - charSpacing;
		float endy = computeOffsetAt(selectEndY);
		Paint paint = new Paint();
		int noteColor = ApplicationInit.getNoteColors()[AppSettings.getInstance().getNoteColorIndex()];
		paint.setColor(noteColor);
		paint.setAlpha(150);
		float rxOffset = lineHeight + lineSpacing / 2;
		float marginRight = pageWidth + PageCurlUtils.getBoxRect().left - bottomInset;
		float yy = marginRight;
		ViewState page;
		for (float yOffset = sty; yOffset <= endy; yOffset += (page != null && page.enabled ? page.value : lineHeight
				+ lineSpacing)) {
			float xf = PageCurlUtils.getBoxRect().left + stx - charSpacing;
			float xx = getPageProgress(marginLeft + yOffset);
			boolean hasNote = hasNoteAt(marginLeft + yOffset);
			page = pageHitAt(marginLeft + yOffset);
			float limit = 0;
			if (yOffset > sty)
				limit = getLineOffset(marginLeft + yOffset);
			// The right edge lies one line height past the row's last character when that is left
			// of the previous edge, else at the margin; the last row ends at the end handle, and
			// an edge left of the row's start is raised to it.
			yy = xx > 0 && yy > xx ? xx + lineHeight + PageCurlUtils.getBoxRect().left - charSpacing : marginRight;
			float bottom = (hasNote ? AppSettings.getInstance().getLineGap() + yOffset : yOffset) + (lineHeight + lineSpacing);
			float topOffset = marginLeft + yOffset;

			if (bottom > endy)
				yy = endx;
			if (yy >= marginRight)
				yy = marginRight;
			if (charSpacing + yy == marginRight)
				yy = marginRight;
			if (limit > yy)
				yy = limit;
			if (limit > 0) {
				canvas.drawRect(limit, topOffset, yy, topOffset + ((page != null && page.enabled) ? page.value
						: rxOffset), paint);
			} else {
				canvas.drawRect(xf, topOffset, yy, topOffset + ((page != null && page.enabled) ? page.value
						: rxOffset), paint);
			}
			stx = bottomOffset > charSpacing ? bottomOffset - charSpacing : bottomOffset;
			if (hasNote)
				yOffset += AppSettings.getInstance().getLineGap();
		}
	}

	/**
	 * Reports whether the row at view y is the last line of its paragraph (PageLayout.isLastLine);
	 * false without a list or page.
	 */
	private boolean hasNoteAt(float y) {
		boolean ret = false;
		if (chapterList != null) {
			if (AppSettings.getInstance().getPageMode() == 0) {
				Position position;
				float coordinateY = computeOffsetAt(y);
				if (scrollOffset <= 0)
					position = getPageAt(scrollOffset - coordinateY, false);
				else
					position = getPageAt(scrollOffset + coordinateY, false);
				PageBitmap b = (PageBitmap) chapterList.peekFromHead(position.index);
				if (position.index > chapterList.size() || b == null)
					return false;
				if (b.getParagraphs().size() == 0 && position.index != 0)
					b = (PageBitmap) chapterList.peekFromHead(position.index - 1);
				TextPosition textPosition = b.locatePosition(position.offset, settings.getLineGap(),
						(lineHeight + lineSpacing));
				int index = textPosition.paragraphIndex < 0 ? 0 : textPosition.paragraphIndex;
				if (index >= b.getParagraphs().size())
					index = b.getParagraphs().size() - 1;
				ret = ((PageLayout) b.getParagraphs().get(index)).isLastLine(textPosition.charOffset);
			} else {
				float nYoffset = y - marginLeft - PageCurlUtils.getBoxRect().top;
				PageBitmap b = (PageBitmap) chapterList.getAt(2);
				TextPosition textPosition = b.locatePosition(nYoffset, settings.getLineGap(), (lineHeight + lineSpacing));
				int index = textPosition.paragraphIndex < 0 ? 0 : textPosition.paragraphIndex;
				if (index >= b.getParagraphs().size())
					index = b.getParagraphs().size() - 1;
				ret = ((PageLayout) b.getParagraphs().get(index)).isLastLine(textPosition.charOffset);
			}
		}
		return ret;
	}

	/**
	 * Single tap in the page mode. Each pending overlay is closed and the tap ends; a non-empty
	 * textAt result is sent as 111; the middle third of the width opens a GIF (9) or sends 2;
	 * elsewhere the turn direction comes from the animator when page turning is enabled, or from
	 * the side tapped otherwise.
	 */
	private boolean handleTapInPageMode(MotionEvent e) {
		boolean isTurnedPage = false;
		if (hasPendingMenuAction) {
			handler.sendEmptyMessage(-6);
			return true;
		}
		if (drawingActive) {
			handler.sendEmptyMessage(-8);
			return true;
		}
		if (hasPendingKeyAction) {
			handler.sendEmptyMessage(-2);
			return true;
		}
		if (heShown) {
			handler.sendEmptyMessage(-2);
			handler.sendEmptyMessage(-1);
			handler.sendEmptyMessage(-5);
			heShown = false;
			return true;
		} else {
			// Text lookups are skipped while an animation, load or finger flip is under way.
			if (!(animating || isLoading || flinging) && (!canFlip || !hasSelection) && ApplicationInit.getItems() != null) {
				float x, y;
				x = e.getX();
				y = e.getY();
				String text = textAt(x, y);
				if (text != null && !text.equals("")) {
					Message msg = new Message();
					msg.obj = text;
					msg.what = 111;
					handler.sendMessage(msg);
					return true;
				}
			}

			if (hasPendingPrev) {
				toggleSelectMode();
				return true;
			}
			if (hasBottomHandle) {
				toggleMarkMode();
				return true;
			}

			float x = e.getX();
			if (x > pageWidth / 3 && x < pageWidth / 3 * 2 && hasSelection == false) {
				ViewState status = pageHitAt(e.getY());
				if (status != null && status.enabled && ReaderUtils.isGifFile(status.text)) {
					Message msg = new Message();
					msg.obj = status.text;
					msg.what = 9;
					handler.sendMessage(msg);
				} else {
					flinging = false;
					hasSelection = false;
					canFlip = false;
					handler.sendEmptyMessage(2);
				}
				return true;
			}
			try {
				selection.clear();
				if (settings.isPageTurnEnabled()) {
					// Direction 1 calls nextPage and 2 prevPage; 65 and 66 count as turned without
					// a call. A successful turn starts the scroller animation unless a plain turn
					// is running.
					lastAction = pageAnimator.getTurnDirection();
					if (lastAction == 1) {
						isTurnedPage = nextPage();
					} else if (lastAction == 2) {
						isTurnedPage = prevPage();
					} else if (lastAction == 65 || lastAction == 66) {
						isTurnedPage = true;
					}
					if (isTurnedPage && !plainTurnRunning) {
						flinging = true;
						startPageTurn(lastAction);
					}
				} else {
					// Without the animator, the left third calls nextPage and the rest prevPage.
					if (x < (pageWidth / 3)) {
						nextPage();
					} else {
						prevPage();
					}
				}
			} catch (Exception ex) {
				LogUtils.error(ex);
			}
			return true;
		}
	}

	/**
	 * Builds the page after slot slot and stores it in slot slot + 1, continuing from the base
	 * page's last paragraph. Returns null without a base page, on failure, or at the text end with
	 * nothing laid out.
	 */
	private PageBitmap buildPage(int slot) {
		boolean addFirst = true;
		int offset = -1;
		PageBitmap base = (PageBitmap) chapterList.getAt(slot);
		if (atChapterEnd || chapterList == null || base == null) {
			return null;
		}
		PageBitmap newPage = null;
		int pgIndex;
		PageLayout pa;
		try {
			newPage = new PageBitmap(pageWidth, getContentBottom(), viewHeight);
			atLastPage = false;
			PageLayout p;
			p = (PageLayout) base.getParagraphs().getLast();
			pgIndex = 0;
			if (p != null && p.getLineCount() != 0)
				pgIndex = p.getTrailingIndentMode();
			// The next page goes on from the last paragraph's saved line; with save-one-line on,
			// an unfinished paragraph steps back one line.
			if (p.getLineIndex() != -1) {
				offset = p.getLineIndex();
				if (settings.isJoinSplitLines() && offset > 0 && !p.isComplete())
					offset--;
			} else {
				if (settings.isJoinSplitLines() && !p.isComplete()) {
					offset = p.getLineCount() - 1;
				}
			}
			bookReader.seek(p.getEndPos(), true);
			if (offset >= 0) {
				pa = new PageLayout(p);
				pa.setCurrentLine(offset);
			} else {
				pa = null;
			}
			newPage.setVisibleHeight(viewHeight);
		} catch (Exception e) {
			if (newPage != null) {
				newPage.recycle();
			}
			LogUtils.error(e);
			return null;
		}
		float pageSize = lineHeight;
		int index = slot + 1;
		try {
			do {
				// The queued paragraph is used only on the first pass; later passes read new ones.
				if (pa == null || !addFirst) {
					pa = PageLayout.create(bookReader, bookFile, settings, bookReader.getPath(), bookFilePath, pgIndex);
				}
				if (pa != null && pa.getLineCount() != 0)
					pgIndex = pa.getTrailingIndentMode();

				// End of text: a page with paragraphs is still stored and counted in chapterCount,
				// an empty one recycled, and atChapterEnd set.
				if (pa == null) {
					atChapterEnd = true;
					canScroll = true;
					if (chapterList != null) {
						if (newPage.getParagraphs().size() > 0) {
							chapterList.setAt(newPage, index);
							chapterCount++;
						} else {
							newPage.recycle();
							newPage = null;
						}
						isLoading = false;
					}
					return newPage;
				}
				if (currentText != null) {
					pa.searchText(currentText);
				}
				if (addFirst) {
					newPage.setFirstMeasure(addFirst);
					addFirst = false;
				}
				// Layout stops once the returned y reaches viewHeight.
				pageSize = newPage.layoutParagraph(pa, pageSize, paint);
				newPage.addParagraph(pa);
			} while (!(pageSize >= viewHeight));
		} catch (Exception e) {
			if (newPage != null) {
				newPage.recycle();
			}
			LogUtils.error(e);
			return null;
		}
		if (chapterList != null) {
			if (newPage.getParagraphs().size() > 0) {
				chapterList.setAt(newPage, index);
				chapterCount++;
			} else {
				newPage.recycle();
				return null;
			}
		}
		return newPage;
	}

	/**
	 * Describes the paragraph at y as a ViewState: enabled from isComplete, value from its used
	 * height, text from its book key. The scrolling mode reads y as a strip offset, the page mode
	 * as a view y in slot 2; null without a list, page or layout.
	 */
	private ViewState pageHitAt(float y) {
		if (chapterList == null)
			return null;
		if (AppSettings.getInstance().getPageMode() == 0) {
			Position position = getPageAt(y, false);

			PageBitmap b = (PageBitmap) chapterList.peekFromHead(position.index);
			if (position.index > chapterList.size() || b == null || b.getParagraphs() == null)
				return null;
			if (b.getParagraphs().size() == 0 && position.index != 0)
				b = (PageBitmap) chapterList.peekFromHead(position.index - 1);

			TextPosition textPosition = b.locatePosition(position.offset, settings.getLineGap(),
					(lineHeight + lineSpacing));
			int pIndex = textPosition.paragraphIndex;
			if (pIndex < 0)
				pIndex = 0;
			if (pIndex >= b.getParagraphs().size())
				pIndex = b.getParagraphs().size() - 1;
			PageLayout p = (PageLayout) b.getParagraphs().get(pIndex);

			return p == null ? null : new ViewState(this, p.isComplete(), p.getUsedHeight(), p.getBookKey());
		} else {
			float nYoffset = y - marginLeft - PageCurlUtils.getBoxRect().top;
			PageBitmap page = (PageBitmap) chapterList.getAt(2);

			if (page == null) {
				return null;
			}
			TextPosition textPosition = page.locatePosition(nYoffset, settings.getLineGap(), (lineHeight + lineSpacing));
			int index = textPosition.paragraphIndex;
			if (index < 0) {
				index = 0;
			}
			if (index >= page.getParagraphs().size()) {
				index = page.getParagraphs().size() - 1;
			}
			PageLayout o = (PageLayout) page.getParagraphs().get(index);
			return o == null ? null : new ViewState(this, o.isComplete(), o.getUsedHeight(), o.getBookKey());
		}
	}

	/**
	 * Reports whether the character under the point, together with the active selection's offsets,
	 * overlaps any saved note by one of four position tests; false without an active selection. A
	 * non-zero y asks getCharIndexAt for the next character.
	 */
	private boolean isInFavorite(float x, float y) {
		NoteBean manager = ApplicationInit.getFavoriteManager();
		if (manager == null)
			return false;
		long offset = getCharIndexAt(x, y, y != 0);
		long start = offset;
		long end = manager.getStartOffset();
		offset = manager.getEndOffset();
		if (ApplicationInit.getItems() != null && ApplicationInit.getItems().size() > 0) {
			for (Iterator<NoteBean> it = ApplicationInit.getItems().iterator(); it.hasNext();) {
				NoteBean bean = it.next();
				if ((start < bean.getEndOffset() && end > bean.getEndOffset())
						|| (start > bean.getEndOffset() && offset < bean.getStartOffset())
						|| (start <= bean.getStartOffset() && offset >= bean.getEndOffset())
						|| (end <= bean.getStartOffset() && start >= bean.getEndOffset()))
					return true;
			}

		}
		return false;
	}

	/**
	 * Returns PageLayout.getLastLineX for the row at view y; -1 when the scrolling mode finds no
	 * page there, 0 without a list.
	 */
	private float getPageProgress(float y) {
		float ret = 0;
		if (chapterList != null) {
			if (AppSettings.getInstance().getPageMode() == 0) {
				Position position;

				float coordinateY = computeOffsetAt(y);

				if (scrollOffset <= 0)
					position = getPageAt(scrollOffset - coordinateY, false);
				else
					position = getPageAt(scrollOffset + coordinateY, false);

				PageBitmap b = (PageBitmap) chapterList.peekFromHead(position.index);
				if (position.index > chapterList.size() || b == null)
					return -1;
				if (b.getParagraphs().size() == 0 && position.index != 0)
					b = (PageBitmap) chapterList.peekFromHead(position.index - 1);
				TextPosition textPosition = b.locatePosition(position.offset, settings.getLineGap(),
						(lineHeight + lineSpacing));
				int index = textPosition.paragraphIndex < 0 ? 0 : textPosition.paragraphIndex;
				if (index >= b.getParagraphs().size())
					index = b.getParagraphs().size() - 1;
				ret = ((PageLayout) b.getParagraphs().get(index)).getLastLineX(textPosition.charOffset);
			} else {
				float nYoffset = y - marginLeft - PageCurlUtils.getBoxRect().top;
				PageBitmap page = (PageBitmap) chapterList.getAt(2);

				TextPosition textPosition = page.locatePosition(nYoffset, settings.getLineGap(), (lineHeight + lineSpacing));
				int index = textPosition.paragraphIndex;
				if (index < 0)
					index = 0;
				if (index >= page.getParagraphs().size())
					index = page.getParagraphs().size() - 1;
				ret = ((PageLayout) page.getParagraphs().get(index)).getLastLineX(textPosition.charOffset);
			}
		}
		return ret;
	}

	/**
	 * Starts the automatic part of a turn: the animator goes into mode 255, and the scroller runs
	 * from the press point by the control point (65, 66) or the corner point (1, 2) over the
	 * animator's duration; computeScroll feeds each step back to the animator.
	 */
	private void startPageTurn(int direction) {
		LogUtils.info(Integer.valueOf(direction));
		hasSelection = false;
		canFlip = false;
		PointF downPoint = pageAnimator.getDownPoint();
		pageAnimator.setMode(255);
		int duration = pageAnimator.getAnimationDuration(direction);
		if (direction == 65 || direction == 66) {
			final Point controlPoint = pageAnimator.getControlPoint(direction);
			scroller.startScroll((int) downPoint.x, (int) downPoint.y, controlPoint.x, controlPoint.y, duration);
		} else if (direction == 1 || direction == 2) {
			Point point = pageAnimator.getCornerPoint(direction);
			scroller.startScroll((int) downPoint.x, (int) downPoint.y, point.x, point.y, duration);
		}

		setPercentInvalidate();

		if (ReaderUtils.isMainThread())
			invalidate();
		else
			postInvalidate();
	}

	/**
	 * Returns the x where the line at view y starts, from PageLayout.getLineStartX; -1 when the
	 * scrolling mode finds no page.
	 */
	private float getLineOffset(float y) {
		float xf = 0;
		PageLayout pl = null;
		if (chapterList != null) {
			if (AppSettings.getInstance().getPageMode() == 0) {
				Position position;
				float coordinateY = computeOffsetAt(y);
				if (scrollOffset <= 0)
					position = getPageAt(scrollOffset - coordinateY, false);
				else
					position = getPageAt(scrollOffset + coordinateY, false);
				PageBitmap b = (PageBitmap) chapterList.peekFromHead(position.index);
				if (position.index > chapterList.size() || b == null)
					return -1;
				if (b.getParagraphs().size() == 0 && position.index != 0)
					b = (PageBitmap) chapterList.peekFromHead(position.index - 1);
				TextPosition textPosition = b.locatePosition(position.offset, settings.getLineGap(),
						(lineHeight + lineSpacing));
				pl = ((PageLayout) b.getParagraphs().get(textPosition.paragraphIndex));
				xf = pl.getLineStartX(textPosition.charOffset);
			} else {
				float nYoffset = y - marginLeft - PageCurlUtils.getBoxRect().top;
				PageBitmap page = (PageBitmap) chapterList.getAt(2);

				TextPosition textPosition = page.locatePosition(nYoffset, settings.getLineGap(), (lineHeight + lineSpacing));
				pl = ((PageLayout) page.getParagraphs().get(textPosition.paragraphIndex));
				xf = pl.getLineStartX(textPosition.charOffset);
			}
		}
		return xf;
	}

	/**
	 * Row y of the character selectText targeted; isScrolledPast compares it with the text bottom.
	 */
	private float cursorY=0;
	/**
	 * Default y for fillTextSegments(NoteBean) and findOffsetBefore; getStartY returns it.
	 */
	float startY=0;
	/**
	 * Margins read from their own settings when the class loads; updateLayoutSize overwrites them
	 * with the margins used for layout.
	 */
	public static int marginTop =ReaderUtils.dpToPixels(AppSettings.getInstance().getTopMargin());
	public static int marginBottom = ReaderUtils.dpToPixels(AppSettings.getInstance().getBottomMargin());
	public static int marginRight = ReaderUtils.dpToPixels(AppSettings.getInstance().getRightMargin());
	final byte[] lock = new byte[0];
	/**
	 * Line count between the seek position and the start point, computed by loadBook.
	 */
	int startLine = 0;
	/**
	 * scrollOffset before a reload, saved by loadBook.
	 */
	float lastScrollOffset = 0.0F;
	/**
	 * While false, scrollContent moves only during a load.
	 */
	boolean scrollEnabled = true;
	Handler loadHandler = null;
	Handler noteHandler = null;
	private Handler progressHandler = null;
	/**
	 * Cleared by release and clearListener.
	 */
	TextDrawListener listener = null;
	private boolean touchConsumed = false;
	private boolean longPressed = false;
	String pendingText = null;
	private TouchTracker touchTracker = new TouchTracker(this, (byte) 0);
	private SelectionTracker selectionTracker = new SelectionTracker(this, (byte) 0);
	private boolean firstLayout = true;
	boolean pageChanged = false;
	int touchState = 0;
	boolean noting = false;
	/**
	 * Set and cleared by enableAutoLayout and disableAutoLayout; a long press starts a selection
	 * only while it is set.
	 */
	private boolean drawEnabled = true;
	/**
	 * Long-press timer: onLongPress schedules a TouchPollTask after 500 ms; a move beyond
	 * paddingTiny, ACTION_UP, close and setNoting(false) cancel it.
	 */
	private Timer timer = null;
	private boolean selectionMoved = false;
	float startX = 0.0F;
	/**
	 * Saved note last matched by selectNoteAt; getBookmark returns it.
	 */
	private NoteBean bookmark = null;
	/**
	 * Returned by getTextConfig; release replaces it with a fresh one.
	 */
	private BrowseHistory browseHistory = new BrowseHistory();
	private boolean isHighlighted = false;
	private boolean needRelayout = true;
	// pages created here because the list had none at that slot
	private ArrayList extraPages = null;


	/**
	 * Fakes a finger turn: stops any scroll, presses, sets the direction and moves at the
	 * animator's edge point, records the pages being turned, then starts the animation from that
	 * point.
	 */
	private void switchPage(int direction){
		
		stopScroll();
		plainTurnRunning = false;
		PointF p = pageAnimator.getEdgePoint(direction);		
		pageAnimator.onPress(p.x, p.y, false);			
		lastAction = direction ;
		pageAnimator.setDirection(lastAction);
		pageAnimator.onMove(p.x, p.y, false);
		this.updateCurrentPages();
		pageAnimator.startAnimation(p.x, p.y, false);
	}
	/**
	 * Reads findLineHead(2) of slot 2; any failure leaves 0.
	 */
	public final int getChapterOffset(){
		int offset=0;
		if(chapterList==null) return offset;
		try{
			offset=((PageBitmap)this.chapterList.getAt(2)).findLineHead(2);
		}
		catch(Exception e){}
		return offset;
	}
	/**
	 * First line of slot 2's first paragraph, cut to 30 characters; empty without a page or on
	 * error.
	 */
	public final String getChapterTitle(){
		String title="";
		if(chapterList==null) return title;
		PageBitmap currentPage=(PageBitmap)this.chapterList.getAt(2);
		if(currentPage!=null){
			try{
				PageLayout pa=(PageLayout)currentPage.getParagraphs().get(0);
				title=pa.getLineText(pa.getStartIndex());
				if(title.length()>30)
					title=title.substring(0, 30);
			}
			catch(Exception e){
				LogUtils.debug(e);
				title="";
			}
		}
		return title;
	}

	/**
	 * Text snippet from the row at the top of the view (strip offset scrollOffset); empty when no
	 * page is there or it has no paragraphs.
	 */
	public final  String getCurrentText(){
		if(chapterList.size()==0) return "";
		Position p=getPageAt(scrollOffset,false);
		if(p.index>=0 && p.index<chapterList.size() ){ 
			PageBitmap currentPage=(PageBitmap)this.chapterList.peekFromHead(p.index);
			if(currentPage!=null && currentPage.getParagraphs()!=null&& currentPage.getParagraphs().size()!=0)
			{
				TextPosition startP=currentPage.locatePosition(p.offset,settings.getLayoutMode(),lineHeight+lineSpacing);
				PageLayout pp=(PageLayout)currentPage.getParagraphs().get(startP.paragraphIndex);
				int startCharPos=pp.getLineStart(startP.charOffset);
				return currentPage.getTextSnippet(startP.paragraphIndex,startCharPos);
			}
			else{
				return "";
			}
		}
		else{
			return "";
		}
	}

	/**
	 * Closes the source, recycles every page and sets chapterList to null, so methods that check
	 * it return early afterwards; the animator, turn pages and listener are dropped and a fresh
	 * history made.
	 */
	public final void release()
	{
		if(bookReader!=null) bookReader.close();
		if(chapterList!=null){
			if(settings.getTurnMode()==0){
				for(int i=0;i<chapterList.size();i++){
					if(chapterList.peekFromHead(i)!=null)
					((PageBitmap)this.chapterList.peekFromHead(i)).recycle();
				}
			}
			else{
				for(int i=0;i<=4;i++){
					PageBitmap bm=(PageBitmap)this.chapterList.getAt(i);
					if(bm !=null)
					bm.recycle();
				}
			}
			chapterList.clear();
			chapterList=null;
		}
		if(this.pageAnimator!=null){
			pageAnimator=null;
		}
		
		currentPage=null;
		prevPage=null;
		browseHistory=null;
		browseHistory=new BrowseHistory();
		listener=null;
		System.gc();
	}
	
	/**
	 * Returns the flag set by setPlayBookMode.
	 */
	public final boolean isReady()
	{
		return isHighlighted;
	}
	
	public final void resetScroll(){
		// Ignored while a page animation runs; otherwise the scroller is stopped and uiHandler
		// sent message 1.
		if(!animating){
			// 重置分页滚动状态
			flinging=false;
			isAtPageEdge=false;
			scroller.forceFinished(true);
			uiHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Moves the five slots one place toward 0: [A, B, C, D, E] becomes [B, C, D, E, null], slot 2
	 * now showing D. A is recycled but still in slot 0 when checked, so atLastPage is cleared
	 * whenever a page was there.
	 */
	public final void slidePagesNext(){
		
			PageBitmap bm=(PageBitmap)chapterList.getAt(0);
			if(bm!=null)
				bm.recycle();
			if(chapterList.getAt(0)!=null)
				atLastPage=false;
			chapterList.setAt(null, 0);
			for(int i=0;i<4;i++){
				PageBitmap nextBm=(PageBitmap)chapterList.getAt(i+1);
				chapterList.setAt(nextBm, i);
			}
			chapterList.setAt(null, 4);
		}
	/**
	 * Mirror of slidePagesNext: [A, B, C, D, E] becomes [null, A, B, C, D]; E is recycled and, if
	 * it existed, atChapterEnd cleared.
	 */
	public final void slidePagesPrevious(){
		
		PageBitmap bm=(PageBitmap)chapterList.getAt(4);
		if(bm!=null)
			bm.recycle();
		if(chapterList.getAt(4)!=null)
			atChapterEnd=false;
		chapterList.setAt(null, 4);
		for(int i=4;i>0;i--){
			PageBitmap nextBm=(PageBitmap)chapterList.getAt(i-1);
			chapterList.setAt(nextBm, i);
		}
		chapterList.setAt(null, 0);
	}
	
	/**
	 * Acts only after the scroller finished: clears the animation flag and, unless auto refresh is
	 * off, runs computeScroll and redraws.
	 */
	public final void finishScroll(){
		if(scroller.isFinished()){
			animating=false;
			
			
			if(! (settings.isAutoRefreshOff() ) ){
					 this.computeScroll();
					 invalidate();
			}
		}
	}
	/**
	 * Leaves note selection: hides the magnifier, cancels the long-press timer, drops the active
	 * note and redraws the pages around the current one.
	 */
	public final void close(){
		if(popupWindow!=null){
			removeCallbacks(drawRunnable);
			popupShowing=false;
			popupWindow.dismiss();
		}
		if(this.timer!=null){
			timer.cancel();
			timer=null;
		}
		
		if(ApplicationInit.getFavoriteManager()!=null){
			setNoting(false);
			ApplicationInit.setFavoriteManager((NoteBean)null);
			applyPaintToVisiblePages();
			invalidate();
		}
		
	}
	
	/**
	 * Stops long presses from starting a selection until enableAutoLayout.
	 */
	public final void disableAutoLayout(){
		this.drawEnabled=false;
	}
	
	public final void enableAutoLayout(){
		this.drawEnabled=true;
	}
	
	// Returns the text of a loaded paragraph, preferring one longer than 20 characters.
	public final String findTitleText()
	{
		String sampleText=null;
		// The scrolling mode searches the strip and the page mode the five slots. The labelled
		// break leaves only the paragraph loop, so each later page with a match replaces the
		// choice; a second pass accepts any non-empty text.
		if(settings.getTurnMode()==0){
			for(int i=0;i<chapterList.size();i++){
				PageBitmap pg=(PageBitmap)chapterList.peekFromHead(i);
				if(pg!=null && pg.getParagraphs()!=null && pg.getParagraphs().size()>0){
		pp:			for(int p=0;p<pg.getParagraphs().size();p++){
						StringBuffer text=((PageLayout)pg.getParagraphs().get(p)).getText();
						if(text!=null && text.length()>20){
							sampleText=text.toString();	
							break pp;
						}
					}
				}
			}

			if(sampleText==null){
				for(int i=0;i<chapterList.size();i++){
					PageBitmap pg=(PageBitmap)chapterList.peekFromHead(i);
					if(pg!=null && pg.getParagraphs()!=null && pg.getParagraphs().size()>0){
		pp:				for(int p=0;p<pg.getParagraphs().size();p++){
							StringBuffer text=((PageLayout)pg.getParagraphs().get(p)).getText();
							if(text!=null && text.length()>0){
								sampleText=text.toString();	
								break pp;
							}
						}
					}
				}
				return sampleText;
			}
			return sampleText;
		}
		for(int i=0;i<=4;i++){
			PageBitmap pg=(PageBitmap)chapterList.getAt(i);
			if(pg!=null && pg.getParagraphs()!=null && pg.getParagraphs().size()>0){
		pp:		for(int p=0;p<pg.getParagraphs().size();p++){
					StringBuffer text=((PageLayout)pg.getParagraphs().get(p)).getText();
					if(text!=null && text.length()>20){
						sampleText=text.toString();	
						break pp;
					}
				}
			}
		}

		if(sampleText==null){
			for(int i=0;i<=4;i++){
				PageBitmap pg=(PageBitmap)chapterList.getAt(i);
				if(pg!=null && pg.getParagraphs()!=null && pg.getParagraphs().size()>0){
		pp:			for(int p=0;p<pg.getParagraphs().size();p++){
						StringBuffer text=((PageLayout)pg.getParagraphs().get(p)).getText();
						if(text!=null && text.length()>0){
							sampleText=text.toString();	
							break pp;
						}
					}
				}
			}
			return sampleText;
		}
		return sampleText;
	}
		


	public final void startRefresh(){
		
		// The refresh runs on its own RefreshThread.
		new RefreshThread(this).start();
	}
	

	public final BrowseHistory getTextConfig(){
		return browseHistory;		
	}
	public final void clearListener(){
		listener=null;
	}
	
	/**
	 * Fills slot 0 with the page before slot 1 through preloadPage; isLoading keeps a second call
	 * out and is cleared afterwards.
	 */
	public final void scrollToNext(){
		if(isLoading)return;
		else{
		isLoading=true;
		this.preloadPage(1);
		isLoading=false;
		}
	}
	/**
	 * Fills slot 4 with the page after slot 3 through buildPage, under the same isLoading guard.
	 */
	public final void scrollToPrevious(){
		if(isLoading)return;
		else{
		isLoading=true;
		this.buildPage(3);
		isLoading=false;
		}
	}

	public final boolean isNoteMode(){
		return noting;
	}
	
	public final float getStartX(){
		return  startX;
	}
	
	public final float getStartY(){
		return startY;
	}
	/**
	 * Scrolling mode: strip index of the page at the top of the view, clamped to the last; page
	 * mode: the shown slot, 2.
	 */
	public final int getCurrentPageIndex(){
		int index=2;
		if(settings.getTurnMode()==0){
			Position p=getPageAt(scrollOffset,true);
			index=p.index;
		}
		return index;
	}
	
	
	public final NoteBean getBookmark(){
		return bookmark;
	}
	
	public final int getPageBottom(){
		return pageHeight;
	}
	public final String getBookName(){
		return this.bookName;
	}
	
	/**
	 * Walks down row by row from startY's row until the character at the left margin reaches the
	 * note's end or the rows pass pageHeight, and returns that row's y less one line height.
	 */
	public final float fillTextSegments(NoteBean selection){//top edge of selected text box
		float selectedTop=0;
		 float searchBottom=computeOffsetAt(startY);
		 selectedTop=searchBottom;
		 long endPos=computeCharPosition(marginLeft+1,searchBottom,searchBottom);
		 PageBitmap.isEnabled();
		 int selectionRight=pageWidth;
		 int selectionLeft=marginLeft;
			if(settings.getTurnMode()==1){
				Rect rect=PageCurlUtils.getBoxRect();
				selectionLeft=rect.left;
				selectionRight=rect.right;
				
			}
		 while(searchBottom<=pageHeight && selection!=null && endPos<selection.getEnd()){
				searchBottom+=(float)(lineHeight+lineSpacing);
				endPos=computeCharPosition(marginLeft+1,searchBottom,searchBottom);
		 }
		 selectedTop=searchBottom-lineHeight;
		 return selectedTop;
	}
	
	/**
	 * Walks up row by row while the character at the row's left lies after the note's start; a
	 * negative offset starts from startY. With pitch 50, from 300 it tries 250, 200 and so on,
	 * stopping at the first row not after the start or below 0.
	 */
	public final float findOffsetBefore(NoteBean searchText,float offset){
		//search from the given offset (or startY) backward
		float searchTop=0;
		if(offset<0)
			offset=startY;
		 searchTop=computeOffsetAt(offset);
		 long endPos=computeCharPosition(marginLeft+1,offset,offset);
		 
		 while(searchTop>=0 && searchText!=null && endPos>searchText.getStart()){
			 searchTop-=(float)(lineHeight+lineSpacing);
				endPos=computeCharPosition(marginLeft+1,searchTop,searchTop);
		 }
		 return searchTop;
	}
	public final long computeCharPosition(float left,float top,float bottom){//获取x,y坐标所在的字节位置
		long result=-1;
		
		// Unlike getCharIndexAt this returns the hit character itself, with no +1, and a result
		// below -1 is made positive. Page mode resolves only inside slot 2's content band and uses
		// marginTop, which updateLayoutSize sets equal to marginLeft.
		if(settings.getTurnMode()==1){
			float realTop=top-marginTop-PageCurlUtils.getBoxRect().top;
			float realBottom=bottom-marginTop-PageCurlUtils.getBoxRect().top;
			if(this.chapterList!=null){
				PageBitmap currentPage=(PageBitmap)this.chapterList.getAt(2);
				// Only points inside the middle page's content band (between its top offset and
				// content bottom, measured below the top margin and the page box's top) are resolved; anything else
				// yields -1.
				if(currentPage!=null && !(realTop<currentPage.getTopOffset()) && !(realBottom>currentPage.getContentBottom())){
					TextPosition cursor=currentPage.locatePosition(realTop, settings.getParagraphSpacing(), lineHeight+lineSpacing);
					
					int paraIndex=cursor.paragraphIndex;
					if(paraIndex<0)paraIndex=0;
					if(paraIndex>=currentPage.getParagraphs().size())
						paraIndex=currentPage.getParagraphs().size()-1;
					int start=((PageLayout)currentPage.getParagraphs().get(paraIndex)).getLineStart(cursor.charOffset);
					int newIndex=currentPage.getCharIndexAt(paraIndex,start,left-PageCurlUtils.boxOffset(PageCurlUtils.getBoxRect().left));
					result=currentPage.getParagraphIdAt(paraIndex,newIndex,false);
					if(result<-1){
						result=Math.abs(result);
					}
					return result;
				}
			}
			result=-1;
		}
		else if(chapterList.size()==0){
			// An empty strip gives 0 rather than -1.
			result=0;
		}
		else{
		// Strip offset of the point: subtracted when scrollOffset is zero or below, added
		// otherwise.
		Position p=getPageAt(scrollOffset<=0?(scrollOffset-top+marginTop):(scrollOffset+top-marginTop),false);
		PageBitmap currentPage=(PageBitmap)this.chapterList.peekFromHead(p.index);
		if(p.index<=chapterList.size() && currentPage!=null){
			TextPosition charIndex=null;
			int foundLoc=0;
			if(currentPage.getParagraphs().size()==0 && p.index!=0){
				currentPage=(PageBitmap)this.chapterList.peekFromHead(p.index-1);
			}
			charIndex=currentPage.locatePosition(p.offset,settings.getParagraphSpacing(),lineHeight+lineSpacing);
			int start=((PageLayout)currentPage.getParagraphs().get(charIndex.paragraphIndex)).getLineStart(charIndex.charOffset);
			foundLoc=currentPage.getCharIndexAt(charIndex.paragraphIndex,start,left);
			result=currentPage.getParagraphIdAt(charIndex.paragraphIndex,foundLoc,false);
			if(result<-1){
				result=Math.abs(result);
			}
			
		}
		else
			result=-1;
		}
		
		return result;
	}

	/**
	 * Ends a programmatic turn; onTouchEvent ignores touches while defaultMode is not STATE_NONE.
	 */
	public final void resetTurnState(){
		defaultMode=STATE_NONE;
		needRelayout=true;
	}

	/**
	 * Starts an animated turn without a touch. The animator gets slot 0 and slot 2, or blank pages
	 * kept in extraPages when a slot is empty. defaultMode FORWARD for direction 2 and BACKWARD
	 * otherwise makes computeScroll send 1 or 5 once the animation passes a third of its run.
	 */
	public final void turnPage(int direction){
		if(extraPages==null){
			extraPages=new ArrayList<>();
		}
		if(chapterList.getAt(0)!=null){
			prevPage=(PageBitmap)chapterList.getAt(0);
		}
		else{
			prevPage=new PageBitmap(pageWidth,getContentBottom(),viewHeight);
			extraPages.add(prevPage);
		}
		prevPage.releaseBitmapSlot();
		currentPage=(PageBitmap)chapterList.getAt(2);
		if(currentPage==null){
			currentPage=new PageBitmap(pageWidth,getContentBottom(),viewHeight);
			currentPage.releaseBitmapSlot();
			extraPages.add(currentPage);
		}
		stopScroll();
		plainTurnRunning = false;
		if(pageAnimator != null) {
			PointF p = pageAnimator.getEdgePoint(direction);
			pageAnimator.onPress(p.x, p.y, false);
			lastAction = direction ;
			pageAnimator.setDirection(lastAction);
			pageAnimator.onMove(p.x, p.y, false);
			pageAnimator.startAnimation(p.x, p.y, false);
		}
		if(direction==2){
			defaultMode=STATE_FORWARD;
		}
		else{
			defaultMode=STATE_BACKWARD;
		}
		startPageTurn(direction);
	}

	/**
	 * Runs WaitAdvanceThread with the index and handler.
	 */
	public final void jumpAsync(int index, Handler handler){
		new WaitAdvanceThread(this, index, handler).start();
	}

	// the turn mode the pages were last laid out in: a layout switch on the settings screen changes the setting
	// before the reader lays the pages out again
	private int laidOutMode;

	public final int getLaidOutMode(){
		return laidOutMode;
	}

	/**
	 * Opens the text at a saved place: records the turn mode, sizes the animator in page mode,
	 * seeks the reader, recycles old pages and resets paint and spacing; pages are built later,
	 * when onDraw finds none.
	 */
	public final void loadBook(long position, int startLine, int offset){
		laidOutMode=settings.getTurnMode();
		if(settings.getTurnMode()==1){
			int widthPixels;
			if(customWidth==-1){
				widthPixels=context.getResources().getDisplayMetrics().widthPixels;
			}
			else{
				widthPixels=customWidth;
			}
			int heightPixels;
			if(customHeight==-1){
				heightPixels=context.getResources().getDisplayMetrics().heightPixels;
			}
			else{
				heightPixels=customHeight;
			}
			if(!settings.isFullScreen()){
				heightPixels-=StatusBarUtil.getStatusBarHeight((Activity)context);
			}
			// The animator is sized to the screen, less the status bar when not full screen.
			if(pageAnimator==null){
				pageAnimator=new PageTurner(widthPixels,heightPixels);
			}
			else{
				pageAnimator.setScreenSize(widthPixels,heightPixels);
			}
		}
		if(pageCount!=0){
			this.scrollTo(0, 0);
			pageCount=0;
		}
		if(bookReader.getFile()!=null){
			long startPos;
			try{
				bookName=bookReader.getName();
				// Up-down mode saves its page's paragraph as the offset as well as the position: such
				// an offset adds nothing, and the page opens at the position and index as with none.
				if(offset==position){
					offset=0;
				}
				// With no offset, position -1 means the end: the reader seeks 60 before the end of
				// the source (or to its start when it is shorter); any other position is sought
				// directly.
				if(offset==0){
					if(position==-1L){
						if(bookReader.length()>60L){
							bookReader.seek(bookReader.length()-60L,false);
							startPos=0L;
						}
						else{
							bookReader.seek(0L,true);
							startPos=0L;
						}
					}
					else{
						bookReader.seek(position,true);
						startPos=0L;
					}
				}
				else{
					// With an offset the reader moves to the paragraph start after it: it reads a
					// line, steps to the next paragraph unless at 0, and reads again if that went
					// past the offset.
					bookReader.seek(offset,true);
					bookReader.readLine();
					if(bookReader.getPosition()!=0L){
						bookReader.nextParagraph();
					}
					if(bookReader.getPosition()>offset){
						bookReader.readLine();
					}
					startPos=bookReader.getPosition();
				}
			}
			catch(Exception e){
				LogUtils.error(e);
				// A failed seek drops the source, which isPageLoaded and other null checks then
				// see.
				bookReader=null;
				return;
			}
			recycleAllPages();
			try{
				// The starting line count must match the seek chosen above: counted up to
				// length-60 for the end-of-file case, else counted from startPos to the offset.
				// With no offset the caller's value is where the page starts within the paragraph
				// at position (a character index), which the page loader reads as charPosition.
				if(position==-1L && bookReader.length()>60L){
					this.startLine=((TextSource)bookReader).countLines(bookReader.getPosition(),bookReader.length()-60L);
				}
				else if(offset==0){
					charPosition=startLine;
				}
				else{
					this.startLine=((TextSource)bookReader).countLines(startPos,offset);
				}
			}
			catch(IOException e){
				LogUtils.debug();
			}
			atChapterEnd=false;
			lastScrollOffset=scrollOffset;
			lineSpacing=settings.getLineSpacing();
			charSpacing=settings.getCharSpacing();
			float scaledDensity=getContext().getResources().getDisplayMetrics().scaledDensity;
			// Text size is the setting plus 12, scaled and rounded: scaledDensity 2 and size 18
			// give 2 × 30 + 0.5 = 60.5, truncated to 60 px.
			lineHeight=new Float(scaledDensity*(settings.getTextSize()+12)+0.5F).intValue();
			scrollOffset=0.0F;
			paint.setTextSize(lineHeight);
			paint.setSubpixelText(true);
			paint.setStrokeWidth(1.0F);
			paint.setColor(settings.getTextColor());
			paint.setTypeface(TypefaceManager.getTypeface(settings.getTypefaceIndex()));
		}
	}

	public final void openAsync(Handler handler){
		// Runs DrawWaitThread; scrollByDelta starts it when the scroll nears the bottom of the
		// strip.
		new DrawWaitThread(this, handler).start();
	}

	// Returns false once the scroll reaches a page border.
	public final boolean scrollContent(float distance){
		boolean result=true;
		// Scrolls only while scrolling is enabled or a load runs; otherwise true is returned.
		if(scrollEnabled || isLoading){
			if(scrollPage(distance,true)){
				result=false;
			}
			else{
				scrollOffset-=distance;
				postInvalidate();
			}
		}
		return result;
	}
	
	private long noteOffset=-1;
	private int noteCharIndex=-1;
	/**
	 * Highlights the sentence around startOffset in the paragraph starting at startPara, filling
	 * the rectangle that drawSelection reads. Refused during a turn or for the same target twice
	 * in a row; resetTouchState forgets the target.
	 */
	public final boolean selectText(long startPara, int startOffset) {

		float top;
		PageBitmap currentPage=null;
		if(this.isTurnIdle()==false)
			return false;
		if(noteCharIndex==startOffset && noteOffset==startPara)
			return false;
		// At the start of the text the scroll first moves by getPageOffset onto a row boundary.
		if(this.atLastPage && settings.getTurnMode()==0)
			this.scrollOffset-=this.getPageOffset();	
		
		noteCharIndex=startOffset;
	    noteOffset=startPara;	
	    long textId=-1;
	    
	    int pageSt;
	    int pageEnd;
	    // Scrolling mode scans every strip page from the top; page mode scans slots 2 to 4, with
	    // the page top at the box top plus the margin.
	    if(settings.getTurnMode()==0){
	    	pageEnd=this.chapterList.size();
	        top=this.scrollOffset;
	    	pageSt=0;
	    }
	    else{
	    	top=PageCurlUtils.getBoxRect().top+marginTop;
	    	pageSt=2;
	        pageEnd=5;
	    }
		for(int pp=pageSt;pp<pageEnd;pp++){
			
	    if(chapterList!=null)
	    {
	    	if(settings.getTurnMode()==0)
		    currentPage=(PageBitmap)this.chapterList.peekFromHead(pp);
	    	else
	    		currentPage=(PageBitmap)this.chapterList.getAt(pp);
	    }
	    if(currentPage==null || currentPage.getBitmap()==null) 
	    	break;
		int count=currentPage.getParagraphs().size();
	
		for(int i=0;i<count;i++){

			PageLayout pPara=(PageLayout)currentPage.getParagraphs().get(i);
			// A layout with the same start as the previous one is skipped, except right after a
			// layout whose cut line is 0.
			if(textId==pPara.getStartPos()) continue;
			else textId=pPara.getStartPos();
			if(pPara.getLineIndex()==0){
				textId=-1;
			}
			
			if(pPara.getStartPos()==startPara){

			if (startOffset > pPara.getText().length()) {
				LogUtils.debug();
				return false;
			}
			// In the scrolling mode the page's top is the gaps above it plus scrollOffset.
			if(settings.getTurnMode()==0)
				top=this.sumPageHeights(pp)+top;
			// range gives the sentence's first and last character; the rectangle runs from the
			// first character's x and row to just past the last character on its row's bottom.
			int[] range=pPara.findSentenceBoundsAt(startOffset);
			selectLeft=pPara.getNextCharX(range[0]);
			selectStartY=currentPage.getParagraphYById(startPara,pPara.getPageAt(range[0]),settings.getLayoutMode(),this.lineHeight+lineSpacing)+top;
			cursorY=currentPage.getParagraphYById(startPara,pPara.getPageAt(startOffset),settings.getLayoutMode(),this.lineHeight+lineSpacing)+top;
			// A target on a following page in page mode puts cursorY below the text so
			// isScrolledPast reports true.
			if(settings.getTurnMode()==1 && pp>2)
				cursorY=pageHeight+marginTop+1;
			endLineX=pPara.getNextCharX(range[1]+1);
			// When the x after the last character is missing or wraps back left, the last
			// character's width is added to its x instead, capped at pageWidth.
			if(endLineX==-1f || endLineX< pPara.getNextCharX(range[1])){
				endLineX=pPara.getNextCharX(range[1])+paint.measureText(""+pPara.getText().charAt(range[1]));
				if(endLineX>=pageWidth)
					endLineX=pageWidth;
			}
			endLineY=currentPage.getParagraphYById(startPara,pPara.getPageAt(range[1]),settings.getLayoutMode(),this.lineHeight+lineSpacing)+top+lineHeight+this.lineSpacing;
			return true;
			}
		}
}
		return false;
	}
    public static int markSlop = ReaderUtils.dpToPixels(30.0F);
    public static int endSlop = ReaderUtils.dpToPixels(50.0F);
    private boolean navigating;
    private boolean notifyOnScroll;
    private boolean downOnSelection = true;
    boolean isScrolling = false;
    /**
     * The long-press event; a move farther than paddingTiny from it cancels the pending timer.
     */
    MotionEvent downEvent = null;
    private boolean moveHandled = false;
    private float flingX = 0.0F;
    /**
     * Programmatic turn state: STATE_NONE normally, FORWARD or BACKWARD while turnPage animates,
     * STATE_LOCKED once computeScroll has sent its message.
     */
    private int defaultMode = TextDraw.STATE_NONE;
    /**
     * Pages recycled by releaseChapters.
     */
    private ArrayList chapterListeners = null;

    // Hands up to 256 characters of text, starting at the reading position, to the pager.
    public final boolean fillTextSegments(TextPager textPager) {
        // Needs a pager, a list, and either page mode or a non-empty strip; otherwise false.
        if (textPager != null && chapterList != null && (settings.getReadMode() == 1 || chapterList.size() != 0)) {
            long startPosition;
            int startIndex;
            int startOffset;
            // A new read starts at the top: the scrolling mode uses the row one pixel below the
            // view top, the page mode slot 2's first paragraph at its current line. Otherwise
            // reading continues where the pager's last page ended, and the pager is cleared.
            if (!textPager.hasPages()) {
                if (settings.getReadMode() == 0) {
                    Position position = getPageAt(scrollOffset - 1.0F, true);
                    startIndex = position.index;
                    TextPosition textPosition = ((PageBitmap) chapterList.peekFromHead(startIndex)).locatePosition(position.offset,
                            settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    PageLayout layout = (PageLayout) ((PageBitmap) chapterList.peekFromHead(startIndex)).getParagraphs()
                            .get(textPosition.paragraphIndex);
                    startPosition = layout.getStartPos();
                    startOffset = layout.getLineStart(textPosition.charOffset);
                } else {
                    startPosition = ((PageLayout) ((PageBitmap) chapterList.getAt(2)).getParagraphs().get(0)).getStartPos();
                    startOffset = ((PageLayout) ((PageBitmap) chapterList.getAt(2)).getParagraphs().get(0)).getCurrentLineStart();
                    startIndex = 0;
                }
            } else {
                startPosition = textPager.lastPageStart();
                startOffset = textPager.lastPageEnd();
                textPager.clear();
                startIndex = 0;
            }
            int collected = 0;
            long lastFilePosition = 0L;
            int lastEndLine = 0;
            boolean full = false;
            int endIndex;
            // Pages are visited in strip order, or slots 2 to 4 in page mode, until 256 characters
            // are collected.
            if (settings.getReadMode() == 0) {
                endIndex = chapterList.size();
            } else {
                endIndex = 5;
                startIndex = 2;
            }
            for (int pageIndex = startIndex; !full && pageIndex < endIndex; pageIndex++) {
                PageBitmap page;
                if (settings.getReadMode() == 0) {
                    page = (PageBitmap) chapterList.peekFromHead(pageIndex);
                } else {
                    page = (PageBitmap) chapterList.getAt(pageIndex);
                    if (page == null || page.getBitmap() == null) {
                        break;
                    }
                }
                int size = page.getParagraphs().size();
                for (int layoutIndex = 0; !full && layoutIndex < size; layoutIndex++) {
                    PageLayout layout = (PageLayout) page.getParagraphs().get(layoutIndex);
                    // Skip the first line when it continues the paragraph ending the previous page
                    int skipLines;
                    if (settings.getReadMode() == 1 && settings.isJoinSplitLines() && pageIndex != startIndex && layoutIndex == 0
                            && lastFilePosition == layout.getStartPos()
                            && (lastEndLine - 1 == layout.getStartIndex() || lastEndLine == -1)) {
                        skipLines = 1;
                    } else {
                        skipLines = 0;
                    }
                    // Paragraphs before the start position, ones containing the control character
                    // in the test, and ones with no lines left after skipping are passed over.
                    if (layout.getStartPos() >= startPosition && layout.getText().indexOf("\u001e") == -1
                            && layout.getLineCount() - layout.getStartIndex() > skipLines) {
                        // The last layout on a page records where the page ended, for the join
                        // test on the next page.
                        if (layoutIndex == size - 1) {
                            lastFilePosition = layout.getStartPos();
                            lastEndLine = layout.getLineIndex();
                        }
                        if (startOffset == -1) {
                            startOffset = layout.getLineStart(skipLines + layout.getStartIndex());
                        }
                        if (layout.getLineIndex() == -1 || startOffset < layout.getLineStart(layout.getLineIndex())) {
                            int endOffset;
                            // Past 256 characters the cut moves back to the start of the sentence
                            // holding the limit: collected 200 and startOffset 10 give limit 66,
                            // and a sentence starting at 40 ends the piece at 40; a sentence
                            // starting at or before 10 leaves the cut at 66.
                            if (layout.getRemainingChars(startOffset) + collected > 256) {
                                endOffset = layout.findSentenceBoundsAt(startOffset + 256 - collected)[0];
                                if (endOffset <= startOffset) {
                                    endOffset = startOffset + 256 - collected;
                                }
                                full = true;
                            } else if (layout.getLineIndex() == -1) {
                                endOffset = layout.getText().length();
                            } else {
                                endOffset = layout.getLineStart(layout.getLineIndex());
                            }
                            collected += endOffset - startOffset;
                            if (startOffset < endOffset) {
                                if (startOffset < 0 || endOffset > layout.getText().length()) {
                                    startOffset = 0;
                                    endOffset = layout.getText().length() - 1;
                                }
                                textPager.appendPage(layout.getStartPos(), layout.getText().substring(startOffset, endOffset),
                                        startOffset, endOffset);
                            }
                            // Later layouts start at their first shown line.
                            startOffset = -1;
                        }
                    }
                }
            }
            return textPager.hasPages();
        }
        return false;
    }

    /**
     * Closes pending states in order (listen settings, jump, menu, overlay, select mode, mark
     * mode); with runAll false the first one found ends the call. Then it turns forward: animated
     * through switchPage and startPageTurn when enabled for the activity, otherwise as a plain
     * turn.
     */
    public final boolean dispatchPendingActions(boolean runAll)
    {

        if (hasPendingMenuAction)
        {
            handler.sendEmptyMessage(-6);

            if (!runAll)
            {
                return true;
            }

        }

        if (drawingActive)
        {
            handler.sendEmptyMessage(-8);

            if (!runAll)
            {
                return true;
            }

        }

        if (hasPendingKeyAction)
        {
            handler.sendEmptyMessage(-2);

            if (!runAll)
            {
                return true;
            }

        }

        if (heShown)
        {
            handler.sendEmptyMessage(-2);

            handler.sendEmptyMessage(-1);

            handler.sendEmptyMessage(-5);
            heShown = false;

            if (!runAll)
            {
                return true;
            }

        }

        if (hasPendingPrev)
        {
            toggleSelectMode();

            if (!runAll)
            {
                return true;
            }

        }

        if (hasBottomHandle)
        {
            toggleMarkMode();
            if (!runAll)
            {
                return true;
            }

        }

        try
        {
            if (settings.isTurnAnimationEnabled() && ((BaseActivity) context).isEnable())
            {
                switchPage(2);
                if (prevPage()) {
                    flinging = true;
                    startPageTurn(2);
                }
            } else {
                // plainTurnRunning is set only for the duration of the plain turn.
                plainTurnRunning = true;
                prevPage();
                plainTurnRunning = false;
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }

        return true;
    }

    /**
     * Returns the paragraph id of the row at the top of the view; on an empty page, the previous
     * page's last paragraph start. As a side effect atLastPage is set when that page is the
     * strip's last.
     */
    public final long getCurrentPagePosition() {
        long paragraphIndex = 0;
        Position position;
        PageLayout paragraph;

        if (chapterList == null || chapterList.size() == 0) {
            return paragraphIndex;
        }

        position = getPageAt(scrollOffset, true);
        int pageIndex = position.index;

        if (pageIndex == (chapterList.size() - 1)) {
            atLastPage = true;
        } else {
            atLastPage = false;
        }

        PageBitmap bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex);

        if (bitmap.getParagraphs().size() == 0) {
            Object last;
            try {
                bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex - 1);
                last = bitmap.getParagraphs().getLast();
            } catch (Exception e) {
                return paragraphIndex;
            }

            if (last == null) {
                paragraphIndex = 0;
            } else {
                bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex - 1);
                paragraph = (PageLayout) bitmap.getParagraphs().getLast();

                paragraphIndex = paragraph.getStartPos();
            }

        } else {
            TextPosition textPosition = ((PageBitmap) chapterList.peekFromHead(pageIndex)).locatePosition(position.offset, settings.getLineSpacing(), (lineHeight + lineSpacing) / 1);
            paragraphIndex = ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphId(textPosition.paragraphIndex);
        }

        return paragraphIndex;
    }

    /**
     * Returns getTimeAt(0) of the paragraph at the top: slot 2's first in page mode, or the
     * paragraph of the strip row at scrollOffset; 0 when nothing is there.
     */
    public final long getChapterStartPosition() {
        if (settings.getReadMode() == 1) {
            PageBitmap shownPage = (PageBitmap) chapterList.getAt(2);
            if (shownPage != null) {
                return ((PageLayout) shownPage.getParagraphs().getFirst()).getTimeAt(0);
            }
            return 0;
        }

        if (chapterList == null || chapterList.size() == 0) {
            return 0;
        }

        Position pos = getPageAt(scrollOffset, false);
        if (pos.index < 0 || pos.index >= chapterList.size() || chapterList.peekFromHead(pos.index) == null) {
            return 0;
        }

        if (((PageBitmap) chapterList.peekFromHead(pos.index)).getParagraphs().size() == 0) {
            return ((PageLayout) ((PageBitmap) chapterList.peekFromHead(pos.index - 1)).getParagraphs().getLast()).getTimeAt(0);
        }

        TextPosition textPos = ((PageBitmap) chapterList.peekFromHead(pos.index)).locatePosition(pos.offset, settings.getParagraphSpacing(),
                lineHeight + lineSpacing);
        PageLayout layout = (PageLayout) ((PageBitmap) chapterList.peekFromHead(pos.index)).getParagraphs().get(textPos.paragraphIndex);
        return layout.getTimeAt(0);
    }

    /**
     * Position just past the top line: the paragraph end when isComplete is true, else the next
     * line's getTimeAt, else the next paragraph's start line; 0 when nothing is there.
     */
    public final long getNextPagePosition() {
        if (settings.getReadMode() == 1) {
            if (chapterList == null) {
                return 0;
            }

            PageBitmap shownPage = (PageBitmap) chapterList.getAt(2);
            if (shownPage == null) {
                return 0;
            }

            PageLayout first = (PageLayout) shownPage.getParagraphs().getFirst();

            if (first.isComplete()) {
                return first.getEndPos();
            }

            if (first.getLineCount() - first.getStartIndex() > 1) {
                // Start of the second line on the same layout
                return first.getTimeAt(first.getStartIndex() + 1);
            }

            if (shownPage.getParagraphs().size() > 1) {
                PageLayout next = (PageLayout) shownPage.getParagraphs().get(1);
                return next.getTimeAt(next.getStartIndex());
            }

            return 0;
        }

        if (chapterList == null || chapterList.size() == 0) {
            return 0;
        }

        Position pos = getPageAt(scrollOffset, false);
        if (pos.index < 0 || pos.index >= chapterList.size()) {
            return 0;
        }

        PageBitmap pageBitmap = (PageBitmap) chapterList.peekFromHead(pos.index);
        if (pageBitmap.getParagraphs().size() == 0) {
            PageLayout last = (PageLayout) ((PageBitmap) chapterList.peekFromHead(pos.index - 1)).getParagraphs().getLast();
            return last.getTimeAt(last.getLineCount() - 1);
        }

        TextPosition textPos = pageBitmap.locatePosition(pos.offset, settings.getParagraphSpacing(), lineHeight + lineSpacing);
        PageLayout layout = (PageLayout) pageBitmap.getParagraphs().get(textPos.paragraphIndex);

        if (layout.isComplete()) {
            return layout.getEndPos();
        }

        // Advance within the layout by one line
        if (textPos.charOffset + 1 < layout.getLineCount()) {
            return layout.getTimeAt(textPos.charOffset + 1);
        }

        return layout.getEndPos();
    }


    public final boolean isDragging() {
        return this.dragging;
    }

    public final boolean isBusy() {
        return this.isLoading;
    }

    public final boolean isPageTurning() {
        return this.flinging;
    }

    /**
     * Returns isAtPageEdge, which onFling sets when a fling starts and onDown and resetScroll
     * clear.
     */
    public final boolean isLockedState() {
        return this.isAtPageEdge;
    }

    /**
     * Returns canFlip, set while a finger flip drags the page.
     */
    public final boolean isRedrawPending() {
        return this.canFlip;
    }

    public final boolean hasPendingKey() {
        return this.hasPendingKeyAction;
    }

    /**
     * True in the page mode with animation enabled and no programmatic turn running.
     */
    public final boolean isSlideMode() {
        return this.defaultMode == STATE_NONE && this.settings.getReadMode() == 1 && this.settings.isTurnAnimationEnabled();
    }

    /**
     * This mirrors dispatchPendingActions with runAll false, but it turns backward, and the
     * animated path does not check the activity.
     */
    public final boolean performFlip() {
        if (this.hasPendingMenuAction) {
            this.handler.sendEmptyMessage(-6);
            return true;
        } else if (this.drawingActive) {
            this.handler.sendEmptyMessage(-8);
            return true;
        } else if (this.hasPendingKeyAction) {
            this.handler.sendEmptyMessage(-2);
            return true;
        } else if (this.heShown) {
            this.handler.sendEmptyMessage(-2);
            this.handler.sendEmptyMessage(-1);
            this.handler.sendEmptyMessage(-5);
            this.heShown = false;
            return true;
        } else if (this.hasPendingPrev) {
            toggleSelectMode();
            return true;
        } else if (this.hasBottomHandle) {
            toggleMarkMode();
            return true;
        } else {
            try {
                if (this.settings.isTurnAnimationEnabled()) {
                    switchPage(1);
                    if (nextPage()) {
                        this.flinging = true;
                        startPageTurn(1);
                    }
                } else {
                    this.plainTurnRunning = true;
                    nextPage();
                    this.plainTurnRunning = false;
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
            return true;
        }
    }

    /**
     * Returns the redraw-report flag raised by setPercentInvalidate.
     */
    public final boolean isLayoutReady() {
        return this.isTouchDown;
    }

    public final boolean isNavigating() {
        return this.navigating;
    }

    public final void releaseChapters() {
        if (this.chapterListeners != null) {
            int size = this.chapterListeners.size();
            for (int i = 0; i < size; i++) {
                ((PageBitmap) this.chapterListeners.get(i)).recycle();
            }
        }
    }

    /**
     * Frees the magnifier's bitmaps and views; onLongPress recreates zoomView and popupWindow when
     * they are next needed.
     */
    public final void releaseGraphics() {
        if (this.contentBitmap != null && !this.contentBitmap.isRecycled()) {
            this.contentBitmap.recycle();
        }
        if (this.magnifierDownImage != null) {
            this.magnifierDownImage.setCallback(null);
            this.magnifierDownImage = null;
        }
        if (this.bottomBackground != null) {
            this.bottomBackground.setCallback(null);
            this.bottomBackground = null;
        }
        this.zoomView = null;
        this.popupWindow = null;
        releaseChapters();
    }

    /**
     * Scrolling mode: no strip pages; page mode: slot 2 missing.
     */
    public final boolean isEmpty() {
        if (AppSettings.getInstance().getReadMode() == 0) {
            return this.chapterList == null || this.chapterList.size() == 0;
        } else if (this.chapterList.getAt(2) == null) {
            return true;
        } else {
            return false;
        }
    }

    // True when fewer than 10 characters of non-header text are laid out
    public final boolean isNearlyEmpty() {
        int i;
        int i3;
        if (this.chapterList != null) {
            int i4;
            // Only paragraphs whose isComplete is false count: two such paragraphs of 4 and 3
            // characters total 7, so the result is true.
            if (this.settings.getReadMode() == 1) {
                i4 = 0;
                for (i3 = 0; i3 <= 4; i3++) {
                    PageBitmap pageBitmap = (PageBitmap) this.chapterList.getAt(i3);
                    if (pageBitmap != null) {
                        LinkedList paragraphs = pageBitmap.getParagraphs();
                        if (paragraphs != null) {
                            int size = paragraphs.size();
                            for (i = 0; i < size; i++) {
                                if (!((PageLayout) paragraphs.get(i)).isComplete()) {
                                    i4 += ((PageLayout) paragraphs.get(i)).getText().length();
                                }
                            }
                        }
                    }
                }
                i3 = i4;
            } else {
                i3 = 0;
                for (i4 = 0; i4 < this.chapterList.size(); i4++) {
                    PageBitmap pageBitmap = (PageBitmap) this.chapterList.peekFromHead(i4);
                    if (pageBitmap != null) {
                        LinkedList paragraphs = pageBitmap.getParagraphs();
                        if (paragraphs != null) {
                            i = paragraphs.size();
                            int paragraph = 0;
                            while (paragraph < i) {
                                if (!((PageLayout) paragraphs.get(paragraph)).isComplete()) {
                                    i3 += ((PageLayout) paragraphs.get(paragraph)).getText().length();
                                }
                                paragraph++;
                            }
                        }
                    }
                }
            }
        } else {
            i3 = 0;
        }
        if (i3 < 10) {
            return true;
        }
        return false;
    }

    public final boolean isNearEnd() {
        return this.atLastPage;
    }

    /**
     * Applies one scroll step of delta pixels, positive moving the text up toward later pages.
     * Returns false when an end of the strip is reached, true otherwise, including when scrolling
     * is blocked. It also starts loading pages before or after when the scroll has kept one
     * direction and nears that end.
     */
    public final boolean scrollByDelta(float delta) {
        boolean result;
        if (!this.canScroll && !this.isLoading) {
            result = true;
        } else if (scrollPage(delta, true)) {
            result = false;
        } else {
            setPercentInvalidate(); // the text moves: the bottom percent is taken on the next draw
            // notifyOnScroll asks for message 115 on each step.
            if (this.notifyOnScroll) {
                Message message = new Message();
                message.what = 115;
                this.handler.sendMessage(message);
            }
            if (delta > 0.0F) {
                // Already pinned at the bottom: nothing moves.
                if (this.atFirstPage && (int) this.scrollOffset <= -sumPageHeights(this.chapterList.size() - 1)) {
                    result = true;
                } else {
                    // A strong pull while atLastPage sends -5.
                    if (delta > 4.0F && this.atLastPage) {
                        this.handler.sendEmptyMessage(-5);
                    }
                    if (isLastPageShown()) {
                        if (delta > 4.0F || AppSettings.getInstance().getScrollTurnMode() == 0) {
                            this.handler.sendEmptyMessage(1);
                            this.uiHandler.sendEmptyMessage(1);
                        }
                        result = false;
                    } else {
                        this.scrollVelocityCount++;
                        // The counter caps at 2; a step over 30 px or a scroll near the bottom
                        // sets it to 2 at once, so a load can start without waiting.
                        if (this.scrollVelocityCount > 2 || delta > 30.0F
                                || this.scrollOffset + sumPageHeights(this.chapterList.size() - 2) < -50.0F) {
                            this.scrollVelocityCount = 2;
                        }
                        this.scrollOffset -= delta;
                        if (this.atChapterEnd) {
                            this.uiHandler.sendEmptyMessage(0);
                            result = true;
                        } else {
                            // Once the top of the view passes the start of the second-to-last
                            // page, DrawWaitThread is started to add pages.
                            if ((int) this.scrollOffset <= -sumPageHeights(this.chapterList.size() - 2)
                                    && this.scrollVelocityCount > 1 && !this.isLoading) {
                                openAsync((Handler) null);
                            }
                            // When the last page reaches the top the scroll is pinned there and
                            // atFirstPage set.
                            if (getCurrentPageIndex() == this.chapterList.size() - 1) {
                                this.scrollOffset = -sumPageHeights(this.chapterList.size() - 1);
                                this.flinging = false;
                                this.atFirstPage = true;
                                resetScroll();
                                this.uiHandler.sendEmptyMessage(0);
                                result = true;
                            } else {
                                this.uiHandler.sendEmptyMessage(0);
                                result = true;
                            }
                        }
                    }
                }
            } else if (delta < 0.0F) {
                this.atFirstPage = false;
                if (delta < -4.0F && this.atChapterEnd) {
                    this.handler.sendEmptyMessage(-1);
                }
                if (this.scrollOffset >= -((PageBitmap) this.chapterList.peekFirst()).getTopOffset() && this.atLastPage) {
                    this.scrollOffset = -((PageBitmap) this.chapterList.peekFirst()).getTopOffset();
                    this.flinging = false;
                    resetScroll();
                    this.uiHandler.sendEmptyMessage(0);
                    result = true;
                } else {
                    this.scrollVelocityCount--;
                    // Mirror for scrolling back: the counter floors at -2, and within the first
                    // two pages jumpAsync(1) loads the page before unless the start of the text is
                    // reached.
                    if (this.scrollVelocityCount < -2 || delta < -30.0F || this.scrollOffset + sumPageHeights(2) > 50.0F) {
                        this.scrollVelocityCount = -2;
                    }
                    this.scrollOffset -= delta;
                    if (this.scrollOffset >= -sumPageHeights(2) && this.scrollVelocityCount < -1 && !this.isLoading) {
                        if (this.atLastPage) {
                            this.uiHandler.sendEmptyMessage(0);
                            return true;
                        }
                        jumpAsync(1, null);
                    } else if (this.scrollOffset >= -sumPageHeights(1)) {
                        if (this.atLastPage) {
                            this.uiHandler.sendEmptyMessage(0);
                            return true;
                        }
                        return true;
                    }
                    this.uiHandler.sendEmptyMessage(0);
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Distance from the top of the view to the next row boundary: findYOfOffset snaps the offset
     * into the top page to a row and the offset itself is subtracted. A missing page gives 0.
     */
    public final float getPageOffset() {
        try {
            Position pageAt = getPageAt(this.scrollOffset, true);
            return ((PageBitmap) this.chapterList.peekFromHead(pageAt.index)).findYOfOffset(pageAt.offset, this.settings.getParagraphSpacing(),
                    this.lineHeight + this.lineSpacing, this.lineHeight) - pageAt.offset;
        } catch (NullPointerException e) {
            LogUtils.error(e);
            return 0.0F;
        }
    }

    // Moves the given y up line by line until a whole line fits above the view bottom.
    public final float computeOffsetAt(float y) {
        float result = 0.0F;
        ViewState hit;
        if (AppSettings.getInstance().getReadMode() == 0) {
            hit = pageHitAt(this.scrollOffset - y);
        } else {
            hit = pageHitAt(y);
        }
        // Only text paragraphs are resolved; a missing or enabled ViewState returns 0.
        if (hit != null && !hit.enabled) {
            float target = y - marginLeft;
            if (target > this.viewHeight) {
                target = this.viewHeight - (this.lineHeight + this.lineSpacing) / 2;
            }
            if (AppSettings.getInstance().getReadMode() != 0) {
                // the page is drawn below the page box's top: the finger's y less it is the page's y, and the row found
                // lies that much lower in the view
                target -= PageCurlUtils.getBoxRect().top;
                PageBitmap pageBitmap = (PageBitmap) this.chapterList.getAt(2);
                if (pageBitmap.getContentBottom() > this.viewHeight
                        && target > pageBitmap.getContentBottom() - this.lineHeight + this.lineSpacing) {
                    target = pageBitmap.getContentBottom() - this.lineHeight + this.lineSpacing;
                }
                TextPosition textPos = pageBitmap.locatePosition(target, this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
                result = textPos.yOffset;
                while (this.lineHeight + result > this.viewHeight) {
                    target -= 1.0F;
                    textPos = pageBitmap.locatePosition(target, this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
                    if (pageBitmap.getTopOffset() > this.lineHeight) {
                        result = textPos.yOffset + pageBitmap.getTopOffset();
                    } else {
                        result = textPos.yOffset;
                    }
                }
                result += PageCurlUtils.getBoxRect().top;
            } else {
                // Scrolling mode: the row found in its page is turned back into view y by adding
                // the page's top (scrollOffset plus the gaps above), then stepped up while its
                // line would pass viewHeight; a y below 0 gives 0.
                Position pos = getPageAt(this.scrollOffset - target, false);
                int index = pos.index;
                if (index >= 0 && index < this.chapterList.size() && this.chapterList.peekFromHead(index) != null
                        && ((PageBitmap) this.chapterList.peekFromHead(index)).getParagraphs().size() != 0) {
                    TextPosition textPos = ((PageBitmap) this.chapterList.peekFromHead(index)).locatePosition(pos.offset,
                            this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
                    float pageTop = this.scrollOffset + sumPageHeights(index);
                    result = textPos.yOffset + pageTop;
                    while (this.lineHeight + result > this.viewHeight) {
                        target -= 1.0F;
                        if (target < 0.0F) {
                            result = 0.0F;
                            continue;
                        }
                        result = computeOffsetAt(target);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Advances the page-mode turn animation: each scroller step moves the animator and redraws. A
     * turnPage run sends its message once, at a third of the final x: 1 for STATE_FORWARD at or
     * below it, 5 for STATE_BACKWARD at or above it, then locks. Reaching the end clears the
     * animation flags.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.settings.getReadMode() == 1 && this.settings.isTurnAnimationEnabled() && this.scroller.computeScrollOffset()) {
            int currX = this.scroller.getCurrX();
            int currY = this.scroller.getCurrY();
            if (currX <= this.scroller.getFinalX() / 3 && this.defaultMode == STATE_FORWARD) {
                this.handler.sendEmptyMessage(1);
                this.defaultMode = STATE_LOCKED;
            } else if (currX >= this.scroller.getFinalX() / 3 && this.defaultMode == STATE_BACKWARD) {
                this.handler.sendEmptyMessage(5);
                this.defaultMode = STATE_LOCKED;
            }
            this.pageAnimator.onMove(currX, currY, false);
            if (this.scroller.isFinished()) {
                this.animating = false;
                this.flinging = false;
            }
            if (currX == this.scroller.getFinalX() && currY == this.scroller.getFinalY()) {
                this.scroller.abortAnimation();
                this.animating = false;
                this.flinging = false;
            }
            setPercentInvalidate();
            invalidate();
        }
    }

    /**
     * In scroll mode, whether the first whole line sits at the top of the view, so that reading
     * aloud starts at a line boundary: the next line then starts a whole line below the top. Page
     * mode, or nothing laid out, counts as aligned.
     */
    public final boolean isPageAligned() {
        if (this.settings.getReadMode() != 0) {
            return true;
        }
        float position = getScrollPosition();
        return position <= 0.0F || position >= this.lineHeight + this.lineSpacing;
    }

    /**
     * How far below the top of the view the first whole line starts.
     */
    public final float getPageStartOffset() {
        return getScrollPosition();
    }

    /**
     * Scrolls the text up by offset pixels, bringing the line found by getPageStartOffset to the
     * top.
     */
    public final void setPageStart(int offset) {
        scrollByDelta(offset);
        postInvalidate();
    }

    /**
     * The file the open text comes from (for an HTML book, the chapter page being read).
     */
    public final String getCurrentFilePath() {
        return this.bookReader.getPath();
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Finds the view y where the first whole row starts: the page holding a point one row plus a
     * pixel below the top is found, one paragraph spacing is taken off when isOverflowAt reports
     * that point, and findYOfOffset snaps to the row. Returns -1 with nothing laid out or on
     * error.
     */
    public final float getScrollPosition() {
        float position;
        try {
            if (this.chapterList != null && this.chapterList.size() != 0) {
                float target = this.scrollOffset - this.lineHeight - this.lineSpacing - 1.0F;
                float top = 0.0F;
                int i;
                for (i = 0; i < this.chapterList.size(); i++) {
                    PageBitmap pageBitmap = (PageBitmap) this.chapterList.peekFromHead(i);
                    if (-(pageBitmap.getBottomGap() + top) < target) {
                        break;
                    }
                    top += ((PageBitmap) this.chapterList.peekFromHead(i)).getBottomGap();
                }
                if (((PageBitmap) this.chapterList.peekFromHead(i)).isOverflowAt((this.scrollOffset - this.lineSpacing + top) * -1.0F,
                        this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing)) {
                    target -= this.settings.getParagraphSpacing();
                }
                position = ((PageBitmap) this.chapterList.peekFromHead(i)).findYOfOffset((target + top) * -1.0F, this.settings.getParagraphSpacing(),
                        this.lineHeight + this.lineSpacing, this.lineHeight) + top + this.scrollOffset;
                // Small line spacing gets a nudge of 4 - lineSpacing pixels, plus 2 for lines of
                // 50 px or more; a result under three quarters of a line looks one paragraph
                // spacing further down.
                if (this.lineSpacing <= 3) {
                    position += 4 - this.lineSpacing;
                    if (this.lineHeight >= 50) {
                        position += 2.0F;
                    }
                }
                if (position < this.lineHeight * 3 / 4) {
                    float previous = target - this.settings.getParagraphSpacing();
                    position = ((PageBitmap) this.chapterList.peekFromHead(i)).findYOfOffset((previous + top) * -1.0F,
                            this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing, this.lineHeight) + top
                            + this.scrollOffset;
                }
                return position;
            }
            position = -1.0F;
        } catch (Exception e) {
            LogUtils.debug(e);
            position = -1.0F;
        }
        return position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Also forgets selectText's last target so the same sentence can be selected again.
     */
    public final void resetTouchState() {
        this.selectLeft = -1.0F;
        this.selectStartY = -1.0F;
        this.endLineX = -1.0F;
        this.endLineY = -1.0F;
        this.noteCharIndex = -1;
    }

    /**
     * True when no animated turn (flinging), fling (isAtPageEdge) or finger flip (canFlip) is
     * running.
     */
    public final boolean isTurnIdle() {
        if (this.flinging || this.isAtPageEdge || this.canFlip) {
            return false;
        }
        return true;
    }

    public final boolean isScrolledPast() {
        // The position counts as past only while a selection is valid and the cursor that
        // selectText sets reaches the page height plus the left margin.
        if (isSelectionValid()) {
            return this.cursorY >= this.pageHeight + marginLeft;
        } else {
            return false;
        }
    }

    /**
     * Like isPageListEmpty, but also true when the list was released.
     */
    public final boolean isContentEmpty() {
        return this.chapterList == null || (this.settings.getReadMode() != 1 && this.chapterList.size() == 0)
                || (this.settings.getReadMode() == 1 && (this.chapterList.getAt(2) == null
                || ((PageBitmap) this.chapterList.getAt(2)).getParagraphs() == null
                || ((PageBitmap) this.chapterList.getAt(2)).getParagraphs().size() == 0));
    }

	/**
	 * Receives message 0, 50 ms later, after a draw that followed setPercentInvalidate.
	 */
	private Handler drawFinishHandler = null;

	/**
	 * Set by setWaiting; while set, touches, flings and trackball events are ignored.
	 */
	boolean isMarkerDrawn = false;
	/**
	 * Set by setPopWndShowing: blocks flings, long presses and trackball, and a down sends 107,
	 * 106 and 107.
	 */
	private boolean isAnimating = false;

	/**
	 * Strip indexes of the first and second pages drawn by the last scrolling-mode onDraw, -1 when
	 * none.
	 */
	private int firstVisibleIndex = -1;
	private int endCharIndex = -1;
	/**
	 * Rotated handle bitmaps for landscape: the circles are made once, the line bitmaps again on
	 * each draw.
	 */
	private Bitmap coverLeftBitmap = null;
	private Bitmap bottomBitmap = null;
	private Bitmap coverRightBitmap = null;
	private Bitmap curlRightBitmap = null;
	/**
	 * Scale mode: onDraw draws cacheBitmap with cacheMatrix instead of the pages;
	 * setScaleMode(false) drops both.
	 */
	private boolean isShadowVisible = false;
	private Matrix cacheMatrix = null;
	private Bitmap cacheBitmap = null;

	/**
	 * Set on each down; while set, onScroll first offers the scroll to scrollPage's end check, and
	 * the first scroll clears it.
	 */
	private boolean isLongPressEnabled = true;

	/**
	 * True when not loading and there is something to show; a source of length 4 or less counts as
	 * loaded, and a length error as not loaded.
	 */
	public final boolean isPageLoaded() {
		boolean flag;
		if (bookReader != null && !this.isLoading) {
			try {
				if (bookReader.length() > 4L) {
					if (chapterList != null) {
						if (settings.getReadMode() == 1) {
							PageBitmap page = (PageBitmap) chapterList.getAt(2);
							if (page != null && page.getParagraphs() != null) {
								return true;
							}
						}
						else if (chapterList.size() > 0) {
							return true;
						}
					}
					flag = false;
				}
				else {
					flag = true;
				}
			} catch (IOException e) {
				LogUtils.error(e);
				flag = false;
			}
		}
		else {
			flag = false;
		}
		return flag;
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Same size formula as loadBook, but from the text size level.
	 */
	public final void updateTextSize() {
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		lineHeight = new Float(
				scaledDensity * (this.settings.getTextSizeLevel() + 12)
						+ 0.5F).intValue();
		paint.setTextSize(lineHeight);
	}

	/**
	 * Clears the search keyword and each page's layout cache; nothing happens when no keyword is
	 * set.
	 */
	public final void resetPages() {

		if (currentText != null) {
			currentText = null;

			if (settings.getReadMode() == 0) {
				for (int i = 0; i < chapterList.size(); i++) {
					if (chapterList.peekFromHead(i) != null) {
						((PageBitmap) chapterList.peekFromHead(i))
								.clearLayoutCache();
					}
				}
			}
			else {
				for (int i = 0; i <= 4; i++) {
					PageBitmap page = (PageBitmap) chapterList
							.getAt(i);
					if (page != null) {
						page.clearLayoutCache();
					}
				}
			}
		}
	}

	/**
	 * Calls releaseBitmapSlot on every page, in the strip or in the five slots.
	 */
	public final void updatePages() {
		int i;

		if (settings.getReadMode() == 0) {
			for (i = 0; i < chapterList.size(); i++) {
				((PageBitmap) chapterList.peekFromHead(i))
					.releaseBitmapSlot();
			}
		}
		else {
			for (i = 0; i <= 4; i++) {
				PageBitmap page = (PageBitmap) chapterList
						.getAt(i);
				if (page != null) {
					page.releaseBitmapSlot();
				}
			}
		}
	}

	public final void applyPaintToPages() {

		int i;
		if (settings.getReadMode() == 0) {

			for (i = 0; i < chapterList.size(); i++) {
				((PageBitmap) chapterList.peekFromHead(i))
						.redraw(paint);
			}
		}
		else {
			for (i = 0; i <= 4; i++) {
				PageBitmap page = (PageBitmap) chapterList
						.getAt(i);
				if (page != null) {
					page.redraw(paint);
				}
			}
		}

	}

	/**
	 * Page mode redraws all slots; the scrolling mode redraws the current page and its neighbours,
	 * wrapping around the strip: with five pages and current 0, pages 4 and 1.
	 */
	public final void applyPaintToVisiblePages() {
		if (settings.getReadMode() == 1) {
			applyPaintToPages();
		}
		else {
			int current = this.getCurrentPageIndex();
			int previous = current - 1;
			if (previous < 0) {
				previous = this.chapterList.size() - 1;
			}

			int next = current + 1;
			if (next > this.chapterList.size() - 1) {
				next = 0;
			}

			if (this.chapterList.peekFromHead(current) != null) {
				((PageBitmap) this.chapterList.peekFromHead(current))
						.redraw(this.paint);
			}

			if (this.chapterList.peekFromHead(previous) != null) {
				((PageBitmap) this.chapterList.peekFromHead(previous))
						.redraw(this.paint);
			}

			if (this.chapterList.peekFromHead(next) != null) {
				((PageBitmap) this.chapterList.peekFromHead(next))
						.redraw(this.paint);
			}
		}
	}

	public final void startPageLoad() {
		// Starts a background build of the pages; the draw time is reset, holding off long presses
		// for a second, and any pending long-press timer is cancelled.
		this.pageLoadFailed = false;
		this.lastDrawTime = System.currentTimeMillis();
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
			this.isTapped = false;
		}

		// This has to be computed before the load thread starts. If it throws, pageLoadFailed is
		// left true and no load starts.
		try {
			this.atLastPage = ((TextSource) this.bookReader).isAtLastPage()
					&& this.charPosition == 0;
		} catch (Exception e) {
			LogUtils.error(e);
			this.pageLoadFailed = true;
			return;
		}

		(new PageLoadThread(this)).start();
	}

	/**
	 * A down during a fling stops it; returning true lets the detector report the rest of the
	 * gesture.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		if (isAtPageEdge) {
			resetScroll();
			flinging = false;
		}
		return true;
	}

	/**
	 * Draws the scaled snapshot in scale mode; otherwise the selection layers, then the pages (the
	 * strip in the scrolling mode, the slot-2 page or the turn animation in the page mode), then
	 * the note handles. It also starts a page load when nothing is laid out and reports finished
	 * draws.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		// Scale mode takes the current page's bitmap once (in the scrolling mode by building the
		// next page) and keeps it until setScaleMode(false).
		if (isShadowVisible && cacheMatrix != null) {
			if (null == cacheBitmap) {
				PageBitmap currentPageBitmap;
				if (settings.getReadMode() == 0) {
					currentPageBitmap = buildNextPage();
				}
				else {
					currentPageBitmap = ((PageBitmap) chapterList
							.getAt(2));
				}
				cacheBitmap = ((currentPageBitmap != null) ? (currentPageBitmap
						.getBitmap()) : null);
			}
			if (cacheBitmap != null) {
				canvas.drawBitmap(cacheBitmap, cacheMatrix, paint);
			}
		}
		else {
			boolean pagesAnimating = false;
			if (settings.getReadMode() == 1) {
				canvas.save();
				PageCurlUtils.drawBookBox(canvas, canvas.getWidth(),
						canvas.getHeight());
				canvas.restore();
			}
			// During a programmatic turn with both turn pages set, drawing goes on; otherwise a
			// missing list or reader, or a locked turn, ends the draw here.
			if ((defaultMode == STATE_FORWARD || defaultMode == STATE_BACKWARD)
					&& (currentPage != null) && prevPage != null) {
				pagesAnimating = true;
			}
			else if (chapterList == null || bookReader == null
					|| defaultMode == STATE_LOCKED) {
				return;
			}
			if (isSelectionValid()) {
				if (settings.getReadMode() == 0) {
					drawSelection(canvas);
				}
				else {
					drawSelectionInPageMode(canvas);
				}
			}
			if (flingActive) {
				if (settings.getReadMode() == 0) {
					drawSelectionRects(canvas);
				}
				else {
					drawSelectionRectsInPageMode(canvas);
				}
			}
			Rect rect = PageCurlUtils.getBoxRect();
			// Sizes are computed here if updateLayoutSize has not run yet.
			if (pageHeight == -1 || bookFile == null) {
				updateLayoutSize();
			}

			// With nothing laid out a load is started, or, while one runs, the view redraws in 100
			// ms to check again.
			if (isPageListEmpty() && !this.atChapterEnd) {
				if (this.isLoading) {
					this.postInvalidateDelayed(100L);
				}
				else {
					this.startPageLoad();
				}
				this.canScroll = true;
			}
			else if (!pagesAnimating && isPageListEmpty()) {
				this.canScroll = true;
			}
			else {
				synchronized (TextLayout.class) {
					// Landscape: the canvas is rotated 90° about (h/2, h/2) and shifted so that
					// the portrait page layout fills it.
					if (pageWidth > pageHeight) {
						canvas.save();
						canvas.rotate(90.0F, canvas.getHeight() / 2,
								canvas.getHeight() / 2);
						canvas.translate(0.0F, -Math.abs(canvas.getHeight()
								- canvas.getWidth())
								- PageBitmap.getPadding());

						canvas.save();
					}
					if (settings.getReadMode() == 0) {
						// Pages whose top lies between the view top and center, twice the page
						// height plus padding, are marked dirty; buildPrevPage will not reuse a
						// dirty last page.
						int center = (this.pageHeight + paddingSmall) * 2;
						float drawnHeight = 0.0F;
						float offset = 0.0F;
						firstVisibleIndex = -1;
						endCharIndex = -1;

						// Pages stack down from scrollOffset: a page is drawn when its bottom is
						// below the view top, and drawing stops once the drawn height covers
						// pageHeight. With scrollOffset -1800, gaps 1750 and pageHeight 1668, page
						// 0 is skipped and page 1 is drawn at -50 covering 1700, which ends the
						// loop.
						for (int i = 0; i < 5; ++i) {
							float pageGap;
							// A gap in the strip ends drawing, but the following pages still get
							// their dirty flags.
							if (this.chapterList.peekFromHead(i) == null) {
								for (int next = i + 1; next < 5; ++next) {
									if (this.chapterList
											.peekFromHead(next) != null) {
										pageGap = ((PageBitmap) this.chapterList
												.peekFromHead(next))
												.getBottomGap();
										if (this.scrollOffset + offset >= 0.0F
												&& this.scrollOffset + offset <= center) {
											((PageBitmap) this.chapterList
													.peekFromHead(next))
													.setDirty(true);
										}
										else {
											((PageBitmap) this.chapterList
													.peekFromHead(next))
													.setDirty(false);
										}

										offset += pageGap;
									}
								}
								break;
							}

							pageGap = ((PageBitmap) this.chapterList
									.peekFromHead(i)).getBottomGap();
							if (this.scrollOffset > -(offset + pageGap)) {
								((PageBitmap) this.chapterList.peekFromHead(i))
										.drawPageClipped(
												canvas,
												this.scrollOffset + offset,
												this.context);
								if (this.scrollOffset + offset >= 0.0F
										&& this.scrollOffset + offset <= center) {
									((PageBitmap) this.chapterList
											.peekFromHead(i)).setDirty(true);
								}
								else {
									((PageBitmap) this.chapterList
											.peekFromHead(i)).setDirty(false);
								}

								if (this.scrollOffset + offset < 0.01) {
									drawnHeight = ((PageBitmap) this.chapterList
											.peekFromHead(i)).getBottomGap()
											+ (this.scrollOffset + offset) + drawnHeight;
								}
								else {
									drawnHeight = ((PageBitmap) this.chapterList
											.peekFromHead(i)).getBottomGap() + drawnHeight;
								}

								// The first two drawn pages are recorded.
								if (firstVisibleIndex == -1) {
									firstVisibleIndex = i;
								}
								else if (endCharIndex == -1) {
									endCharIndex = i;
								}
							}
							else if (this.scrollOffset + offset >= 0.0F
									&& this.scrollOffset + offset <= center) {
								((PageBitmap) this.chapterList.peekFromHead(i))
										.setDirty(true);
							}
							else {
								((PageBitmap) this.chapterList.peekFromHead(i))
										.setDirty(false);
							}

							offset += pageGap;
							if (drawnHeight > this.pageHeight - 0.01) {
								for (int next = i + 1; next < 5; ++next) {
									if (this.chapterList
											.peekFromHead(next) != null) {
										pageGap = ((PageBitmap) this.chapterList
												.peekFromHead(next))
												.getBottomGap();
										if (this.scrollOffset + offset >= 0.0F
												&& this.scrollOffset + offset <= center) {
											((PageBitmap) this.chapterList
													.peekFromHead(next))
													.setDirty(true);
										}
										else {
											((PageBitmap) this.chapterList
													.peekFromHead(next))
													.setDirty(false);
										}

										offset += pageGap;
									}
								}
								break;
							}

						}

					}

					else if (settings.isPageCurlEnabled()) {

						// The still slot-2 page is drawn unless a programmatic turn runs, or an
						// animated turn or finger flip runs while the view is idle; then the
						// animator draws the turn from currentPage to prevPage, falling back to
						// the still page if it throws.
						if (defaultMode != STATE_FORWARD
								&& defaultMode != STATE_BACKWARD
								&& (!flinging && (!canFlip || !hasSelection)
										|| !isIdle())) {

							if (pageWidth > pageHeight) {
								((PageBitmap) chapterList.getAt(2)).drawPage(
										canvas, rect.top, 0.0F);
							}
							else {
								((PageBitmap) chapterList.getAt(2)).drawPage(
										canvas,
										PageCurlUtils.boxOffset(rect.left), rect.top);
							}
						}
						else {
							if (pageWidth > pageHeight) {
								canvas.restore();
							}
							try {
								pageAnimator.drawPage(canvas, currentPage,
										prevPage, lastAction);
							} catch (UnsupportedOperationException ex) {
								stopScroll();
								((PageBitmap) chapterList.getAt(2)).drawPage(
										canvas,
										PageCurlUtils.boxOffset(rect.left), rect.top);
								LogUtils.error(ex);
							} catch (Throwable t) {
								stopScroll();
								((PageBitmap) chapterList.getAt(2)).drawPage(
										canvas,
										PageCurlUtils.boxOffset(rect.left), rect.top);
								LogUtils.error(t);
							}
						}
						canvas.save();
						canvas.restore();

					}
					else if (chapterList.getAt(2) != null) {

						if (pageWidth > pageHeight) {
							((PageBitmap) chapterList.getAt(2)).drawPage(canvas,
									rect.top, 0.0F);
						}
						else {
							((PageBitmap) chapterList.getAt(2)).drawPage(
									canvas,
									PageCurlUtils.boxOffset(rect.left), rect.top);
						}
					}

				}

				// Handles are drawn in note mode only for a range that is not reversed and when
				// all four handle bitmaps exist.
				if (flingActive && ApplicationInit.getFavoriteManager() != null
						&& ApplicationInit.getFavoriteManager().getEnd() >= ApplicationInit
								.getFavoriteManager().getStart()
						&& PageLayout.getStartCircle() != null
						&& PageLayout.getEndCircle() != null
						&& PageLayout.getStartLine() != null
						&& PageLayout.getEndLine() != null) {

					// Landscape uses the rotated bitmaps with x and y swapped and x measured from
					// the right.
					if (pageWidth > pageHeight) {
						if (coverLeftBitmap == null) {
							coverLeftBitmap = rotateBitmap(PageLayout
									.getStartCircle());
						}

						if (bottomBitmap != null) {
							if (!bottomBitmap.isRecycled()) {
								bottomBitmap.recycle();
							}
							bottomBitmap = null;
						}

						bottomBitmap = rotateBitmap(PageLayout
								.getStartLine());

						if (coverRightBitmap == null) {
							coverRightBitmap = rotateBitmap(PageLayout
									.getEndCircle());
						}

						if (curlRightBitmap != null) {
							if (!curlRightBitmap.isRecycled()) {
								curlRightBitmap.recycle();
							}
							curlRightBitmap = null;
						}

						curlRightBitmap = rotateBitmap(PageLayout
								.getEndLine());

						float startCharOffset = getCharOffset(downX, downY);
						if (settings.getReadMode() == 1) {
							startCharOffset = startCharOffset
									+ PageCurlUtils.getBoxRect().left
									- charSpacing;
						}

						int startLineY = (int) computeOffsetAt(downY) + marginLeft;

						canvas.drawBitmap(coverLeftBitmap,
								startLineY - PageLayout.getStartCircle().getHeight(),
								getWidth()
										- ((PageLayout.getStartCircle()
												.getWidth() >> 1) + startCharOffset),
								paint);

						canvas.drawBitmap(bottomBitmap, startLineY,
								getWidth() - startCharOffset, paint);

						float selectEndX = computeScrollDelta(
								endTouchX, selectEndY);

						if (settings.getReadMode() == 1) {
							selectEndX = selectEndX
									+ PageCurlUtils.getBoxRect().left
									- charSpacing;
						}

						float maxRight = pageWidth
								+ PageCurlUtils.getBoxRect().left
								- bottomInset;

						if (selectEndX > maxRight) {
							selectEndX = maxRight;
						}

						if (charSpacing + selectEndX != maxRight) {
							maxRight = selectEndX;
						}

						float endLineOffsetY = computeOffsetAt(selectEndY) + marginLeft;

						canvas.drawBitmap(coverRightBitmap,
								PageLayout.getEndLine().getHeight() + endLineOffsetY,
								getWidth()
										- ((PageLayout.getEndCircle().getWidth() >> 1) + maxRight),
								paint);

						canvas.drawBitmap(curlRightBitmap,
								endLineOffsetY,
								getWidth() - maxRight, paint);
					}
					else {
						// Portrait: the start circle is centred on the start x above the start row
						// with the start line at the row; the end line sits at the end row with
						// the end circle centred under it.
						float startCharOffset = getCharOffset(downX, downY);

						if (settings.getReadMode() == 1) {
							startCharOffset = startCharOffset
									+ PageCurlUtils.getBoxRect().left
									- charSpacing;
						}

						int startLineY = (int) computeOffsetAt(downY) + marginLeft;

						canvas.drawBitmap(PageLayout.getStartCircle(),
								startCharOffset
										- (PageLayout.getStartCircle()
												.getWidth() >> 1),
								startLineY - PageLayout.getStartCircle().getHeight(),
								paint);

						canvas.drawBitmap(PageLayout.getStartLine(),
								startCharOffset, startLineY, paint);

						float endLineOffsetY = computeOffsetAt(selectEndY) + marginLeft;

						float selectEndX = computeScrollDelta(endTouchX,
								selectEndY);

						if (settings.getReadMode() == 1) {
							selectEndX = selectEndX
									+ PageCurlUtils.getBoxRect().left
									- charSpacing;
						}

						float maxRight = settings.getReadMode() == 1
								? pageWidth + PageCurlUtils.getBoxRect().left - bottomInset
								: pageWidth - bottomInset;

						// The end x is kept left of the right margin, and an end exactly one
						// character spacing short of the margin snaps to it.
						if (selectEndX > maxRight) {
							selectEndX = maxRight;
						}

						if (charSpacing + selectEndX != maxRight) {
							maxRight = selectEndX;
						}

						canvas.drawBitmap(
								PageLayout.getEndCircle(),
								maxRight
										- (PageLayout.getEndCircle()
												.getWidth() >> 1),
								PageLayout.getEndLine().getHeight() + endLineOffsetY,
								paint);

						canvas.drawBitmap(PageLayout.getEndLine(),
								maxRight, endLineOffsetY, paint);
					}
				}

				this.canScroll = true;
				// A draw after setPercentInvalidate that is not flinging posts message 0 to
				// drawFinishHandler after 50 ms.
				if (this.isTouchDown && !this.flinging) {
					this.drawFinishHandler.sendEmptyMessageDelayed(0, 50L);
					this.isTouchDown = false;
				}
			}

		}

	}

	/**
	 * Pending overlays are closed first; otherwise, outside note mode and popups, the scrolling
	 * mode flings with the vertical speed reversed unless scrollPage reports an end. Other modes
	 * leave the fling unhandled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = true;

		if (hasPendingKeyAction) {
			handler.sendEmptyMessage(-6);
		}
		else if (drawingActive) {
			handler.sendEmptyMessage(-8);
		}
		else if (hasPendingMenuAction) {
			handler.sendEmptyMessage(-2);
		}
		else if (!flingActive && !isAnimating && !this.isMarkerDrawn) {
			// isAtPageEdge marks the fling as running until onDown or resetScroll.
			this.isAtPageEdge = true;
			switch (settings.getReadMode()) {
			case 0:
				if (hasPendingPrev) {
					toggleSelectMode();
				}

				if (hasBottomHandle) {
					toggleMarkMode();
				}

				if (!scrollPage(-velocityY, true)) {
					flingScroller.fling((int) (-velocityY));
				}
				break;
			default:
				handled = false;
				break;
			}
		}

		return handled;
	}

	/**
	 * Starts a note selection at the pressed character, or opens a saved note pressed on. The
	 * press must come a second after the last load, with no animation, load, fling, popup or flip
	 * running.
	 */
	@Override
	public void onLongPress(MotionEvent me) {

		if (!isLongPressBlocked) {

			if (hasPendingKeyAction) {
				handler.sendEmptyMessage(-6);
			}
			else if (drawingActive) {
				handler.sendEmptyMessage(-8);
			}
			else if (heShown) {
				handler.sendEmptyMessage(-2);
				handler.sendEmptyMessage(-1);
				handler.sendEmptyMessage(-5);
				heShown = false;
			}
			else if (drawEnabled && !flingActive && !isAnimating
					&& !animating && !isLoading && !flinging && !drawingActive
					&& !isLongPressBlocked && !hasPendingMenuAction
					&& (!canFlip || !hasSelection)
					&& System.currentTimeMillis() - lastDrawTime >= 1000L) {

				float startY = me.getY();

				if (startY < marginLeft) {
					startY = marginLeft;
				}

				if (startY > pageHeight + marginLeft) {
					startY = pageHeight + marginLeft;
				}

				// Start is the pressed character and end the slot after it, moved one further when
				// they coincide; the range is set only when end lies after start.
				if (!selectNoteAt(me.getX(), startY)) {

					float startX = me.getX();

					long start = computeCharPosition(startX, startY, startY);

					long end = getCharIndexAt(me.getX(), startY, false);
					if (end == start) {
						end = getCharIndexAt(me.getX(), startY, true);
					}

					if (!flingActive && start != -1L) {
						NoteBean note = ApplicationInit.getFavoriteManager();
						if (note == null) {
							note = new NoteBean();
						}
						if (end != -1L && start != -1L && start < end) {
							note.setStart(start);
							note.setEnd(end);
						}

						note.setChapter(settings.getCurrentChapter());
						ApplicationInit.setFavoriteManager(note);
						zoomBitmap = getMagnifierUp().getBitmap();

						// The magnifier view and popup are created on the first long press and
						// reused afterwards.
						if (zoomView == null) {
							zoomView = new ZoomView(getContext());
							zoomView.setZoomBitmap(zoomBitmap);
							popupWindow = new PopupWindow(
									zoomView, zoomBitmap.getWidth(),
									zoomBitmap.getHeight());
							this.popupWindow.setAnimationStyle(R.style.PopupAnimation);
							this.magnifierPosition = new Point(0, 0);
						}
						this.zoomView.setZoomBitmap(zoomBitmap);
						this.zoomView.setContentBitmap(null);
						this.isMagnifierBelow = true;

						this.computeOffsetAt(startY);
						// The magnifier goes above the finger or, with no room, below it with the
						// other frame.
						int magnifierTop = (int) (me.getY()
								- zoomBitmap.getHeight() - MEDIUM_GAP);
						if (magnifierTop < 0) {
							magnifierTop = (int) (me.getY() + LARGE_GAP);
							zoomBitmap = getMagnifierDown().getBitmap();
							this.zoomView.setZoomBitmap(zoomBitmap);
							this.isMagnifierBelow = false;
						}
						this.zoomView.setMagnifierDown(this.isMagnifierBelow);
						this.magnifierPosition.set(
								(int) me.getX() - zoomBitmap.getWidth() / 2,
								magnifierTop);
						this.downEvent = me;
						if (this.timer != null) {
							this.timer.cancel();
						}

						// After 500 ms TouchPollTask runs; moving beyond paddingTiny before then
						// cancels it.
						this.timer = new Timer();
						PageLayout.loadNoteBitmaps(this.paint);
						this.timer.schedule(new TouchPollTask(this), 500L);
						this.isTapped = true;

					}
				}

				// A press on a saved note sends 110 with the y and marks the note as being edited.
				if (selectNoteAt(me.getX(), startY)
						&& (!canFlip || !hasSelection)) {

					this.selectEndY = startY;

					Message message = new Message();
					message.what = 110;
					message.obj = new Float(startY);
					handler.sendMessage(message);

					hasPendingSelection = true;
				}
			}
		}
	}

	/**
	 * In the scrolling mode a pull past either end moves the text by hand and records the pull in
	 * scrollBarController: status 5 past the threshold at the start, 1 at the end, -1001 short of
	 * it. Other scrolls go to scrollByDelta unless an end is hit or an overlay is pending.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean scrolled = false;
		boolean handled = false;

		if (chapterList != null && chapterList.peekFirst() != null) {
			if (settings.getReadMode() == 0) {
				if (this.scrollOffset >= -((PageBitmap) this.chapterList
						.peekFirst()).getTopOffset() && this.atLastPage) {
					this.scrollOffset -= distanceY;
					scrolled = true;
					float offset = this.scrollOffset;
					if (((PageBitmap) this.chapterList.peekFirst())
							.getTopOffset() + offset > this.scrollBarController
							.getThresholdPx()) {
						this.scrollBarController.setStatus(5);
					}
					else {
						this.scrollBarController.setStatus(-1001);
					}

					this.scrollBarController
							.setPointerCount((int) (this.scrollOffset - ((PageBitmap) this.chapterList
									.peekFirst()).getTopOffset()));
					this.postInvalidate();
				}
				else if (this.isLastPageShown()) {
					scrolled = true;
					// The pull at the end is kept at 0 or below.
					int barOffset = (int) (this.scrollBarController.getPointerCount() - distanceY);
					if (barOffset > 0) {
						barOffset = 0;
					}

					this.scrollBarController.setPointerCount(barOffset);
					if (barOffset <= this.scrollBarController.getThresholdPx() * -1) {
						this.scrollBarController.setStatus(1);
					}
					else {
						this.scrollBarController.setStatus(-1001);
					}

					this.scrollOffset -= distanceY;
					this.postInvalidate();
				}
			}

		}

		// Only the first scroll after a down is offered to scrollPage's end check; later ones skip
		// it.
		if (!scrolled && (!this.isLongPressEnabled || !this.scrollPage(distanceY,
				false))) {
			this.isLongPressEnabled = false;
			if (hasPendingKeyAction) {
				handler.sendEmptyMessage(-6);
				handled = true;
			}
			else if (drawingActive) {
				handler.sendEmptyMessage(-8);
				handled = true;
			}
			else if (hasPendingMenuAction) {
				handler.sendEmptyMessage(-2);
				handled = true;
			}
			else if (settings.getReadMode() == 0) {
				scrollByDelta(distanceY);
				handled = true;
			}
		}
		else {
			this.isLongPressEnabled = false;
			handled = true;
		}

		return handled;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent me) {
		// Page-mode taps are handled on ACTION_UP in onTouchEvent instead.
		return settings.getReadMode() == 0 ? handleTap(me) : true;
	}
    /**
     * Together with isSelectingStart, makes each touch send 113.
     */
    private boolean keyWorkRequested;
    float touchX = 0.0F;
    Handler initFinishHandler = null;
    /**
     * On up, a negative pull is dropped while this is set and the text end is not reached.
     */
    boolean endReached = false;
    private AutoScrollRunnable actionListener = new AutoScrollRunnable(this, (byte) 0);
    /**
     * prevPage and nextPage refuse page-mode turns while this or layoutPending is set.
     */
    boolean pageTurning = false;
    /**
     * Cleared with hasBottomHandle by setHEshow(false).
     */
    private boolean hasTopHandle = false;
    boolean longPressStarted = false;
    boolean layoutPending = false;
    private ArrayList bookmarks = null;
    /**
     * Set by setEmptyView; every touch is swallowed while it is set.
     */
    private boolean emptyView = false;

    /**
     * Routes raw touches: settles an overscroll pull on up, lets play mode, jumps and note mode
     * take touches first, tracks finger flips in the page mode, and passes the rest to the gesture
     * detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = false;
        if (emptyView || defaultMode != STATE_NONE)
            return true;

        int action = e.getAction() & MotionEvent.ACTION_MASK;

        // An up after an end pull scrolls back by the pull; a status other than -1001 is sent as
        // the message and ends handling.
        if (action == MotionEvent.ACTION_UP && scrollBarController != null && scrollBarController.getPointerCount() != 0) {
            if (endReached) {
                if (!atChapterEnd && scrollBarController.getPointerCount() < 0) {
                    scrollBarController.setPointerCount(0);
                }
            }

            if (scrollBarController.getPointerCount() != 0) {
                scrollOffset -= scrollBarController.getPointerCount();
                postInvalidate();
                scrollBarController.setPointerCount(0);
            }

            if (scrollBarController.getStatus() != -1001) {
                handler.sendEmptyMessage(scrollBarController.getStatus());
                return true;
            }
        }

        // In play mode every touch is consumed; an up sends 6, or -6 when the listen-settings flag
        // is set.
        if (isHighlighted) {
            if (action == MotionEvent.ACTION_UP) {
                if (!hasPendingMenuAction) {
                    handler.sendEmptyMessage(6);
                } else if (hasPendingMenuAction) {
                    handler.sendEmptyMessage(-6);
                }
            }
            return true;
        }

        if (drawingActive) {
            if (action == MotionEvent.ACTION_UP)
                handler.sendEmptyMessage(-8);
            return true;
        }

        if (!isLongPressBlocked && !drawingActive && !isMarkerDrawn) {
            if (isSelectingStart && keyWorkRequested) {
                handler.sendEmptyMessage(113);
            }

            if (animating) {
                if (action == MotionEvent.ACTION_UP) {
                    animating = false;
                }

                return true;
            }

            if (action == MotionEvent.ACTION_DOWN) {
                animating = false;
            }

            // In note mode onMagnifierTouch sees the touch first; true from it means note mode
            // ended and nothing else runs.
            if ((!flingActive) || (!onMagnifierTouch(e))) {
                if (action == MotionEvent.ACTION_DOWN) {
                    isLongPressEnabled = true;
                    if (isAnimating) {
                        handler.sendEmptyMessage(107);
                        handler.sendEmptyMessage(106);
                        handler.sendEmptyMessage(107);
                        return true;
                    }
                    if (brightShown) {
                        handler.sendMessage(handler.obtainMessage(112, e));
                        return result;
                    }
                    if (isNavigating) {
                        adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, MotionEvent.obtain(e)));
                        return result;
                    }

                    // Page mode with flip animation: a press within 300 ms of the last is dropped;
                    // otherwise a press in a side third marks a flip start, and the animator moves
                    // there when a page lies that way and the view is idle.
                    if (settings.getTurnMode() == 1) {
                        if (settings.isFlipAnimation()) {
                            long current = System.currentTimeMillis();

                            if (lastTapTime > current) {
                                lastTapTime = current;
                            }

                            if (current - lastTapTime < 300L) {
                                return result;
                            } else {
                                lastTapTime = current;
                                stopScroll();
                                if (!canFlip) {
                                    canFlip = false;
                                    hasSelection = false;

                                    float x = e.getX();
                                    float y = e.getY();
                                    touchPoint.x = x;
                                    touchPoint.y = y;

                                    pageAnimator.onPress(x, y, true);
                                    // only the left and right thirds of the page start a flip
                                    if (x < pageWidth / 3 || x > pageWidth * 2 / 3) {
                                        if (selectAt(x, action)) {
                                            if (isIdle()) {
                                                pageAnimator.onMove(x, y, true);
                                                updateCurrentPages();
                                            }
                                        }

                                        hasSelection = true;
                                    }
                                }
                            }

                        }

                    }

                    // Outside note mode the press becomes the new selection start point; in note
                    // mode flingFlag is set from hasMovedBeyondSlop and 108 is sent.
                    if (!flingActive) {
                        downX = e.getX();
                        downY = e.getY();
                    } else {
                        flingFlag = hasMovedBeyondSlop;
                        if (!flingFlag) {
                            holdStateB = holdStateA;
                        }

                        handler.sendEmptyMessage(108);
                    }

                } else if (action == MotionEvent.ACTION_MOVE) {
                    float x = e.getX();
                    float y = e.getY();
                    // A move beyond paddingTiny from the long-press point cancels the pending
                    // long-press timer.
                    if (!canFlip && !flingActive && longPressStarted && timer != null
                            && ((Math.abs(downEvent.getX() - e.getX()) > paddingTiny)
                            || (Math.abs(downEvent.getY() - e.getY()) > paddingTiny))) {
                        timer.cancel();
                        timer = null;
                    }

                    if ((hasPendingSelection) || (dragging))
                        return true;

                    // A single-finger move past the drag range (the animator's threshold, or
                    // paddingTiny while the timer runs) starts a finger flip if a page lies that
                    // way; note mode is closed first.
                    if (settings.getTurnMode() == 1 && settings.isFlipAnimation() && e.getPointerCount() == 1 && isIdle()) {
                        float dragRange;
                        if (timer == null) {
                            dragRange = pageAnimator.getMoveThreshold();
                        } else {
                            dragRange = paddingTiny;
                        }
                        if (Math.abs(touchPoint.x - x) > dragRange || Math.abs(touchPoint.y - y) > dragRange) {
                            if (selectAt(x, action)) {
                                pageAnimator.setMode(2);
                                touchPoint.x = x;
                                touchPoint.y = y;
                                close();
                                pageAnimator.onMove(x, y, true);
                                updateCurrentPages();
                                canFlip = true;
                                hasSelection = true;
                                invalidate();
                                return true;
                            }
                        }
                    } else {
                        hasSelection = false;
                        canFlip = false;
                    }

                    // In note mode the move drags a handle.
                    if (flingActive)
                        return updateSelection(e);

                } else if (action == MotionEvent.ACTION_UP) {
                    flingFlag = false;
                    holdStateB = false;
                    hasMovedBeyondSlop = false;
                    holdStateA = false;

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    // Up in note mode with a non-empty range sends 109.
                    if (flingActive && !longPressStarted) {
                        NoteBean bean = ApplicationInit.getFavoriteManager();
                        if (bean != null && bean.getStartPos() < bean.getEndPos()) {
                            handler.sendEmptyMessage(109);
                            invalidate();
                        }
                        return result;
                    }

                    longPressStarted = false;

                    if (hasPendingSelection) {
                        if (!isAnimating) {
                            hasPendingSelection = false;
                        }
                        return true;
                    }

                    if (dragging) {
                        if (!isAnimating) {
                            dragging = false;
                        }
                        return true;
                    }

                    // Page mode: the animator finishes the finger flip, then the tap is handled.
                    if (settings.getTurnMode() == 1) {
                        if (settings.isFlipAnimation() && isIdle()) {
                            float x = e.getX();
                            float y = e.getY();
                            if (hasSelection) {
                                pageAnimator.onMove(x, y, true);
                            }
                            pageAnimator.startAnimation(x, y, true);
                        }

                        handleTapInPageMode(e);
                    }
                }
                result = gestureDetector.onTouchEvent(e); //用户可定义双击,长击等操作
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent e) {
        boolean result = true;

        if (flingActive || isAnimating) {
            return result;
        }

        if (!actionEnabled) {
            return super.onTrackballEvent(e);
        }

        if (isMarkerDrawn) {
            return result;
        }

        // Only a mostly vertical trackball move in the scrolling mode scrolls, by 15 times its y,
        // when not loading and no menu is open.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (settings.getTurnMode() != 0) break;
                if (isLoading) break;
                if (hasPendingKeyAction) break;
                if (Math.abs(e.getY()) <= Math.abs(e.getX())) {
                    break;
                }

                scrollByDelta(e.getY() * 15);

                break;
        }

        return super.onTrackballEvent(e);
    }

    /**
     * Turns forward (direction 1): returns false and sends message 1 when there is no page after
     * this one to show. In mode 1 the page after is cache slot 3, and the turn is refused while a
     * turn, a load or a layout is in progress.
     */
    public final boolean prevPage() {
        if (chapterList == null) {
            return false;
        }

        int mode = settings.getTurnMode();
        PageBitmap bitmap;

        switch (mode) {
            case 0:
                if (chapterList.size() == 0) {
                    handler.sendEmptyMessage(1);
                    return false;
                }

                // Scrolling mode: the AutoScrollRunnable runs the turn with animateTo(1).
                actionListener.animateTo(1);

                break;
            case 1:
                bitmap = (PageBitmap) chapterList.getAt(3);

                boolean canFlip = false;
                // A page after that is missing or has no paragraphs means the end is reached;
                // flip state is cleared so no curl stays half-drawn.
                if (bitmap == null || bitmap.getParagraphs() == null || bitmap.getParagraphs().size() <= 0) {
                    canFlip = true;
                }

                if (canFlip) {
                    hasSelection = false;
                    this.canFlip = false;
                    handler.sendEmptyMessage(1);
                    return false;
                }

                if (atChapterEnd) {
                }

                if (pageTurning || isLoading || layoutPending) {
                    return false;
                }

                actionListener.animateTo(1);

                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Mirror of prevPage, backward: it uses slot 1 (the page before) and message 5, and turns with
     * direction -1.
     */
    public final boolean nextPage() {
        if (chapterList == null) {
            return false;
        }

        if (settings.getTurnMode() != 1) {
            if (chapterList.size() == 0) {
                handler.sendEmptyMessage(5);
                return false;
            }

            actionListener.animateTo(-1);
            return true;
        }

        PageBitmap bitmap = (PageBitmap) chapterList.getAt(1);

        boolean canFlip = false;
        if (bitmap == null || bitmap.getParagraphs() == null
                || bitmap.getParagraphs().size() <= 0) {
            canFlip = true;
        }

        if (canFlip) {
            hasSelection = false;
            this.canFlip = false;
            handler.sendEmptyMessage(5);
            return false;
        }

        if (endReached) {
        }

        if (pageTurning || isLoading || layoutPending) {
            return false;
        }

        actionListener.animateTo(-1);

        return true;
    }

    /**
     * True when the text end was reached and a point one page height below the view top lies past
     * the last strip page; an empty strip outside page mode counts as shown.
     */
    public final boolean isLastPageShown() {
        if (settings.getTurnMode() != 1 && (chapterList == null || chapterList.size() == 0)) {
            return true;
        }

        Position position = getPageAt(scrollOffset - pageHeight, false);

        return atChapterEnd && position.index >= chapterList.size();
    }

    public void setAction(boolean enabled) {
        this.actionEnabled = enabled;
    }

    public void setAdjustScrollHandler(Handler handler) {
        adjustScrollHandler = handler;
    }

    /**
     * Reloads this chapter's saved notes into ApplicationInit from the favourites store, reading
     * id, start, end, colour and text from fixed column indexes. The list is cleared first and
     * stays null when there are none or the query fails; the cursor and store are closed in the
     * finally block.
     */
    public void setBookNotes() {
        ApplicationInit.setItems((ArrayList) null);
        FavoriteStore favoriteStore = new FavoriteStore();

        if (favoriteStore.open()) {
            Cursor cursor = null;

            try {
                cursor = favoriteStore.queryNotes(bookId, bookPath, bookFormat, chapterIndex, chapterTitle);
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList list = new ArrayList();
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); ++i) {
                        NoteBean bean = new NoteBean();
                        bean.setId(cursor.getInt(0));
                        bean.setStartPos(cursor.getLong(17));
                        bean.setEndPos(cursor.getLong(18));
                        bean.setColor(cursor.getInt(19));
                        bean.setText(cursor.getString(20));
                        list.add(bean);
                        cursor.moveToNext();
                    }

                    ApplicationInit.setItems(list);
                }
            } catch (Exception e) {
                LogUtils.error(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                favoriteStore.close();
            }
        }
    }

    public void setBrightShow(boolean brightShow) {
        brightShown = brightShow;
    }

    public void setCurNoteBean(NoteBean bean) {
        bookmark = bean;
    }

    public void setDrawFinishHandler(Handler handler) {
        this.drawFinishHandler = handler;
    }

    public void setEmptyView(boolean empty) {
        this.emptyView = empty;
    }

    public void setHEshow(boolean show) {
        this.heShown = show;
        if (!show) {
            this.hasBottomHandle = this.hasTopHandle = false;
        }

    }

    public void setJumping(boolean jumping) {
        this.drawingActive = jumping;
    }

    public void setKeyWorkRequest(boolean request) {
        this.keyWorkRequested = request;
    }

    /**
     * Sets the search text used by new layouts and re-marks it on every loaded page.
     */
    public void setKeywords(String keyword) {
        currentText = keyword;
        if (settings.getTurnMode() == 0) {
            for (int i = 0; i < chapterList.size(); ++i) {
                if (chapterList.peekFromHead(i) != null) {
                    ((PageBitmap) chapterList.peekFromHead(i)).replaceTextAll(keyword);
                }
            }
        } else {
            for (int i = 0; i <= 4; ++i) {
                PageBitmap bitmap = (PageBitmap) this.chapterList.getAt(i);
                if (bitmap != null) {
                    bitmap.replaceTextAll(keyword);
                }
            }
        }

    }

    public void setListenSettingShow(boolean show) {
        this.hasPendingMenuAction = show;
    }

    public void setMenuShow(boolean show) {
        this.hasPendingKeyAction = show;
    }

    public void setNoteEditing(boolean editing) {
        this.hasPendingSelection = editing;
    }

    public void setNoteList(ArrayList bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Turning note mode off also hides the magnifier, cancels the long-press timer and drops the
     * active note.
     */
    public void setNoting(boolean noting) {
        flingActive = noting;
        if (!noting) {
            if (this.popupWindow != null) {
                this.removeCallbacks(this.drawRunnable);
                this.popupShowing = false;
                this.popupWindow.dismiss();
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            ApplicationInit.setFavoriteManager((NoteBean) null);
        }

    }

    public void setOffset(long position, int offset, boolean absolute, boolean recalculate) {
        if (bookReader != null && !isLoading) {
            try {
                if (position == 0L && offset == 0) {
                    bookReader.seek(position, true);
                } else {
                    bookReader.seek(position, absolute);
                }

                recycleAllPages();
                if (pageCount != 0) {
                    scrollTo(0, 0);
                    pageCount = 0;
                }

                charPosition = offset;
                if (recalculate) {
                    if (position == 0L && offset == 0) {
                        charPosition = 0;
                    } else {
                        charPosition = ((ChapterTextSource) bookReader).getCharIndex(bookReader.getChapter(),
                                position);
                    }
                }

                atChapterEnd = false;
                scrollOffset = 0.0F;
            } catch (Exception ex) {
                LogUtils.error(ex);

            }

        }
    }

    public void setOnTouch(boolean onTouch) {
        this.isLongPressBlocked = onTouch;
    }

    public void setPercentInvalidate() {
        this.isTouchDown = true;
    }

    public void setPlayBookMode(boolean playMode) {
        this.isHighlighted = playMode;
    }

    public void setPopWndShowing(boolean showing) {
        this.isAnimating = showing;
    }

    public void setRollingShow(boolean show) {
        this.isNavigating = show;
    }

    public void setScaleMatrix(Matrix scaleMatrix) {
        this.cacheMatrix = scaleMatrix;
    }

    public void setScaleMode(boolean scaleMode) {
        if (!scaleMode) {
            this.cacheBitmap = null;
            this.cacheMatrix = null;
        }

        this.isShadowVisible = scaleMode;
    }

    public void setSearchPanelShow(boolean show) {
        this.isSelectingStart = show;
    }

    public void setShowNote(boolean show) {
        this.dragging = show;
    }

    public void setToolControlHandler(Handler handler) {
        this.handler = handler;
    }

    public void setWaiting(boolean waiting) {
        this.isMarkerDrawn = waiting;
    }

    public void setinitFinishHandler(Handler handler) {
        this.initFinishHandler = handler;
    }

    public final long getCurrentPos() {
        long result = 0;
        Position position;
        int pageIndex;
        int offsetIndex;
        PageLayout paragraph;
        TextPosition textPosition;
        PageBitmap bitmap;

        if (chapterList == null || chapterList.size() == 0) {
            return result;
        }

        position = getPageAt(scrollOffset, false);
        pageIndex = position.index;

        bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex);

        if (position.index > chapterList.size() || bitmap == null) {
            return result;
        }

        if (pageIndex == (chapterList.size() - 1)) {
            atLastPage = true;
        } else {
            atLastPage = false;
        }

        textPosition = ((PageBitmap) chapterList.peekFromHead(pageIndex)).locatePosition(
                position.offset,
                settings.getLineSpacing(),
                (lineHeight + lineSpacing) / 1);

        offsetIndex = textPosition.paragraphIndex;

        paragraph = (PageLayout) ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphs().get(offsetIndex);

        if (paragraph.isComplete()) {
            result = paragraph.getEndPos();
        } else {
            bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex);

            if (bitmap.getParagraphs().size() == 0) {
                bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex - 1);
                paragraph = (PageLayout) bitmap.getParagraphs().getLast();
                result = paragraph.getStartPos();
            } else {
                result = ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphId(offsetIndex);
            }
        }
        return result;
    }

    public final long getChapterStart() {
        long startPos = 0L;
        if (chapterList == null) return startPos;

        try {
            startPos = ((PageLayout) ((PageBitmap) chapterList.getAt(2)).getParagraphs().getFirst()).getStartPos();
        } catch (Exception ex) {

        }

        return startPos;
    }

    public final long getChapterEnd() {
        long endPos = 0L;
        if (chapterList == null) return endPos;
        try {
            if (((PageBitmap) chapterList.getAt(2)).getParagraphs().size() == 0) {
                endPos = ((PageLayout) ((PageBitmap) chapterList.getAt(2)).getParagraphs().getFirst()).getStartPos();
            } else {
                int offsetIndex = ((PageBitmap) chapterList.getAt(2)).getSplitIndex();
                endPos = ((PageBitmap) chapterList.getAt(2)).getParagraphId(offsetIndex);
            }
        } catch (Exception ex) {

        }

        return endPos;
    }

    public final float getProgress() {
        float result = 0;
        long currentPos = getCurrentPos();
        long chapterLength = 0;
        PageBitmap bitmap;

        try {
            if (bookReader != null)
                chapterLength = bookReader.getLength();
        } catch (Exception e) {
            LogUtils.error(e);
        }

        if (chapterLength == 0) {
            return result;
        }

        if (settings.getTurnMode() == 1) {
            bitmap = (PageBitmap) chapterList.getAt(3);
            if (!isLoading && (bitmap == null || bitmap.getParagraphs() == null
                    || bitmap.getParagraphs().size() == 0))
                return 1.0F;
            // pages stand in slots here, not in the scrolled list that getCurrentPos reads
            currentPos = getChapterStart();
        } else {
            if (chapterList.peekLast() != null && isLastPageShown()) {
                return 1.0F;
            }
        }

        result = (float) currentPos / (float) chapterLength;

        return result;
    }

    public final int getCurrentCharIndex() {
        int result = 0;
        if (chapterList == null || chapterList.size() == 0)
            return result;

        Position position = getPageAt(scrollOffset, false);
        int pageIndex = position.index;

        if (pageIndex < 0 || pageIndex >= chapterList.size())
            return result;

        if (((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphs().size() == 0) {
            PageLayout paragraph = (PageLayout) ((PageBitmap) chapterList.peekFromHead(pageIndex - 1)).getParagraphs().getLast();
            result = paragraph.getLineStart(paragraph.getLineCount() - 1);
        } else {
            TextPosition textPosition = ((PageBitmap) chapterList.peekFromHead(pageIndex)).locatePosition(
                    position.offset,
                    settings.getLineSpacing(),
                    lineHeight + lineSpacing);

            PageLayout paragraph = (PageLayout) ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphs().get(textPosition.paragraphIndex);
            result = paragraph.getLineStart(textPosition.charOffset);
        }

        return result;
    }

    public final int getPageEndPosition() {
        int result = 0;

        if (chapterList == null || chapterList.size() == 0)
            return result;

        Position position = getPageAt(scrollOffset, false);
        int pageIndex = position.index;

        if (pageIndex < 0 || pageIndex >= chapterList.size())
            return result;

        PageLayout paragraph;

        if (((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphs().size() == 0) {
            paragraph = (PageLayout) ((PageBitmap) chapterList.peekFromHead(pageIndex - 1)).getParagraphs().getLast();
            result = paragraph.getLineStart(paragraph.getLineCount() - 1);
        } else {
            TextPosition textPosition = ((PageBitmap) chapterList.peekFromHead(pageIndex)).locatePosition(
                    position.offset,
                    settings.getLineSpacing(), lineHeight + lineSpacing);

            paragraph = (PageLayout)
                    ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphs().get(textPosition.paragraphIndex);

            if (textPosition.charOffset + 1 < paragraph.getLineCount()) {
                result = paragraph.getLineStart(textPosition.charOffset + 1);
            } else if (textPosition.paragraphIndex + 1 < ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphs().size()) {
                paragraph = (PageLayout)
                        ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphs().get(textPosition.paragraphIndex + 1);
                result = paragraph.getLineStart(0);
            } else if (pageIndex + 1 < chapterList.size()) {
                PageBitmap bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex + 1);

                if (bitmap != null) {
                    LinkedList paragraphs = bitmap.getParagraphs();
                    if (paragraphs != null && paragraphs.size() > 0) {
                        paragraph = (PageLayout) paragraphs.get(0);
                        if (paragraph != null) {
                            result = paragraph.getLineStart(0);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads slot 2: where its first line starts within its paragraph (a character index), 0 when
     * the page is missing.
     */
    public final int getVisibleLineCount() {
        int result = 0;
        if (chapterList == null) return result;
        try {
            result = ((PageBitmap) chapterList.getAt(2)).findLineHead(1);
        } catch (Exception ex) {

        }

        return result;
    }
}
