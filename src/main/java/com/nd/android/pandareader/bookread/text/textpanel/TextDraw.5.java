package com.nd.android.pandareader.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.BrowseHistory;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.PageTurner;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.color.TypefaceManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.file.TextSource;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

// A view that pages through book text.
public class TextDraw extends View implements GestureDetector.OnGestureListener {

	private float cursorY=0;
	float startY=0;
	private GestureDetector gestureDetector;
	private Handler adjustScrollHandler=null;

	PageTurner pageAnimator;
	private volatile PageBitmap currentPage;
	private volatile PageBitmap prevPage;
	private int lastAction;
	Scroller scroller;

	PopupWindow popupWindow;
	boolean popupShowing;
	boolean hasSelection2;

	int lineHeight;
	int charSpacing;
	int lineSpacing;// 行间距离
	

	public static int STATE_NONE = 0;
	public static int STATE_FORWARD = 1;
	public static int STATE_BACKWARD = 2;
	
	public static int MEDIUM_GAP=ReaderUtils.dpToPixels(50.0f);
	public static int paddingSmall=ReaderUtils.dpToPixels(30.0f);
	public static int marginTop =ReaderUtils.dpToPixels(AppSettings.getInstance().getTopMargin());
	public static int marginLeft = ReaderUtils.dpToPixels(AppSettings.getInstance().getLeftMargin());
	public static int marginBottom = ReaderUtils.dpToPixels(AppSettings.getInstance().getBottomMargin());
	public static int marginRight = ReaderUtils.dpToPixels(AppSettings.getInstance().getRightMargin());

	String bookName;
	boolean atChapterEnd;
	final byte[] lock = new byte[0];
	Paint paint = new Paint(1);
	int startLine = 0;
	float lastScrollOffset = 0.0F;
	RandomSource bookReader = null;
	float scrollOffset = 0.0F;
	int pageWidth = -1;
	int pageHeight = -1;
	boolean scrollEnabled = true;
	Handler loadHandler = null;
	Handler noteHandler = null;
	private Handler progressHandler = null;
	int viewHeight = -1;
	PageList chapterList = new PageList();
	TextDrawListener listener = null;
	boolean atLastPage = false;
	private boolean touchConsumed = false;
	private boolean longPressed = false;
	String pendingText = null;
	private TouchTracker touchTracker = new TouchTracker(this, (byte) 0);
	private SelectionTracker selectionTracker = new SelectionTracker(this, (byte) 0);
	boolean isAtPageEdge = false;
	volatile boolean isLoading = false;
	private boolean firstLayout = true;
	boolean dragging = false;
	boolean pageChanged = false;
	int touchState = 0;
	boolean flinging = false;
	Context context = null;
	int pageCount = 0;
	boolean noting = false;
	private boolean drawEnabled = true;
	private Timer timer = null;
	private boolean autoScroll = false;
	private boolean selectionMoved = false;
	float startX = 0.0F;
	Matrix matrix = new Matrix();
	boolean animating = false;
	private NoteBean bookmark = null;
	private BrowseHistory browseHistory = new BrowseHistory();
	private float selectLeft = 0.0F;
	private float selectStartY = 0.0F;
	private float endLineX = 0.0F;
	private float endLineY = 0.0F;
	private boolean isHighlighted = false;
	private boolean needRelayout = true;
	private int turnState = TextDraw.STATE_NONE;
	// pages created here because the list had none at that slot
	private ArrayList extraPages = null;
	private int customWidth = -1;
	private int customHeight = -1;
	Runnable drawRunnable = new DrawTask(this);
	Handler uiHandler = new UiHandler(this);
	AppSettings settings = AppSettings.getInstance();
	private String chapterTitle;


