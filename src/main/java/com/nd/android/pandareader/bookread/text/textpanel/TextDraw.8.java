package com.nd.android.pandareader.bookread.text.textpanel;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageTurner;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.bean.NoteBean;
import com.nd.android.pandareader.setting.ReadSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.book.ChapterTextSource;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.LogUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

//管理预加载的文字页面的类，在此进行页面的绘制、拖拽操作、页面切换的操作

public class TextDraw extends View implements GestureDetector.OnGestureListener {
    private static long lastTapTime;
    public static int paddingSmall = ReaderUtils.dpToPixels(30.0F);
    public static int MEDIUM_GAP = ReaderUtils.dpToPixels(50.0F);
    public static int STATE_NONE = 0;
    public static final int paddingTiny = ReaderUtils.dpToPixels(8.0F);
    PageTurner pageAnimator;
    boolean canFlip;
    boolean hasSelection;
    private boolean hasPendingKeyAction;
    private boolean hasPendingMenuAction;
    private boolean brightShown;
    private boolean isNavigating;
    private boolean isSelectingStart;
    private boolean isAnimating2;
    PopupWindow popupWindow;
    boolean popupShowing;
    int lineHeight;
    int lineSpacing;
    int charSpacing;
    boolean atChapterEnd;
    final byte[] pageLock = new byte[0];
    Paint paint = new Paint(1);
    int charPosition = 0;
    float touchX = 0.0F;
    RandomSource bookReader = null;
    float scrollOffset = 0.0F;
    int pageWidth = -1;
    int pageHeight = -1;
    private Handler drawFinishHandler = null;
    Handler handler = null;
    Handler initFinishHandler = null;
    private Handler adjustScrollHandler = null;
    CircularObjectDeque chapterList = new CircularObjectDeque();
    boolean endReached = false;
    private boolean atLastPage = false;
    private boolean isTouchDown = false;
    String currentText = null;
    private EntryActionListener actionListener = new EntryActionListener(this, (byte) 0);
    boolean isTapped = false;
    volatile boolean isLoading = false;
    private boolean actionEnabled = true;
    private boolean heShown = false;
    boolean isMarkerDrawn = false;
    boolean pageTurning = false;
    int pageCount = 0;
    private boolean hasTopHandle = false;
    private boolean hasBottomHandle = false;
    boolean longPressStarted = false;
    boolean flingActive = false;
    private boolean dragging = false;
    MotionEvent downEvent = null;
    private Timer timer = null;
    private boolean hasPendingSelection = false;
    private boolean isAnimating = false;
    boolean isLongPressBlocked = false;
    private boolean flingFlag = false;
    private boolean holdStateB = false;
    float downX = 0.0F;
    float downY = 0.0F;
    private boolean hasMovedBeyondSlop = false;
    private boolean holdStateA = false;
    Matrix matrix = new Matrix();
    private boolean animating = false;
    boolean layoutPending = false;
    private boolean drawingActive = false;
    private ArrayList bookmarks = null;
    private NoteBean bookmark = null;
    private PointF touchPoint = new PointF();
    private boolean isHighlighted = false;
    private boolean emptyView = false;
    private boolean isShadowVisible = false;
    private Matrix cacheMatrix = null;
    private Bitmap cacheBitmap = null;
    private int defaultMode = TextDraw.STATE_NONE;
    Runnable drawRunnable = new PopupTask(this);
    private boolean isLongPressEnabled = true;
    ReadSettings settings = ReadSettings.getInstance();
    private GestureDetector gestureDetector;
    private String bookId;
    private String bookPath;
    private String bookFormat;
    private int chapterIndex;
    private String chapterTitle;
    private TouchGestureState scrollBarController;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = false;
        // Touches are swallowed while the view is marked empty or a non-default mode is set, so no
        // gesture, selection or page turn starts in those states.
        if (emptyView || defaultMode != STATE_NONE)
            return true;

        // Masking drops the pointer index bits, so multi-touch down and up events compare equal to
        // the plain action constants below.
        int action = e.getAction() & MotionEvent.ACTION_MASK;

