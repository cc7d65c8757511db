/*
 * Animates a page turn on the TextDraw view. In layout mode 0, animateTo computes a target scroll
 * offset, stores it in draw.pageIndex and posts this runnable; run then moves scrollOffset toward
 * that target step by step, snaps to it, requests more pages in the turn's direction and sends
 * message 1 to uiHandler. In layout mode 1 the page slots are slid under pageLock and the turn
 * finishes without posting.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.os.Handler;

import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 自动翻页的线程
 */
final class AutoScrollRunnable implements Runnable {
	final TextDraw draw; 	
	/**
	 * Signed gap from scrollOffset to the computed target; starts at Integer.MAX_VALUE and is only
	 * overwritten in layout mode 0.
	 */
	int distance;
	/**
	 * step is the move per frame, scrolled the total moved so far and targetDistance the total to
	 * cover; run stops stepping once |scrolled| reaches |targetDistance|.
	 */
	private int step;
	private int scrolled;
	private int targetDistance;
	int direction;
	
	private AutoScrollRunnable(TextDraw textDraw){
		draw = textDraw;
		distance = Integer.MAX_VALUE;
	}
	
	AutoScrollRunnable(TextDraw textDraw, byte byte0){
		this(textDraw);
	}
	/**
	 * 计算目标的位置
	 * @param next true-下一页，false-上一页
	 * @return int
	 */
	private int computeTarget(boolean next) {
		final int target;
		if (draw.chapterList != null) {
			float topOffset;
			Position position;
			int textHeight;
			if (next) {
				// scrollOffset grows more negative as the reader moves forward, so the next page
				// starts one pageHeight lower; in reversed mode one line height plus spacing is
				// given back so a line repeats across the turn.
				topOffset = draw.scrollOffset - draw.pageHeight;
				if (draw.settings.isReversed())
					topOffset += (float) (draw.lineHeight + draw.lineSpacing);
			} else {
				topOffset = draw.scrollOffset + draw.pageHeight;
				if (draw.settings.isReversed())
					topOffset -= (float) (draw.lineHeight + draw.lineSpacing);
			}
			// Forward turns, and backward turns once more than one pageHeight has been scrolled,
			// look up the page at topOffset and align to a text line; a position past the list
			// targets viewHeight.
			if (next || draw.pageHeight < -draw.scrollOffset) {
				position = draw.getPageAt(topOffset, false);
				if (position.index >= draw.chapterList.size())
					target = draw.viewHeight;
				else {
					int textHeightCalculated = (int) ((PageBitmap)draw.chapterList
							.peekFromHead(position.index)).findYOfOffset(position.offset, draw.settings.getFontSize(), draw.lineHeight + draw.lineSpacing, draw.lineHeight);
					// Shifts topOffset by the gap between the offset inside the page and the y
					// that findYOfOffset returns for it, so the target lines up with a text line.
					float baseOffset = topOffset - ((float) textHeightCalculated - position.offset * 1.0F);
					textHeight = (int) baseOffset;
					return textHeight;
				}
			} else {
				if (draw.atLastPage) {
					textHeight = (int) (-draw.scrollOffset);
					return textHeight;
				} else {
					textHeight = (int) topOffset;
					return textHeight;
				}
			}
		} else {
			LogUtils.error("error ");
			int textHeight = draw.viewHeight;
			return textHeight;
		}
		return target;
	}

	public final void animateTo(int i) {		
		// A turn that draw.scrollPage handles itself ends here, before any state is touched.
		if (i == -1 && draw.scrollPage(-5f,true) || i == 1 && draw.scrollPage(5f,true)) {
			return;
		}
		
		direction = i;
		int scount = 0;
		// Waits at most one 100 ms sleep: the first busy pass sleeps, and the second pass breaks
		// whether or not the view is free.
		while (true) {
			//如果未在翻页且未在加载
			if (!draw.isAtPageEdge && !draw.isLoading && !draw.animating) {
				break;
			}
			if (scount > 0)
				break;
			scount++;
			try {
				Thread.sleep(100L);
				 continue;
			} catch (Exception exception){				
				LogUtils.error(exception);				
				continue; 
			}
		} 
		if (draw.settings.getLayoutMode() == 0) {
			draw.resetScroll();
			int destIndex;
			if (direction == 1) {
				destIndex = computeTarget(true);
				draw.pageIndex = destIndex;				
				distance = draw.pageIndex - (int) draw.scrollOffset;
			} else {
				destIndex = computeTarget(false);
				draw.pageIndex = destIndex;
				distance = draw.pageIndex - (int) draw.scrollOffset;
			}			
		}
		draw.flinging = true;
		draw.removeCallbacks(this);
		boolean font = draw.settings.useFastScroll;
		switch (draw.settings.getLayoutMode()) {
		case 0: 
			targetDistance = -distance;
			// With targetDistance 800 and fast scroll the move takes five steps of 160; otherwise
			// the first step is 800 - direction, 799 forward, and run clamps the second step to
			// the remaining 1.
			step = font ? targetDistance / 5 : targetDistance / 1 - direction;
			scrolled = 0;
			draw.post(this);			
			break;

		case 1: 
			draw.pageCount = direction;
			int mState;
			// RefreshThread holds the same pageLock around its preload, so this slot shuffle does
			// not overlap that rebuild.
			synchronized (draw.pageLock) {
				if (draw.settings.isSplitPage()
						&& !draw.plainTurnRunning){
					mState = draw.pageAnimator.getTurnDirection();					
					if (mState == 1){	
						draw.slidePagesPrevious();
						draw.scrollToNext();
					} else
					if (mState == 2){						
						draw.slidePagesNext();
						draw.scrollToPrevious();							
					}					
					return;
				}
				
				switch (draw.pageCount) {
				case -1:
					draw.slidePagesPrevious();
					draw.scrollToNext();
					break;

				case 1: 
					draw.slidePagesNext();
					draw.scrollToPrevious();
					break;
				}				
			}
			try {
				Thread.sleep(100);
			} catch (Exception exception){			
				LogUtils.error(exception);				
			}
			draw.finishScroll();
			draw.updateCurrentPages();
			draw.disableDrawingCache();
			draw.flinging = false;
			draw.setPercentInvalidate();
			draw.postInvalidate();
			break;
		}
	}