	private void switchPage(int direction){
		
		stopScroll();
		hasSelection2 = false;
		PointF p = pageAnimator.getEdgePoint(direction);		
		pageAnimator.onPress(p.x, p.y, false);			
		lastAction = direction ;
		pageAnimator.setDirection(lastAction);
		pageAnimator.onMove(p.x, p.y, false);
		this.updateCurrentPages();
		pageAnimator.startAnimation(p.x, p.y, false);
	}
	public final int getChapterOffset(){
		int offset=0;
		if(chapterList==null) return offset;
		try{
			// Any failure reading the middle page gives offset 0.
			offset=((PageBitmap)this.chapterList.getAt(2)).findLineHead(2);
		}
		catch(Exception e){}
		return offset;
	}
	public final String getChapterTitle(){
		String title="";
		if(chapterList==null) return title;
		PageBitmap currentPage=(PageBitmap)this.chapterList.getAt(2);
		if(currentPage!=null){
			try{
				PageLayout pa=(PageLayout)currentPage.getParagraphs().get(0);
				title=pa.getLineText(pa.getStartIndex());
				// Titles are cut to at most 30 characters.
				if(title.length()>30)
					title=title.substring(0, 30);
			}
			catch(Exception e){
				LogUtils.debug(e);
				title="";
			}
		}
		return title;
	}

	public final  String getCurrentText(){
		// Empty list or an offset outside the loaded pages gives an empty string, never null.
		if(chapterList.size()==0) return "";
		Position p=getPageAt(scrollOffset,false);
		if(p.index>=0 && p.index<chapterList.size() ){ 
			PageBitmap currentPage=(PageBitmap)this.chapterList.peekFromHead(p.index);
			if(currentPage!=null && currentPage.getParagraphs()!=null&& currentPage.getParagraphs().size()!=0)
			{
				TextPosition startP=currentPage.locatePosition(p.offset,settings.getLayoutMode(),lineHeight+lineSpacing);
				PageLayout pp=(PageLayout)currentPage.getParagraphs().get(startP.paragraphIndex);
				int startCharPos=pp.getLineStart(startP.charOffset);
				String text=currentPage.getTextSnippet(startP.paragraphIndex,startCharPos);
				
				return text;
			}
			else{
				return "";
			}
		}
		else{
			return "";
		}
	}

	public final void release()
	{
		if(bookReader!=null) bookReader.close();
		if(chapterList!=null){
			// Scroll mode (turn mode 0) may hold any number of pages, so all are recycled; curl
			// mode uses only the five fixed slots 0..4.
			if(settings.getTurnMode()==0){
				for(int i=0;i<chapterList.size();i++){
					if(chapterList.peekFromHead(i)!=null)
					((PageBitmap)this.chapterList.peekFromHead(i)).recycle();
				}
			}
			else{
				for(int i=0;i<=4;i++){
					PageBitmap bm=(PageBitmap)this.chapterList.getAt(i);
					if(bm !=null)
					bm.recycle();
				}
			}
			chapterList.clear();
			chapterList=null;
		}
		if(this.pageAnimator!=null){
			PageTurner tp=pageAnimator;
			pageAnimator=null;
		}
		
		currentPage=null;
		prevPage=null;
		browseHistory=null;
		browseHistory=new BrowseHistory();
		listener=null;
		// The list is set to null after clearing, so the view must be loaded again before any
		// method that reads chapterList.
		System.gc();
	}
	
	public final boolean isReady()
	{
		return isHighlighted;
	}
	
