package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;

import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.zone.novelzone.NovelZoneHelper;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.LinkedList;

/**
 * 构建3页的线程<br>
 */
final class PageLoadThread extends Thread{
	final TextDraw Wz;

	PageLoadThread(TextDraw textDraw) {
		Wz = textDraw;
	}
	
	/**
	 * 报告用户阅读
	 */
	private void reportReading() {
		Context context = Wz.context;
		// 增加阅读章节数
		NovelZoneHelper novelZoneHelper = NovelZoneHelper.getInstance();
		if (novelZoneHelper != null) {
			LogUtils.info(new StringBuilder(String.valueOf(novelZoneHelper.getPendingCount())).toString());
			novelZoneHelper.setReadCount(novelZoneHelper.getReadCount() + 1);
		}
	}
	
	@Override
	public final void run() {		
		// isLoading is a plain field, not a lock: this check-then-set only keeps out a second
		// loader, and still releases waiters through initFinishHandler.
		if (Wz.isLoading) {
			Wz.initFinishHandler.sendEmptyMessage(0);
			return;
		}
		Wz.isLoading = true;
		Wz.disableAutoLayout();
		Wz.setBookNotes();
		LinkedList<PageLayout> dest_list = new LinkedList<PageLayout>();
		Wz.settings.getLayoutMode();
		int trailMode = 0;
		int i = 0;
		// 已排版段落的索引在各页之间延续
		int destPageIndex = 0;
		while (i < 3) {
			// After the first page is filled, draw it and release waiters before building pages 1
			// and 2.
			if (i == 1) {
				Wz.enableAutoLayout();
				Wz.postInvalidate();
				Wz.initFinishHandler.sendEmptyMessage(0);
			}
			
			// layoutY is the running y position on the page; each page starts one line height down.
			float offset = Wz.lineHeight;
			Wz.layoutY = offset;
			PageBitmap textPage;
			try { 
				Wz.updateLayoutSize();
				textPage = new PageBitmap(Wz.pageWidth, Wz.getContentBottom(), Wz.viewHeight);						
			} catch (Throwable th) {
				System.gc();
				Wz.initFinishHandler.sendEmptyMessage(0);
				Wz.uiHandler.sendEmptyMessage(0);
				Wz.isLoading = false;
				Wz.postInvalidate();
				reportReading();
				LogUtils.error(th);
				return;
			}
			
			try{
				// At the very start of the book the anchor is 0; otherwise it is the reader's end
				// offset.
				final Boolean isZero = (Wz.bookReader.getStartOffset()==0 && Wz.charPosition == 0);
				long j = isZero?0: Wz.bookReader.getEndOffset(); 
				textPage.setAnchorId( j);
			} catch (Exception e) {
				LogUtils.error(e);
			}
			
			boolean needBreakOuter = false;
			while (!needBreakOuter) {
				while (true) {
					if (destPageIndex >= dest_list.size()) {
						break;
					}
					PageLayout layout = (PageLayout) dest_list.get(destPageIndex);
					// A nonzero charPosition places the layout at that character's line, then the
					// selection is cleared.
					if (Wz.charPosition != 0) {
						layout.selectLineAt(Wz.charPosition);
						Wz.charPosition = 0;
					}
					
					float layoutHeight = Wz.layoutY;
					offset = textPage.layoutParagraph(layout, layoutHeight, Wz.paint);	
					Wz.layoutY = offset;
					
					textPage.addParagraph(new PageLayout(layout));
					float layoutViewHeight= Wz.viewHeight;
					// The paragraph overflowed the page: record where to resume it and close the
					// page.
					if (Wz.layoutY >= layoutViewHeight) {
						boolean bFirstLine = layout.getLineIndex() == -1;

						if (bFirstLine) {
							int layoutLineNo;
							// In layout mode 1 with reversed order, an unfinished first paragraph
							// is resumed from its last line instead of being skipped.
							if (Wz.settings.getLayoutMode() == 1  && Wz.settings.isReversed() && !layout.isComplete()) {
								layoutLineNo  = (layout.getLineCount() > 1 )? layout.getLineCount() - 1 : 0;
								layout.setCurrentLine(layoutLineNo);
							}
							else {
								// A paragraph still at line -1 is taken to be done, so the next
								// page moves to the following paragraph.
								destPageIndex++;
							}
						}
						
						else {		
							int layoutLineNo = layout.getLineIndex();
							if (Wz.settings.getLayoutMode() == 1 && Wz.settings.isReversed() && !layout.isComplete()) {
								layoutLineNo--;
							}
							layout.setCurrentLine(layoutLineNo);
						}
						if (Wz.chapterList == null) {
							Wz.initFinishHandler.sendEmptyMessage(0);
							reportReading();
							return;
						}
						
						if (Wz.settings.getLayoutMode()== 0) {
							Wz.chapterList.addLast(textPage);
						}
						else{
							// Mode 1 inserts at i+2, so the three pages land in reverse order;
							// mode 0 appends.
							Wz.chapterList.setAt(textPage, i+2);
						}	
						boolean bFirstPageFirst = Wz.settings.getLayoutMode()== 1  && i == 2;
						boolean bReverse2 = Wz.settings.getLayoutMode()== 0
								&& Wz.chapterList.size() == 3;
						// Notify the UI once the last of three pages is present: mode 1 after i ==
						// 2, mode 0 at a count of 3.
						if ( bFirstPageFirst|| bReverse2) {
							Wz.uiHandler.sendEmptyMessage(0);
						}
						
						 // Carry the overflow into the next page's start y, minus one line, char
						 // spacing and the page height.
						 offset = Wz.layoutY- Wz.lineHeight - Wz.charSpacing - Wz.pageHeight;
						 Wz.layoutY = offset;
						i++;
						needBreakOuter = true;	
						break;		
					} else {
						destPageIndex++;
					}
				}			
				// Out of laid-out paragraphs: read the next one from the book.
				if (!needBreakOuter) {
					PageLayout newLayOut;
					try 
					{
						newLayOut = PageLayout.create(Wz.bookReader, Wz.bookFile, Wz.settings, Wz.bookReader.getPath(), Wz.bookFilePath, trailMode);

						if (newLayOut != null && newLayOut.getLineCount() != 0) {				
							// The trailing indent mode of a nonempty paragraph is passed on so the
							// next one continues it.
							trailMode = newLayOut.getTrailingIndentMode();
						}
						
					}
					catch(Exception e){
						LogUtils.error(e);
						Wz.initFinishHandler.sendEmptyMessage(0);
						Wz.uiHandler.sendEmptyMessage(0);
						Wz.isLoading = false;
						Wz.postInvalidate();
						reportReading();
						return;					
					}	
						
					Boolean bLayOutNull = newLayOut == null;
					// Null means end of book: store what is on this page and stop loading.
					if (bLayOutNull) {
						Wz.atChapterEnd = true;
						Wz.canScroll = true;
						if (Wz.chapterList == null) {
							Wz.initFinishHandler.sendEmptyMessage(0);
							Wz.uiHandler.sendEmptyMessage(0);
							Wz.isLoading = false;
							Wz.postInvalidate();
							reportReading();
							return;
						}
						
						if (textPage.getParagraphs().size() > 0) {					
							if (Wz.settings.getLayoutMode()== 0) {
								Wz.chapterList.addLast(textPage);
							} else {
								Wz.chapterList.setAt(textPage, i + 2);
							}
							if (Wz.settings.getLayoutMode() == 0) {
								Wz.buildPrevPage();
							} else {
								Wz.preloadPage(2);
								Wz.preloadPage(1);
								Wz.atChapterEnd = true;
							}
						} else if (Wz.chapterList.size() == 0) {
							try {
								newLayOut = PageLayout.create(Wz.bookReader, Wz.bookFile, Wz.settings, Wz.bookName, Wz.bookFilePath, trailMode);
								Boolean bnewLayoutNull = (newLayOut != null && newLayOut.getLineCount() != 0);
								if (bnewLayoutNull) {
									newLayOut.getTrailingIndentMode();
								}
								if (newLayOut == null) {
									Wz.initFinishHandler.sendEmptyMessage(0);
									Wz.uiHandler.sendEmptyMessage(0);
									Wz.isLoading = false;
									Wz.postInvalidate();
									reportReading();
									return;
								}
								textPage.layoutParagraph(newLayOut, Wz.layoutY, Wz.paint);
								textPage.addParagraph(newLayOut);
								if (Wz.settings.getLayoutMode()!= 0) {
									Wz.chapterList.setAt(textPage, i + 2);
									Wz.initFinishHandler.sendEmptyMessage(0);
									Wz.uiHandler.sendEmptyMessage(0);
									Wz.isLoading = false;
									Wz.postInvalidate();
									reportReading();
									return;
								} else {
									Wz.chapterList.addLast(textPage);
								}
								
							} catch (Exception e2) {
								LogUtils.error(e2);
								Wz.initFinishHandler.sendEmptyMessage(0);
								Wz.uiHandler.sendEmptyMessage(0);
								Wz.isLoading = false;
								Wz.postInvalidate();
								reportReading();
								return;
							}
						} else {
							// An empty page is not kept when earlier pages exist.
							textPage.recycle();
						}
						Wz.uiHandler.sendEmptyMessage(0);
						Wz.initFinishHandler.sendEmptyMessage(0);
						Wz.isLoading = false;
						Wz.postInvalidate();
						reportReading();
						return;
					}
					if (Wz.currentText != null) {
						newLayOut.searchText(Wz.currentText);
					}
					dest_list.add(newLayOut);
				}
			}
		}
		// Step back so the view shows the first built page: mode 0 builds two previous pages, mode
		// 1 shifts two and one.
		if (Wz.settings.getLayoutMode() == 0) {
			Wz.buildPrevPage();
			Wz.buildPrevPage();
		} else {
			Wz.preloadPage(2);
			Wz.preloadPage(1);
		}
		Wz.isLoading = false;
		Wz.postInvalidate();
		//通知一个阅读章节完成
		dest_list.clear();
		reportReading();
	}
}
