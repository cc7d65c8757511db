package com.nd.android.pandareader.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.BrowseHistory;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.PageTurner;
import com.nd.android.pandareader.favorite.bean.NoteBean;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.LogUtils;
import java.util.Iterator;
import java.util.LinkedList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	public static int						paddingSmall				= ReaderUtils.dpToPixels(30.0F);
	public static int						MEDIUM_GAP					= ReaderUtils.dpToPixels(50.0F);
	public static int						STATE_NONE					= 0;
	public static int						STATE_BACKWARD				= 2;

	// 左边框距离
	public static int						marginLeft					= ReaderUtils.dpToPixels(AppSettings.getInstance().getMarginLeft());
	// 底部高度
	public static int						bottomOffset				= ReaderUtils.dpToPixels(AppSettings.getInstance().getBottomOffset());
	// 底部增量
	public static int						bottomInset					= ReaderUtils.dpToPixels(AppSettings.getInstance().getBottomInset());

	final byte[]							pageLock					= new byte[0];
	Paint									paint						= new Paint(Paint.ANTI_ALIAS_FLAG);

	float									downX2						= 0;
	RandomSource							bookReader					= null;
	float									scrollOffset				= 0;
	int										pageWidth					= -1;
	int										pageHeight					= -1;
	boolean									canScroll					= true;

	Handler									handler						= null;
	int										viewHeight					= -1;

	CircularObjectDeque						chapterList					= new CircularObjectDeque();

	TextLayout								bookFile					= null;
	boolean									atLastPage					= false;
	boolean									atChapterEnd;
	String									currentText					= null;
	volatile boolean						isLoading					= false;
	private boolean							heShown						= false;
	boolean									flinging					= false;
	private boolean							hasPendingPrev				= false;
	int										chapterCount				= -1;
	private boolean							hasBottomHandle				= false;
	float									downX						= 0;
	float									endTouchX					= 0;
	float									downY						= 0;
	float									selectEndY					= 0;
	private boolean							hasMovedBeyondSlop			= false;
	private boolean							flingFlag					= false;
	boolean									animating					= false;
	boolean									hasSelection;
	boolean									hasSelection2;
	private boolean							drawingActive				= false;
	private BrowseHistory					selection					= new BrowseHistory();
	private boolean							hasPendingMenuAction;
	private boolean							hasPendingKeyAction;
	Handler									uiHandler					= new DrawHandler(this);
	int										lineHeight;
	int										lineSpacing;
	int										charSpacing;
	String									bookName2;
	AppSettings								settings					= AppSettings.getInstance();
	boolean									canFlip;
	Scroller								scroller;
	PageTurner								pageAnimator;
	private int								lastAction;

	
	private String textAt(float x, float y) {
		String text;
		// In page mode 1 the slot at index 2 is used as the shown page; other modes map the y
		// through the scroll offset across the queued pages.
		if (settings.getPageMode() == 1) {
			try {
				if (chapterList == null) {
					text = "";
				} else {
					PageBitmap page = (PageBitmap) chapterList.getAt(2);
					if (page != null) {
						float yOffset = y - (marginLeft + PageCurlUtils.getBoxRect().top);
						text = page.getTextAt(page.locatePosition(yOffset, settings.getLineGap(), (lineHeight + lineSpacing)).paragraphIndex,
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
			// A scroll offset at or under zero is subtracted from, a positive one added to, so
			// both signs give one page position.
			Position position = getPageAt(scrollOffset <= 0 ? scrollOffset - oc : oc + scrollOffset, false);
			int i = position.index;
			// Null means the point is past the loaded pages; an empty string means nothing was
			// found on page mode 1.
			if (i < chapterList.size() && chapterList.peekFromHead(i) != null) {
				TextPosition textPosition = ((PageBitmap) chapterList.peekFromHead(i)).locatePosition(position.offset,
						settings.getLineGap(), (lineHeight + lineSpacing));
				text = ((PageBitmap) chapterList.peekFromHead(i)).getTextAt(textPosition.paragraphIndex, x, position.offset);
			} else {
				text = null;
			}
		}
		return text;
	}

	private void preloadPage(int index) {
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
		// The page already opens at the first line of the book, so there is nothing earlier to
		// build.
		if (sp == 0 && p.getStartIndex() == 0)
			return;
		PageBitmap buffer = null;
		try {
			paragraph.clear();
			buffer = new PageBitmap(pageWidth, getTextHeight(), viewHeight);
		} catch (Exception e) {
			LogUtils.error(e);
			return;
		}
		int yCursor = p.getStartIndex();
		int extra = 1;
		// With first-line indent on, a split paragraph at the very top of the page counts one
		// extra line, so both the cursor and the line count to keep grow by one.
		if (settings.isFirstLineIndent() && !p.isComplete() && page.getTopOffset() < 0.1) {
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
		// Adds earlier paragraphs in front, walking back from the page's first start position,
		// until one more line would pass the view height; a start position of 0 means the book
		// start was reached.
		while (lineHeight + yInitial + lineSpacing + paragraphGap <= viewHeight && !atLastPage && sp != 0) {
			try {
				PageLayout chapter;
				bookReader.seek(sp, true);
				bookReader.readNext();
				// Steps past the seek point so the paragraph read next ends before the old start,
				// otherwise the same paragraph would be parsed again.
				while (bookReader.getPosition() >= sp)
					bookReader.readNext();
				chapter = PageLayout.create(bookReader, bookFile, settings, bookReader.getPath(), bookName2, indentMode);

				if (chapter != null) {
					if (chapter.getLineCount() != 0)
						indentMode = chapter.getLeadingIndentMode();
					if (paragraph.size() != 0)
						PageBitmap.beginParagraph();
					int maxChunks = chapter.getLineCount();
					if (maxChunks != 0)
						yInitial += (maxChunks * textLineHeight + paragraphGap);

					yCursor += maxChunks;
					lastChunkOffset = chapter.getPageCount(lineHeight, bookReader.getPath());

					if (lastChunkOffset != 0) {
						accumulate = true;
						// When the chapter reports more page lines than text lines, the difference
						// is added to both the line count and the height, e.g. 12 page lines over
						// 9 text lines at 40 px per line adds 3 lines and 120 px.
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
				// The partly built buffer is recycled on any read failure so its bitmap is not
				// leaked.
				buffer.recycle();
				LogUtils.error(e);
				return;
			}
		}
		if (yCursor == 0 && sp == 0) {
			buffer.recycle();
			return;
		}
		downX2 = lineHeight;
		// The collected text is taller than the view, so the top paragraph is trimmed to start
		// partway down.
		if (yInitial > viewHeight) {
			if (!paragraph.isEmpty()) {
				p = (PageLayout) paragraph.getFirst();
				if (p != null) {
					if (p.isComplete()) {
						// A whole top paragraph is dropped only if enough lines stay below it; the
						// start y is then set so the rest ends at the view bottom.
						if (yCursor - lastChunkOffset >= extra) {
							paragraph.removeFirst();
							p = (PageLayout) paragraph.getFirst();
							sp = p.getStartPos();
							downX2 = lineHeight + viewHeight - (yCursor - lastChunkOffset) * textLineHeight;
						}
						((PageLayout) paragraph.getFirst()).setCurrentLine(0);
					} else {
						// Skips the overflow in lines, rounding up, e.g. 50 px over at 40 px per
						// line skips 2 lines, while 80 px skips exactly 2.
						if (((yInitial - viewHeight) % textLineHeight) == 0.0F)
							((PageLayout) paragraph.getFirst()).setCurrentLine((int) ((yInitial - viewHeight) / textLineHeight));
						else
							((PageLayout) paragraph.getFirst()).setCurrentLine((int) ((yInitial - viewHeight) / textLineHeight) + 1);
					}
				}
			}
		} else if (lineHeight + yInitial + lineSpacing + paragraphGap < viewHeight) {
			// The text is shorter than the view, so the start y is pushed down so the text ends at
			// the bottom.
			if (accumulate) {
				downX2 = viewHeight - yInitial - 1;
			} else {
				downX2 = lineHeight + viewHeight - yInitial - 1;
			}
		}
		boolean firstMeasure = true;
		// Lays paragraphs out top down while the y cursor is still inside the view; every entry is
		// removed, laid out or not.
		for (; paragraph.size() != 0;) {
			buffer.setVisibleHeight(bookReader.getHeight());
			if (firstMeasure) {
				buffer.setFirstMeasure(firstMeasure);
				firstMeasure = false;
			}
			if (downX2 <= viewHeight) {
				downX2 = buffer.layoutParagraphFull((PageLayout) paragraph.getFirst(), downX2, paint, true);
				buffer.addParagraph((PageLayout) paragraph.getFirst());
			}
			paragraph.remove();
		}
		// The slot before the index is filled under the TextLayout class lock; an empty result is
		// recycled and not stored.
		synchronized (TextLayout.class) {
			if (chapterList == null || buffer.getParagraphs().size() <= 0) {
				buffer.recycle();
				return;
			}
			chapterList.setAt(buffer, index - 1);
		}
		p = (PageLayout) buffer.getParagraphs().getFirst();
		// Having reached the book start marks this as the first page and ends loading.
		if (sp == 0 && (p == null || p.getStartIndex() == 0)) {
			atLastPage = true;
			isLoading = false;
			return;
		}
		atLastPage = false;
	}

	private void drawSelection3(Canvas canvas) {
		float stx = getCharOffset(downX, downY);
		float sty = computeOffsetAt(downY);
		float endx = computeScrollDelta(endTouchX, selectEndY) + PageCurlUtils.getBoxRect().left - charSpacing;
		float endy = computeOffsetAt(selectEndY);
		Paint paint = new Paint();
		int i = ApplicationInit.getNoteColors()[AppSettings.getInstance().getNoteColorIndex()];
		paint.setColor(i);
		paint.setAlpha(150);
		float rxOffset = lineHeight + lineSpacing / 2;
		float marginRight = pageWidth + PageCurlUtils.getBoxRect().left - bottomInset;
		float yy = marginRight;
		ViewState page;
		// Each pass draws one band of selection; the step is the hit paragraph's height if it is
		// enabled, else one line height plus spacing.
		for (float yOffset = sty; yOffset <= endy; yOffset += (page != null && page.enabled ? page.value : lineHeight
				+ lineSpacing)) {
			float xf = PageCurlUtils.getBoxRect().left + stx - charSpacing;
			float xx = getPageProgress(marginLeft + yOffset);
			boolean hasNote = hasNoteAt(marginLeft + yOffset);
			page = pageHitAt(marginLeft + yOffset);
			float limit = 0;
			if (yOffset > sty)
				limit = getLineOffset(marginLeft + yOffset);
			// The band ends after the last char of the line when that is known, else at the right
			// margin.
			yy = xx > 0 && yy > xx ? xx + lineHeight + PageCurlUtils.getBoxRect().left - charSpacing : marginRight;
			float bottom = (hasNote ? AppSettings.getInstance().getLineGap() + yOffset : yOffset) + (lineHeight + lineSpacing);
			float topOffset = marginLeft + yOffset;

			// The last band stops at the touch end x.
			if (bottom > endy)
				yy = endx;
			if (yy >= marginRight)
				yy = marginRight;
			if (charSpacing + yy == marginRight)
				yy = marginRight;
			// Keeps the band from ending left of where it starts.
			if (limit > yy)
				yy = limit;
			if (limit > 0) {
				canvas.drawRect(limit, topOffset, yy, topOffset + ((page != null && page.enabled) ? page.value
						: rxOffset), paint);
			} else {
				canvas.drawRect(xf, topOffset, yy, topOffset + ((page != null && page.enabled) ? page.value
						: rxOffset), paint);
			}
			// Bands after the first start from the left offset, not the touch x.
			stx = bottomOffset > charSpacing ? bottomOffset - charSpacing : bottomOffset;
			if (hasNote)
				yOffset += AppSettings.getInstance().getLineGap();
		}
	}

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
				// Points past the loaded pages count as having no note.
				if (position.index > chapterList.size() || b == null)
					return false;
				// An empty page at the position falls back to the page before it.
				if (b.getParagraphs().size() == 0 && position.index != 0)
					b = (PageBitmap) chapterList.peekFromHead(position.index - 1);
				TextPosition textPosition = b.locatePosition(position.offset, settings.getLineGap(),
						(lineHeight + lineSpacing));
				// The paragraph index is clamped to the page's paragraphs, so out-of-range hits
				// use the first or last one.
				int index = textPosition.paragraphIndex < 0 ? 0 : textPosition.paragraphIndex;
				if (index >= b.getParagraphs().size())
					index = b.getParagraphs().size() - 1;
				ret = ((PageLayout) b.getParagraphs().get(index)).isLastLine(textPosition.charOffset);
			} else {
				float nYoffset = y - marginLeft;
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

	private boolean handleTap2(MotionEvent e) {
		// Pending menu, drawing and key states each take the tap and send their own message before
		// anything else runs.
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
		// A shown overlay is closed by three messages and the tap ends there.
		if (heShown) {
			handler.sendEmptyMessage(-2);
			handler.sendEmptyMessage(-1);
			handler.sendEmptyMessage(-5);
			heShown = false;
			return true;
		} else {
			// A tap on note text sends that text only when no animation, load or fling is under
			// way.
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
			// The middle third of the width opens a GIF if one was hit, else sends message 2 for
			// the menu.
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
					lastAction = pageAnimator.getTurnDirection();
					// Direction 1 goes to the next page and 2 to the previous; 65 and 66 animate
					// with no page change.
					if (lastAction == 1) {
						isTurnedPage = nextPage();
					} else if (lastAction == 2) {
						isTurnedPage = prevPage();
					} else if (lastAction == 65 || lastAction == 66) {
						isTurnedPage = true;
					}
					if (isTurnedPage && !hasSelection2) {
						flinging = true;
						startPageTurn(lastAction);
					}
				} else {
					// With page turning off, the left third goes forward and the rest goes back.
					if (x < (pageWidth / 3)) {
						nextPage();
					} else {
						prevPage();
					}
				}
			} catch (Exception e1) {
				LogUtils.error(e1);
			}
			return true;
		}
	}

	private PageBitmap buildPage(int i) {
		boolean addFirst = true;
		int offset = -1;
		PageBitmap base = (PageBitmap) chapterList.getAt(i);
		// Returns null once the chapter end has been reached; no page is built past it.
		if (atChapterEnd || chapterList == null || base == null) {
			return null;
		}
		PageBitmap newPage = null;
		int pgIndex;
		PageLayout pa;
		try {
			newPage = new PageBitmap(pageWidth, getTextHeight(), viewHeight);
			atLastPage = false;
			PageLayout p;
			p = (PageLayout) base.getParagraphs().getLast();
			pgIndex = 0;
			if (p != null && p.getLineCount() != 0)
				pgIndex = p.getTrailingIndentMode();
			// The next page goes on from the last paragraph's saved line; with first-line indent
			// on, an unfinished paragraph steps back one line.
			if (p.getLineIndex() != -1) {
				offset = p.getLineIndex();
				if (settings.isFirstLineIndent() && offset > 0 && !p.isComplete())
					offset--;
			} else {
				if (settings.isFirstLineIndent() && !p.isComplete()) {
					offset = p.getLineCount() - 1;
				}
			}
			// Reading goes on from the end of the last paragraph of the base page.
			bookReader.seek(p.getEndPos(), true);
			if (offset >= 0) {
				pa = new PageLayout(p);
				pa.setCurrentLine(offset);
			} else {
				pa = null;
			}
			newPage.setVisibleHeight(bookReader.getHeight());
		} catch (Exception e) {
			if (newPage != null) {
				newPage.recycle();
			}
			LogUtils.error(e);
			return null;
		}
		float pageSize = lineHeight;
		int index = i + 1;
		try {
			// The first pass reuses the split paragraph carried over; later passes read new ones
			// until the laid-out height reaches the view height.
			do {
				if (pa == null || !addFirst) {
					pa = PageLayout.create(bookReader, bookFile, settings, bookReader.getPath(), bookName2, pgIndex);
				}
				if (pa != null && pa.getLineCount() != 0)
					pgIndex = pa.getTrailingIndentMode();

				// End of text: any part-filled page is still stored after the base page and the
				// chapter end is flagged; an empty page is recycled.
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
				// A filled page goes into the slot after the base page and the page count grows by
				// one.
				chapterList.setAt(newPage, index);
				chapterCount++;
			} else {
				newPage.recycle();
				return null;
			}
		}
		return newPage;
	}

	private ViewState pageHitAt(float y) {
		if (chapterList == null)
			return null;
		if (AppSettings.getInstance().getPageMode() == 0) {
			Position position = getPageAt(y, false);

			PageBitmap b = (PageBitmap) chapterList.peekFromHead(position.index);
			// Points past the loaded pages hit nothing.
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
			float nYoffset = y - marginLeft;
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

	private boolean isInFavorite(float x, float y) {
		NoteBean manager = ApplicationInit.getFavoriteManager();
		if (manager == null)
			return false;
		// A non-zero y is passed as true to the char index lookup.
		long offset = getCharIndexAt(x, y, y != 0);
		long start = offset;
		long end = manager.getStartOffset();
		offset = manager.getEndOffset();
		if (ApplicationInit.getItems() != null && ApplicationInit.getItems().size() > 0) {
			for (Iterator<NoteBean> it = ApplicationInit.getItems().iterator(); it.hasNext();) {
				NoteBean bean = it.next();
				// True when the range from this offset to the manager's end offset meets any saved
				// note's range.
				if ((start < bean.getEndOffset() && end > bean.getEndOffset())
						|| (start > bean.getEndOffset() && offset < bean.getStartOffset())
						|| (start <= bean.getStartOffset() && offset >= bean.getEndOffset())
						|| (end <= bean.getStartOffset() && start >= bean.getEndOffset()))
					return true;
			}

		}
		return false;
	}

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
				// Returns -1 when the point is past the loaded pages.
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
				float nYoffset = y - marginLeft;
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

	private void startPageTurn(int direction) {
		LogUtils.info(Integer.valueOf(direction));
		hasSelection = false;
		canFlip = false;
		PointF point2 = pageAnimator.getDownPoint();
		pageAnimator.setMode(255);
		int duration = pageAnimator.getAnimationDuration(direction);
		// Sides 65 and 66 scroll toward a control point; 1 and 2 toward a corner; other values
		// start no scroll.
		if (direction == 65 || direction == 66) {
			final Point controlPoint = pageAnimator.getControlPoint(direction);
			scroller.startScroll((int) point2.x, (int) point2.y, controlPoint.x, controlPoint.y, duration);
		} else if (direction == 1 || direction == 2) {
			Point point = pageAnimator.getCornerPoint(direction);
			scroller.startScroll((int) point2.x, (int) point2.y, point.x, point.y, duration);
		}

		setPercentInvalidate();

		// The view is redrawn now on the main thread and posted from any other thread.
		if (ReaderUtils.isMainThread())
			invalidate();
		else
			postInvalidate();
	}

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
				// The paragraph index is used as found, with no clamp, unlike the other lookups.
				pl = ((PageLayout) b.getParagraphs().get(textPosition.paragraphIndex));
				xf = pl.getLineStartX(textPosition.charOffset);
			} else {
				float nYoffset = y - marginLeft;
				PageBitmap page = (PageBitmap) chapterList.getAt(2);

				TextPosition textPosition = page.locatePosition(nYoffset, settings.getLineGap(), (lineHeight + lineSpacing));
				pl = ((PageLayout) page.getParagraphs().get(textPosition.paragraphIndex));
				xf = pl.getLineStartX(textPosition.charOffset);
			}
		}
		return xf;
	}

}
