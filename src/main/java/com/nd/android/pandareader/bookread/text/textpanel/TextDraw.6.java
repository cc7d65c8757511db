package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Scroller;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageTurner;
import com.nd.android.pandareader.listen.TextPager;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
    public static int markSlop = ReaderUtils.dpToPixels(30.0F);
    public static int endSlop = ReaderUtils.dpToPixels(50.0F);
    public static int STATE_NONE = 0;
    public static int STATE_FORWARD = 1;
    public static int STATE_BACKWARD = 2;
    public static int STATE_LOCKED = 3;
    public static ReentrantLock layoutLock = new ReentrantLock();
    public static int marginLeft = ReaderUtils.dpToPixels(AppSettings.getInstance().getMarginLeft());
    PageTurner pageAnimator;
    boolean canFlip;
    private boolean hasPendingKeyAction;
    private boolean hasPendingMenuAction;
    boolean hasSelection2;
    private boolean navigating;
    private boolean notifyOnScroll;
    boolean dragging;
    PopupWindow popupWindow;
    ZoomView zoomView;
    Bitmap contentBitmap;
    int lineHeight;
    int lineSpacing;
    boolean atChapterEnd;
    final byte[] pageLock = new byte[0];
    float scrollOffset = 0.0F;
    int pageHeight = -1;
    boolean canScroll = true;
    Handler handler = null;
    int viewHeight = -1;
    CircularObjectDeque chapterList = new CircularObjectDeque();
    boolean atLastPage = false;
    private boolean isTouchDown = false;
    boolean isAtPageEdge = false;
    volatile boolean isLoading = false;
    private boolean downOnSelection = true;
    private boolean heShown = false;
    boolean atFirstPage = false;
    boolean flinging = false;
    Context context = null;
    int pageCount = 0;
    private boolean hasPendingPrev = false;
    int chapterCount = -1;
    private boolean hasBottomHandle = false;
    boolean isTapped = false;
    boolean flingActive = false;
    boolean isScrolling = false;
    private boolean firstDraw = true;
    MotionEvent downEvent = null;
    private Timer timer = null;
    private boolean hasPendingSelection = false;
    private boolean isLongPressBlocked = false;
    boolean holdStateA = false;
    private boolean hasMovedBeyondSlop = false;
    private boolean flingFlag = false;
    private boolean moveHandled = false;
    boolean animating = false;
    private boolean drawingActive = false;
    private float selectLeft = 0.0F;
    private float selectStartY = 0.0F;
    private float endLineX = 0.0F;
    private float endLineY = 0.0F;
    private float flingX = 0.0F;
    private BitmapDrawable magnifierDownImage = null;
    private BitmapDrawable bottomBackground = null;
    private int scrollVelocityCount = 0;
    private int defaultMode = TextDraw.STATE_NONE;
    private ArrayList chapterListeners = null;
    private int noteCharIndex = -1;
    Handler uiHandler = new DrawHandler(this);
    AppSettings settings = AppSettings.getInstance();
    Scroller scroller;

    // Hands up to 256 characters of text, starting at the reading position, to the pager.
    public final boolean fillTextSegments(TextPager textPager) {
        if (textPager != null && chapterList != null && (settings.getReadMode() == 1 || chapterList.size() != 0)) {
            long startPosition;
            int startIndex;
            int startOffset;
            // With no earlier content, reading starts at the current position. After earlier
            // content, it resumes where the pager left off, and the pager is cleared first.
            if (!textPager.hasContent()) {
                if (settings.getReadMode() == 0) {
                    // One pixel above the scroll offset is used, so the line at the very top edge
                    // is the one found.
                    Position position = getPageAt(scrollOffset - 1.0F, true);
                    startIndex = position.index;
                    TextPosition textPosition = ((PageBitmap) chapterList.get(startIndex)).findLine(position.offset,
                            settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    PageLayout layout = (PageLayout) ((PageBitmap) chapterList.get(startIndex)).getLayouts()
                            .get(textPosition.layoutIndex);
                    startPosition = layout.getFilePosition();
                    startOffset = layout.getLineStart(textPosition.lineIndex);
                } else {
                    // In the other read modes slot 2 holds the page on screen, and its first
                    // layout gives the start.
                    startPosition = ((PageLayout) ((PageBitmap) chapterList.getSlot(2)).getLayouts().get(0)).getFilePosition();
                    startOffset = ((PageLayout) ((PageBitmap) chapterList.getSlot(2)).getLayouts().get(0)).getStartOffset();
                    startIndex = 0;
                }
            } else {
                startPosition = textPager.getLastPosition();
                startOffset = textPager.getLastOffset();
                textPager.clear();
                startIndex = 0;
            }
            int collected = 0;
            long lastFilePosition = 0L;
            int lastEndLine = 0;
            boolean full = false;
            int endIndex;
            if (settings.getReadMode() == 0) {
                endIndex = chapterList.size();
            } else {
                // Slots 2 to 4 are read, so startIndex is forced to 2 whatever was chosen above.
                endIndex = 5;
                startIndex = 2;
            }
            // In mode 0 the loop walks every page of chapterList from the page under the reading
            // position. In other modes it walks slots 2 to 4 and stops at the first empty slot or
            // the first slot without a bitmap.
            for (int pageIndex = startIndex; !full && pageIndex < endIndex; pageIndex++) {
                PageBitmap page;
                if (settings.getReadMode() == 0) {
                    page = (PageBitmap) chapterList.get(pageIndex);
                } else {
                    page = (PageBitmap) chapterList.getSlot(pageIndex);
                    if (page == null || page.getBitmap() == null) {
                        break;
                    }
                }
                int size = page.getLayouts().size();
                for (int layoutIndex = 0; !full && layoutIndex < size; layoutIndex++) {
                    PageLayout layout = (PageLayout) page.getLayouts().get(layoutIndex);
                    // Skip the first line when it continues the paragraph ending the previous page
                    int skipLines;
                    if (settings.getReadMode() == 1 && settings.isJoinSplitLines() && pageIndex != startIndex && layoutIndex == 0
                            && lastFilePosition == layout.getFilePosition()
                            && (lastEndLine - 1 == layout.getFirstLine() || lastEndLine == -1)) {
                        skipLines = 1;
                    } else {
                        skipLines = 0;
                    }
                    // Only layouts at or after startPosition are taken. Layouts whose text
                    // contains U+001E are left out. A layout must also have more lines past its
                    // first line than the lines being skipped.
                    if (layout.getFilePosition() >= startPosition && layout.getText().indexOf("\u001e") == -1
                            && layout.getLineCount() - layout.getFirstLine() > skipLines) {
                        // Only the last layout on a page records its file position and end line.
                        // The join check on the next page compares its first layout against these
                        // values.
                        if (layoutIndex == size - 1) {
                            lastFilePosition = layout.getFilePosition();
                            lastEndLine = layout.getEndLine();
                        }
                        // An offset of -1 means "start at the first line still to be read". It is
                        // set after every appended segment, so only the first layout can start at
                        // the caller's mid-line offset.
                        if (startOffset == -1) {
                            startOffset = layout.getLineStart(skipLines + layout.getFirstLine());
                        }
                        if (layout.getEndLine() == -1 || startOffset < layout.getLineStart(layout.getEndLine())) {
                            int endOffset;
                            // The total is capped at 256 characters. For example, with 200
                            // collected and 100 remaining, the break is sought near startOffset +
                            // 56. If the break is not past startOffset, the cut is made at exactly
                            // startOffset + 56.
                            if (layout.getRemainingLength(startOffset) + collected > 256) {
                                endOffset = layout.findBreak(startOffset + 256 - collected)[0];
                                if (endOffset <= startOffset) {
                                    endOffset = startOffset + 256 - collected;
                                }
                                // Reaching the cap ends both loops after this segment is added.
                                full = true;
                            } else if (layout.getEndLine() == -1) {
                                endOffset = layout.getText().length();
                            } else {
                                endOffset = layout.getLineStart(layout.getEndLine());
                            }
                            // collected grows by the planned length even when the range is later
                            // reset to cover the whole text.
                            collected += endOffset - startOffset;
                            if (startOffset < endOffset) {
                                // An out-of-range offset falls back to the whole layout text
                                // without its last character, so substring cannot throw.
                                if (startOffset < 0 || endOffset > layout.getText().length()) {
                                    startOffset = 0;
                                    endOffset = layout.getText().length() - 1;
                                }
                                textPager.addSegment(layout.getFilePosition(), layout.getText().substring(startOffset, endOffset),
                                        startOffset, endOffset);
                            }
                            startOffset = -1;
                        }
                    }
                }
            }
            return textPager.hasContent();
        }
        return false;
    }

    /**
     * Each pending state is handled in the fixed order below. When runAll is false, only the first
     * pending state is handled and the page is not turned. When runAll is true, every pending
     * state is handled and then the page also turns back. The method always returns true.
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

        // Closing this state needs three messages in this order, and the flag is cleared so it is
        // handled only once.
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
            // The animated turn is used only when the animation setting is on and the host
            // activity reports itself enabled. context must be a BaseActivity here, or the cast
            // throws and is logged.
            if (settings.isTurnAnimationEnabled() && ((BaseActivity) context).isEnable())
            {
                switchPage(2);
                if (prevPage()) {
                    flinging = true;
                    startPageTurn(2);
                }
            } else {
                // hasSelection2 is set only for the duration of the plain turn.
                hasSelection2 = true;
                prevPage();
                hasSelection2 = false;
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }

        return true;
    }

    /**
     * In mode 1 this is the first visible line of slot 2. Otherwise it is the line at the scroll
     * offset. It is 0 when nothing is laid out.
     */
    public final long getCurrentPagePosition() {
        long l = 0;
        if (settings.getReadMode() == 1) {
            if (chapterList != null) {
                PageBitmap localPageBitmap = (PageBitmap) chapterList.getSlot(2);
                if (localPageBitmap != null && localPageBitmap.getLayouts() != null) {
                    PageLayout first = (PageLayout) localPageBitmap.getLayouts().getFirst();
                    return first.getLinePosition(first.getFirstLine());
                }
            }
            return l;
        }

        if (chapterList == null || chapterList.size() == 0) {
            return l;
        }

        Position pos = getPageAt(scrollOffset, false);
        if (pos.index < 0 || pos.index >= chapterList.size() || chapterList.get(pos.index) == null) {
            return l;
        }

        // A page with no layouts falls back to the last line of the page before it.
        if (((PageBitmap) chapterList.get(pos.index)).getLayouts().size() == 0) {
            PageLayout last = (PageLayout) ((PageBitmap) chapterList.get(pos.index - 1)).getLayouts().getLast();
            return last.getLinePosition(last.getLineCount() - 1);
        }

        TextPosition textPos = ((PageBitmap) chapterList.get(pos.index)).findLine(pos.offset, settings.getParagraphSpacing(),
                lineHeight + lineSpacing);
        PageLayout layout = (PageLayout) ((PageBitmap) chapterList.get(pos.index)).getLayouts().get(textPos.layoutIndex);
        return layout.getLinePosition(textPos.lineIndex);
    }

    /**
     * This gives the position of line 0 of the layout at the reading point, not of the visible
     * line.
     */
    public final long getChapterStartPosition() {
        long l = 0;
        if (settings.getReadMode() == 1) {
            PageBitmap localPageBitmap = (PageBitmap) chapterList.getSlot(2);
            if (localPageBitmap != null) {
                return ((PageLayout) localPageBitmap.getLayouts().getFirst()).getLinePosition(0);
            }
            return l;
        }

        if (chapterList == null || chapterList.size() == 0) {
            return l;
        }

        Position pos = getPageAt(scrollOffset, false);
        if (pos.index < 0 || pos.index >= chapterList.size() || chapterList.get(pos.index) == null) {
            return l;
        }

        if (((PageBitmap) chapterList.get(pos.index)).getLayouts().size() == 0) {
            return ((PageLayout) ((PageBitmap) chapterList.get(pos.index - 1)).getLayouts().getLast()).getLinePosition(0);
        }

        TextPosition textPos = ((PageBitmap) chapterList.get(pos.index)).findLine(pos.offset, settings.getParagraphSpacing(),
                lineHeight + lineSpacing);
        PageLayout layout = (PageLayout) ((PageBitmap) chapterList.get(pos.index)).getLayouts().get(textPos.layoutIndex);
        return layout.getLinePosition(0);
    }

    /**
     * This gives the position one line past the current one. For a header it gives the header's
     * end position.
     */
    public final long getNextPagePosition() {
        long l = 0;
        if (settings.getReadMode() == 1) {
            if (chapterList == null) {
                return l;
            }

            PageBitmap localPageBitmap = (PageBitmap) chapterList.getSlot(2);
            if (localPageBitmap == null) {
                return l;
            }

            PageLayout first = (PageLayout) localPageBitmap.getLayouts().getFirst();

            // Headers skip to their end position instead of advancing by a line.
            if (first.isHeader()) {
                return first.getEndPosition();
            }

            if (first.getLineCount() - first.getFirstLine() > 1) {
                // Start of the second line on the same layout
                return first.getLinePosition(first.getFirstLine() + 1);
            }

            // A first layout with a single remaining line hands off to the first line of the next
            // layout.
            if (localPageBitmap.getLayouts().size() > 1) {
                PageLayout next = (PageLayout) localPageBitmap.getLayouts().get(1);
                return next.getLinePosition(next.getFirstLine());
            }

            return l;
        }

        if (chapterList == null || chapterList.size() == 0) {
            return l;
        }

        Position pos = getPageAt(scrollOffset, false);
        if (pos.index < 0 || pos.index >= chapterList.size()) {
            return l;
        }

        PageBitmap pageBitmap = (PageBitmap) chapterList.get(pos.index);
        if (pageBitmap.getLayouts().size() == 0) {
            PageLayout last = (PageLayout) ((PageBitmap) chapterList.get(pos.index - 1)).getLayouts().getLast();
            return last.getLinePosition(last.getLineCount() - 1);
        }

        TextPosition textPos = pageBitmap.findLine(pos.offset, settings.getParagraphSpacing(), lineHeight + lineSpacing);
        PageLayout layout = (PageLayout) pageBitmap.getLayouts().get(textPos.layoutIndex);

        if (layout.isHeader()) {
            return layout.getEndPosition();
        }

        // Advance within the layout by one line
        if (textPos.lineIndex + 1 < layout.getLineCount()) {
            return layout.getLinePosition(textPos.lineIndex + 1);
        }

        // The last line of a layout moves to the layout's end position.
        return layout.getEndPosition();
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

    public final boolean isLockedState() {
        return this.isAtPageEdge;
    }

    public final boolean isRedrawPending() {
        return this.canFlip;
    }

    public final boolean hasPendingKey() {
        return this.hasPendingKeyAction;
    }

    public final boolean isSlideMode() {
        return this.defaultMode == STATE_NONE && this.settings.getReadMode() == 1 && this.settings.isTurnAnimationEnabled();
    }

    /**
     * This mirrors dispatchPendingActions with runAll false, but it turns forward, and the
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
                    this.hasSelection2 = true;
                    nextPage();
                    this.hasSelection2 = false;
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
            return true;
        }
    }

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

    public final void release2() {
        // The content bitmap is recycled only once. Drawable callbacks are cleared so the
        // drawables no longer reference this view.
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
     * Mode 0 checks the page list, and other modes check only slot 2.
     */
    public final boolean isEmpty() {
        if (AppSettings.getInstance().getReadMode() == 0) {
            return this.chapterList == null || this.chapterList.size() == 0;
        } else if (this.chapterList.getSlot(2) == null) {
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
            if (this.settings.getReadMode() == 1) {
                i4 = 0;
                for (i3 = 0; i3 <= 4; i3++) {
                    PageBitmap pageBitmap = (PageBitmap) this.chapterList.getSlot(i3);
                    if (pageBitmap != null) {
                        LinkedList e = pageBitmap.getLayouts();
                        if (e != null) {
                            int size = e.size();
                            for (i = 0; i < size; i++) {
                                if (!((PageLayout) e.get(i)).isHeader()) {
                                    i4 += ((PageLayout) e.get(i)).getText().length();
                                }
                            }
                        }
                    }
                }
                i3 = i4;
            } else {
                i3 = 0;
                for (i4 = 0; i4 < this.chapterList.size(); i4++) {
                    PageBitmap pageBitmap2 = (PageBitmap) this.chapterList.get(i4);
                    if (pageBitmap2 != null) {
                        LinkedList e2 = pageBitmap2.getLayouts();
                        if (e2 != null) {
                            i = e2.size();
                            int i5 = 0;
                            while (i5 < i) {
                                if (!((PageLayout) e2.get(i5)).isHeader()) {
                                    i3 += ((PageLayout) e2.get(i5)).getText().length();
                                }
                                i5++;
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
     * A positive delta moves forward by lowering scrollOffset, and a negative delta moves back.
     * The return value is false only when scrollPage consumes the delta or the last page is shown
     * going forward.
     */
    public final boolean scrollByDelta(float f) {
        boolean result;
        // While scrolling is disabled and nothing is loading, the delta is swallowed.
        if (!this.canScroll && !this.isLoading) {
            result = true;
        } else if (scrollPage(f, true)) {
            result = false;
        } else {
            if (this.notifyOnScroll) {
                Message message = new Message();
                message.what = 115;
                this.handler.sendMessage(message);
            }
            if (f > 0.0F) {
                // At the first-page stop the offset may not go past the top of the last page in
                // the list.
                if (this.atFirstPage && (int) this.scrollOffset <= -sumPageHeights(this.chapterList.size() - 1)) {
                    result = true;
                } else {
                    if (f > 4.0F && this.atLastPage) {
                        this.handler.sendEmptyMessage(-5);
                    }
                    if (isLastPageShown()) {
                        if (f > 4.0F || AppSettings.getInstance().getScrollTurnMode() == 0) {
                            this.handler.sendEmptyMessage(1);
                            this.uiHandler.sendEmptyMessage(1);
                        }
                        result = false;
                    } else {
                        // scrollVelocityCount is kept between -2 and 2. A fast delta over 30, or
                        // an offset beyond the loading edge by more than 50 pixels, jumps it to
                        // the limit. This lets a big move trigger loading at once.
                        this.scrollVelocityCount++;
                        if (this.scrollVelocityCount > 2 || f > 30.0F
                                || this.scrollOffset + sumPageHeights(this.chapterList.size() - 2) < -50.0F) {
                            this.scrollVelocityCount = 2;
                        }
                        this.scrollOffset -= f;
                        if (this.atChapterEnd) {
                            this.uiHandler.sendEmptyMessage(0);
                            result = true;
                        } else {
                            // The next part loads only after more than one forward step past the
                            // second-to-last page, and never while a load is already running.
                            if ((int) this.scrollOffset <= -sumPageHeights(this.chapterList.size() - 2)
                                    && this.scrollVelocityCount > 1 && !this.isLoading) {
                                loadInBackground((Handler) null);
                            }
                            // Reaching the last page pins the offset to that page's top and stops
                            // the fling.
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
            } else if (f < 0.0F) {
                this.atFirstPage = false;
                if (f < -4.0F && this.atChapterEnd) {
                    this.handler.sendEmptyMessage(-1);
                }
                // Going back past the first page's top offset at the edge clamps the offset there.
                if (this.scrollOffset >= -((PageBitmap) this.chapterList.getFirst()).getTopOffset() && this.atLastPage) {
                    this.scrollOffset = -((PageBitmap) this.chapterList.getFirst()).getTopOffset();
                    this.flinging = false;
                    resetScroll();
                    this.uiHandler.sendEmptyMessage(0);
                    result = true;
                } else {
                    this.scrollVelocityCount--;
                    if (this.scrollVelocityCount < -2 || f < -30.0F || this.scrollOffset + sumPageHeights(2) > 50.0F) {
                        this.scrollVelocityCount = -2;
                    }
                    this.scrollOffset -= f;
                    // The earlier pages load after the offset comes within the first two pages and
                    // more than one backward step has been seen.
                    if (this.scrollOffset >= -sumPageHeights(2) && this.scrollVelocityCount < -1 && !this.isLoading) {
                        if (this.atLastPage) {
                            this.uiHandler.sendEmptyMessage(0);
                            return true;
                        }
                        loadPageAsync(1, null);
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

    public final float getPageOffset() {
        try {
            // A missing page gives 0 rather than throwing.
            Position pageAt = getPageAt(this.scrollOffset, true);
            return ((PageBitmap) this.chapterList.get(pageAt.index)).getLineBottom(pageAt.offset, this.settings.getParagraphSpacing(),
                    this.lineHeight + this.lineSpacing, this.lineHeight) - pageAt.offset;
        } catch (NullPointerException e) {
            LogUtils.error(e);
            return 0.0F;
        }
    }

    // Moves the given y up line by line until a whole line fits above the view bottom.
    public final float computeOffsetAt(float y) {
        // The result is a y inside the view where a whole line still fits. It is 0 when nothing is
        // hit or the hit is blank.
        float result = 0.0F;
        HitResult hit;
        if (AppSettings.getInstance().getReadMode() == 0) {
            // In mode 0 the hit is found relative to the scroll offset. In other modes the raw y
            // on the slot page is used.
            hit = pageHitAt(this.scrollOffset - y);
        } else {
            hit = pageHitAt(y);
        }
        if (hit != null && !hit.blank) {
            float target = y - marginLeft;
            // A target below the view is pulled back to half a line above the bottom.
            if (target > this.viewHeight) {
                target = this.viewHeight - (this.lineHeight + this.lineSpacing) / 2;
            }
            if (AppSettings.getInstance().getReadMode() != 0) {
                PageBitmap pageBitmap = (PageBitmap) this.chapterList.getSlot(2);
                if (pageBitmap.getContentHeight() > this.viewHeight
                        && target > pageBitmap.getContentHeight() - this.lineHeight + this.lineSpacing) {
                    target = pageBitmap.getContentHeight() - this.lineHeight + this.lineSpacing;
                }
                TextPosition textPos = pageBitmap.findLine(target, this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
                result = textPos.y;
                // Moving up one pixel at a time, the search stops once the line's bottom fits
                // within viewHeight.
                while (this.lineHeight + result > this.viewHeight) {
                    target -= 1.0F;
                    textPos = pageBitmap.findLine(target, this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
                    if (pageBitmap.getTopOffset() > this.lineHeight) {
                        result = textPos.y + pageBitmap.getTopOffset();
                    } else {
                        result = textPos.y;
                    }
                }
            } else {
                Position pos = getPageAt(this.scrollOffset - target, false);
                int index = pos.index;
                if (index >= 0 && index < this.chapterList.size() && this.chapterList.get(index) != null
                        && ((PageBitmap) this.chapterList.get(index)).getLayouts().size() != 0) {
                    TextPosition textPos = ((PageBitmap) this.chapterList.get(index)).findLine(pos.offset,
                            this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
                    float pageTop = this.scrollOffset + sumPageHeights(index);
                    result = textPos.y + pageTop;
                    // This step recurses on the lowered target. Below 0 the result becomes 0, and
                    // the loop ends because the line height then fits.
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

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.settings.getReadMode() == 1 && this.settings.isTurnAnimationEnabled() && this.scroller.computeScrollOffset()) {
            int currX = this.scroller.getCurrX();
            int currY = this.scroller.getCurrY();
            // The page-change message is sent once, when the animation passes one third of its
            // final x. Switching the mode to STATE_LOCKED stops it from firing again.
            if (currX <= this.scroller.getFinalX() / 3 && this.defaultMode == STATE_FORWARD) {
                this.handler.sendEmptyMessage(1);
                this.defaultMode = STATE_LOCKED;
            } else if (currX >= this.scroller.getFinalX() / 3 && this.defaultMode == STATE_BACKWARD) {
                this.handler.sendEmptyMessage(5);
                this.defaultMode = STATE_LOCKED;
            }
            this.pageAnimator.onMove(currX, currY, false);
            // The animation is marked over when the scroller finishes or when it reaches its final
            // point, whichever comes first.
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

    public final float getScrollPosition() {
        float f;
        try {
            if (this.chapterList != null && this.chapterList.size() != 0) {
                // The reference point is one full line plus one pixel above the top of the view.
                float target = this.scrollOffset - this.lineHeight - this.lineSpacing - 1.0F;
                float top = 0.0F;
                int i;
                for (i = 0; i < this.chapterList.size(); i++) {
                    PageBitmap pageBitmap = (PageBitmap) this.chapterList.get(i);
                    // This finds the page containing the reference point. top ends as the summed
                    // heights of the pages before it.
                    if (-(pageBitmap.getHeight() + top) < target) {
                        break;
                    }
                    top += ((PageBitmap) this.chapterList.get(i)).getHeight();
                }
                // When the point falls in a paragraph gap, the gap is stepped over before the line
                // is looked up.
                if (((PageBitmap) this.chapterList.get(i)).isParagraphGap((this.scrollOffset - this.lineSpacing + top) * -1.0F,
                        this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing)) {
                    target -= this.settings.getParagraphSpacing();
                }
                f = ((PageBitmap) this.chapterList.get(i)).getLineBottom((target + top) * -1.0F, this.settings.getParagraphSpacing(),
                        this.lineHeight + this.lineSpacing, this.lineHeight) + top + this.scrollOffset;
                // Tight spacing is padded so the result clears the line. For example, lineSpacing
                // 2 gives +2, and lineHeight 50 or more adds another 2.
                if (this.lineSpacing <= 3) {
                    f += (float) (4 - this.lineSpacing);
                    if (this.lineHeight >= 50) {
                        f += 2.0F;
                    }
                }
                // A result closer to the top than three quarters of a line moves to the line one
                // paragraph gap higher.
                if (f < this.lineHeight * 3 / 4) {
                    float previous = target - this.settings.getParagraphSpacing();
                    f = ((PageBitmap) this.chapterList.get(i)).getLineBottom((previous + top) * -1.0F,
                            this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing, this.lineHeight) + top
                            + this.scrollOffset;
                }
                return f;
            }
            f = -1.0F;
        } catch (Exception e) {
            LogUtils.debug(e);
            f = -1.0F;
        }
        return f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A value of -1 marks each touch coordinate and the note index as unset.
     */
    public final void resetTouchState() {
        this.selectLeft = -1.0F;
        this.selectStartY = -1.0F;
        this.endLineX = -1.0F;
        this.endLineY = -1.0F;
        this.noteCharIndex = -1;
    }

    public final boolean isIdle2() {
        // The view is idle only with no page turn, no edge lock and no pending redraw.
        if (this.flinging || this.isAtPageEdge || this.canFlip) {
            return false;
        }
        return true;
    }

    public final boolean isScrolledPast() {
        // The position counts as past only while a selection is valid and flingX reaches the page
        // height plus the left margin.
        if (isSelectionValid()) {
            return this.flingX >= ((float) (this.pageHeight + marginLeft));
        } else {
            return false;
        }
    }

    /**
     * Here, in mode 1, a slot 2 with no layouts also counts as empty.
     */
    public final boolean isContentEmpty() {
        return this.chapterList == null || (this.settings.getReadMode() != 1 && this.chapterList.size() == 0)
                || (this.settings.getReadMode() == 1 && (this.chapterList.getSlot(2) == null
                || ((PageBitmap) this.chapterList.getSlot(2)).getLayouts() == null
                || ((PageBitmap) this.chapterList.getSlot(2)).getLayouts().size() == 0));
    }
}
