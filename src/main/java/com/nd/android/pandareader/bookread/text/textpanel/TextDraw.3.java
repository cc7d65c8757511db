package com.nd.android.pandareader.bookread.text.textpanel;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.BrowseHistory;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.LogUtils;

public class TextDraw extends View
        implements GestureDetector.OnGestureListener {

	public static int paddingSmall = ReaderUtils.dpToPixels(30.0F);
	public static int MEDIUM_GAP = ReaderUtils.dpToPixels(50.0F);
	public static int LARGE_GAP = ReaderUtils.dpToPixels(110.0F);
	public static int STATE_NONE = 0;
	public static int STATE_BACKWARD = 2;
	// 页面上边距
	public static int marginLeft = ReaderUtils
	        .dpToPixels(AppSettings.getInstance().getTopMargin());
	// 页面左右边距
	public static int bottomOffset = ReaderUtils.dpToPixels(AppSettings.getInstance()
	        .getLeftMargin());
	public static int bottomInset = ReaderUtils.dpToPixels(AppSettings.getInstance()
	        .getRightMargin());
	public static int bottomPadding = ReaderUtils.dpToPixels(AppSettings.getInstance()
	        .getBottomMargin());
	private boolean hasPendingKeyAction;
	private boolean hasPendingMenuAction;
	PopupWindow popupWindow;
	ZoomView zoomView;
	Bitmap zoomBitmap;
	Bitmap contentBitmap;
	Point magnifierPosition;
	boolean popupShowing;
	int lineHeight;
	int lineSpacing;
	int charSpacing;
	final byte[] pageLock = new byte[0];
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RandomSource bookReader = null;
	float scrollOffset = 0;
	int pageWidth = -1;
	int pageHeight = -1;
	Handler handler = null;
	CircularObjectDeque chapterList = new CircularObjectDeque();
	/** 是否为最后一页 */
	boolean atLastPage = false;
	/** 是否为边界页 */
	boolean isAtPageEdge = false;
	volatile boolean isLoading = false;
	private boolean heShown = false;
	boolean flinging = false;
	private boolean hasPendingPrev = false;
	private boolean hasBottomHandle = false;
	float downX = 0, endTouchX = 0, downY = 0, selectEndY = 0;
	int dragDirection = 0;
	private boolean hasMovedBeyondSlop = false;
	private boolean flingFlag = false;
	Matrix matrix = new Matrix();
	boolean animating = false;
	private boolean drawingActive = false;

	private BrowseHistory selection = new BrowseHistory();

	private boolean canTurnPage = true;

	boolean isMagnifierBelow = true;

	Runnable drawRunnable = new HidePopupTask(this);

	Handler uiHandler = new DrawHandler(this);

	AppSettings settings = AppSettings.getInstance();
	private String bookPath;
	private String bookFormat;
	private int chapterIndex;

	/**
	 * Returns false when the scroll is not at a page boundary, so the caller scrolls normally;
	 * true means the scroll was consumed at the first or last page.
	 */
	private boolean scrollPage(float dy, boolean fromPrevious) {
		boolean containsPage = true;
		// In layout mode 1 scrolling never turns pages here.
		if (chapterList != null && settings.getLayoutMode() == 1) {
			containsPage = false;
		}
		else if (chapterList != null && chapterList.size() != 0) {
            // Scrolling up while at the last page pins the offset to the top of the first cached
            // page.
            if (dy < 0.0f && atLastPage
			        && scrollOffset >= -((PageBitmap) chapterList.peekFirst()).getTopOffset()) {
				// 尾页顶部
				scrollOffset = -((PageBitmap) chapterList.peekFirst()).getTopOffset();
				flinging = false;
				resetScroll();
				// A 4-pixel threshold ignores jitter; canTurnPage is cleared so one gesture turns
				// at most one page.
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

	private boolean updateSelection(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		// The touch height is clamped into the text area so a drag above or below the page still
		// maps to its first or last line.
		if (y < marginLeft) {
			y = marginLeft;
		}
		if (y > marginLeft + pageHeight) {
			y = marginLeft + pageHeight;
		}

		// While a handle is dragged the touch point is shifted by the handle circle's height so
		// the character under the circle is used, not the one under the finger.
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
			// Case -1 is the start handle and case 1 the end handle; the start handle resolves
			// against the end line.
			switch (dragDirection) {
			case -1:
				index = getCharIndexAt(x, y, y);
				break;
			case 1:
				index = getCharIndexAt(x, y, false);
				break;
			default:
				index = getCharIndexAt(x, y, false);
				break;
			}
			boolean selectedRangeIntersects = false;
			if (dragDirection == -1) {
				if (ApplicationInit.getItems() != null && ApplicationInit.getItems().size() > 0) {
					for (NoteBean note : ApplicationInit.getItems()) {
						boolean intersects;
						// For the start handle a note covers the index when start <= index < end;
						// for the end handle when start < index <= end, matching the side each
						// handle moves from.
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
					// With no current selection a new empty range is made and the end point is set
					// to the touch.
					favoriteManager = new NoteBean();
					endTouchX = x;
					selectEndY = y;
				}
				int startX = (int) ev.getX();
				int startY = (int) ev.getY();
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
						// The magnifier is placed above the finger by default; when that would put
						// it off the top of the view it flips below the finger with the
						// upward-pointing bitmap.
						int posY = (int) (ev.getY() - zoomBitmap.getHeight() - MEDIUM_GAP);
						if (posY < 0) {
							// 上方放不下时放大镜显示在手指下方
							posY = (int) (ev.getY() + LARGE_GAP);
							zoomBitmap = getMagnifierUp().getBitmap();
							zoomView.setZoomBitmap(zoomBitmap);
							isMagnifierBelow = false;
						}

						zoomView.setMagnifierDown(isMagnifierBelow);
						// When the handle moved, the magnifier follows it horizontally; otherwise
						// only its height tracks the finger so it does not jump sideways.
						if (isOverLapped)
							magnifierPosition.set(
							        startX - zoomBitmap.getWidth() / 2, posY);
						else
							magnifierPosition.set(magnifierPosition.x, posY);
						if (isOverLapped) {
							long startIndex = getCharIndexAt(downX, downY,
							        selectEndY);
							long endIndex = getCharIndexAt(endTouchX,
							        selectEndY, false);
							// A zero-length selection is stretched by one character where the next
							// index exists, so a range is never stored with start equal to end.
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
									// A drag that would cover, start inside or end inside any
									// saved note is refused, so new selections never overlap
									// existing notes.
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
							// Start is only moved while it stays before the end, and end only
							// while it stays after the start, so the range keeps start below end.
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
							// Building the cache can yield null; the cache is disabled and rebuilt
							// once before giving up, and the magnifier keeps its old content when
							// both tries fail.
							if (bitmap == null) {
								disableDrawingCache();
								((View) getParent()).buildDrawingCache(true);
								bitmap = ((View) getParent())
								        .getDrawingCache(true);

							}
							if (bitmap != null) {

								int top = tempy < 0 ? 0 : tempy;

								// The source window starts half a line-spacing above the selected
								// line and spans one line plus two spacings, so the handle's line
								// sits in the middle of the magnifier with a margin of
								// neighbouring text above and below.
								top -= lineSpacing / 2;
								int height = lineHeight + lineSpacing * 2;

								// Scale maps that window height onto the magnifier bitmap minus
								// 25dp of frame; for example a 150px magnifier with 25dp as 50px
								// and a 50px window gives scale 2.0, so each source pixel becomes
								// two.
								float scale = (float) (zoomBitmap
								        .getHeight() - ReaderUtils
								        .dpToPixels(25.0F))
								        / (float) height;

								// Source width is the magnifier width minus 10dp, divided by the
								// scale, so after scaling the crop fills the magnifier
								// horizontally.
								int width = (int) ((zoomBitmap.getWidth() - ReaderUtils
								        .dpToPixels(10.0F)) / scale);

								int left;

								// Count is the number of whole character cells between the left
								// margin and the handle; each cell is lineHeight plus charSpacing
								// wide, so the glyph width is taken to equal the line height.
								int count = (startX - bottomOffset)
								        / (lineHeight + charSpacing);

								// The start handle sits before its character, so the crop is
								// anchored one cell further left than for the end handle.
								if (dragDirection == -1) {
									left = count - 1;
								}
								else {
									left = count;
								}

								left = bottomOffset + left
								        * (lineHeight + charSpacing);
								// The crop is shifted left by half the cells it can hold, which
								// centres the handle's character in the magnifier.
								int num = width / (lineHeight + charSpacing)
								        - 1;
								left -= (num / 2)
								        * (lineHeight + charSpacing);
								if (left < 0)
									left = 0;
								if (AppSettings.getInstance().getLayoutMode() == 1) {
									left += PageCurlUtils.getBoxRect().left;

								}
								// Bitmap.createBitmap throws if the crop runs past the right edge
								// of the cache, so left is pulled back until it fits.
								if (left + width > bitmap.getWidth()) {
									while (left + width > bitmap.getWidth())
										left--;
								}

								// The same bound applies at the bottom; top is clamped after this
								// because a cache shorter than the window would make it negative.
								if (top + height > bitmap.getHeight()) {
									top = bitmap.getHeight() - height;

								}
								if (top < 0)
									top = 0;

								// The crop is cut first and scaled second so the matrix acts only
								// on the small window and not on the whole page cache.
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
		LineState state;

		// Each row advances by one line plus spacing, or by an inline item's own height when one
		// is hit at that row.
		for (float y = startY; y <= endY; y += (state != null && state.enabled) ? state.value
		        : lineHeight + lineSpacing) {
			float leftValue = getPageProgress(marginLeft + y);
			boolean needSep = isParagraphEnd(marginLeft + y);
			computeOffsetAt(marginLeft + y);

			float left1 = 0;
			if (y > startY) {
				left1 = getLineOffset(marginLeft + y);
			}

			float left = leftValue > 0 ? lineHeight + leftValue
			        : pageWidth - charSpacing - bottomInset;
			// 最后一行只绘制到选择结束位置
			if ((needSep ? AppSettings.getInstance().getParagraphSpacing() + y : y)
			        + (lineHeight + lineSpacing) > endY)
				left = endX;
			// A row ending one character-gap short of the right margin is extended to the margin
			// so full lines have no ragged gap.
			if (charSpacing + left == pageWidth - bottomInset) {
				left = pageWidth - bottomInset;
			}

			float top = y + marginLeft; // 加上顶部页边距，y值在上页边距下
			state = pageHitAt(scrollOffset - top);
			float bottom = top + ((state != null && state.enabled) ? state.value : height);
			if (top < marginLeft)
				top = marginLeft;
			if (bottom > marginLeft + pageHeight) {
				bottom = marginLeft + pageHeight;
			}
			// Rows over an inline item are skipped, and rows entirely outside the text area draw
			// nothing.
			if ((state == null || !state.enabled)
			        && (bottom >= marginLeft && top <= marginLeft + pageHeight)) {
				// draw selection
				if (left1 > 0) {
					canvas.drawRect(left1, top, left, bottom, selectionPaint);
				}
				else
					canvas.drawRect(startX, top, left, bottom, selectionPaint);

			}

			float leftMargin = bottomOffset;
			// After the first row, rows start at the left margin less one character gap.
			startX = leftMargin > charSpacing ? leftMargin - charSpacing : leftMargin;
			if (needSep || (state != null && state.enabled)) {
				y += AppSettings.getInstance().getParagraphSpacing();
			}
		}
	}

	private boolean selectNoteAt(float notesAtX, float notesAtY) {
		long index = getCharIndexAt(notesAtX, notesAtY, notesAtY);
		if (ApplicationInit.getItems() != null
		        && ApplicationInit.getItems().size() > 0) {
			for (NoteBean notes : ApplicationInit.getItems()) {
				// With no active selection a tap on a note's first character counts as a hit; a
				// note with start equal to end is hit only at that exact index.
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
	 * pageIndex 1 checks cached slot 1, pageIndex 2 slot 3; any other value returns false. The
	 * cache is read under pageLock.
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
	 * Pending menu, drawing, key and overlay states are handled in that order and the tap ends
	 * there; page turning runs only when none is pending.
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
				// Image links take priority over page turns while the page is idle and notes are
				// loaded.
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

			LineState state = pageHitAt(scrollOffset - y);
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
}