        // On finger lift any pending scroll-bar offset is folded into scrollOffset before the
        // event goes further, so the drag result is applied exactly once.
        if (action == MotionEvent.ACTION_UP && scrollBarController != null && scrollBarController.getOffset() != 0) {
            if (endReached) {
                // When the end has been reached but the chapter end has not, a negative offset is
                // dropped, which stops a drag from scrolling past the loaded pages.
                if (!atChapterEnd && scrollBarController.getOffset() < 0) {
                    scrollBarController.setOffset(0);
                }
            }

            if (scrollBarController.getOffset() != 0) {
                scrollOffset -= scrollBarController.getOffset();
                postInvalidate();
                // The offset is cleared after it is applied, otherwise the next ACTION_UP would
                // subtract it again.
                scrollBarController.setOffset(0);
            }

            // -1001 means no message is attached to the scroll-bar gesture; any other id is
            // forwarded to the tool handler and ends handling here.
            if (scrollBarController.getMessageId() != -1001) {
                handler.sendEmptyMessage(scrollBarController.getMessageId());
                return true;
            }
        }

        // In this mode every touch is consumed; only the lift sends a message, 6 or -6 depending
        // on whether the pending menu action flag is set.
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

        // While this flag is set touches are consumed and only the lift is reported, with message
        // -8.
        if (drawingActive) {
            if (action == MotionEvent.ACTION_UP)
                handler.sendEmptyMessage(-8);
            return true;
        }

        if (!isLongPressBlocked && !drawingActive && !isMarkerDrawn) {
            if (isSelectingStart && isAnimating2) {
                handler.sendEmptyMessage(113);
            }

            // A stale animating flag consumes the rest of the gesture and is cleared on lift, so
            // the next touch is handled normally.
            if (animating) {
                if (action == MotionEvent.ACTION_UP) {
                    animating = false;
                }

                return true;
            }

            if (action == MotionEvent.ACTION_DOWN) {
                animating = false;
            }

            // When flingActive is set and onMagnifierTouch consumes the event, the whole block is
            // skipped and the event counts as handled.
            if ((!flingActive) || (!onMagnifierTouch(e))) {
                if (action == MotionEvent.ACTION_DOWN) {
                    isLongPressEnabled = true;
                    // While the popup flag is set a press only sends 107, 106, 107 to the tool
                    // handler and starts nothing else; the order of the three messages is kept as
                    // is.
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
                        adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, e));
                        return result;
                    }

                    // Turn mode 1 with flip animation is the only path that starts a page curl on
                    // press; mode 0 scrolling is handled elsewhere.
                    if (settings.getTurnMode() == 1) {
                        if (settings.isFlipAnimation()) {
                            long current = System.currentTimeMillis();

                            // If the clock moved backwards the stored tap time would lie in the
                            // future and block every tap, so it is pulled back to now.
                            if (lastTapTime > current) {
                                lastTapTime = current;
                            }

                            // Presses less than 300 ms after the last accepted one are ignored,
                            // which stops a double tap from starting two flips.
                            if (current - lastTapTime < 300L) {
                                return result;
                            } else {
                                lastTapTime = current;
                                stopScroll();
                                if (!canFlip) {
                                    canFlip = false;
                                    hasSelection = false;

                                    float f1 = e.getX();
                                    float f2 = e.getY();
                                    touchPoint.x = f1;
                                    touchPoint.y = f2;

                                    pageAnimator.onDown(f1, f2, true);
                                    // only the left and right thirds of the page start a flip
                                    if (f1 < pageWidth / 3 || f1 > pageWidth * 2 / 3) {
                                        if (selectAt(f1, action)) {
                                            if (isIdle()) {
                                                pageAnimator.onMove(f1, f2, true);
                                                updateCurrentPages();
                                            }
                                        }

                                        hasSelection = true;
                                    }
                                }
                            }

                        }

                    }

                    // Outside note mode the press point is stored for later slop checks; in note
                    // mode the current hold state is kept instead and message 108 is sent.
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
                    // A long-press timer is cancelled once the finger moves more than paddingTiny
                    // from the press point on either axis, so a drag never turns into a long
                    // press.
                    if (!canFlip && !flingActive && longPressStarted && timer != null
                            && ((Math.abs(downEvent.getX() - e.getX()) > paddingTiny)
                            || (Math.abs(downEvent.getY() - e.getY()) > paddingTiny))) {
                        timer.cancel();
                        timer = null;
                    }