	public final void resetScroll(){
		if(!animating){
			// 重置分页滚动状态
			flinging=false;
			isAtPageEdge=false;
			scroller.forceFinished(true);
			uiHandler.sendEmptyMessage(1);
		}
	}
	public final void slidePagesNext(){
		
			// The page leaving slot 0 is recycled before the slot is overwritten, so its bitmap is
			// freed exactly once.
			PageBitmap bm=(PageBitmap)chapterList.getAt(0);
			if(bm!=null)
				bm.recycle();
			if(chapterList.getAt(0)!=null)
				atLastPage=false;
			chapterList.setAt(null, 0);
			// Shifts slots 1..4 down by one and empties slot 4; slot 2 stays the current page, so
			// after this the old next page becomes current.
			for(int i=0;i<4;i++){
				PageBitmap nextBm=(PageBitmap)chapterList.getAt(i+1);
				chapterList.setAt(nextBm, i);
			}
			chapterList.setAt(null, 4);
		}
	public final void slidePagesPrevious(){
		
		PageBitmap bm=(PageBitmap)chapterList.getAt(4);
		if(bm!=null)
			bm.recycle();
		if(chapterList.getAt(4)!=null)
			atChapterEnd=false;
		chapterList.setAt(null, 4);
		// Mirror of slidePagesNext: slots 0..3 move up by one, slot 4's page is recycled and slot
		// 0 is left empty for the new previous page.
		for(int i=4;i>0;i--){
			PageBitmap nextBm=(PageBitmap)chapterList.getAt(i-1);
			chapterList.setAt(nextBm, i);
		}
		chapterList.setAt(null, 0);
	}
	
	public final void finishScroll(){
		if(scroller.isFinished()){
			animating=true;
			
			
			if(! (settings.isAutoRefreshOff() ) ){
					 this.computeScroll();
					 invalidate();
			}
		}
	}
	public final void close(){
		if(popupWindow!=null){
			removeCallbacks(drawRunnable);
			popupShowing=false;
			popupWindow.dismiss();
		}
		if(this.timer!=null){
			timer.cancel();
			timer=null;
		}
		
		if(ApplicationInit.getFavoriteManager()!=null){
			setNoting(false);
			ApplicationInit.setFavoriteManager((NoteBean)null);
			applyPaintToVisiblePages();
			invalidate();
		}
		
	}
	
	public final void disableAutoLayout(){
		this.drawEnabled=false;
	}
	
	public final void enableAutoLayout(){
		this.drawEnabled=true;
	}
	
	// Returns the text of a loaded paragraph, preferring one longer than 20 characters.
	public final String findTitleText()
	{
		String sampleText=null;
		if(settings.getTurnMode()==0){
			for(int i=0;i<chapterList.size();i++){
				PageBitmap pg=(PageBitmap)chapterList.peekFromHead(i);
				if(pg!=null && pg.getParagraphs()!=null && pg.getParagraphs().size()>0){
		pp:			for(int p=0;p<pg.getParagraphs().size();p++){
						StringBuffer text=((PageLayout)pg.getParagraphs().get(p)).getText();
						if(text!=null && text.length()>20){
							sampleText=text.toString();	
							break pp;
						}
					}
				}
			}

			if(sampleText==null){
				for(int i=0;i<chapterList.size();i++){
					PageBitmap pg=(PageBitmap)chapterList.peekFromHead(i);
					if(pg!=null && pg.getParagraphs()!=null && pg.getParagraphs().size()>0){
		pp:				for(int p=0;p<pg.getParagraphs().size();p++){
							StringBuffer text=((PageLayout)pg.getParagraphs().get(p)).getText();
							if(text!=null && text.length()>0){
								sampleText=text.toString();	
								break pp;
							}
						}
					}
				}
				return sampleText;
			}
			return sampleText;
		}
		for(int i=0;i<=4;i++){
			PageBitmap pg=(PageBitmap)chapterList.getAt(i);
			if(pg!=null && pg.getParagraphs()!=null && pg.getParagraphs().size()>0){
		pp:		for(int p=0;p<pg.getParagraphs().size();p++){
					StringBuffer text=((PageLayout)pg.getParagraphs().get(p)).getText();
					if(text!=null && text.length()>20){
						sampleText=text.toString();	
						break pp;
					}
				}
			}
		}

		if(sampleText==null){
			for(int i=0;i<=4;i++){
				PageBitmap pg=(PageBitmap)chapterList.getAt(i);
				if(pg!=null && pg.getParagraphs()!=null && pg.getParagraphs().size()>0){
		pp:			for(int p=0;p<pg.getParagraphs().size();p++){
						StringBuffer text=((PageLayout)pg.getParagraphs().get(p)).getText();
						if(text!=null && text.length()>0){
							sampleText=text.toString();	
							break pp;
						}
					}
				}
			}
			return sampleText;
		}
		return sampleText;
	}
		