	public final void run() {
		if (Math.abs(scrolled) < Math.abs(targetDistance)) {
			if (Math.abs(step + scrolled) > Math.abs(targetDistance)) {				
				step = targetDistance - scrolled;
			}
			int i = step;
			if (draw.chapterList != null && draw.chapterList.size() != 0) {
				if (i > 0) {
					if (!draw.atFirstPage) {
						if (i > 4){
							draw.handler.sendEmptyMessage(-5);
						}
						if (draw.isLastPageShown()) {		
							if (i > 4){
								draw.uiHandler.sendEmptyMessage(1);
							}
						}
						else
						{
							draw.scrollOffset -= i;		
							if (draw.atChapterEnd){
								draw.uiHandler.sendEmptyMessage(0);
							}
							else{
								// Once the offset passes all but the last two pages, openAsync
								// starts loading further pages unless a load is running.
								if ((int) draw.scrollOffset <= -draw.sumPageHeights(draw.chapterList.size() - 2)
									&& !draw.isLoading) {
									draw.openAsync((Handler) null);
								}
								// On reaching the last page the offset is pinned to its top and
								// atFirstPage is set, which blocks later positive steps.
								if (draw.getCurrentPageIndex()==draw.chapterList.size()-1){			
									draw.scrollOffset=-draw.sumPageHeights(draw.chapterList.size()-1);
									draw.flinging = false;
									draw.atFirstPage=true;
								}
								else{
									draw.uiHandler.sendEmptyMessage(0);
								}
							}
						}
					}
				} else if (i < 0) {		
					draw.atFirstPage = false;
					if (i < -4){
						draw.handler.sendEmptyMessage(-1);						
					}
					if (draw.scrollOffset >= -((PageBitmap)draw.chapterList.peekLast()).getTopOffset() && draw.atLastPage) {
						draw.scrollOffset = -((PageBitmap)draw.chapterList.peekLast()).getTopOffset();
						draw.flinging = false;
					}
					else
					{
						draw.scrollOffset -= i;	
						if (draw.scrollOffset >= -draw.sumPageHeights(2) && !draw.isLoading) {
							if (draw.atLastPage) {		
								draw.uiHandler.sendEmptyMessage(0);
							} else {
								draw.jumpAsync(2,null);
								draw.uiHandler.sendEmptyMessage(0);
							}
						}
						else
						if (draw.scrollOffset >= -draw.sumPageHeights(1)) {
							if (draw.atLastPage) {
								draw.uiHandler.sendEmptyMessage(0);
							} 
						}
						else {
							draw.uiHandler.sendEmptyMessage(0);			
						}
					}			
				}
			}
			else
			{
				if (i < -4){
					draw.handler.sendEmptyMessage(5);
				}
				if (i > 4){
					draw.handler.sendEmptyMessage(1);
				}
			}
			// scrolled advances even when the offset was blocked, so the animation still ends
			// after targetDistance is counted off.
			scrolled += step;
			draw.post(this);
			return;
		}
		if (draw.flinging) {
			// After the last step the offset is snapped to the target animateTo stored in
			// pageIndex, unless atChapterEnd is set and the position lies past the list, where
			// only resetScroll runs.
			Position position = draw.getPageAt(draw.scrollOffset, false);
			if (draw.atChapterEnd && position.index > draw.chapterList.size()){
				draw.resetScroll();
				return;
			}
			draw.scrollOffset = draw.pageIndex;
			draw.flinging = false;
		}
		if (direction == 1) {
			if (draw.scrollOffset < -draw.sumPageHeights(2))
				draw.openAsync(draw.uiHandler);
		} else if (direction == -1) {
			if (draw.scrollOffset > -draw.sumPageHeights(2))
				draw.jumpAsync(2,draw.uiHandler);
		}
		if (ActivityStack.isAppOnTop()) {
			draw.canScroll = false;
		}
		draw.resetScroll();
		draw.uiHandler.sendEmptyMessage(1);
	}

}