                    // While a note is being edited or shown, moves are consumed so the page cannot
                    // be dragged underneath it.
                    if ((hasPendingSelection) || (dragging))
                        return true;

                    if (settings.getTurnMode() == 1 && settings.isFlipAnimation() && e.getPointerCount() == 1 && isIdle()) {
                        float dragRange;
                        // With a long-press timer pending, the small paddingTiny slop is used, so
                        // a real drag starts the flip and cancels selection sooner than the
                        // animator's normal threshold.
                        if (timer == null) {
                            dragRange = pageAnimator.getMoveThreshold();
                        } else {
                            dragRange = paddingTiny;
                        }
                        if (Math.abs(touchPoint.x - x) > dragRange || Math.abs(touchPoint.y - y) > dragRange) {
                            if (selectAt(x, action)) {
                                // Mode 2 is set before onMove so the animator treats this move as
                                // a drag of the curl.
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
                        // Any move that cannot drive a flip (other mode, multi-touch or animator
                        // busy) clears the flip state, so a later ACTION_UP does not finish a
                        // curl.
                        hasSelection = false;
                        canFlip = false;
                    }

                    if (flingActive)
                        return updateSelection(e);

                } else if (action == MotionEvent.ACTION_UP) {
                    // Hold and slop flags are reset at the start of every lift so they never carry
                    // over to the next gesture.
                    flingFlag = false;
                    holdStateB = false;
                    hasMovedBeyondSlop = false;
                    holdStateA = false;

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    // A lift in note mode without a long press only reports the selection when its
                    // start lies before its end; a zero-length or reversed range sends nothing.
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

                    if (settings.getTurnMode() == 1) {
                        if (settings.isFlipAnimation() && isIdle()) {
                            float x = e.getX();
                            float y = e.getY();
                            // onMove is replayed at the lift point only when a flip was started,
                            // so the curl ends where the finger was released.
                            if (hasSelection) {
                                pageAnimator.onMove(x, y, true);
                            }
                            pageAnimator.onUp(x, y, true);
                        }

                        handleTap2(e);
                    }
                }
                // The gesture detector sees every event that reached here, including those handled
                // above, so taps and long presses still fire.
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

        // Trackball input is ignored while in note mode or while the popup flag is set.
        if (flingActive || isAnimating) {
            return result;
        }

        if (!actionEnabled) {
            return super.onTrackballEvent(e);
        }

        if (isMarkerDrawn) {
            return result;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (settings.getTurnMode() != 0) break;
                if (isLoading) break;
                if (hasPendingKeyAction) break;
                // Only mostly vertical trackball motion scrolls, and only in turn mode 0 with
                // nothing loading and no pending key action. The delta is scaled by 15 because
                // trackball units are small.
                if (Math.abs(e.getY()) <= Math.abs(e.getX())) {
                    break;
                }

                scrollByDelta(e.getY() * 15);

                break;
        }

        return super.onTrackballEvent(e);
    }

    /**
     * Returns false and sends message 1 when there is no previous page to show. In mode 1 the
     * previous page is cache slot 3, and the turn is refused while a turn, a load or a layout is
     * in progress.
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

                actionListener.turnPage(1);

                break;
            case 1:
                bitmap = (PageBitmap) chapterList.getAt(3);

                boolean canFlip = false;
                // A previous page that is missing or has no paragraphs means the start is reached;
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

                actionListener.turnPage(1);

                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Mirror of prevPage: it uses slot 1 and message 5, and turns with direction -1.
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

            actionListener.turnPage(-1);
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

        actionListener.turnPage(-1);

        return true;
    }

    /**
     * In non-flip modes an empty chapter list counts as being on the last page. Otherwise the page
     * one screen above scrollOffset must lie past the list while the chapter end is set.
     */
    public final boolean isLastPageShown() {
        if (settings.getTurnMode() != 1 && (chapterList == null || chapterList.size() == 0)) {
            return true;
        }

        Position position = getPageAt(scrollOffset - pageHeight, false);

        return atChapterEnd && position.index >= chapterList.size();
    }