	public final void startRefresh(){
		
		new RefreshThread(this).start();
	}
	

	public final BrowseHistory getTextConfig(){
		return browseHistory;		
	}
	public final void clearListener(){
		listener=null;
	}
	
	/**
	 * isLoading guards against overlapping loads; it is set and cleared around a synchronous call,
	 * so it only blocks re-entry from work that runs during that call.
	 */
	public final void scrollToNext(){
		if(isLoading)return;
		else{
		isLoading=true;
		this.preloadPage(1);
		isLoading=false;
		}
	}
	public final void scrollToPrevious(){
		if(isLoading)return;
		else{
		isLoading=true;
		this.buildPage(3);
		isLoading=false;
		}
	}

	public final boolean isNoteMode(){
		return noting;
	}
	
	public final float getStartX(){
		return  startX;
	}
	
	public final float getStartY(){
		return startY;
	}
	public final int getCurrentPageIndex(){
		int index=2;
		if(settings.getTurnMode()==0){
			Position p=getPageAt(scrollOffset,true);
			index=p.index;
		}
		return index;
	}
	
	
	public final NoteBean getBookmark(){
		return bookmark;
	}
	
	public final int getPageBottom(){
		return pageHeight;
	}
	public final String getBookName(){
		return this.bookName;
	}
	
	public final float fillTextSegments(NoteBean selection){//top edge of selected text box
		float selectedTop=0;
		 float searchBottom=computeOffsetAt(startY);
		 selectedTop=searchBottom;
		 long endPos=computeCharPosition(marginLeft+1,searchBottom,searchBottom);
		 PageBitmap.resetCache();
		 int selectionRight=pageWidth;
		 int selectionLeft=marginLeft;
			if(settings.getTurnMode()==1){
				Rect rect=PageCurlUtils.getBoxRect();
				selectionLeft=rect.left;
				selectionRight=rect.right;
				
			}
		 // Moves down one line at a time until the character under the left margin reaches the
		 // selection end or the page bottom is passed; the result is the top of that line.
		 while(searchBottom<=pageHeight && selection!=null && endPos<selection.getEnd()){
				searchBottom+=(float)(lineHeight+lineSpacing);
				endPos=computeCharPosition(marginLeft+1,searchBottom,searchBottom);
		 }
		 selectedTop=searchBottom-lineHeight;
		 return selectedTop;
	}
	
