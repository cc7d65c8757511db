/*
 * Lays out the first three pages from the book reader's current position on a background thread.
 * run pulls PageLayout paragraphs one at a time into dest_list, fits them onto PageBitmap pages
 * and stores each full page in draw.chapterList, appended in layout mode 0 or placed at slot i + 2
 * otherwise. After the first page it re-enables auto layout and signals initFinishHandler; after
 * the third it builds or preloads neighbouring pages. Each exit after isLoading is set calls
 * reportReading.
 */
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
	final TextDraw textDraw;

	PageLoadThread(TextDraw textDraw) {
		this.textDraw = textDraw;
	}
	
	/**
	 * 报告用户阅读
	 */
	private void reportReading() {
		Context context = textDraw.context;
		// 增加阅读章节数
		NovelZoneHelper novelZoneHelper = NovelZoneHelper.getInstance();
		// Increments the read count on the NovelZoneHelper singleton when one exists, after
		// logging its pending count.
		if (novelZoneHelper != null) {
			LogUtils.info(new StringBuilder(String.valueOf(novelZoneHelper.getPendingCount())).toString());
			novelZoneHelper.setReadCount(novelZoneHelper.getReadCount() + 1);
		}
	}
	
	@Override
	public final void run() {		
		// Even when skipped because another load is running, initFinishHandler still receives
		// message 0.
		if (textDraw.isLoading) {
			textDraw.initFinishHandler.sendEmptyMessage(0);
			return;
		}
		textDraw.isLoading = true;
		textDraw.disableAutoLayout();
		textDraw.setBookNotes();
		LinkedList<PageLayout> dest_list = new LinkedList<PageLayout>();
		textDraw.settings.getLayoutMode();
		int trailMode = 0;
		int i = 0;
		// 已排版段落的索引在各页之间延续
		int destPageIndex = 0;
		while (i < 3) {
			// Once the first page is stored, auto layout is re-enabled and initFinishHandler is
			// told, so the view can draw while pages two and three are built.
			if (i == 1) {
				textDraw.enableAutoLayout();
				textDraw.postInvalidate();
				textDraw.initFinishHandler.sendEmptyMessage(0);
			}
			
			// layoutY is the running y position on the page; each page starts one line height down.
			float offset = textDraw.lineHeight;
			textDraw.layoutY = offset;
			PageBitmap textPage;
			// Any Throwable from creating the page bitmap, including running out of memory, aborts
			// the whole load after a gc request.
			try { 
				textDraw.updateLayoutSize();
				textPage = new PageBitmap(textDraw.pageWidth, textDraw.getContentBottom(), textDraw.viewHeight);						
			} catch (Throwable th) {
				System.gc();
				textDraw.initFinishHandler.sendEmptyMessage(0);
				textDraw.uiHandler.sendEmptyMessage(0);
				textDraw.isLoading = false;
				textDraw.postInvalidate();
				reportReading();
				LogUtils.error(th);
				return;
			}
			
			try{
				// The anchor is 0 only when both the reader's start offset and charPosition are 0;
				// otherwise it is the reader's end offset.
				final Boolean isZero = (textDraw.bookReader.getStartOffset()==0 && textDraw.charPosition == 0);
				long j = isZero?0: textDraw.bookReader.getEndOffset(); 
				textPage.setAnchorId( j);
			} catch (Exception e) {
				LogUtils.error(e);
			}
			
			boolean needBreakOuter = false;
			// The inner loop lays out queued paragraphs from destPageIndex on; when they run out
			// before the page fills, the outer pass reads one more PageLayout and retries.
			while (!needBreakOuter) {
				while (true) {
					if (destPageIndex >= dest_list.size()) {
						break;
					}
					PageLayout layout = (PageLayout) dest_list.get(destPageIndex);
					// charPosition picks the starting line once, for the first paragraph laid out,
					// and is then cleared.
					if (textDraw.charPosition != 0) {
						layout.selectLineAt(textDraw.charPosition);
						textDraw.charPosition = 0;
					}
					
					float layoutHeight = textDraw.layoutY;
					offset = textPage.layoutParagraph(layout, layoutHeight, textDraw.paint);	
					textDraw.layoutY = offset;
					
					textPage.addParagraph(new PageLayout(layout));
					float layoutViewHeight= textDraw.viewHeight;
					// The page is full once layoutY reaches viewHeight; the last paragraph is then
					// either skipped or restarted on the next page from its current line.
					if (textDraw.layoutY >= layoutViewHeight) {
						boolean bFirstLine = layout.getLineIndex() == -1;

						if (bFirstLine) {
							int layoutLineNo;
							if (textDraw.settings.getLayoutMode() == 1  && textDraw.settings.isReversed() && !layout.isComplete()) {
								layoutLineNo  = (layout.getLineCount() > 1 )? layout.getLineCount() - 1 : 0;
								layout.setCurrentLine(layoutLineNo);
							}
							else {
								// Otherwise a paragraph at line index -1 is passed over on the
								// next page by advancing destPageIndex.
								destPageIndex++;
							}
						}
						
						else {		
							int layoutLineNo = layout.getLineIndex();
							if (textDraw.settings.getLayoutMode() == 1 && textDraw.settings.isReversed() && !layout.isComplete()) {
								layoutLineNo--;
							}
							layout.setCurrentLine(layoutLineNo);
						}
						if (textDraw.chapterList == null) {
							textDraw.initFinishHandler.sendEmptyMessage(0);
							reportReading();
							return;
						}
						
						if (textDraw.settings.getLayoutMode()== 0) {
							textDraw.chapterList.addLast(textPage);
						}
						else{
							textDraw.chapterList.setAt(textPage, i+2);
						}	
						// uiHandler gets message 0 when the third page is stored in mode 1, or
						// when the list holds three pages in mode 0.
						boolean bFirstPageFirst = textDraw.settings.getLayoutMode()== 1  && i == 2;
						boolean bReverse2 = textDraw.settings.getLayoutMode()== 0
								&& textDraw.chapterList.size() == 3;
						if ( bFirstPageFirst|| bReverse2) {
							textDraw.uiHandler.sendEmptyMessage(0);
						}
						
						 offset = textDraw.layoutY- textDraw.lineHeight - textDraw.charSpacing - textDraw.pageHeight;
						 textDraw.layoutY = offset;
						i++;
						needBreakOuter = true;	
						break;		
					} else {
						destPageIndex++;
					}
				}			
				if (!needBreakOuter) {
					PageLayout newLayOut;
					try 
					{
						newLayOut = PageLayout.create(textDraw.bookReader, textDraw.bookFile, textDraw.settings, textDraw.bookReader.getPath(), textDraw.bookFilePath, trailMode);

						// The trailing indent mode of each non-empty paragraph is passed to the
						// next PageLayout.create call.
						if (newLayOut != null && newLayOut.getLineCount() != 0) {				
							trailMode = newLayOut.getTrailingIndentMode();
						}
						
					}
					catch(Exception e){
						LogUtils.error(e);
						textDraw.initFinishHandler.sendEmptyMessage(0);
						textDraw.uiHandler.sendEmptyMessage(0);
						textDraw.isLoading = false;
						textDraw.postInvalidate();
						reportReading();
						return;					
					}	
						
					Boolean bLayOutNull = newLayOut == null;
					// A null layout ends the chapter: a page with paragraphs is kept, an empty
					// page with an empty list gets one more create attempt, otherwise the empty
					// page is recycled; each way, loading stops here.
					if (bLayOutNull) {
						textDraw.atChapterEnd = true;
						textDraw.canScroll = true;
						if (textDraw.chapterList == null) {
							textDraw.initFinishHandler.sendEmptyMessage(0);
							textDraw.uiHandler.sendEmptyMessage(0);
							textDraw.isLoading = false;
							textDraw.postInvalidate();
							reportReading();
							return;
						}
						
						if (textPage.getParagraphs().size() > 0) {					
							if (textDraw.settings.getLayoutMode()== 0) {
								textDraw.chapterList.addLast(textPage);
							} else {
								textDraw.chapterList.setAt(textPage, i + 2);
							}
							if (textDraw.settings.getLayoutMode() == 0) {
								textDraw.buildPrevPage();
							} else {
								textDraw.preloadPage(2);
								textDraw.preloadPage(1);
								textDraw.atChapterEnd = true;
							}
						} else if (textDraw.chapterList.size() == 0) {
							try {
								// This retry passes bookName where the first attempt passed the
								// reader's path.
								newLayOut = PageLayout.create(textDraw.bookReader, textDraw.bookFile, textDraw.settings, textDraw.bookName, textDraw.bookFilePath, trailMode);
								Boolean bnewLayoutNull = (newLayOut != null && newLayOut.getLineCount() != 0);
								if (bnewLayoutNull) {
									newLayOut.getTrailingIndentMode();
								}
								if (newLayOut == null) {
									textDraw.initFinishHandler.sendEmptyMessage(0);
									textDraw.uiHandler.sendEmptyMessage(0);
									textDraw.isLoading = false;
									textDraw.postInvalidate();
									reportReading();
									return;
								}
								textPage.layoutParagraph(newLayOut, textDraw.layoutY, textDraw.paint);
								textPage.addParagraph(newLayOut);
								if (textDraw.settings.getLayoutMode()!= 0) {
									textDraw.chapterList.setAt(textPage, i + 2);
									textDraw.initFinishHandler.sendEmptyMessage(0);
									textDraw.uiHandler.sendEmptyMessage(0);
									textDraw.isLoading = false;
									textDraw.postInvalidate();
									reportReading();
									return;
								} else {
									textDraw.chapterList.addLast(textPage);
								}
								
							} catch (Exception e2) {
								LogUtils.error(e2);
								textDraw.initFinishHandler.sendEmptyMessage(0);
								textDraw.uiHandler.sendEmptyMessage(0);
								textDraw.isLoading = false;
								textDraw.postInvalidate();
								reportReading();
								return;
							}
						} else {
							textPage.recycle();
						}
						textDraw.uiHandler.sendEmptyMessage(0);
						textDraw.initFinishHandler.sendEmptyMessage(0);
						textDraw.isLoading = false;
						textDraw.postInvalidate();
						reportReading();
						return;
					}
					// Each new paragraph is searched for currentText before it is queued.
					if (textDraw.currentText != null) {
						newLayOut.searchText(textDraw.currentText);
					}
					dest_list.add(newLayOut);
				}
			}
		}
		// With all three pages built, mode 0 builds two previous pages and other modes preload
		// slots 2 and 1.
		if (textDraw.settings.getLayoutMode() == 0) {
			textDraw.buildPrevPage();
			textDraw.buildPrevPage();
		} else {
			textDraw.preloadPage(2);
			textDraw.preloadPage(1);
		}
		textDraw.isLoading = false;
		textDraw.postInvalidate();
		//通知一个阅读章节完成
		dest_list.clear();
		reportReading();
	}
}