    /**
     * Returns the paragraph id at the current scroll point, or 0 when nothing is loaded. As a side
     * effect atLastPage is updated.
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

        // An empty page has no lines of its own, so the start of the last paragraph on the page
        // before it is used. Any failure in that lookup, such as index -1, returns 0.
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
            // Lines are located with a step of lineHeight plus lineSpacing.
            TextPosition textPosition = ((PageBitmap) chapterList.peekFromHead(pageIndex)).locatePosition(position.offset, settings.getLineSpacing(), (lineHeight + lineSpacing) / 1);
            paragraphIndex = ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphIdByLine(textPosition.paragraphIndex);
        }

        return paragraphIndex;
    }

    public void setAction(boolean enabled) {
        this.actionEnabled = enabled;
    }

    public void setAdjustScrollHandler(Handler handler) {
        adjustScrollHandler = handler;
    }

    /**
     * Reloads notes for the current chapter into ApplicationInit. The stored list is cleared
     * first, so it stays null when the query fails or finds no rows. Columns 0, 17 to 20 hold id,
     * start, end, color and text.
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
                // The cursor and the store are closed in finally, so they are released even after
                // a read error.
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
        // Hiding the panel also clears both selection handles, so no handle stays active while it
        // is not shown.
        if (!show) {
            this.hasBottomHandle = this.hasTopHandle = false;
        }

    }

    public void setJumping(boolean jumping) {
        this.drawingActive = jumping;
    }

    public void setKeyWorkRequest(boolean request) {
        this.isAnimating2 = request;
    }

    public void setKeywords(String keyword) {
        currentText = keyword;
        if (settings.getTurnMode() == 0) {
            for (int i = 0; i < chapterList.size(); ++i) {
                if (chapterList.peekFromHead(i) != null) {
                    ((PageBitmap) chapterList.peekFromHead(i)).replaceTextAll(keyword);
                }
            }
        } else {
            // In non-scroll modes the keyword goes to the five cache slots, 0 to 4; in scroll mode
            // it goes to every page in the list.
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

    public void setNoting(boolean noting) {
        // Leaving note mode dismisses the popup, cancels its pending runnable and the long-press
        // timer, and clears the shared selection, so no callback fires after it ends.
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

    /**
     * Seeks the reader and drops every cached page. Position 0 with offset 0 always seeks
     * absolutely, whatever the flag says. Nothing happens while a load is running or no reader is
     * set.
     */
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
                // With recalculate set, charPosition is taken from the reader's chapter and
                // position instead of the offset passed in. The origin, position 0 with offset 0,
                // stays at 0.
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

    /**
     * Leaving scale mode drops the cached bitmap and matrix so a stale zoom is not redrawn.
     */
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

        // A page past the list or a missing page returns 0 instead of throwing.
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

        // A complete paragraph reports its end position; otherwise the position of the line found
        // is used.
        if (paragraph.isComplete()) {
            result = paragraph.getEndPos();
        } else {
            bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex);

            if (bitmap.getParagraphs().size() == 0) {
                bitmap = (PageBitmap) chapterList.peekFromHead(pageIndex - 1);
                paragraph = (PageLayout) bitmap.getParagraphs().getLast();
                result = paragraph.getStartPos();
            } else {
                result = ((PageBitmap) chapterList.peekFromHead(pageIndex)).getParagraphIdByLine(offsetIndex);
            }
        }
        return result;
    }

    /**
     * Slot 2 is read as the current page. Any failure, such as an empty slot or no paragraphs,
     * leaves 0.
     */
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
                endPos = ((PageBitmap) chapterList.getAt(2)).getParagraphIdByLine(offsetIndex);
            }
        } catch (Exception ex) {

        }

        return endPos;
    }

    /**
     * Progress is read offset divided by chapter length, from 0 to 1, and returns 0 when the
     * length is 0 or unreadable. It reports 1 when the next page is empty and not loading, or when
     * the last page is shown.
     */
    public final float getProgress() {
        float result = 0;
        long currentPos = getReadOffset();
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

        // An index outside the list returns 0. An empty page at index 0 would still read index -1
        // below.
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

    /**
     * Returns the char start of the line after the current one: the next line of this paragraph,
     * then the next paragraph, then the first line of the next page. It stays 0 when there is
     * none.
     */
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
     * Reads slot 2 and gives 0 when the page is missing.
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
