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

/**
 * Text page view that draws pages, handles touch gestures and drives the selection magnifier. Many
 * layout values are static, so they are shared by every instance.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {
    private static long lastTapTime;
    public static int paddingSmall = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(30.0F);
    public static int MEDIUM_GAP = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(50.0F);
    public static int LARGE_GAP = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(110.0F);
    public static int STATE_NONE = 0;
    public static int STATE_FORWARD = 1;
    public static int STATE_BACKWARD = 2;
    public static int STATE_LOCKED = 3;
    /**
     * A single static lock, so every TextDraw instance shares it rather than each view having its
     * own.
     */
    public static ReentrantLock layoutLock = new ReentrantLock();
    public static int marginLeft = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(AppSettings.getInstance()
            .getMarginLeft());
    public static int bottomOffset = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(AppSettings.getInstance()
            .getBottomOffset());
    public static int bottomInset = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(AppSettings.getInstance()
            .getBottomInset());
    public static int bottomPadding = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(AppSettings.getInstance()
            .getBottomPadding());
    public static final int paddingTiny = com.nd.android.pandareader.util.ReaderUtils.dpToPixels(8.0F);
    String bookName;
    PageTurner pageAnimator;
    private volatile PageBitmap currentPageState;
    private volatile PageBitmap secondPageState;
    boolean hasSelection;
    boolean hasSelection2;
    private boolean hasPendingPageTurn;
    private boolean backgroundMaskVisible;
    boolean canFlip;
    private int lastAction;
    private boolean isNavigating;
    private boolean isSecondDragging;
    private boolean hasPendingMenuAction;
    boolean dragging2;
    private boolean isScrollBarDragging;
    PopupWindow popupWindow;
    ZoomView zoomView;
    Bitmap zoomBitmap;
    Bitmap contentBitmap;
    Point magnifierPosition;
    boolean popupShowing;
    int lineHeight;
    int lineSpacing;
    int charSpacing;
    boolean atChapterEnd;
    /**
     * A zero-length array that serves only as a monitor object. It carries no data.
     */
    final byte[] pageLock = new byte[0];
    Paint paint = new Paint(1);
    int charPosition = 0;
    float downX2 = 0.0F;
    RandomSource bookReader = null;
    float scrollOffset = 0.0F;
    int pageWidth = -1;
    int pageHeight = -1;
    boolean canScroll = true;
    private Handler adjustScrollHandler = null;
    Handler handler = null;
    Handler layoutCompleteHandler = null;
    private Handler refreshHandler = null;
    int viewHeight = -1;
    CircularObjectDeque chapterList = new CircularObjectDeque();
    TextLayout bookFile = null;
    boolean atLastPage = false;
    private boolean isTouchDown = false;
    private boolean isAtPageEdge = false;
    String currentText = null;
    private FlingRunnable flingScroller = new FlingRunnable(this, (byte) 0);
    private AutoScrollRunnable autoScroll = new AutoScrollRunnable(this, (byte) 0);
    boolean isTapped = false;
    volatile boolean isLoading = false;
    private boolean actionEnabled = true;
    private boolean isFlipping = false;
    boolean animating = false;
    boolean isLongPressBlocked = false;
    int pageIndex = 0;
    boolean hasPendingKeyEvent = false;
    Context context = null;
    int pageCount = 0;
    private boolean hasSelectionStart = false;
    int chapterCount = -1;
    private boolean hasTouchUp = false;
    boolean atFirstPage = false;
    boolean isNoting = false;
    boolean flingActive = false;
    private boolean hasAlternateSelection = false;
    private boolean shouldRestoreSelection = true;
    MotionEvent lastMotionEvent = null;
    private Timer longPressTimer = null;
    private boolean isShowingSelection = false;
    private boolean hasPendingKeyAction = false;
    boolean flinging = false;
    private boolean hasPendingScrollBar = false;
    private boolean pageSnapshotSaved = false;
    float downX = 0.0F;
    float endTouchX = 0.0F;
    float downY = 0.0F;
    float selectEndY = 0.0F;
    int dragDirection = 0;
    private boolean hasMovedBeyondSlop = false;
    private boolean flingFlag = false;
    Matrix matrix = new Matrix();
    private boolean drawingCache = false;
    boolean selectionChanged = false;
    private boolean brightShown = false;
    private ArrayList noteList = null;
    private NoteBean currentNote = null;
    private TextState textState = new TextState();
    private PointF touchPoint = new PointF();
    private int lastMoveX = -1;
    private int lastMoveY = -1;
    private float selectLeft = 0.0F;
    private float selectStartY = 0.0F;
    private float endLineX = 0.0F;
    private float endLineY = 0.0F;
    private float scrollStartY = 0.0F;
    private boolean isSelectingStart = false;
    private boolean isSelectingEnd = false;
    private Bitmap currentPageBitmap = null;
    private Bitmap nextPageBitmap = null;
    private Bitmap previousPageBitmap = null;
    private Bitmap backPageBitmap = null;
    private boolean canTurnPage = true;
    private BitmapDrawable magnifierDownDrawable = null;
    private BitmapDrawable magnifierUpDrawable = null;
    boolean isMagnifierBelow = true;
    private int scrollVelocityCount = 0;
    private boolean isAutoScrolling = false;
    private Matrix rotateMatrix = null;
    private Bitmap rotatedBitmap = null;
    private long lastDrawTime = 0L;
    private int turnState = TextDraw.STATE_NONE;
    private ArrayList highlightList = null;
    private int customWidth = -1;
    private int customHeight = -1;
    private int lastPageIndex = -1;
    private long lastClickTime = -1L;
    Runnable drawRunnable = new HidePopupTask(this);
    private boolean firstDraw = true;
    Handler uiHandler = new PreloadHandler(this);
    Handler pageTurnHandler = new PageTurnHandler(this);
    AppSettings settings = AppSettings.getInstance();
    private GestureDetector gestureDetector;
    Scroller scroller;
    private String bookId;
    private String bookPath;
    private String bookFormat;
    private int chapterIndex;
    private String chapterTitle;
    String bookName2;
    private TouchGestureState scrollBarController;

    /**
     * Stores the book identity and the custom size, and wires up gesture detection. Long press is
     * enabled here so the detector and the view both report long presses.
     */
    public TextDraw(final Context context, final RandomSource bookReader, final String bookId, final String bookPath,
                    final String bookFormat, final int chapterIndex, final String chapterTitle, final String bookName2,
                    int customWidth, int customHeight) {
        super(context);
        this.bookReader = bookReader;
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
        this.bookName2 = bookName2;
        this.resetTouchState();
        this.canTurnPage = true;
        this.scrollBarController = new TouchGestureState(context);
        this.customWidth = customWidth;
        this.customHeight = customHeight;
    }

    /**
     * Clearing the favorite manager ends any active selection. onMagnifierTouch treats a null
     * manager as having no selection.
     */
    public static void resetFavoriteCache() {
        ApplicationInit.setFavoriteManager(null);
    }

    /**
     * Maps a touch at (n, n2) to the x of the character under it. If nothing is found, n is
     * returned unchanged, and so is it when chapterList is null.
     */
    private float getCharOffset(final float n, final float n2) {
        float charX = n;
        float n3 = 0.0F;
        if (this.chapterList != null) {
            // Turn mode 0 lays pages out on one scrolled strip, so the vertical position must be
            // shifted by scrollOffset first. Other modes read the single page held in slot 2.
            if (AppSettings.getInstance().getTurnMode() == 0) {
                float pageOffset;
                if (this.scrollOffset <= 0.0F) {
                    pageOffset = this.scrollOffset - this.computeOffsetAt(n2);
                } else {
                    pageOffset = this.scrollOffset + this.computeOffsetAt(n2);
                }
                final Position position = this.getPageAt(pageOffset, false);
                PageBitmap pageBitmap = (PageBitmap) this.chapterList.peekFromHead(position.index);
                if (position.index <= this.chapterList.size() && pageBitmap != null) {
                    // An empty page carries no paragraphs to hit-test, so the page before it is
                    // used. Index 0 has no predecessor and is kept.
                    if (pageBitmap.getParagraphs().size() == 0 && position.index != 0) {
                        pageBitmap = (PageBitmap) this.chapterList.peekFromHead(position.index - 1);
                    }
                    final TextPosition textPosition = pageBitmap.locatePosition(position.offset,
                            this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
                    int paragraphIndex = textPosition.paragraphIndex;
                    // Clamp the paragraph index into [0, size-1] so that get() below stays in
                    // range.
                    if (paragraphIndex < 0) {
                        paragraphIndex = 0;
                    }
                    if (paragraphIndex >= pageBitmap.getParagraphs().size()) {
                        paragraphIndex = pageBitmap.getParagraphs().size() - 1;
                    }
                    charX = pageBitmap.getCharOffsetAt(paragraphIndex,
                            ((PageLayout) pageBitmap.getParagraphs().get(paragraphIndex)).getLineStart(textPosition.charOffset), n);
                }
            } else {
                final float charX2 = n2 - TextDraw.marginLeft;
                final PageBitmap pageBitmap2 = (PageBitmap) this.chapterList.getAt(2);
                final TextPosition textPosition2 = pageBitmap2.locatePosition(charX2, this.settings.getParagraphSpacing(),
                        this.lineHeight + this.lineSpacing);
                int paragraphIndex2 = textPosition2.paragraphIndex;
                // A negative paragraph index leaves n3 at 0, which clamps it to the first
                // paragraph.
                if (paragraphIndex2 >= 0) {
                    n3 = paragraphIndex2;
                }
                paragraphIndex2 = (int) n3;
                if (paragraphIndex2 >= pageBitmap2.getParagraphs().size()) {
                    paragraphIndex2 = pageBitmap2.getParagraphs().size() - 1;
                }
                charX = pageBitmap2.getCharOffsetAt(paragraphIndex2,
                        ((PageLayout) pageBitmap2.getParagraphs().get(paragraphIndex2)).getLineStart(textPosition2.charOffset), n);
            }
        }
        return charX;
    }

    /**
     * Returns the file position of the character under (n, n2), or -1 when the scroll strip holds
     * no pages. When b is true, the character after the hit one is chosen.
     */
    private long getCharIndexAt(final float n, final float n2, final boolean b) {
        long fingerprintLong;
        if (this.settings.getTurnMode() == 1) {
            fingerprintLong = this.findCharOffset(n, n2 - TextDraw.marginLeft, b);
        } else if (this.chapterList.size() == 0) {
            fingerprintLong = -1L;
        } else {
            float n3;
            // Touches below the view are pulled up to half a row above its bottom edge. This keeps
            // the lookup inside the last line.
            if ((n3 = n2 - TextDraw.marginLeft) > this.viewHeight) {
                n3 = this.viewHeight - (this.lineHeight + this.lineSpacing) / 2;
            }
            final Position pageAt = this.getPageAt(this.scrollOffset - n3, true);
            int n4 = pageAt.index;
            // An empty page has no paragraphs, so the page before it is used instead.
            if (((PageBitmap) this.chapterList.peekFromHead(n4)).getParagraphs().size() == 0) {
                --n4;
            }
            final TextPosition textPosition = ((PageBitmap) this.chapterList.peekFromHead(n4)).locatePosition(pageAt.offset,
                    this.settings.getParagraphSpacing(),
                    this.lineHeight + this.lineSpacing);
            final int paragraphIndex = textPosition.paragraphIndex;
            final int lineStart = ((PageLayout) ((PageBitmap) this.chapterList.peekFromHead(n4)).getParagraphs()
                    .get(textPosition.paragraphIndex)).getLineStart(textPosition.charOffset);
            // getCharIndexAt yields the slot before the hit, hence the +1. With b set, one more is
            // added.
            int n5 = ((PageBitmap) this.chapterList.peekFromHead(n4)).getCharIndexAt(paragraphIndex, lineStart, n) + 1;
            if (b) {
                ++n5;
            }
            long index = ((PageBitmap) this.chapterList.peekFromHead(n4)).getParagraphIdAt(paragraphIndex, n5, true);
            // A failed length() leaves n6 at 0, and the snap below is then skipped.
            if (index < -1L) {
                long n6 = 0L;
                try {
                    n6 = this.bookReader.length();
                } catch (IOException ex) {
                    LogUtils.debug(ex);
                }
                // a position just past the end of the file snaps to the file length
                if (n6 > 0L && Math.abs(Math.abs(index) - n6) <= 4L) {
                    index = n6;
                }
            }
            fingerprintLong = index;
        }
        return fingerprintLong;
    }

    /**
     * Rotates by -90 degrees about the origin with filtering. The result has width and height
     * swapped.
     */
    private static Bitmap rotateBitmap(final Bitmap bitmap) {
        final Matrix matrix = new Matrix();
        matrix.setRotate(-90.0f, 0.0f, 0.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Walks the pages, adding up their bottom gaps, until the page containing strip offset n is
     * found. Offsets run negative downwards. Example: gaps 100 and 100 with n = -150 give index 1
     * and offset -(-150 + 100) = 50 into that page.
     */
    private final Position getPageAt(final float n, final boolean b) {
        final Position position = new Position(this);
        float n2 = 0.0F;
        int n3;
        for (n3 = 0; n3 < this.chapterList.size(); ++n3) {
            final PageBitmap pageBitmap = (PageBitmap) this.chapterList.peekFromHead(n3);
            final int lineHeight = this.lineHeight;
            if (n > -(pageBitmap.getBottomGap() + n2)) {
                break;
            }
            n2 += ((PageBitmap) this.chapterList.peekFromHead(n3)).getBottomGap();
        }
        // When b is set and n lies past every page, the result is clamped to the top of the last
        // page. Without b, index can equal size().
        if (b && n3 == this.chapterList.size()) {
            position.index = n3 - 1;
            position.offset = 0.0F;
            LogUtils.debug("can not find page, yOffset=" + n);
        } else {
            position.index = n3;
            position.offset = -1.0f * (n + n2);
        }
        return position;
    }

    /**
     * Paints the selection one text row at a time in the current note color. The first row starts
     * at selectLeft, and the last row ends at endLineX.
     */
    private void drawSelection(final Canvas canvas) {
        if (this.isSelectionValid()) {
            final Paint paint = new Paint();
            paint.setColor(ApplicationInit.getNoteColors()[AppSettings.getInstance().getNoteColorIndex()]);
            paint.setAlpha(150);
            // Number of rows spanned by the selection. Example: a span of 150 with lineHeight 40
            // and lineSpacing 10 gives 3 rows.
            final int n = (int) (this.endLineY - this.selectStartY) / (this.lineHeight + this.lineSpacing);
            float rowHeight = this.lineHeight + this.lineSpacing / 2;
            float left = this.selectLeft;
            float n2 = this.selectStartY + TextDraw.marginLeft;
            float n3 = this.pageWidth - TextDraw.bottomInset;
            for (int i = 0; i < n; ++i, n3 = (float) (this.pageWidth - TextDraw.bottomInset)) {
                // A row starting up to 5px above the text top is snapped to the top, so it still
                // draws.
                if (n2 < TextDraw.marginLeft && n2 > TextDraw.marginLeft - 5) {
                    n2 = TextDraw.marginLeft;
                } else {
                    // A row lying above the visible text is skipped. Its successor starts at the
                    // row left edge.
                    if (n2 < TextDraw.marginLeft) {
                        n2 = this.lineHeight + this.lineSpacing + n2;
                        left = TextDraw.bottomOffset;
                        continue;
                    }
                    // Rows past the bottom of the text area end the loop, and a row that crosses
                    // the bottom is clipped to fit.
                    if (n2 >= this.pageHeight + TextDraw.marginLeft) {
                        break;
                    }
                    if (n2 + rowHeight > this.pageHeight + TextDraw.marginLeft) {
                        rowHeight = this.pageHeight + TextDraw.marginLeft - n2;
                    }
                }
                // Only the last row stops at the selection end. The others run to the right text
                // edge.
                if (i == n - 1) {
                    n3 = this.endLineX;
                }
                if (n3 > this.pageWidth - TextDraw.bottomInset) {
                    n3 = this.pageWidth - TextDraw.bottomInset;
                }
                canvas.drawRect(left - 2.0f, n2, n3, n2 + rowHeight, paint);
                // Each row after the first starts at the line's left edge, not at selectLeft.
                left = TextDraw.bottomOffset;
                n2 = this.lineHeight + this.lineSpacing + n2;
            }
        }
    }

    /**
     * Records the page animator's action for this point and reports whether it hits selection
     * content.
     */
    private boolean selectAt(final float n, final int n2) {
        this.lastAction = this.pageAnimator.locateAction(n, n2);
        return this.hasSelectionContent(this.lastAction);
    }

    /**
     * Handles touches while a selection exists. It picks which handle is being dragged, then moves
     * the magnifier popup over that end. It always returns false, so the event is not consumed
     * here.
     */
    private boolean onMagnifierTouch(final MotionEvent motionEvent) {
        // Masking with 0xFF drops the pointer index bits. Here 0 means down and 1 means up.
        final int n = motionEvent.getAction() & 0xFF;
        final float n2 = motionEvent.getX();
        float y = motionEvent.getY();
        // Clamp y into the text area [marginLeft, pageHeight + marginLeft].
        if (y < TextDraw.marginLeft) {
            y = TextDraw.marginLeft;
        }
        try {
            if (y > this.pageHeight + TextDraw.marginLeft) {
                y = this.pageHeight + TextDraw.marginLeft;
            }
            long n3;
            if (n == 0) {
                final NoteBean favoriteManager = ApplicationInit.getFavoriteManager();
                if (favoriteManager != null) {
                    final long charIndexAt = this.getCharIndexAt(n2, y, false);
                    // touch areas of the start and end handles, widened by 25dp on each side
                    boolean onStartHandle = false;
                    if (PageLayout.getStartCircle() != null) {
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
                            if (new RectF(left, top, right, bottom).contains(n2, y)) {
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
                            if (new RectF(left, top, right, bottom).contains(n2, y)) {
                                onStartHandle = true;
                            }
                        }
                    }
                    // hasMovedBeyondSlop records a hit on the start handle here, and flingFlag
                    // records a hit on the end handle.
                    this.hasMovedBeyondSlop = onStartHandle;
                    boolean onEndHandle = false;
                    if (PageLayout.getEndCircle() != null) {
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
                            if (new RectF(left, top, right, bottom).contains(n2, y)) {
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
                            if (new RectF(left, top, right, bottom).contains(n2, y)) {
                                onEndHandle = true;
                            }
                        }
                    }
                    this.flingFlag = onEndHandle;
                    // A touch that hits neither handle and falls outside the selected range or
                    // rows clears the selection. It then redraws, sends message 108, and consumes
                    // the event.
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
                    // Move y past the handle graphic so that the character lookup lands on the
                    // text line, not the handle.
                    if (this.hasMovedBeyondSlop && y > this.lineHeight + this.lineSpacing) {
                        y += (float) PageLayout.getStartCircle().getHeight();
                    } else if (y < this.getHeight() - TextDraw.paddingSmall - (this.lineHeight + this.lineSpacing)
                            && this.flingFlag) {
                        y -= (float) PageLayout.getEndCircle().getHeight();
                    }
                    n3 = this.getCharIndexAt(n2, y, false);
                    if (this.selectNoteAt(n2, y)) {
                        return true;
                    }
                    if (this.isInFavorite(n2, y)) {
                        return true;
                    }
                    // dragDirection -1 moves the start and 1 moves the end. Inside the range, the
                    // nearer end is chosen.
                    if (n3 != -1L) {
                        if (n3 > favoriteManager.getStart() && !this.hasMovedBeyondSlop) {
                            if (n3 < favoriteManager.getEnd()) {
                                if (n3 > favoriteManager.getStart() && n3 < favoriteManager.getEnd()) {
                                    if (Math.abs(n3 - favoriteManager.getStart()) < Math.abs(n3 - favoriteManager.getEnd())) {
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
                    // When the two hit boxes overlap, the handle nearer in x wins. A tie is
                    // settled by which half of the page y falls in.
                    if (this.hasMovedBeyondSlop && this.flingFlag) {
                        final float endOffset = this.getCharOffset(this.downX, this.downY);
                        final float endOffset2 = this.computeScrollDelta(this.endTouchX, this.selectEndY);
                        final float abs = Math.abs(n2 - endOffset);
                        final float abs2 = Math.abs(n2 - endOffset2);
                        if (abs < abs2) {
                            this.dragDirection = -1;
                        } else if (abs > abs2) {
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
                    n3 = -1L;
                }
                int n50 = (int) motionEvent.getX();
                float touchY = motionEvent.getY();
                // The magnifier is centered on the anchored end, not on the raw finger position.
                switch (this.dragDirection) {
                    case -1:
                        n50 = (int) this.downX;
                        touchY = this.downY;
                        break;
                    case 1:
                        n50 = (int) this.endTouchX;
                        touchY = this.selectEndY;
                        break;
                    default:
                        break;
                }
                // Positions equal to either end are ignored, as are moves that would push the
                // start past the end or the end before the start.
                if (n3 != -1L && n3 != favoriteManager.getStart() && n3 != favoriteManager.getEnd()) {
                    final boolean startAllowed = !(this.dragDirection == -1
                            && (n3 > favoriteManager.getEnd() || n3 == favoriteManager.getStart()));
                    final boolean endAllowed = !(this.dragDirection == 1
                            && (n3 < favoriteManager.getStart() || n3 == favoriteManager.getEnd()));
                    if (startAllowed && endAllowed) {
                        this.zoomBitmap = this.getMagnifierDown().getBitmap();
                        this.zoomView.setZoomBitmap(this.zoomBitmap);
                        this.isMagnifierBelow = true;
                        final int lineTop = TextDraw.marginLeft
                                + (int) this.computeOffsetAt(this.dragDirection == -1 ? this.downY : this.selectEndY);
                        // The magnifier is placed MEDIUM_GAP above the finger by default.
                        int n55 = (int) (motionEvent.getY() - this.zoomBitmap.getHeight() - TextDraw.MEDIUM_GAP);
                        // no room above the finger: show the magnifier below it
                        if (n55 < 0) {
                            n55 = (int) (motionEvent.getY() + TextDraw.LARGE_GAP);
                            this.zoomBitmap = this.getMagnifierUp().getBitmap();
                            this.zoomView.setZoomBitmap(this.zoomBitmap);
                            this.isMagnifierBelow = false;
                        }
                        this.zoomView.setMagnifierDown(this.isMagnifierBelow);
                        this.magnifierPosition.set(n50 - this.zoomBitmap.getWidth() / 2, n55);
                        ((View) this.getParent()).setDrawingCacheEnabled(true);
                        ((View) this.getParent()).buildDrawingCache(true);
                        // If the first cache build returns null, the cache is disabled and built
                        // once more before giving up.
                        Bitmap drawingCache = ((View) this.getParent()).getDrawingCache(true);
                        if (drawingCache == null) {
                            this.disableDrawingCache();
                            ((View) this.getParent()).buildDrawingCache(true);
                            drawingCache = ((View) this.getParent()).getDrawingCache(true);
                        }
                        if (drawingCache != null) {
                            // Crops a band of lineHeight + 2 * lineSpacing around the line and
                            // scales it to fit the magnifier minus its frame. Example: a zoom
                            // height of 200, a 50px frame and a band of 60 give a scale of 2.5.
                            int cropTop = (lineTop < 0 ? 0 : lineTop) - this.lineSpacing / 2;
                            final int cropHeight = this.lineHeight + this.lineSpacing * 2;
                            final float scale = (float) (this.zoomBitmap.getHeight()
                                    - com.nd.android.pandareader.util.ReaderUtils.dpToPixels(25.0F)) / cropHeight;
                            final int cropWidth = (int) ((this.zoomBitmap.getWidth()
                                    - com.nd.android.pandareader.util.ReaderUtils.dpToPixels(10.0F)) / scale);
                            final int charsPerRow = cropWidth / (this.lineHeight + this.charSpacing);
                            // This is the character column under the anchor. The crop is centered
                            // on it, one column to the left when dragging the start.
                            final int column = (n50 - TextDraw.bottomOffset) / (this.lineHeight + this.charSpacing);
                            final int startColumn = this.dragDirection == -1 ? column - 1 : column;
                            int cropLeft = startColumn * (this.lineHeight + this.charSpacing) + TextDraw.bottomOffset
                                    - (charsPerRow - 1) / 2 * (this.lineHeight + this.charSpacing);
                            if (cropLeft < 0) {
                                cropLeft = 0;
                            }
                            // Shift the crop left until it fits inside the cached bitmap width.
                            while (cropLeft + cropWidth > drawingCache.getWidth()) {
                                cropLeft--;
                            }
                            // Pull the crop up so its bottom stays inside the cache. A negative
                            // top is then clamped to 0.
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
                n3 = -1L;
            }
            // On down, the popup is shown 200ms later, after any earlier pending show is
            // cancelled. On moves, the popup is repositioned and shown if it is still owed.
            if (n3 != -1L) {
                if (n == 0) {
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
            LogUtils.debug(ex);
        }
        // On up, the drag state is reset, any pending popup is cancelled, and the magnifier is
        // dismissed.
        if (n == 1) {
            this.dragDirection = 0;
            this.removeCallbacks(this.drawRunnable);
            this.popupShowing = false;
            this.popupWindow.dismiss();
        }
        return false;
    }
}
