package com.nd.android.pandareader.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 主管页面绘制和用户手势处理
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {

    Paint paint = new Paint(1);
    public static int paddingSmall = ReaderUtils.dpToPixels(30.0f);
    public static int marginLeft = ReaderUtils.dpToPixels(AppSettings.getInstance().getTopMargin());
    public static int bottomOffset = ReaderUtils.dpToPixels(AppSettings.getInstance().getLeftMargin());
    public static int bottomInset = ReaderUtils.dpToPixels(AppSettings.getInstance().getRightMargin());
    public static int bottomPadding = ReaderUtils.dpToPixels(AppSettings.getInstance().getBottomMargin());
    Scroller scroller = null;
    public static int MEDIUM_GAP = ReaderUtils.dpToPixels(50.0f);
    public static int STATE_NONE = 0;
    public static int STATE_BACKWARD = 2;
    /** Bitmap缓存页锁 */
    public static ReentrantLock layoutLock = new ReentrantLock();
    /** 行高 */
    int lineHeight = 0;
    private String bookId;
    private String bookPath;
    private String bookFormat;
    private int pendingMode;
    String bookName2;
    /** 当前bitmap页正文text坐标原点距页边界的距离 */
    int charSpacing = 0;
    final byte[] pageLock = new byte[0];
    /** 行间距 */
    int lineSpacing = 0;
    int charPosition = 0;
    /** 当前页 */
    volatile private PageBitmap currentPage;
    /** 指示是否为拖拽状态 */
    private boolean dragging = false;
    float downX2 = 0;
    /** 文档IO接口 */
    RandomSource bookReader = null;
    /** 当前页面Y轴滚动的偏移量 */
    float scrollOffset = 0;
    /**
     * 本页面的宽度。
     */
    int pageWidth = -1;
    /**
     * 本页面的高度。
     */
    int pageHeight = -1;
    boolean canScroll = true;
    Handler handler = null;
    /** 本页面可见文本高度,即显示的正文可见区域 */
    int viewHeight = -1;
    /** 已有的Bitmap页面 */
    CircularObjectDeque chapterList = new CircularObjectDeque();
    TextLayout bookFile = null;
    /** 指示向前是否已到内容开头 */
    boolean atLastPage = false;
    /** 当前页面要搜索的字符 */
    String currentText = null;
    volatile boolean isLoading = false;
    /** 保留的前一页Bitmap */
    private volatile PageBitmap prevPage;
    private boolean hasPendingKeyAction;
    private boolean heShown = false;
    int pageIndex = 0;
    /**
     * 指示是否在惯性滚动中
     */
    boolean flinging = false;
    /**
     * 当前页面的Context
     */
    Context context = null;
    private boolean hasPendingPrev = false;
    private boolean hasBottomHandle = false;
    int chapterCount = -1;
    boolean isTapped = false;
    boolean flingActive = false;
    private int lastAction;
    private boolean hasPendingSelection = false;
    private boolean holdStateA = false;
    private boolean holdStateB = false;
    float downX = 0.0f;
    float endTouchX = 0.0f;
    float downY = 0.0f;
    float selectEndY = 0.0f;
    int dragDirection = 0;
    private boolean hasMovedBeyondSlop = false;
    private boolean flingFlag = false;
    Matrix matrix = new Matrix();
    private boolean drawingCache = false;
    boolean animating = false;
    private boolean drawingActive = false;
    /**
     * 选择区域起始行的Y轴坐标
     */
    private float selectStartY = 0.0f;
    /**
     * 选择区域起始位置的X轴坐标
     */
    private float selectLeft = 0.0f;
    /** 选区结束文字的最后一行X坐标 */
    private float endLineX = 0.0f;
    /** 选区结束文字的最后一行Y坐标 */
    private float endLineY = 0.0f;
    private BitmapDrawable magnifierDownImage = null;
    private BitmapDrawable bottomBackground = null;
    /** 当前Page的自定义宽度，-1时使用屏幕宽度 */
    private int customWidth = -1;
    /** 当前Page的自定义高度，-1时使用屏幕高度 */
    private int customHeight = -1;
    /** 指示向后是否已到内容末尾 */
    boolean atChapterEnd;
    Handler uiHandler = new PageDrawHandler(this);

    AppSettings settings = AppSettings.getInstance();

    /**
     * 停止上下滚屏
     */
    private void stopScroll() {
        animating = false;
        flinging = false;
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
        return (!hasPendingKeyAction && !heShown && !drawingActive && !flingActive
                && !hasPendingSelection && !dragging);

    }

    /**
     * 回收当前书所有页面的bitmap对象
     */
    private void recycleAllPages() {
        if (settings.getPageTurnMode() == 0) {
            if (chapterList.size() != 0) {
                for (int i = 0; i < chapterList.size(); i++) {
                    if (chapterList.peekFromHead(i) != null) {
                        ((PageBitmap) chapterList.peekFromHead(i)).recycle();
                    }
                }
            }
        } else {
            // Turn mode keeps pages at indices 0 to 4, reached by fixed index, so empty slots are
            // skipped instead of walking size().
            for (int i = 0; i <= 4; i++) {
                PageBitmap bitmap = (PageBitmap) chapterList.getAt(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

        }
        // Pooled bitmaps are released before clear() so nothing stays behind when every page is
        // dropped.
        BitmapPool.getInstance().releaseAll();
        chapterList.clear();

    }

    final BitmapDrawable getMagnifierDown() {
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
        try {
            Class<?> c = Class.forName("android.view.View");
            View view = (View) getParent();
            Field attachInfo = c.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object obj = attachInfo.get(view);
            Field dcField = Class.forName("android.view.View$AttachInfo")
                    .getDeclaredField("mUse32BitDrawingCache");
            dcField.setAccessible(true);
            dcField.setBoolean(obj, false);
        } catch (Exception e) {
            LogUtils.debug(e);
        }
    }

    private boolean isSelectionValid() {
        return isIdle2() && selectLeft != -1 && selectStartY != -1
                && endLineX != -1 && endLineY != -1;
    }

    /**
     * 更新当前页和前一页的引用
     */
    private void updateCurrentPages() {
        // If another thread holds the lock, the references are left as they are instead of
        // blocking the caller.
        if (!layoutLock.isLocked()) {
            layoutLock.lock();
            try {
                // lastAction 1 keeps index 1 as the previous page and 2 keeps index 3; index 2 is
                // always the current page.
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
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 得到自定义PageBitmap的填充部分
        Rect rectPadding = PageCurlUtils.getPagePadding();
        // Page height is the screen (or custom) height minus the top, top-margin and bottom-margin
        // insets, then minus the status bar when not full screen.
        pageHeight = (customHeight == -1 ? metrics.heightPixels : customHeight) - paddingSmall - marginLeft
                - bottomPadding;
        if (!settings.isFullScreen()) {
            pageHeight -= StatusBarUtil.getStatusBarHeight((Activity) context);
            if (Build.MODEL.equals("Kindle Fire")) {
                pageHeight -= 60;
            }
        } else {
            if (Build.MODEL.equals("Kindle Fire")) {
                pageHeight -= 29;
            }
        }
        if (settings.getPageTurnMode() == 0) {
            pageWidth = customWidth == -1 ? metrics.widthPixels : customWidth;
            // Scroll mode uses the full width and shows text over the top padding too, less 2 px;
            // turn mode removes the page padding from the width instead.
            viewHeight = pageHeight + paddingSmall - 2;
        } else {
            pageWidth = (customWidth == -1 ? metrics.widthPixels : customWidth)
                    - rectPadding.left - rectPadding.right;
            viewHeight = pageHeight;
        }
        // A new TextLayout is created on every call so measurement matches the new width and text
        // style.
        bookFile = new TextLayout(
                paint, pageWidth, settings.getTextStyle());
    }

    private boolean isPageListEmpty() {
        PageBitmap bitmap = (PageBitmap) chapterList.getAt(2);
        // Scroll mode is empty when no page is held; turn mode when the current page at index 2 is
        // missing or has no paragraphs.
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
        int AdSize;
        if (!settings.isFullScreen()) {
            // Not full screen, the system bar height is added so the bitmap covers the whole drawn
            // area.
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
            return null;
        }
        float nextY;
        PageLayout layout = null;
        PageBitmap bitmap = null;
        int indentMode = 0;
        boolean newCreated = false;
        try {
            // Once five pages are held, the oldest head page is reused for the new tail page
            // instead of allocating; its bottom gap is added to scrollOffset and pageIndex so the
            // visible position stays put after the head is dropped.
            if (chapterList.size() >= 5) {
                // Locking on TextLayout.class keeps the deque change and the offset shift
                // together, matching the block in buildPrevPage that adds to the head.
                synchronized (TextLayout.class) {
                    bitmap = (PageBitmap) chapterList.removeFirst();
                    bitmap.setDirty(false);
                    bitmap.setVisibleHeight(viewHeight);
                    scrollOffset += bitmap.getBottomGap();
                    pageIndex += bitmap.getBottomGap();
                }
            } else {
                bitmap = new PageBitmap(pageWidth, getContentBottom(),
                        viewHeight);
                newCreated = true;
            }
            bitmap.clearParagraphs();
            atLastPage = false;
            // Layout continues from the last paragraph of the tail page: a paragraph cut at a line
            // index is copied and resumed at that line, and the reader is moved to where that
            // paragraph ends.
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
                        settings, bookReader.getCharset(), bookName2, 0);
                layout.selectLineAt(charPosition);
            }
            bitmap.setAnchorId(bookReader.getAnchor());
        } catch (Exception e) {
            if (newCreated && bitmap != null) {
                bitmap.recycle();
            }
            LogUtils.error(e);
            return null;
        }
        // The first line starts one lineHeight down, since nextY is the running bottom of the
        // laid-out text.
        nextY = lineHeight;
        boolean flag = true;
        while (true) {
            try {
                /* 首次复用上一页未排完的段落 */
                layout = (flag && layout != null) ? layout : PageLayout.create(
                        bookReader, bookFile, settings, bookReader.getCharset(), bookName2, indentMode);
                if (layout != null && layout.getLineCount() != 0) {
                    indentMode = layout.getTrailingIndentMode();
                }
                // A null layout means there are no more paragraphs: the page is still added, so
                // the last partial page shows, and message 1 tells the UI that loading has ended.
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
                if (currentText != null) {
                    layout.searchText(currentText);
                }
                if (flag) {
                    bitmap.setFirstMeasure(flag);
                    flag = false;
                }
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
        if (chapterList != null) {
            chapterList.addLast(bitmap);
        }
        return bitmap;

    }


    /**
     * 为上一页创建新的PageBitmap并布局内容
     */
    final synchronized void buildPrevPage() {
        if (atLastPage || chapterList == null)
            return;
        boolean newAdded = false;
        LinkedList<PageLayout> PreParaLayoutList = new LinkedList<PageLayout>();
        // Starting at -lineSpacing leaves out the spacing under the last line, since the first
        // line counted adds a full lineHeight + lineSpacing.
        float totalHeight = -lineSpacing;
        float paraSpacing = AppSettings.getInstance().getParagraphSpacing();
        float totalHeightLimit = viewHeight;
        PageBitmap bitmap = null;
        PageLayout currentLayout;
        long nextCharPosition;
        int startLineCount;

        try {
            // Under five pages a new bitmap is made; otherwise the tail page is reused, but not
            // while it is dirty, so a page still in use is never overwritten.
            if (chapterList.size() < 5) {
                bitmap = new PageBitmap(pageWidth, getContentBottom(),
                        viewHeight);
                newAdded = true;
            } else {
                if (((PageBitmap) chapterList.peekLast()).isDirty())
                    return;
                // Dropping the tail page means content after the head exists again, so the
                // end-of-chapter flag is cleared.
                atChapterEnd = false;
                bitmap = (PageBitmap) chapterList.removeLast();
                bitmap.clearParagraphs();
                bitmap.setVisibleHeight(viewHeight);
                newAdded = false;
            }
            // Layout works backward from the first paragraph of the head page; its start position
            // is where the new page must end.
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
        // If the head page begins mid-paragraph, the lines above the cut belong to this page, so a
        // copy reset to line 0 is queued and its height counted.
        if (startLineCount != 0 || currentLayout.isOverflowed()) {
            if (currentLayout.isOverflowed()) {
                totalHeight += currentLayout.getUsedHeight();
            } else {
                totalHeight += (float) ((lineHeight + lineSpacing) * startLineCount);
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
            try {
                // previousParagraph is repeated until the reader is strictly before
                // nextCharPosition, so the same paragraph is never read twice.
                bookReader.seek(nextCharPosition, true);
                bookReader.previousParagraph();
                while (bookReader.getPosition() >= nextCharPosition) {
                    bookReader.previousParagraph();
                }
                if (bookReader.getPosition() == 0L) {
                    atLastPage = true;
                    bitmap.setAnchorId(0L);
                } else {
                    bitmap.setAnchorId(bookReader.getAnchor());
                }
                currentLayout = PageLayout.create(bookReader, bookFile,
                        settings, bookReader.getCharset(), bookName2, indentMode);
                if (currentLayout != null && currentLayout.getLineCount() != 0) {
                    indentMode = currentLayout.getLeadingIndentMode();
                }
                if (currentLayout != null) {
                    // A layout ending where the queued first one ends is the same paragraph again,
                    // meaning no earlier text was found, so the loop stops.
                    if (PreParaLayoutList.size() != 0
                            && currentLayout.getEndPos() == PreParaLayoutList.getFirst().getEndPos()) {
                        break;
                    }
                    if (PreParaLayoutList.size() != 0) {
                        PageBitmap.notifyParagraphPrepended();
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
                    // A non-zero overOffset replaces the paragraph's line count with that value in
                    // both the line total and the height.
                    overOffset = currentLayout.getCharOffset(
                            lineHeight, bookReader.getCharset());
                    if (overOffset != 0) {
                        startLineCount += (overOffset - paraSize);
                        totalHeight += (float) ((overOffset - paraSize)
                                * (lineHeight + lineSpacing));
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
        downX2 = lineHeight;
        // When the stacked paragraphs overflow the page, the top paragraph is clipped. Example:
        // with lineHeight + lineSpacing = 40 and 90 px over, 90 / 40 = 2 with a remainder, so it
        // starts at line 3; exactly 80 px over starts at line 2.
        if (totalHeight >= totalHeightLimit) {
            atLastPage = false;
            if (!PreParaLayoutList.isEmpty()) {
                PageLayout inner = PreParaLayoutList.getFirst();
                if (inner != null) {
                    // A complete top paragraph with lines left below it is dropped whole and the
                    // next one starts the page at line 0.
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
        // A page with spare room keeps only its text height plus 1 px as visible height, so a
        // short first page is not padded.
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
            downX2 = bitmap.layoutParagraphFull(
                    PreParaLayoutList.getFirst(), downX2, paint, true);
            bitmap.addParagraph(PreParaLayoutList.getFirst());
            PreParaLayoutList.remove();

        }
        synchronized (TextLayout.class) {
            if (chapterList == null) {
                return;
            }
            // An empty page at the start of the file is recycled rather than added, and the start
            // flag is set.
            if (bitmap.getParagraphs().size() <= 0 && nextCharPosition == 0L) {
                atLastPage = true;
                bitmap.recycle();
                return;
            }
            chapterList.addFirst(bitmap);
            chapterCount = 0;
            // Adding at the head moves all pages down, so scrollOffset and pageIndex are reduced
            // by the new page's bottom gap to keep the view still.
            scrollOffset -= bitmap.getBottomGap();
            pageIndex -= bitmap.getBottomGap();
        }

        // Reaching offset 0 with space left means the whole start of the book fits; message 1 ends
        // loading.
        if (lineHeight + lineSpacing + totalHeight + paraSpacing < totalHeightLimit
                && nextCharPosition == 0L) {
            atLastPage = true;
            isLoading = false;
            uiHandler.sendEmptyMessage(1);
        }
    }


    private void toggleSelectMode() {
        if (!hasPendingPrev) {
            hasPendingPrev = true;
            handler.sendEmptyMessage(5);
        } else {
            hasPendingPrev = false;
            handler.sendEmptyMessage(-5);
        }
    }

    private void toggleMarkMode() {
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
        if (chapterList != null) {
            if (AppSettings.getInstance().getPageTurnMode() == 0) {
                float targetY;
                // The sign of scrollOffset decides whether the touch offset is added or subtracted
                // to find the content position under the finger.
                if (scrollOffset <= 0) {
                    targetY = scrollOffset - computeOffsetAt(moveY);
                } else {
                    targetY = scrollOffset + computeOffsetAt(moveY);
                }
                Position position1 = getPageAt(targetY, false);
                PageBitmap bitmap = (PageBitmap) chapterList.peekFromHead(position1.index);
                // An index past the held pages or an empty slot returns currentY unchanged.
                if (position1.index > chapterList.size() || bitmap == null) {
                    return currentY;
                }
                // A page with no paragraphs falls back to the page before it, unless it is the
                // first page.
                if (bitmap.getParagraphs().size() == 0 && position1.index != 0) {
                    bitmap = (PageBitmap) chapterList.peekFromHead(position1.index - 1);
                }
                TextPosition charPosition = bitmap
                        .locatePosition(
                                position1.offset,
                                settings.getParagraphSpacing(),
                                lineHeight + lineSpacing);
                int paragraphLine = ((PageLayout) bitmap.getParagraphs().get(
                        charPosition.paragraphIndex)).getLineStart(charPosition.charOffset);
                return bitmap.getParagraphYByLine(charPosition.paragraphIndex,
                        paragraphLine, currentY, lineHeight);
            } else {
                float relativeY = (moveY - marginLeft);
                // 获取当前bitmap的块索引值
                PageBitmap bitmap = (PageBitmap) chapterList.getAt(2);
                TextPosition charPosition = bitmap.locatePosition(
                        relativeY, settings.getParagraphSpacing(),
                        lineHeight + lineSpacing);
                // The paragraph index is clamped to 0 and to the last paragraph before use, so a
                // touch above or below the text still finds a line.
                int paragraphIndex = charPosition.paragraphIndex >= 0 ? charPosition.paragraphIndex
                        : 0;
                if (paragraphIndex >= bitmap.getParagraphs().size()) {
                    paragraphIndex = bitmap.getParagraphs().size() - 1;
                }
                int lineOfParagraph = ((PageLayout) bitmap.getParagraphs().get(
                        paragraphIndex)).getLineStart(charPosition.charOffset);
                return bitmap.getParagraphYByLine(charPosition.paragraphIndex,
                        lineOfParagraph, currentY, lineHeight);
            }
        }

        return currentY;
    }

    /**
     * 取前limit个块BITMAP累积总高度
     */
    private final float sumPageHeights(int limit) {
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

        int paragraphIndex = charPosition.paragraphIndex >= 0 ? charPosition.paragraphIndex
                : 0;
        if (paragraphIndex >= bitmap.getParagraphs().size()) {
            paragraphIndex = bitmap.getParagraphs().size() - 1;
        }

        int paragraphLine = ((PageLayout) bitmap.getParagraphs().get(
                paragraphIndex)).getLineStart(charPosition.charOffset);
        paragraphLine = bitmap.getCharIndexAt(charPosition.paragraphIndex,
                paragraphLine, x) + 1;
        // Note actions take one more character to the right.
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


    private void drawSelection2(Canvas canvas) {
        if (isSelectionValid()) {
            Paint paint = new Paint();
            paint.setColor(ApplicationInit.getNoteColors()[AppSettings
                    .getInstance().getNoteColorIndex()]);
            paint.setAlpha(150);// 设置透明度
            // Line count is the integer number of line steps between the first and last selected
            // lines.
            int lineCounter = (int) (endLineY - selectStartY)
                    / (lineHeight + lineSpacing);
            float startX = this.selectLeft - charSpacing;
            float top = this.selectStartY;
            float endX = pageWidth + PageCurlUtils.getPagePadding().left - bottomInset;
            for (int i = 0; i < lineCounter; i++) {
                float height = lineHeight + lineSpacing / 2;
                // A top lying within 5 px above the top margin is snapped to 0; lines further
                // above are skipped while moving down one line.
                if (top < marginLeft && top > marginLeft - 5) {
                    top = 0;
                } else {
                    if (top < marginLeft) {
                        top = lineHeight + lineSpacing + top;
                        startX = 0;
                        continue;
                    }
                    // Drawing stops at the first line beyond the page height or below the visible
                    // area.
                    if (top >= pageHeight
                            || lineHeight + top > viewHeight + PageCurlUtils.getPagePadding().top + marginLeft) {
                        return;
                    }
                }
                // Only the last line ends at the selection end X; other lines run to the right
                // text edge.
                if (i == lineCounter - 1) {
                    endX = endLineX + PageCurlUtils.getPagePadding().left;
                }
                if (endX > pageWidth + PageCurlUtils.getPagePadding().left - bottomInset) {
                    endX = pageWidth + PageCurlUtils.getPagePadding().left - bottomInset;
                }
                if (startX < bottomOffset + PageCurlUtils.getPagePadding().left - 2) {
                    startX = bottomOffset + PageCurlUtils.getPagePadding().left - 2;
                }
                canvas.drawRect(startX, top, endX, height + top, paint);
                // Lines after the first start at the left text edge.
                startX = bottomOffset + PageCurlUtils.getPagePadding().left - 2;
                if (startX > charSpacing) {
                    startX -= (float) charSpacing;
                }
                top = lineHeight + lineSpacing + top;
            }
        }
    }

}
