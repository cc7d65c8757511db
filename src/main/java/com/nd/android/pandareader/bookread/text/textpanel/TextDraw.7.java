package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.PageTurner;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.book.TextSource;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.util.Timer;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	public static int paddingSmall = ReaderUtils.dpToPixels(30.0F);

	public static int MEDIUM_GAP = ReaderUtils.dpToPixels(50.0F);

	public static int LARGE_GAP = ReaderUtils.dpToPixels(110.0F);

	public static int STATE_NONE = 0;// 没操作申请
	public static int STATE_FORWARD = 1;// 前进
	public static int STATE_BACKWARD = 2;// 后退
	public static int STATE_LOCKED = 3;// 锁死状态
	public static int marginLeft = ReaderUtils.dpToPixels(AppSettings.getInstance()
			.getMarginLeft());
	public static int bottomOffset = ReaderUtils.dpToPixels(AppSettings.getInstance()
			.getBottomOffset());
	public static int bottomInset = ReaderUtils.dpToPixels(AppSettings.getInstance()
			.getBottomInset());
	public static int bottomPadding = ReaderUtils.dpToPixels(AppSettings.getInstance()
			.getBottomPadding());

	PageTurner pageAnimator;

	private volatile PageBitmap currentPage;

	private volatile PageBitmap prevPage;

	boolean canFlip;

	boolean hasSelection;
	private boolean hasPendingMenuAction;

	private boolean hasPendingKeyAction;

	private int lastAction;

	boolean dragging2;

	PopupWindow popupWindow;

	ZoomView zoomView;
	Bitmap zoomBitmap;
	Point magnifierPosition;

	int lineHeight;

	int charSpacing;
	boolean atChapterEnd;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	int charPosition = 0;

	float downX2 = 0.0F;

	RandomSource bookReader = null;

	float scrollOffset = 0.0F;

	int pageWidth = -1;

	int pageHeight = -1;

	boolean canScroll = true;

	private Handler drawFinishHandler = null;

	Handler handler = null;

	CircularObjectDeque chapterList = new CircularObjectDeque();

	TextLayout bookFile = null;

	boolean atLastPage = false;

	private boolean isTouchDown = false;

	String currentText = null;

	private FlingRunnable flingScroller = new FlingRunnable(this);

	boolean isAtPageEdge = false;

	volatile boolean isLoading = false;

	private boolean actionEnabled = true;

	private boolean heShown = false;

	boolean isMarkerDrawn = false;

	boolean flinging = false;

	Context context = null;

	private boolean hasPendingPrev = false;

	private boolean hasBottomHandle = false;

	boolean isTapped = false;

	boolean flingActive = false;

	private boolean drawEnabled = true;
	MotionEvent downEvent = null;

	private Timer timer = null;

	private boolean hasPendingSelection = false;
	private boolean isAnimating = false;

	boolean isLongPressBlocked = false;
	private boolean holdStateA = false;
	float downX = 0.0F;
	float endTouchX = 0.0F;

	float downY = 0.0F;

	float selectEndY = 0.0F;
	private boolean hasMovedBeyondSlop = false;

	private boolean flingFlag = false;
	Matrix matrix = new Matrix();
	private boolean drawingCache = false;
	boolean animating = false;
	private boolean drawingActive = false;

	private int firstVisibleIndex = -1;
	private int endCharIndex = -1;
	private Bitmap coverLeftBitmap = null;
	private Bitmap bottomBitmap = null;
	private Bitmap coverRightBitmap = null;
	private Bitmap curlRightBitmap = null;

	boolean isMagnifierBelow = true;// 放大镜的位置上下标志
	private boolean isShadowVisible = false;
	private Matrix cacheMatrix = null;
	private Bitmap cacheBitmap = null;
	private long lastDrawTime = 0L;

	private int defaultMode = STATE_NONE;

	Runnable drawRunnable = new HidePopupTask(this);

	private boolean isLongPressEnabled = true;

	Handler uiHandler = new DrawHandler(this);
	AppSettings settings = AppSettings.getInstance();

	private String bookPath;
	private String bookFormat;

	private TouchGestureState scrollBarController;

	/**
	 * Reports false while no reader is attached or a load is running. An IOException from the
	 * reader length also counts as not loaded.
	 */
	public final boolean isPageLoaded() {
		boolean flag;
		if (bookReader != null && !this.isLoading) {
			try {
				if (chapterList == null && bookReader.length() > 4L) {
					if (settings.getReadMode() == 1) {
						PageBitmap page = (PageBitmap) chapterList.getAt(2);
						if (page != null && page.getParagraphs() != null) {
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

	public final void updateTextSize() {
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Rounds to the nearest pixel: scaledDensity 2.0 with level 4 gives 2.0 * 16 + 0.5 = 32.5,
		// so lineHeight is 32. The same value becomes the paint text size.
		lineHeight = new Float(
				scaledDensity * (this.settings.getTextSizeLevel() + 12)
						+ 0.5F).intValue();
		paint.setTextSize(lineHeight);
	}

	public final void resetPages() {

		// Caches are cleared only when currentText was set, and clearing it first makes a second
		// call do nothing.
		if (currentText != null) {
			currentText = null;

			// Mode 0 walks every entry the deque holds. The other mode always walks the five fixed
			// slots 0..4 and skips empty ones.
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

	public final void updatePages() {
		int i;

		if (settings.getReadMode() == 0) {
			// Unlike the other loops, this one does not check for null, so in mode 0 every entry
			// is expected to be filled.
			for (i = 0; i < chapterList.size(); i++) {
				((PageBitmap) chapterList.peekFromHead(i))
					.releaseBitmap();
			}
		}
		else {
			for (i = 0; i <= 4; i++) {
				PageBitmap page = (PageBitmap) chapterList
						.getAt(i);
				if (page != null) {
					page.releaseBitmap();
				}
			}
		}
	}

	public final void applyPaintToPages() {

		int i;
		if (settings.getReadMode() == 0) {

			for (i = 0; i < chapterList.size(); i++) {
				((PageBitmap) chapterList.peekFromHead(i))
						.remeasure(paint);
			}
		}
		else {
			for (i = 0; i <= 4; i++) {
				PageBitmap page = (PageBitmap) chapterList
						.getAt(i);
				if (page != null) {
					page.remeasure(paint);
				}
			}
		}

	}

	public final void applyPaintToVisiblePages() {
		if (settings.getReadMode() == 1) {
			applyPaintToPages();
		}
		else {
			// Neighbours wrap around the deque. With size 5 and current 0, previous is 4; with
			// current 4, next is 0.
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
						.remeasure(this.paint);
			}

			if (this.chapterList.peekFromHead(previous) != null) {
				((PageBitmap) this.chapterList.peekFromHead(previous))
						.remeasure(this.paint);
			}

			if (this.chapterList.peekFromHead(next) != null) {
				((PageBitmap) this.chapterList.peekFromHead(next))
						.remeasure(this.paint);
			}
		}
	}

	public final void startPageLoad() {
		this.dragging2 = false;
		this.lastDrawTime = System.currentTimeMillis();
		// A pending touch-poll timer from a long press is dropped so it cannot fire against the
		// page that is about to load.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
			this.isTapped = false;
		}

		// This has to be computed before the load thread starts. If it throws, dragging2 is left
		// true and no load starts.
		try {
			this.atLastPage = ((TextSource) this.bookReader).isAtLastPage()
					&& this.charPosition == 0;
		} catch (Exception e) {
			LogUtils.error(e);
			this.dragging2 = true;
			return;
		}

		(new PageLoadThread(this)).start();
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		if (isAtPageEdge) {
			resetScroll();
			flinging = false;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Subpixel text and anti-aliasing are forced on every frame, and the draw filter adds
		// bitmap filtering to whatever paint is used.
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		// While the shadow matrix is set, only the cached page bitmap is drawn, and it is fetched
		// once and reused. In mode 0 it is the page from buildNextPage; otherwise it is slot 2.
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
			// A forward or backward turn with both pages present still draws even if the reader is
			// missing. Without a turn, a missing list or reader, or the locked state, draws
			// nothing.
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
					drawSelection2(canvas);
				}
			}
			if (flingActive) {
				if (settings.getReadMode() == 0) {
					drawSelectionRects(canvas);
				}
				else {
					drawSelection3(canvas);
				}
			}
			Rect rect = PageCurlUtils.getBoxRect();
			if (pageHeight == -1 || bookFile == null) {
				updateLayoutSize();
			}

			// With no pages yet, this either polls again in 100 ms while a load is running or
			// starts one. It never starts a second load over a running one.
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
					// Landscape draws on a canvas rotated 90 degrees. The second save lets the
					// curl branch restore one level so the animator draws unrotated, while the
					// rotation stays saved for the rest.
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
						// Pages whose top lies between 0 and twice (pageHeight + paddingSmall) are
						// marked dirty, so up to about two screens ahead keep their content and
						// the rest may drop it.
						int center = (this.pageHeight + paddingSmall) * 2;
						float drawnHeight = 0.0F;
						float offset = 0.0F;
						firstVisibleIndex = -1;
						endCharIndex = -1;

						// At most five pages are stacked top to bottom; offset is the running top
						// of page i relative to scrollOffset.
						for (int i = 0; i < 5; ++i) {
							float pageGap;
							// At the first empty slot, the later filled slots only get their dirty
							// flags updated, then drawing stops.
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
							// A page is drawn only when its bottom edge is still below the top of
							// the view. A page fully scrolled off the top only has its dirty flag
							// updated.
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

								// A page partly above the top adds only its visible part. For
								// example, a gap of 800 at position -300 adds 500 to drawnHeight.
								if (this.scrollOffset + offset < 0.01) {
									drawnHeight = ((PageBitmap) this.chapterList
											.peekFromHead(i)).getBottomGap()
											+ (this.scrollOffset + offset) + drawnHeight;
								}
								else {
									drawnHeight = ((PageBitmap) this.chapterList
											.peekFromHead(i)).getBottomGap() + drawnHeight;
								}

								// Records the first and second pages actually drawn. Later pages
								// leave both indices unchanged.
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
							// Once the drawn height fills the page, the remaining slots are only
							// flagged, so nothing is drawn below the screen.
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

						// The static slot-2 page is drawn unless a turn is in progress or a fling
						// or selected flip is active while the view is idle.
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
										PageCurlUtils.offsetFromInset(rect.left), rect.top);
							}
						}
						else {
							if (pageWidth > pageHeight) {
								canvas.restore();
							}
							// If the animator fails, scrolling stops and the static page is drawn
							// instead, so a frame is never left blank.
							try {
								pageAnimator.drawPage(canvas, currentPage,
										prevPage, lastAction);
							} catch (UnsupportedOperationException localUnsupportedOperationException) {
								stopScroll();
								((PageBitmap) chapterList.getAt(2)).drawPage(
										canvas,
										PageCurlUtils.offsetFromInset(rect.left), rect.top);
								LogUtils.error(localUnsupportedOperationException);
							} catch (Throwable localThrowable) {
								stopScroll();
								((PageBitmap) chapterList.getAt(2)).drawPage(
										canvas,
										PageCurlUtils.offsetFromInset(rect.left), rect.top);
								LogUtils.error(localThrowable);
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
									PageCurlUtils.offsetFromInset(rect.left), rect.top);
						}
					}

				}

				// Selection handles are drawn only for a non-empty stored range (end >= start) and
				// when all four handle bitmaps are loaded.
				if (flingActive && ApplicationInit.getFavoriteManager() != null
						&& ApplicationInit.getFavoriteManager().getEnd() >= ApplicationInit
								.getFavoriteManager().getStart()
						&& PageLayout.getStartCircle() != null
						&& PageLayout.getEndCircle() != null
						&& PageLayout.getStartLine() != null
						&& PageLayout.getEndLine() != null) {

					if (pageWidth > pageHeight) {
						// The circle bitmaps are rotated once and cached. The line bitmaps are
						// rotated again every frame, and the previous copy is recycled first so a
						// copy does not leak each frame.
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

						// Handle y is taken from the text line at the touch position, shifted by
						// marginLeft, which is the top offset of the text area.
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

						// The end handle is clamped so it never passes the right text edge, which
						// is bottomInset inside the page and shifted by the box left in mode 1.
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
				if (this.isTouchDown && !this.flinging) {
					this.drawFinishHandler.sendEmptyMessageDelayed(0, 50L);
					this.isTouchDown = false;
				}
			}

		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = true;

		// Pending key, drawing and menu states take priority over scrolling. Each posts its own
		// dismiss message and consumes the fling.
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
			this.isAtPageEdge = true;
			switch (settings.getReadMode()) {
			case 0:
				if (hasPendingPrev) {
					finishPendingPrev();
				}

				if (hasBottomHandle) {
					releaseBottomHandle();
				}

				// A fling first tries a whole page scroll. Only if that is refused does the free
				// fling scroller run, using the negated vertical velocity.
				if (!scrollPage(-velocityY, true)) {
					flingScroller.fling((int) (-velocityY));
				}
				break;
			default:
				// Page modes other than 0 leave the fling unhandled.
				handled = false;
				break;
			}
		}

		return handled;
	}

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

				// The touch y is clamped into the text area, marginLeft to marginLeft +
				// pageHeight, so the character lookup always hits a line.
				if (startY < marginLeft) {
					startY = marginLeft;
				}

				if (startY > pageHeight + marginLeft) {
					startY = pageHeight + marginLeft;
				}

				if (!selectNoteAt(me.getX(), startY)) {

					float startX = me.getX();

					long start = getCharIndexAt(startX, startY,
							startY != 0);

					long end = getCharIndexAt(me.getX(), startY, false);
					// If both lookups return the same index, the end is looked up again with the
					// other flag so that the range can cover a character.
					if (end == start) {
						end = getCharIndexAt(me.getX(), startY, true);
					}

					if (!flingActive && start != -1L) {
						NoteBean note = ApplicationInit.getFavoriteManager();
						if (note == null) {
							note = new NoteBean();
						}
						// The stored range is replaced only when it is valid and non-empty.
						// Otherwise the previous start and end stay as they were.
						if (end != -1L && start != -1L && start < end) {
							note.setStart(start);
							note.setEnd(end);
						}

						note.setChapter(settings.getCurrentChapter());
						ApplicationInit.setFavoriteManager(note);
						zoomBitmap = getMagnifierFrame().getBitmap();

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
						// The magnifier sits MEDIUM_GAP above the finger. If that would go past
						// the top, it moves LARGE_GAP below the finger and uses the flipped frame.
						int magnifierTop = (int) (me.getY()
								- zoomBitmap.getHeight() - MEDIUM_GAP);
						if (magnifierTop < 0) {
							magnifierTop = (int) (me.getY() + LARGE_GAP);
							zoomBitmap = getFlippedMagnifierFrame().getBitmap();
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

						this.timer = new Timer();
						PageLayout.loadNoteBitmaps(this.paint);
						// After 500 ms the poll task takes over. A timer left from an earlier long
						// press is cancelled first so only one poll runs.
						this.timer.schedule(new TouchPollTask(this), 500L);
						this.isTapped = true;

					}
				}

				// Pressing on an existing note posts message 110 carrying the clamped y instead of
				// starting a new selection.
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

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean scrolled = false;
		boolean handled = false;

		if (chapterList != null && chapterList.peekFirst() != null) {
			if (settings.getReadMode() == 0) {
				// At the top with atLastPage set, the drag moves the pull bar. Passing the
				// controller limit switches it to state 5, and falling back switches it to -1001.
				if (this.scrollOffset >= -((PageBitmap) this.chapterList
						.peekFirst()).getTopOffset() && this.atLastPage) {
					this.scrollOffset -= distanceY;
					scrolled = true;
					float offset = this.scrollOffset;
					if (((PageBitmap) this.chapterList.peekFirst())
							.getTopOffset() + offset > this.scrollBarController
							.getLimit()) {
						this.scrollBarController.setState(5);
					}
					else {
						this.scrollBarController.setState(-1001);
					}

					this.scrollBarController
							.setOffset((int) (this.scrollOffset - ((PageBitmap) this.chapterList
									.peekFirst()).getTopOffset()));
					this.postInvalidate();
				}
				else if (this.isLastPageShown()) {
					scrolled = true;
					int barOffset = (int) (this.scrollBarController.getOffset() - distanceY);
					// The bottom pull offset never goes above 0. Reaching minus the limit switches
					// the controller to state 1.
					if (barOffset > 0) {
						barOffset = 0;
					}

					this.scrollBarController.setOffset(barOffset);
					if (barOffset <= this.scrollBarController.getLimit() * -1) {
						this.scrollBarController.setState(1);
					}
					else {
						this.scrollBarController.setState(-1001);
					}

					this.scrollOffset -= distanceY;
					this.postInvalidate();
				}
			}

		}

		// Any scroll gesture turns off long-press handling from now on. A page scroll is tried
		// only while it was still enabled.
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
				// Only mode 0 scrolls freely by the raw distance.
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
		// Taps are handled here only in mode 0. Other modes report the tap as consumed without
		// acting on it.
		return settings.getReadMode() == 0 ? handleTap(me) : true;
	}

}