	public final float findOffsetBefore(NoteBean searchText,float offset){
		//search from the given offset (or startY) backward
		float searchTop=0;
		if(offset<0)
			offset=startY;
		 searchTop=computeOffsetAt(offset);
		 long endPos=computeCharPosition(marginLeft+1,offset,offset);
		 
		 // Moves up one line at a time until the character under the left margin is at or before
		 // the search start, or the top is passed.
		 while(searchTop>=0 && searchText!=null && endPos>searchText.getStart()){
			 searchTop-=(float)(lineHeight+lineSpacing);
				endPos=computeCharPosition(marginLeft+1,searchTop,searchTop);
		 }
		 return searchTop;
	}
	public final long computeCharPosition(float left,float top,float bottom){//获取x,y坐标所在的字节位置
		long result=-1;
		
		if(settings.getTurnMode()==1){
			float realTop=top-marginTop;
			float realBottom=bottom-marginTop;
			if(this.chapterList!=null){
				PageBitmap currentPage=(PageBitmap)this.chapterList.getAt(2);
				// Only points inside the middle page's content band (between its top offset and
				// content bottom, measured below the top margin) are resolved; anything else
				// yields -1.
				if(currentPage!=null && !(realTop<currentPage.getTopOffset()) && !(realBottom>currentPage.getContentBottom())){
					TextPosition cursor=currentPage.locatePosition(realTop, settings.getLayoutMode(), lineHeight+lineSpacing);
					
					int paraIndex=cursor.paragraphIndex;
					// The paragraph index is clamped into the page's paragraph list so a point
					// past the last line maps to the last paragraph instead of throwing.
					if(paraIndex<0)paraIndex=0;
					if(paraIndex>=currentPage.getParagraphs().size())
						paraIndex=currentPage.getParagraphs().size()-1;
					int start=((PageLayout)currentPage.getParagraphs().get(paraIndex)).getLineStart(cursor.charOffset);
					int newIndex=currentPage.getCharIndexAt(paraIndex,start,left);
					result=currentPage.getParagraphIdAt(paraIndex,newIndex,false);
					// Values below -1 are folded to their absolute value, so callers see either -1
					// for no hit or a non-negative position.
					if(result<-1){
						result=Math.abs(result);
					}
					return result;
				}
			}
			result=-1;
		}
		else if(chapterList.size()==0){
			result=0;
		}
		else{
		// The page is located from the scroll offset plus the distance of the point below the top
		// margin; the sign is flipped when the offset is zero or negative so the point still moves
		// with the scroll. Example: offset 300, top 150, margin 50 gives 400.
		Position p=getPageAt(scrollOffset<=0?(scrollOffset-top+marginTop):(scrollOffset+top-marginTop),false);
		PageBitmap currentPage=(PageBitmap)this.chapterList.peekFromHead(p.index);
		if(p.index<=chapterList.size() && currentPage!=null){
			TextPosition charIndex=null;
			int foundLoc=0;
			// A page with no paragraphs falls back to the page before it, unless it is the first
			// one.
			if(currentPage.getParagraphs().size()==0 && p.index!=0){
				currentPage=(PageBitmap)this.chapterList.peekFromHead(p.index-1);
			}
			charIndex=currentPage.locatePosition(p.offset,settings.getLayoutMode(),lineHeight+lineSpacing);
			int start=((PageLayout)currentPage.getParagraphs().get(charIndex.paragraphIndex)).getLineStart(charIndex.charOffset);
			foundLoc=currentPage.getCharIndexAt(charIndex.paragraphIndex,start,left);
			result=currentPage.getParagraphIdAt(charIndex.paragraphIndex,foundLoc,false);
			if(result<-1){
				result=Math.abs(result);
			}
			
		}
		else
			result=-1;
		}
		
		return result;
	}

	public final void resetTurnState(){
		turnState=STATE_NONE;
		needRelayout=true;
	}

	public final void turnPage(int direction){
		// Placeholder pages created for empty slots are kept in extraPages so they stay referenced
		// while the animation draws them.
		if(extraPages==null){
			extraPages=new ArrayList<>();
		}
		if(chapterList.getAt(0)!=null){
			prevPage=(PageBitmap)chapterList.getAt(0);
		}
		else{
			prevPage=new PageBitmap(pageWidth,getContentBottom(),viewHeight);
			extraPages.add(prevPage);
		}
		prevPage.prepare();
		currentPage=(PageBitmap)chapterList.getAt(2);
		if(currentPage==null){
			currentPage=new PageBitmap(pageWidth,getContentBottom(),viewHeight);
			currentPage.prepare();
			extraPages.add(currentPage);
		}
		stopScroll();
		hasSelection2 = false;
		if(pageAnimator != null) {
			PointF p = pageAnimator.getEdgePoint(direction);
			pageAnimator.onPress(p.x, p.y, false);
			lastAction = direction ;
			pageAnimator.setDirection(lastAction);
			pageAnimator.onMove(p.x, p.y, false);
			pageAnimator.startAnimation(p.x, p.y, false);
		}
		// Direction 2 counts as a forward turn; every other value is treated as backward.
		if(direction==2){
			turnState=STATE_FORWARD;
		}
		else{
			turnState=STATE_BACKWARD;
		}
		startPageTurn(direction);
	}

	public final void jumpAsync(int index, Handler handler){
		new JumpThread(this, index, handler).start();
	}

