/*
 * Moves book views around a paged shelf grid, and out of a folder panel, in response to touches.
 * onTouchEvent receives every event: a down records the press and posts a delayed message to
 * longPressHandler, and moves without a dragView only update dragState. Once a dragView exists,
 * each move repositions it inside parentLayout and may highlight a drop target, slide neighbouring
 * books with animateBookMove, or turn the pager. bookViews and bookPoints are parallel arrays in
 * row-major grid order, filled by collectBookViews and nulled to force a rebuild. setParentLayout
 * and setShelfHost must be called before events arrive, and finishDrag ends each drag.
 */
package com.nd.android.pandareader.bookshelf;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

import nd.android.support.v4.view.ViewPager;

/**
 * Drag state lives in package-private fields, and the handler and listener objects created below
 * receive this instance in their constructors.
 */
public final class BookShelfDragController
{
    // 两点间的距离
    private static float distance(final float x1, final float y1, final float x2, final float y2)
    {
        // Euclidean distance between two points, so for (0,0) and (3,4) it returns sqrt(9 + 16) =
        // 5.
        return (float) Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    /**
     * Int overload used with the stored slot points; the squares are computed in int arithmetic
     * and then widened for Math.sqrt.
     */
    private static float distance(final int x1, final int y1, final int x2, final int y2)
    {
        return (float) Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    /**
     * Create a translate animation from one point to another point.
     * 
     * @param sourcePoint
     *            source point
     * @param destPoint
     *            dest point
     * @return a translate animation
     */
    private static Animation createTranslateAnimation(final int[] sourcePoint, final int[] destPoint)
    {
        // TranslateAnimation deltas are relative to the view's current layout spot, so only the
        // difference matters: a source of (100, 40) and a dest of (260, 40) slide the view 160 px
        // right and 0 px down.
        final Animation animation = new TranslateAnimation(0, destPoint[0] - sourcePoint[0], 0, destPoint[1] - sourcePoint[1]);
        animation.setDuration(200);
        // There is no fill-after, so once the 200 ms run ends the view is drawn at its layout
        // position again. The real move has to be made by re-parenting the view or updating its
        // layout params afterwards.
        animation.setFillAfter(false);
        return animation;
    }

    // 拖动的View
    View dragView;

    // 拖动前容纳dragView的位置容器
    View dragParent;

    // View在拖动前的位置
    int[] dragPosition;

    /**
     * The value of viewPager.b() is compared with currentPage throughout the drag logic, and
     * setCurrentItem is called on this pager to turn pages while a book is dragged.
     */
    ViewPager viewPager;

    // 拖动结束时所在屏数，与dragView及dragParent搭配，用来纠正当拖动过程中移屏时发生的数据错误
    int currentPage;

    // 拖动时容纳view的根布局
    ViewGroup parentLayout;

    // 书架上各位置的书籍view
    View[] bookViews;

    // 书籍view 的位置
    Point[] bookPoints;

    // 按下时的坐标
    private float[] downPos;

    /**
     * Only the pager is set here; setParentLayout and setShelfHost supply the other two
     * collaborators, and both must be set before any touch is handled.
     */
    public BookShelfDragController(final ViewPager pager)
    {
        this.viewPager = pager;
        // A two-slot buffer holding x then y, overwritten on every accepted ACTION_DOWN so that
        // move distances can be measured from the press point.
        this.downPos = new float[2];
    }

    // 拖动的View当前index 位置, 拖放的target 位置
    int dragIndex = -1, targetIndex = -1;

    /**
     * Cleared while the pager reports state 1, or when a down arrives during an active drag. Every
     * event is consumed with true until it is set back, which onPageStateChanged(0) and reset()
     * both do.
     */
    boolean touchEnabled = true;

    // 交换动画是否在进行
    Boolean animationLock = false;

    // 是否正在从文件夹中移出
    Boolean moveLocked = false;

    // 触摸点相对拖动view的偏移
    int touchOffsetY, touchOffsetX = touchOffsetY = 0;

    /**
     * Supplies the shelf table layout, the edit panel, the page size and the move, tap and abort
     * callbacks. Almost every method dereferences it.
     */
    FlowListener shelfHost;

    // 是否已提示重名
    boolean nameConflictWarned = false;

    // 长按
    boolean longPressPending = false;

    /**
     * 拖动开始的时间
     */
    long pressTime;

    /**
     * Chosen at ACTION_DOWN: TOUCH_MODE_DRAG when the edit panel is visible, otherwise
     * TOUCH_MODE_FAKE_TAP. Only fake-tap mode lets an ACTION_UP with no drag view count as a tap
     * on a book.
     */
    private int pressMode = TOUCH_MODE_IDLE;

    /**
     * These values are also stored in dragState, where the tap checks rely only on the ordering
     * IDLE < FAKE_TAP < DRAG through their "< TOUCH_MODE_DRAG" comparisons.
     */
    private final static int TOUCH_MODE_IDLE = 0;

    private final static int TOUCH_MODE_FAKE_TAP = 1;

    private final static int TOUCH_MODE_DRAG = 2;

    /**
     * post-expired message code
     */
    private static final int MSG_ANIMATION_EXPIRED = 0;

    /**
     * Receives MSG_ANIMATION_EXPIRED 201 ms after an up or cancel that arrived while animationLock
     * was held, one millisecond longer than the 200 ms swap animation.
     */
    private Handler animationHandler = new ShelfAnimationHandler(this);

    /**
     * Handler for long press
     */
    Handler longPressHandler = new ShelfLongPressHandler(this);

    /**
     * Shares the value 0 with MSG_ANIMATION_EXPIRED; each code is only ever posted to its own
     * Handler in this class.
     */
    private static final int MSG_DRAG_EXPIRED = 0;

    /**
     * Receives MSG_DRAG_EXPIRED 100 ms after a down that arrives while a drag is still active.
     */
    Handler dragHandler = new ShelfDragHandler(this);

    Handler pageChangeHandler = new ShelfPageChangeHandler(this);

    /**
     * Time of the previous move handled with a drag view. It is the denominator for the speed
     * checks and the reference for the 150 ms tap window in finishDrag.
     */
    long lastTouchTime;

    /**
     * Allocated by startDrag and overwritten after each move with a drag view, so the speed checks
     * measure the distance covered since the previous move.
     */
    float[] lastTouchPos;

    /**
     * Raised to TOUCH_MODE_DRAG when the finger travels more than 2 dp from downPos without a drag
     * view, or more than 3 dp with one. In this class it is reset to IDLE by an up without a drag
     * view or by reset().
     */
    int dragState;

    // 进行一条move animation. 做第一步的动画
    private void animateBookMove(final int srcIndex, final int destIndex)
    {
        // Out-of-range or equal indices are ignored so a stray slot never reaches bookViews. For
        // example, srcIndex 2 and destIndex 5 animate the books at 3, 4 and 5 one slot back toward
        // the start.
        if (bookViews != null && srcIndex >= 0 && srcIndex < bookViews.length && destIndex >= 0 && destIndex < bookViews.length && srcIndex != destIndex)
        {
            // The set groups the per-book animations, and each one is also attached to its own
            // view with setAnimation so it is drawn on that view.
            final AnimationSet animationSet = new AnimationSet(true);
            // A single listener carries destIndex then srcIndex and is attached to only one of the
            // animations, so completion is handled once per shift.
            final ShelfMoveAnimationListener listener = new ShelfMoveAnimationListener(this, destIndex, srcIndex);

            if (srcIndex < destIndex)
            {
                // 从前往后
                for (int i = srcIndex; i < destIndex; i++)
                {
                    // Each shifted book is first moved into the root layout at its current spot,
                    // so it can travel between grid cells during the translation.
                    moveViewToRoot(bookViews[i + 1]);

                    // 计算两个点位置
                    Animation animation = createSwapAnimation(i + 1, i);
                    bookViews[i + 1].setAnimation(animation);
                    animationSet.addAnimation(animation);
                    if (i == srcIndex)
                    {
                        // While animationLock is true, onTouchEvent skips move handling and hands
                        // the release to animationHandler instead of finishing immediately.
                        animationLock = true;
                        animation.setAnimationListener(listener);
                    }
                }
            }
            else
            {
                // 从后往前
                for (int i = destIndex; i < srcIndex; i++)
                {
                    // Backward case: the books at destIndex up to srcIndex - 1 each slide one slot
                    // forward. For example, src 5 and dest 2 move the books at 2, 3 and 4 to 3, 4
                    // and 5.
                    moveViewToRoot(bookViews[i]);
                    Animation animation = createSwapAnimation(i, i + 1);
                    bookViews[i].setAnimation(animation);
                    animationSet.addAnimation(animation);
                    if (i == destIndex)
                    {
                        animationLock = true;
                        animation.setAnimationListener(listener);
                    }
                }
            }
            // Keeps the dragged view drawn above the shifted books, which now also sit in the root
            // layout.
            dragView.bringToFront();
            animationSet.start();
        }
    }

    /**
     * 播放放大效果
     * 
     * @param view
     * @param duration
     */
    private static void playPressAnimation(final View view, final int duration)
    {
        // Scales the view to 120 percent around its centre. Fill-after keeps it enlarged until
        // clearAnimation or another animation replaces it.
        final ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * 交换动画结束后，把from到to之间的书籍依次挪一位，并把拖动的view记到to位置
     * 
     * @param fromIndex
     * @param toIndex
     */
    final void completeBookMove(int fromIndex, final int toIndex)
    {
        // Equal indices leave the arrays, dragIndex and dragParent untouched.
        if (fromIndex != toIndex)
        {
            if (fromIndex < toIndex)
            {
                // Forward case: each later book moves down one index. Going from 2 to 5 copies the
                // views at 3, 4 and 5 into 2, 3 and 4, and placeBookAt re-parents each into its
                // grid cell.
                for (; fromIndex < toIndex; fromIndex++)
                {
                    bookViews[fromIndex] = bookViews[fromIndex + 1];
                    placeBookAt(fromIndex);
                }
            }
            else
            {
                // Mirror of the forward case: going from 5 to 2 copies the views at 4, 3 and 2
                // into 5, 4 and 3.
                for (; fromIndex > toIndex; fromIndex--)
                {
                    bookViews[fromIndex] = bookViews[fromIndex - 1];
                    placeBookAt(fromIndex);
                }
            }
            // The entry first overwritten at the old index was the drag view itself, so it is
            // stored again at toIndex and dragIndex follows it.
            bookViews[toIndex] = dragView;
            dragIndex = toIndex;
            // dragPosition now points at the new slot, so a later return animation in finishDrag
            // lands there instead of at the old cell.
            dragPosition[0] = bookPoints[dragIndex].x;
            dragPosition[1] = bookPoints[dragIndex].y;

            // 找到toIndex对应的位置容器
            final BookShelfTableLayout shelfLayout = shelfHost.getShelfLayout();
            final int tableCount = shelfLayout.getChildCount();
            int currentIndex = 0;
            View slot = null;
            // Walks the rows in the same row-major order as collectBookViews, counting cells until
            // it reaches the toIndex-th one. If toIndex is past the last cell, slot stays null.
            search: for (int j = 0; j < tableCount; j++)
            {
                final ViewGroup tableRow = (ViewGroup) shelfLayout.getChildAt(j);
                final int rowCount = tableRow.getChildCount();
                for (int k = 0; k < rowCount; k++)
                {
                    if (currentIndex == toIndex)
                    {
                        slot = tableRow.getChildAt(k);
                        break search;
                    }
                    currentIndex++;
                }
            }
            // This is the container that finishDrag re-adds the drag view to when the book is put
            // back.
            dragParent = slot;
            LogUtils.error("dragBookIndex " + dragIndex);
        }
    }

    /**
     * 把view移到根布局的指定位置
     * 
     * @param view
     * @param position
     *            X, Y
     */
    final void attachViewToRoot(final View view, final int[] position)
    {
        // Width and height are read before removal because the view is then laid out by hand in
        // parentLayout with the same size.
        final int w = view.getWidth(), h = view.getHeight();
        ((ViewGroup) view.getParent()).removeView(view);
        parentLayout.addView(view);
        // The cast requires parentLayout to give its children AbsoluteLayout.LayoutParams;
        // position is used unchanged in parentLayout's coordinates.
        final AbsoluteLayout.LayoutParams layoutPams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        layoutPams.x = position[0];
        layoutPams.y = position[1];
        layoutPams.width = w;
        layoutPams.height = h;
        // layout() places the view for the current frame, while setLayoutParams keeps that spot
        // across later layout passes.
        view.layout(position[0], position[1], position[0] + layoutPams.width, position[1] + layoutPams.height);
        view.setLayoutParams(layoutPams);
        view.invalidate();
    }

    private boolean isSlowSwipe(final MotionEvent event, final int threshold)
    {
        // Speed in pixels per second since the previous move. For example, 12 px over 200 ms gives
        // 12 * 1000 / 200 = 60, which counts as slow against a threshold of 80 but not against 25.
        return distance(lastTouchPos[0], lastTouchPos[1], event.getX(), event.getY()) * 1000 / (System.currentTimeMillis() - lastTouchTime) < threshold;
    }

    /**
     * 在文件夹列表中查找事件位置下的书籍，找到则作为拖动的view
     * 
     * @param event
     * @return true 找到可拖动的书籍
     */
    final boolean pickFolderBook(final MotionEvent event)
    {
        // Cleared on every pick so that a new drag from the folder may trigger the move-out fade
        // again.
        moveLocked = false;
        // Scans the visible rows of the folder list; each row holds several item cells, and each
        // item has a book view and a cover.
        final ListView listView = (ListView) shelfHost.getEditPanel().findViewById(R.id.folder_file_list);
        final int rowCount = listView.getChildCount();
        for (int i = 0; i < rowCount; i++)
        {
            final ViewGroup row = (ViewGroup) listView.getChildAt(i);
            if (row != null)
            {
                final int itemCount = row.getChildCount();
                for (int j = 0; j < itemCount; j++)
                {
                    final View item = row.getChildAt(j);
                    final View bookView = item.findViewById(R.id.shelf_book_view);
                    final View cover = item.findViewById(R.id.shelf_cover);
                    // Hidden placeholders, such as those in a partly filled row, are skipped.
                    if (bookView.getVisibility() == View.VISIBLE)
                    {
                        final int[] location = getViewLocation(item);
                        // The hit test uses the item's position with the cover's size, with strict
                        // bounds, so a touch exactly on an edge misses.
                        if (event.getX() > location[0] && event.getX() < location[0] + cover.getWidth() && event.getY() > location[1]
                            && event.getY() < cover.getHeight() + location[1])
                        {
                            // 左上角区域不触发拖动
                            if (event.getY() - location[1] < ReaderUtils.dpToPixels(50) && event.getX() - location[0] < ReaderUtils.dpToPixels(50))
                            {
                                // A touch within 50 dp of the cover's top-left corner ends the
                                // pick with false instead of continuing the scan.
                                return false;
                            }
                            // Marks a drag that started in the folder list. finishDrag checks for
                            // this value and re-adds the view to dragParent instead of placing it
                            // in a shelf slot.
                            dragIndex = 10001;
                            dragView = bookView;
                            dragParent = item;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Return the index of book at the event position
     * 
     * @param event
     *            the motion event
     * @return the index of hosted array on success, or -1 if no any book is at
     *         the position
     */
    int findBookAt(final MotionEvent event)
    {
        int[] location;

        // The arrays are built lazily when a tap arrives before any drag or page change has
        // collected them.
        if (bookViews == null) {
            collectBookViews();
        }
        if (bookViews != null)
        {
            final int hostSize = bookViews.length;
            for (int i = 0; i < hostSize; i++)
            {
                if (bookViews[i] != null)
                {
                    // 书籍封面
                    final View imageView = bookViews[i].findViewById(R.id.shelf_cover);
                    location = getViewLocation(imageView);
                    // The hit area is the cover shrunk by 20 dp at the top and left and 15 dp at
                    // the bottom and right. For a 300x400 px cover at (100, 200), with 1 dp equal
                    // to 1 px, x must lie in (120, 385).
                    if (event.getX() > location[0] + ReaderUtils.dpToPixels(20) && event.getX() < location[0] + imageView.getWidth() - ReaderUtils.dpToPixels(15)
                        && event.getY() > location[1] + ReaderUtils.dpToPixels(20) && event.getY() < location[1] + imageView.getHeight() - ReaderUtils.dpToPixels(15))
                    {
                        // The first match in row-major order wins.
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Create a swapping animation from pointArray[srcIndex] to
     * pointArray[destIndex]
     * 
     * @param srcIndex
     * @param destIndex
     * @return a swapping animation
     */
    private Animation createSwapAnimation(final int srcIndex, final int destIndex)
    {
        // Wraps the two stored slot points as arrays. Both bookPoints entries must be non-null,
        // and collectBookViews fills them only for visible cells.
        return createTranslateAnimation(new int[] { bookPoints[srcIndex].x, bookPoints[srcIndex].y },
                new int[] { bookPoints[destIndex].x, bookPoints[destIndex].y });
    }

    private void placeBookAt(final int index)
    {
        // 把view放回index对应的位置
        final BookShelfTableLayout shelfLayout = shelfHost.getShelfLayout();
        // 行数
        final int tableCount = shelfLayout.getChildCount();
        // A null entry, meaning a hidden cell, makes the loop find the index and do nothing.
        final View view = bookViews[index];

        int currentIndex = 0;
        // 每行
        for (int j = 0; j < tableCount; j++)
        {
            final ViewGroup tableRow = (ViewGroup) shelfLayout.getChildAt(j);
            final int rowCount = tableRow.getChildCount();

            // 每行中的每个view
            for (int k = 0; k < rowCount; k++)
            {
                if (currentIndex == index && view != null)
                {
                    // Drops the finished translation so the view is not drawn offset once it is
                    // back in its cell.
                    view.clearAnimation();
                    final ViewGroup layout = (ViewGroup) tableRow.getChildAt(k);
                    layout.setVisibility(View.GONE);
                    // The view must be removed from its current parent first, because addView
                    // throws IllegalStateException for a child that still has a parent.
                    parentLayout.removeView(view);
                    layout.addView(view);
                    layout.setVisibility(View.VISIBLE);
                    return;
                }
                currentIndex++;
            }

        }
    }

    /**
     * Collect all views for later use
     */
    final void collectBookViews()
    {
        View view;
        int[] location;
        // 获取整个布局容器
        final BookShelfTableLayout shelfLayout = shelfHost.getShelfLayout();

        if (shelfLayout != null)
        {
            int currentIndex = 0;
            final int tableCount = shelfLayout.getChildCount();
            // 每行
            for (int j = 0; j < tableCount; j++)
            {
                final ViewGroup tableRow = (ViewGroup) shelfLayout.getChildAt(j);
                final int rowCount = tableRow.getChildCount();
                // Both array sizes come from the row count times the first row's cell count, so
                // every row is expected to hold the same number of cells. Existing arrays are
                // reused and overwritten in place, not resized.
                if (bookViews == null)
                {
                    // 分配所有位置的view数量
                    bookViews = new View[tableCount * rowCount];
                }
                if (bookPoints == null)
                {
                    // 所有位置的坐标数量
                    bookPoints = new Point[tableCount * rowCount];
                }
                // 每行中的每个view
                for (int k = 0; k < rowCount; k++)
                {
                    // 一次一个View
                    final ViewGroup frameLayout = (ViewGroup) tableRow.getChildAt(k);
                    // Non-visible cells get null entries, which every consumer in this class
                    // treats as having no book.
                    if (frameLayout.getVisibility() != View.VISIBLE)
                    {
                        bookViews[currentIndex] = null;
                        bookPoints[currentIndex] = null;
                    }
                    else
                    {
                        view = frameLayout.findViewById(R.id.shelf_book_view);
                        // save view
                        bookViews[currentIndex] = view;

                        // Points are in the page-relative coordinates from getViewLocation, the
                        // same space used for the dragged view in findNearestSlot and
                        // findDropTarget.
                        location = getViewLocation(view);

                        bookPoints[currentIndex] = new Point(location[0], location[1]);
                    }

                    currentIndex++;
                }
            }
        }
    }

    /**
     * Move dragView to new location according to give MotionEvent
     * 
     * @param event
     *            and the presenting motion event
     */
    private void moveDragView(final MotionEvent event)
    {
        // 减去触摸偏移量
        int x = (int) event.getX() - touchOffsetX;
        // Subtracting the offset recorded in startDrag keeps the finger on the same spot of the
        // book. A touch at (300, 500) with an offset of (40, 60) puts the view's top-left corner
        // at (260, 440).
        int y = (int) event.getY() - touchOffsetY;

        final AbsoluteLayout.LayoutParams layoutPams = (AbsoluteLayout.LayoutParams) dragView.getLayoutParams();
        layoutPams.x = x;
        layoutPams.y = y;
        // 设置偏移坐标
        dragView.setLayoutParams(layoutPams);

        // Calling layout() directly moves the view this frame without waiting for a layout pass.
        dragView.layout(x, y, x + dragView.getWidth(), y + dragView.getHeight());

        // 刷新父容器
        ((View) dragView.getParent()).invalidate();
    }

    /**
     * @param view
     *            移动到根结点
     */
    private void moveViewToRoot(final View view)
    {
        // Works like attachViewToRoot, but the target is the view's own location from
        // getViewLocation, so the view keeps its drawn spot as long as parentLayout's origin
        // matches that coordinate space.
        final int w = view.getWidth(), h = view.getHeight();
        final int[] position = getViewLocation(view);
        ((ViewGroup) view.getParent()).removeView(view);
        parentLayout.addView(view);
        final AbsoluteLayout.LayoutParams layoutPams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        layoutPams.x = position[0];
        layoutPams.y = position[1];
        layoutPams.width = w;
        layoutPams.height = h;
        view.layout(position[0], position[1], position[0] + layoutPams.width, position[1] + layoutPams.height);
        view.setLayoutParams(layoutPams);
        view.invalidate();
    }

    /**
     * 开始拖动：记录位置与偏移，把dragView移到根布局并放大
     * 
     * @param event
     */
    final void startDrag(final MotionEvent event)
    {
        // The 500 ms wait before any page turn, highlight or swap in onTouchEvent is measured from
        // this timestamp.
        pressTime = System.currentTimeMillis();
        targetIndex = -1;
        // Taken before moveViewToRoot, so it is the book's spot in its grid cell, which is where
        // finishDrag slides it back to.
        dragPosition = getViewLocation(dragView);
        if (bookViews == null)
        {
            collectBookViews();
        }
        lastTouchPos = new float[] { event.getX(), event.getY() };
        // The finger's offset inside the book, which moveDragView subtracts on every move.
        touchOffsetX = (int) (event.getX() - dragPosition[0]);
        touchOffsetY = (int) (event.getY() - dragPosition[1]);
        // Runs after the offsets are taken; from here on the view lives in parentLayout for the
        // rest of the drag.
        moveViewToRoot(dragView);
        playPressAnimation(dragView, 100);
    }

    /**
     * 获取view在屏幕上的位置，横坐标折算到当前页内，纵坐标减去状态栏高度
     * 
     * @param view
     * @return
     */
    final int[] getViewLocation(final View view)
    {
        // Stays {0, 0} for a null view or when anything throws, and callers cannot tell that apart
        // from a real origin.
        final int[] location = new int[2];
        try
        {
            if (view != null)
            {
                view.getLocationOnScreen(location);
                // Page width used to shift x by whole widths until it lies within [0, width]. With
                // a width of 720, an x of -620 becomes 100 and an x of 1500 becomes 60.
                final int ww = shelfHost.getShelfLayout().getWidth();
                // The dragged view is not shifted, so its x can be negative or beyond the width;
                // the page-edge checks in onTouchEvent depend on this.
                if (view != dragView)
                {
                    // The ww > 0 guard stops the loop from running forever while the layout has no
                    // width yet.
                    while (ww > 0 && (location[0] < 0 || location[0] > ww))
                    {
                        if (location[0] < 0)
                            location[0] += ww;
                        else
                            location[0] -= ww;
                    }
                }
                // y is moved up by the status bar height for every view, dragged or not, so all
                // positions share one vertical origin.
                location[1] -= StatusBarUtil.getStatusBarHeight();
            }
        }
        catch (final Throwable e)
        {
            LogUtils.error(e);
            LogUtils.error("$$  **** getViewPositon error ****");
        }
        return location;
    }

    /**
     * 
     * @return the index of found slot, or -1 on failure. 计算 dragView位置
     */
    private int findNearestSlot()
    {
        // A slot matches when it is within half the drag view's width; for a 200 px wide book, the
        // view's top-left corner must be within 100 px of the slot's point.
        final int[] dragPoint = getViewLocation(dragView);
        final int len = bookViews.length;
        for (int i = 0; i < len; i++)
        {
            // The drag's own index is skipped only while currentPage equals viewPager.b().
            // Otherwise that index is an ordinary candidate.
            if ((i != dragIndex || currentPage != viewPager.b()) && bookPoints[i] != null)
            {
                // 拖动中的view 与 所有bookview 距离
                if (distance(bookPoints[i].x, bookPoints[i].y, dragPoint[0], dragPoint[1]) < dragView.getWidth() / 2.0f)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reset state to normal for view which is out of focus
     * 
     * @param view
     *            view has been out of focus
     */
    static void resetBookView(final View view)
    {
        // Invisible views are left alone. Otherwise the delete badge is shown again, the cover
        // effect is turned off, and the fill-after animations on the cover background and on the
        // view are cleared.
        if (view.getVisibility() == View.VISIBLE)
        {
            view.findViewById(R.id.shelf_delete).setVisibility(View.VISIBLE);

            // 获取书籍封面
            final BookShelfImageView imageView = (BookShelfImageView) view.findViewById(R.id.shelf_cover);
            imageView.setEffect(false);
            imageView.invalidate();
            final ImageView bookCoverBg = (ImageView) view.findViewById(R.id.book_cover_bg);
            bookCoverBg.clearAnimation();
            view.clearAnimation();
        }
    }

    /**
     * 拿到目标的bookViews index
     * 
     * @return the target of dragView, or -1 when no one is found
     */
    private int findDropTarget()
    {
        final BookShelfImageView imageView = (BookShelfImageView) dragView.findViewById(R.id.shelf_cover);

        // A dragged view whose cover tag is a FileEntry with a name never gets a merge target.
        if (isFolderView(dragView))
        {
            return -1;
        }

        final Object tag = imageView.getTag();

        if (tag != null && tag instanceof FileEntry && ((FileEntry) tag).hasName())
        {
            return -1;
        }

        final int[] dragPoint = getViewLocation(dragView);
        final int len = bookViews.length;
        for (int i = 0; i < len; i++)
        {
            // The merge radius is 20 percent of the drag view's width, tighter than the 50 percent
            // swap radius in findNearestSlot: 40 px against 100 px for a 200 px book. Views with a
            // named FileEntry are never targets.
            if (i != dragIndex && bookPoints[i] != null)
            {
                if (distance(bookPoints[i].x, bookPoints[i].y, dragPoint[0], dragPoint[1]) < 2.0f * dragView.getWidth() / 10.0f && !isFolderView(bookViews[i]))
                {
                    // A dragged cover whose isFolder() returns true may only land on another cover
                    // for which isFolder() is also true.
                    if (imageView.isFolder())
                    {
                        final BookShelfImageView targetImageView = (BookShelfImageView) bookViews[i].findViewById(R.id.shelf_cover);
                        if (!targetImageView.isFolder())
                        {
                            return -1;
                        }
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 封面tag是否为FileEntry且hasName()为true
     * 
     * @param view
     * @return
     */
    private static boolean isFolderView(final View view)
    {
        final BookShelfImageView imageView = (BookShelfImageView) view.findViewById(R.id.shelf_cover);

        final Object obj = imageView.getTag();
        // A null tag, a tag of another type, or a FileEntry without a name all give false.
        if (obj != null && obj instanceof FileEntry && ((FileEntry) obj).hasName())
        {
            return true;
        }
        return false;
    }

    final boolean isPanelVisible()
    {
        // Panel visibility picks the branch in onTouchEvent: visible leads to the folder move-out
        // path, hidden to the shelf grid path.
        return shelfHost.getEditPanel().getVisibility() == View.VISIBLE;
    }

    // 页状态变化
    public final void onPageStateChanged(final int state)
    {
        try
        {
            // 0: 静止
            if (state == 0)
            {
                // Only states 0 and 1 are acted on. State 0 re-enables touch, re-collects slots
                // and lets resolveDropIndex move a drag whose page changed into the matching slot;
                // its return value is not used here.
                touchEnabled = true;
                // 触发这个事件onPageScrollStateChanged
                LogUtils.error("onPageChanged");
                // 又重新来一遍，重新搜集所有图书
                collectBookViews();
                // 完成拖动如果拖动的View 与当前的view 不是同一屏移动过去
                resolveDropIndex(0);
            }
            // 1: 拖动中
            else if (state == 1)
            {
                // lock焦点
                touchEnabled = false;
            }
        }
        catch (final Exception e)
        {
            // Exceptions from re-collecting or remapping are logged and swallowed, so the
            // page-state callback never throws.
            LogUtils.error(e);
        }
    }

    public final void setParentLayout(final ViewGroup layout)
    {
        parentLayout = layout;
    }

    public final void setShelfHost(final FlowListener host)
    {
        shelfHost = host;
    }

    public final boolean isNotDragging()
    {
        // -1 is the only no-drag value; the folder-pick marker 10001 also counts as dragging.
        return dragIndex == -1;
    }

    /**
     * 处理触摸事件
     * 
     * @param event
     * @return 没有拖动view时返回true，拖动中返回false
     */
    public final boolean onTouchEvent(final MotionEvent event)
    {
        // 如果获取不了焦点，不能触发滚动。
        if (!touchEnabled)
        {
            // While input is locked, every event is consumed with no state change.
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // 书正在拖动中
            if (dragIndex != -1)
            {
                // 焦点锁定
                touchEnabled = false;
                // A new down while a drag is still active locks input and posts MSG_DRAG_EXPIRED
                // to dragHandler 100 ms later.
                dragHandler.sendMessageDelayed(dragHandler.obtainMessage(MSG_DRAG_EXPIRED), 100);
                return true;
            }

            // When ReaderUtils.checkPair returns false, the down is consumed before any press
            // state is recorded.
            if (ReaderUtils.checkPair(event.hashCode(), 500) == false)
            {
                return true;
            }

            // 按下事件down
            downPos[0] = event.getX();
            downPos[1] = event.getY();
            // Armed here; the first move beyond 2 dp or any non-move event without a drag view
            // clears it while the long-press message is pending.
            longPressPending = true;
            if (isPanelVisible())
            {
                pressMode = TOUCH_MODE_DRAG;
            }
            else
            {
                pressMode = TOUCH_MODE_FAKE_TAP;
            }

            // 延迟发送长按消息
            final Message msg = longPressHandler.obtainMessage(0, MotionEvent.obtain(event));
            // MotionEvent.obtain makes a copy, because the framework may recycle the original
            // after dispatch; the copy travels in the message delivered 200 ms later.
            longPressHandler.sendMessageDelayed(msg, 200);
            return true;

        }
        else if (dragView == null)
        {
            // 还没有产生drag view
            if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // move事件移动距离大于2就是拖动
                final float distance = distance(downPos[0], downPos[1], event.getX(), event.getY());

                // The 2 dp threshold separates a tap from a drag before any book is dragged;
                // smaller moves are consumed and ignored.
                if (distance > ReaderUtils.dpToPx(2))
                {
                    // 产生拖动时取消长按
                    if (longPressPending)
                    {
                        longPressPending = false;
                    }
                    dragState = TOUCH_MODE_DRAG;
                }
                else
                {
                    return true;
                }

            }
            else
            {
                // Any up or cancel without a drag view disarms the long press.
                if (longPressPending)
                {
                    longPressPending = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // 没有拖动过则视为点击
                    if (pressMode == TOUCH_MODE_FAKE_TAP && dragState < TOUCH_MODE_DRAG)
                    {
                        // Tap path: only in fake-tap mode, with no earlier move beyond 2 dp. The
                        // book under the finger, found by findBookAt, is passed to onBookTapped.
                        int result;
                        result = findBookAt(event);
                        if (result != -1)
                        {
                            View srcView = bookViews[result];
                            if (srcView != null)
                            {
                                shelfHost.onBookTapped(srcView);
                            }
                        }
                    }
                    // Both states return to idle on every up, so the next press starts clean.
                    pressMode = TOUCH_MODE_IDLE;
                    dragState = TOUCH_MODE_IDLE;
                }
            }
            // 没有产生dragView
            return true;
        }
        else
        {
            if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // Labelled so that page turns, highlights and swaps can leave early with break
                // MOVE and still update lastTouchPos and lastTouchTime below.
                MOVE: if (isPanelVisible())
                {
                    synchronized (moveLocked)
                    {
                        // 正在拖动中
                        moveDragView(event);

                        if (!moveLocked)
                        {
                            if (isPanelVisible())
                            {
                                // 这是对话框顶部的位置
                                int[] location = getViewLocation(shelfHost.getEditPanel().findViewById(R.id.edit_panel));

                                // 拖动view 高度是否到了 对话框顶部
                                if (dragView.getTop() + dragView.getHeight() / 2 < location[1])
                                {
                                    // 图层用 tag 绑定了FileEntry 对象，所以从对话框中移出来可以拿到文件对象。并且移动到对应的位置
                                    FileEntry entity = ((FileEntry) dragView.findViewById(R.id.shelf_cover).getTag());
                                    // The move-out target is the folder's parent directory with
                                    // the same file name, so /a/b/folder/book.txt becomes
                                    // /a/b/book.txt. This requires the cover's tag to be a
                                    // FileEntry.
                                    File file = entity.getFile();
                                    String newDir = file.getParentFile().getParent() + "/" + file.getName();
                                    File newFile = new File(newDir);
                                    // An existing file of that name blocks the move, and the toast
                                    // appears at most once while nameConflictWarned stays true.
                                    if (newFile.exists())
                                    {
                                        // 移动失败，目标已存在
                                        if (nameConflictWarned == false)
                                        {
                                            Toast.makeText(ApplicationInit.appContext, R.string.move_out_file_failed_for_same_name, Toast.LENGTH_SHORT).show();
                                            nameConflictWarned = true;
                                        }
                                    }
                                    else
                                    {
                                        // moveLocked stops a second move-out during this drag.
                                        // finishDrag then re-adds the view to dragParent and calls
                                        // onDragAborted.
                                        moveLocked = true;
                                        // The panel's parent fades from half to full opacity over
                                        // 500 ms, and ShelfFadeAnimationListener is given this
                                        // instance for the end of the fade.
                                        AlphaAnimation showAnimation = new AlphaAnimation(0.5f, 1.0f);
                                        showAnimation.setDuration(500);
                                        showAnimation.setFillAfter(true);
                                        showAnimation.setAnimationListener(new ShelfFadeAnimationListener(this));
                                        ((View) shelfHost.getEditPanel().getParent()).startAnimation(showAnimation);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    synchronized (animationLock)
                    {
                        // 交换动画进行中
                        if (dragView == null || animationLock)
                        {
                            // Do nothing
                        }
                        else
                        {
                            // 给控件重新设置坐标。
                            moveDragView(event);
                            // 拖动开始500毫秒后才处理
                            if (System.currentTimeMillis() - pressTime > 500)
                            {
                                // 拖动速度
                                float t = distance(lastTouchPos[0], lastTouchPos[1], event.getX(), event.getY()) * 1000 / (System.currentTimeMillis() - lastTouchTime);

                                // 拉动。
                                boolean pullAhead = t < 45 && ReaderUtils.checkPair(10001, 500);

                                // shift is the page step, -1, 0 or 1. pullAhead needs the finger
                                // slower than 45 px/s since the last move and checkPair(10001,
                                // 500) to return true.
                                int shift = 0;
                                if (pullAhead)
                                {
                                    // The dragged view's x is not shifted by getViewLocation, so a
                                    // negative x means it hangs past the left edge. More than 40
                                    // percent of its width past that edge, for example x < -80 for
                                    // a 200 px book, with viewPager.b() above 0, asks for the
                                    // previous page.
                                    int[] location = getViewLocation(dragView);
                                    // 现在位置在当前页左边
                                    if (location[0] < 0 && Math.abs(location[0]) > dragView.getWidth() * 4 / 10 && viewPager.b() > 0)
                                    {
                                        // 是否只有一页，只有一页的话以shift=0

                                        shift = shelfHost.isOnlyPage() && viewPager.b() == 1 ? 0 : -1;
                                    }
                                    // 拖动过屏判断，要考虑view的宽度的参照。
                                    else if (location[0] + dragView.getWidth() / 2 > shelfHost.getShelfLayout().getWidth()
                                        && viewPager.b() < viewPager.a().c())
                                    {
                                        // The right-edge case: the view's centre is beyond the
                                        // layout width and viewPager.b() is below
                                        // viewPager.a().c().
                                        shift = 1;
                                    }
                                }

                                // 来回拖动会出现滑动到另外一屏。
                                if (shift != 0)
                                {
                                    // A page turn ends this move's handling; onPageStateChanged(0)
                                    // is where the drag is later remapped to the slot on the new
                                    // page.
                                    if (shift == 1)
                                    {
                                        viewPager.setCurrentItem(viewPager.b() + 1, true);
                                    }
                                    else
                                    {
                                        viewPager.setCurrentItem(viewPager.b() - 1, true);
                                    }
                                    break MOVE;
                                }

                                // Below 80 px/s with no highlighted target, a merge target is
                                // tried first, then a swap if the speed is also below 25 px/s.
                                if (isSlowSwipe(event, 80) && targetIndex == -1)
                                {
                                    // 获取在此刻拖动view附近的目标 如果不存在即-1
                                    final int index = findDropTarget();

                                    if (index != -1)
                                    {
                                        // 设置当前位置
                                        targetIndex = index;
                                        try
                                        {
                                            // Highlighting hides both delete badges, grows the
                                            // target's cover background to 110 percent, clears the
                                            // dragged view's 120 percent press scale and turns on
                                            // its cover effect.
                                            final View target = bookViews[targetIndex];
                                            // 隐藏删除按钮
                                            // 背景进入高亮
                                            View del = target.findViewById(R.id.shelf_delete);
                                            del.setVisibility(View.INVISIBLE);
                                            dragView.findViewById(R.id.shelf_delete).setVisibility(View.INVISIBLE);
                                            ImageView bookCoverBg = (ImageView) target.findViewById(R.id.book_cover_bg);
                                            final ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                                                Animation.RELATIVE_TO_SELF, 0.5f);
                                            animation.setDuration(100);
                                            animation.setFillAfter(true);
                                            bookCoverBg.startAnimation(animation);
                                            dragView.clearAnimation();
                                            final BookShelfImageView bookShelView = (BookShelfImageView) dragView.findViewById(R.id.shelf_cover);
                                            bookShelView.setEffect(true);
                                            bookShelView.invalidate();
                                        }
                                        catch (final Exception e)
                                        {
                                            LogUtils.debug(e);
                                        }
                                        // While a target is highlighted no swap is attempted,
                                        // because this whole block requires targetIndex == -1.
                                        break MOVE;
                                    }
                                    else
                                    {
                                        if (isSlowSwipe(event, 25))
                                        {
                                            // 移动交换动画
                                            int destIndex = findNearestSlot();
                                            if (destIndex != -1)
                                            {
                                                // resolveDropIndex(dragIndex) returns dragIndex
                                                // unchanged when currentPage equals viewPager.b().
                                                // Otherwise it moves the book to the first or last
                                                // slot and returns that slot, which becomes the
                                                // start of the shift.
                                                animateBookMove(resolveDropIndex(dragIndex), destIndex);
                                                break MOVE;
                                            }
                                        }
                                    }
                                }
                            }

                            // inRange becomes true once the drag is more than 30 percent of its
                            // width away from the highlighted target, for example beyond 60 px for
                            // a 200 px book.
                            boolean inRange = false;
                            if (targetIndex != -1)
                            {
                                // 再定位
                                final int[] dragPoint = getViewLocation(dragView);
                                inRange = distance(bookPoints[targetIndex].x, bookPoints[targetIndex].y, dragPoint[0], dragPoint[1]) > dragView.getWidth() * 3 / 10.0f;
                            }

                            // 离开目标，取消高亮
                            if (inRange)
                            {
                                // Resetting pressTime restarts the 500 ms wait, so no new target
                                // or swap is chosen right after leaving one.
                                pressTime = System.currentTimeMillis();
                                try
                                {
                                    // The target view is read before targetIndex is cleared; the
                                    // assignment after the try clears it again if an exception
                                    // skipped this line.
                                    final View srcView = bookViews[targetIndex];
                                    targetIndex = -1;

                                    final ImageView bookCoverBg = (ImageView) srcView.findViewById(R.id.book_cover_bg);

                                    // The target's background shrinks from 110 back to 100
                                    // percent, and ShelfDropAnimationListener gets the target and
                                    // its background. The dragged view rescales from 90 to 120
                                    // percent and keeps that size.
                                    final ScaleAnimation animation1 = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                                    animation1.setDuration(100);
                                    animation1.setFillAfter(false);
                                    final ShelfDropAnimationListener animationListener = new ShelfDropAnimationListener(this, srcView, bookCoverBg);
                                    animation1.setAnimationListener(animationListener);

                                    final ScaleAnimation animation2 = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                                    animation2.setDuration(100);
                                    animation2.setFillAfter(true);

                                    dragView.startAnimation(animation2);
                                    bookCoverBg.startAnimation(animation1);
                                }
                                catch (final Exception e)
                                {
                                    LogUtils.debug(e);
                                }
                                targetIndex = -1;
                            }
                        }
                    }
                }

                // Runs for every move with a drag view, including ones cut short by break MOVE, so
                // speeds are measured against the previous move.
                lastTouchPos[0] = event.getX();
                lastTouchPos[1] = event.getY();

                final float distance = distance(downPos[0], downPos[1], lastTouchPos[0], lastTouchPos[1]);
                // Total travel beyond 3 dp from the press point marks the gesture as a drag, which
                // keeps finishDrag from treating the release as a tap.
                if (distance > ReaderUtils.dpToPx(3))
                {
                    dragState = TOUCH_MODE_DRAG;
                }

                lastTouchTime = System.currentTimeMillis();
            }
            else
            {
                // 交换动画进行中则延后结束拖动
                synchronized (animationLock)
                {
                    if (animationLock)
                    {
                        // While a swap holds animationLock, the end of the drag is handed to
                        // animationHandler 201 ms later instead of finishing mid-shift.
                        animationHandler.sendMessageDelayed(animationHandler.obtainMessage(MSG_ANIMATION_EXPIRED), 201);
                    }
                    else
                    {
                        finishDrag();
                    }
                }

            }

        }
        // Only the drag-view branch reaches this line; every other path has already returned true.
        return false;
    }

    /**
     * 完成拖拽
     */
    final void finishDrag()
    {
        synchronized (animationLock)
        {
            // Nothing is done unless a view is being dragged with a set index; targetIndex is
            // cleared in every case at the end.
            if (dragView != null && dragIndex != -1)
            {
                // 刷新父容器
                ((View) dragView.getParent()).invalidate();
                boolean needReturn = false;
                View bookCoverBg;
                if (targetIndex != -1)
                {
                    // Merge path: the host decides whether the book at dragIndex may go onto
                    // targetIndex.
                    if (shelfHost.canMoveBook(dragIndex, targetIndex))
                    {
                        // A shelf book still on its starting page returns to its own slot through
                        // placeBookAt. A folder pick, or a book whose page changed, is re-added to
                        // dragParent.
                        if (dragIndex != 10001 && viewPager.b() == currentPage)
                        {
                            placeBookAt(dragIndex);
                        }
                        else
                        {
                            resetBookView(this.dragView);
                            parentLayout.removeView(this.dragView);
                            ((ViewGroup) dragParent).addView(this.dragView);
                        }
                        final BookShelfImageView bookShelfImgaeView = (BookShelfImageView) this.dragView.findViewById(R.id.shelf_cover);
                        bookShelfImgaeView.setEffect(false);
                        bookShelfImgaeView.invalidate();
                        ((View) this.dragView.getParent()).setVisibility(View.INVISIBLE);

                        bookCoverBg = bookViews[targetIndex].findViewById(R.id.book_cover_bg);
                        bookCoverBg.clearAnimation();
                        // commitMove receives both indices before they are cleared. bookViews is
                        // then nulled, so the next lookup re-collects the changed grid.
                        shelfHost.commitMove(dragIndex, targetIndex);
                        this.dragView = null;
                        dragIndex = -1;
                        targetIndex = -1;

                        bookViews = null;
                    }
                    else
                    {
                        // A refused merge falls through to the return animation.
                        targetIndex = -1;
                        needReturn = true;
                    }
                }
                else
                {
                    // 原路返回到原始位置。
                    needReturn = true;
                }
                if (needReturn)
                {
                    // A quick release counts as a tap and opens the book instead of sliding back:
                    // no move beyond 3 dp, within 150 ms of lastTouchTime, panel hidden and no
                    // named FileEntry.
                    if (dragState < TOUCH_MODE_DRAG && System.currentTimeMillis() - lastTouchTime < 150 && !isPanelVisible() && !isFolderView(this.dragView))
                    {
                        resetBookView(this.dragView);
                        parentLayout.removeView(this.dragView);
                        ((ViewGroup) dragParent).addView(this.dragView);
                        shelfHost.onBookTapped(this.dragView);
                        this.dragView = null;
                        dragIndex = targetIndex = -1;
                        return;
                    }
                    if (moveLocked)
                    {
                        resetBookView(this.dragView);
                        parentLayout.removeView(this.dragView);
                        ((ViewGroup) dragParent).addView(this.dragView);
                        this.dragView = null;
                        dragIndex = -1;
                        targetIndex = -1;
                        shelfHost.onDragAborted();
                        return;
                    }

                    // The slide runs from the current spot to dragPosition. If the page changed, x
                    // becomes the layout width when currentPage exceeds viewPager.b(), and minus
                    // the view width otherwise, so the book slides off the screen.
                    final int[] dragDest = getViewLocation(this.dragView);
                    if (viewPager.b() != currentPage)
                    {
                        if (currentPage > viewPager.b())
                        {
                            dragPosition[0] = this.shelfHost.getShelfLayout().getWidth();
                        }
                        else
                        {
                            dragPosition[0] = this.dragView.getWidth() * -1;
                        }
                    }

                    final Animation animation = createTranslateAnimation(dragDest, dragPosition);
                    // ShelfReturnAnimationListener receives this instance; dragView and dragIndex
                    // are still set when the slide starts.
                    animation.setAnimationListener(new ShelfReturnAnimationListener(this));
                    this.dragView.startAnimation(animation);
                }
            }
            targetIndex = -1;
        }
    }

    // 拖动过屏时，把拖动的view换到当前屏对应的索引位置
    private int resolveDropIndex(int dest)
    {
        // 没有拖动
        if (dragIndex == -1)
        {
            // With no drag the result is 0, whatever dest was.
            dest = 0;
        }
        else
        {
            int index = -1;
            // currentPage above viewPager.b() picks the last slot (page size minus one), below it
            // picks slot 0, and equal leaves index at -1 and dest unchanged.
            if (currentPage > viewPager.b())
            {
                index = shelfHost.getPageSize() - 1;
            }
            else if (currentPage < viewPager.b())
            {
                index = 0;
            }

            if (index != -1)
            {
                // Host indices span all pages: with a page size of 12, slot 3 at currentPage 1 is
                // 15, and slot 0 at viewPager.b() 2 is 24.
                int moveSize = currentPage * shelfHost.getPageSize();
                shelfHost.moveBook(moveSize + dragIndex, viewPager.b() * shelfHost.getPageSize() + index);

                // The book in the chosen slot moves into the drag view's old container, and that
                // slot's container becomes the new dragParent, so the two cells swap.
                View dropView = bookViews[index];
                final View tmp = (View) dropView.getParent();
                ((ViewGroup) dropView.getParent()).removeView(dropView);
                ((ViewGroup) dragParent).addView(dropView);

                // 当前屏切到拖动屏
                currentPage = viewPager.b();
                // 记录拖到view
                bookViews[index] = dragView;
                dragIndex = index;
                dragParent = tmp;

                // 移动位置成功。
                dest = dragIndex;
            }
        }

        return dest;
    }

    public final void reset()
    {
        // Returns to the no-drag state and drops the cached slot arrays; downPos, pressMode,
        // moveLocked and any pending handler messages are left as they are.
        bookViews = null;
        bookPoints = null;
        dragView = null;
        dragIndex = -1;
        targetIndex = -1;
        touchEnabled = true;
        animationLock = false;
        dragState = TOUCH_MODE_IDLE;
    }
}