	public final void loadBook(long position, int startLine, int offset){
		if(settings.getTurnMode()==1){
			int widthPixels;
			if(customWidth==-1){
				widthPixels=context.getResources().getDisplayMetrics().widthPixels;
			}
			else{
				widthPixels=customWidth;
			}
			int heightPixels;
			if(customHeight==-1){
				heightPixels=context.getResources().getDisplayMetrics().heightPixels;
			}
			else{
				heightPixels=customHeight;
			}
			if(!settings.isFullScreen()){
				// Outside full screen the status bar height is removed so the page turner covers
				// only the visible area.
				heightPixels-=StatusBarUtil.getStatusBarHeight((Activity)context);
			}
			if(pageAnimator==null){
				pageAnimator=new PageTurner(widthPixels,heightPixels);
			}
			else{
				pageAnimator.setScreenSize(widthPixels,heightPixels);
			}
		}
		if(pageCount!=0){
			this.scrollTo(0, 0);
			pageCount=0;
		}
		if(bookReader.getFile()!=null){
			long startPos;
			try{
				bookName=bookReader.getName();
				// With no offset, position -1 opens near the end of the file: 60 bytes before its
				// length when it is longer than 60, otherwise at the start.
				if(offset==0){
					if(position==-1L){
						if(bookReader.length()>60L){
							bookReader.seek(bookReader.length()-60L,false);
							startPos=0L;
						}
						else{
							bookReader.seek(0L,true);
							startPos=0L;
						}
					}
					else{
						bookReader.seek(position,true);
						startPos=0L;
					}
				}
				else{
					// With an offset, reading moves to the start of the next full line or
					// paragraph so layout does not begin mid-line; startPos records where that
					// landed.
					bookReader.seek(offset,true);
					bookReader.readLine();
					if(bookReader.getPosition()!=0L){
						bookReader.nextParagraph();
					}
					if(bookReader.getPosition()>offset){
						bookReader.readLine();
					}
					startPos=bookReader.getPosition();
				}
			}
			catch(Exception e){
				// A failed seek drops the reader and returns before any page is recycled or paint
				// is changed.
				LogUtils.error(e);
				bookReader=null;
				return;
			}
			recycleAllPages();
			try{
				// The starting line count must match the seek chosen above: counted up to
				// length-60 for the end-of-file case, taken from the caller when no offset is
				// given, else counted from startPos to the offset.
				if(position==-1L && bookReader.length()>60L){
					this.startLine=((TextSource)bookReader).countLines(bookReader.getPosition(),bookReader.length()-60L);
				}
				else if(offset==0){
					this.startLine=startLine;
				}
				else{
					this.startLine=((TextSource)bookReader).countLines(startPos,offset);
				}
			}
			catch(IOException e){
				LogUtils.trace();
			}
			atChapterEnd=false;
			lastScrollOffset=scrollOffset;
			lineSpacing=settings.getLineSpacing();
			charSpacing=settings.getCharSpacing();
			float scaledDensity=getContext().getResources().getDisplayMetrics().scaledDensity;
			// Line height in pixels is the text size plus 12, scaled and rounded. Example: size 18
			// at scaledDensity 2.0 gives 30*2+0.5 = 60.
			lineHeight=new Float(scaledDensity*(settings.getTextSize()+12)+0.5F).intValue();
			scrollOffset=0.0F;
			paint.setTextSize(lineHeight);
			paint.setSubpixelText(true);
			paint.setStrokeWidth(1.0F);
			paint.setColor(settings.getTextColor());
			paint.setTypeface(TypefaceManager.getTypeface(settings.getTypefaceIndex()));
		}
	}

	public final void openAsync(Handler handler){
		new OpenThread(this, handler).start();
	}

	// Returns false once the scroll reaches a page border.
	public final boolean scrollContent(float distance){
		boolean result=true;
		if(scrollEnabled || isLoading){
			if(scrollPage(distance,true)){
				result=false;
			}
			else{
				scrollOffset-=distance;
				postInvalidate();
			}
		}
		return result;
	}
	
	private long noteOffset=-1;
	private int noteCharIndex=-1;
	public final boolean selectText(long startPara, int startOffset) {

		float top;
		PageBitmap currentPage=null;
		// Selection is refused while the view is busy, and repeated requests for the same
		// paragraph and offset are ignored.
		if(this.isIdle2()==false)
			return false;
		if(noteCharIndex==startOffset && noteOffset==startPara)
			return false;
		// On the last page in scroll mode the scroll offset is pulled back by the page offset
		// before coordinates are computed.
		if(this.atLastPage && settings.getTurnMode()==0)
			this.scrollOffset-=this.getPageOffset();	
		
		noteCharIndex=startOffset;
	    noteOffset=startPara;	
	    long textId=-1;
	    
	    int pageSt;
	    int pageEnd;
	    // Scroll mode searches every loaded page from the scroll offset; curl mode searches slots
	    // 2 to 4 from the top of the page box.
	    if(settings.getTurnMode()==0){
	    	pageEnd=this.chapterList.size();
	        top=this.scrollOffset;
	    	pageSt=0;
	    }
	    else{
	    	top=PageCurlUtils.getBoxRect().top+marginTop;
	    	pageSt=2;
	        pageEnd=5;
	    }
		for(int pp=pageSt;pp<pageEnd;pp++){
			
	    if(chapterList!=null)
	    {
	    	if(settings.getTurnMode()==0)
		    currentPage=(PageBitmap)this.chapterList.peekFromHead(pp);
	    	else
	    		currentPage=(PageBitmap)this.chapterList.getAt(pp);
	    }
	    // The search stops at the first missing or unrendered page, so later pages are never
	    // checked.
	    if(currentPage==null || currentPage.getBitmap()==null) 
	    	break;
		int count=currentPage.getParagraphs().size();
	
		for(int i=0;i<count;i++){

			PageLayout pPara=(PageLayout)currentPage.getParagraphs().get(i);
			// Consecutive layout entries with the same start position are lines of one paragraph
			// and are skipped; the first line (index 0) resets the marker so a new paragraph is
			// always checked.
			if(textId==pPara.getStartPos()) continue;
			else textId=pPara.getStartPos();
			if(pPara.getLineIndex()==0){
				textId=-1;
			}
			
			if(pPara.getStartPos()==startPara){

			// An offset beyond the paragraph text cannot be selected, so nothing is changed except
			// the stored request.
			if (startOffset > pPara.getText().length()) {
				LogUtils.trace();
				return false;
			}
			if(settings.getTurnMode()==0)
				top=this.sumPageHeights(pp)+top;
			int[] range=pPara.findSentenceBoundsAt(startOffset);
			selectLeft=pPara.getNextCharX(range[0]);
			selectStartY=currentPage.getParagraphYById(startPara,pPara.getLineOfChar(range[0]),settings.getLayoutMode(),this.lineHeight+lineSpacing)+top;
			cursorY=currentPage.getParagraphYById(startPara,pPara.getLineOfChar(startOffset),settings.getLayoutMode(),this.lineHeight+lineSpacing)+top;
			// In curl mode a match on a page after the current one puts the cursor just below the
			// page so it is off screen.
			if(settings.getTurnMode()==1 && pp>2)
				cursorY=pageHeight+marginTop+1;
			endLineX=pPara.getNextCharX(range[1]+1);
			// When the character after the sentence end has no position or lies left of it (line
			// wrap), the end is measured from the last character's width and capped at the page
			// width.
			if(endLineX==-1f || endLineX< pPara.getNextCharX(range[1])){
				endLineX=pPara.getNextCharX(range[1])+paint.measureText(""+pPara.getText().charAt(range[1]));
				if(endLineX>=pageWidth)
					endLineX=pageWidth;
			}
			endLineY=currentPage.getParagraphYById(startPara,pPara.getLineOfChar(range[1]),settings.getLayoutMode(),this.lineHeight+lineSpacing)+top+lineHeight+this.lineSpacing;
			return true;
			}
		}
}
		return false;
	}
}
