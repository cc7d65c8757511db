/*
 * Contents screen for a UMD book. onCreate parses the file and stores the chapter list and chapter
 * offsets in static fields, which the static helpers read for the reader. onPanelReset hands a
 * book opened from the file browser straight to a reader, or else starts ContentsLoaderThread.
 * Chapters are listed twenty per page. Picking one opens the text reader at that chapter's offset,
 * or the comic reader. A reader result of 1000 brings the list back to the chapter of the returned
 * position.
 */
package com.nd.android.pandareader.bookread.umd;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.browser.iconifiedText.IconAdapter;
import com.nd.android.pandareader.browser.iconifiedText.TextIconItem;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.umd.BookDocument;
import com.nd.android.pandareaderlib.parser.umd.BookFileExporter;
import com.nd.android.pandareaderlib.parser.umd.BookParser;
import com.nd.android.pandareaderlib.parser.umd.TextLabel;
import com.nd.android.pandareaderlib.parser.umd.TocList;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UMDContents extends ContentActivity {
	private boolean handled;
	private final String coversDir = "/covers/";		// 封面路径
	private int bookType = 0;							// 书籍类型（1 文本，2 漫画）
	
	private BookDocument parser = new BookDocument();// 目录解析器
	private String filePath = null;						// 当前路径
	private boolean noChapters = false;
	private int lastSelected = -1;
	private View currentView = null;

	private boolean returnToCaller = false;
	private String bookName = null;
	private String fromSource = null;

	private boolean pendingLoad = false;
	
	private IconAdapter chapterAdapter = null;

	/**
	 * currentPage is 1-based and a page holds 20 chapters. targetPage and pageSelection mark the
	 * page and row that seekToChapter highlights.
	 */
	private int chapterCount = 0;
	private int currentPage = 1;				// 当前页
	private int pageSelection = -1;				// 页面选择
	private int targetPage = -1;				// 目标页
	
	public static int returnResultCode = 3;
		
	/**
	 * Static so the static helpers can answer without an instance. They hold the most recently
	 * loaded book.
	 */
	private static TocList chapters;			// 文本目录列表
	private static int[] chapterOffsets;		// 文本实际偏移

	/**
	 * Returns the offset of the chapter before (direction 1) or after (direction 2) the one found,
	 * or -1 at either end. Example with offsets {0, 100, 250}: offset 120 with direction 2
	 * searches for 122, lands in chapter 1 and returns 250. Direction 1 searches for 121 and
	 * returns 0.
	 */
	public static int getAdjacentOffset(long selectedOffset, int directionIndicator) {
		int result = -1;
		
		int index = findChapterIndex( selectedOffset, directionIndicator );
		
		if ( index != -1 ) {
			switch ( directionIndicator ) {
			
			case 1 :
				if ( index > 0 )
					result = chapterOffsets[ index - 1 ];
				break;
				
			case 2 : 
				if ( index < chapterOffsets.length ) {
					index = index + 1;
					if ( index < chapterOffsets.length )
						result = chapterOffsets[ index ];
				}
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Scans the offsets in order for the last chapter starting at or before selectedOffset plus
	 * directionIndicator. With {0, 100, 250}: a sum of 100 gives 1 as an exact match, 99 gives 0,
	 * 300 gives 2 through the last-index check, and a sum below the first offset gives 0.
	 */
	static int findChapterIndex(long selectedOffset, int directionIndicator) {
		int result = -1;
		long offsetSum = selectedOffset + directionIndicator;
		int lastOffsetIndex = chapterOffsets.length - 1;
		
		for ( int i = 0; i < chapterOffsets.length; i++ ) {
			if ( offsetSum <= chapterOffsets[ i ] ) {
				if ( offsetSum == chapterOffsets[ i ] )
					result = i;
				else if ( i == 0 )
					result = i;
				else 
					result = i - 1;
				
				break;
			}
			if ( (i == lastOffsetIndex) && (offsetSum >= chapterOffsets[lastOffsetIndex]) ) {
				result = lastOffsetIndex;
				break;
			}
		}
		
		if ( result == -1 ) {
			if ( directionIndicator == 1 && offsetSum >= chapterOffsets[lastOffsetIndex] ) {
				result = lastOffsetIndex;
			}
		}
		
		return result;		
	}
	
	/**
	 * Maps a chapter index to a page and row. Index 45 gives page 45 / 20 + 1 = 3 and row 45 % 20
	 * = 5, which are shown, highlighted and focused. The page controls appear only for more than
	 * 20 chapters.
	 */
	final void seekToChapter(int lastOffsetIndex) {
		targetPage = lastOffsetIndex / 20 + 1;
		currentPage = targetPage;
		pageSelection = lastOffsetIndex % 20;
		
		showPage( currentPage );
		refreshChapterList();
		
		if ( currentPage == targetPage ) {
			contentList.setSelection( pageSelection );
			contentList.requestFocus();
		}
		
		showTab(0);
		setStatus(0);
		
		if ( parser.getChapterCount() > 20 )
			floorLayout.setVisibility( View.VISIBLE );
		else 
			floorLayout.setVisibility( View.GONE );
	}
	
	private void showPage ( int page ) {
		// The page total is chapters / 20, plus one for a partly filled page: 40 chapters give 2
		// pages and 41 give 3. The jump text is rewritten only when the count is an exact multiple
		// of 20.
		if ( parser.getChapters().size() % 20 == 0 ) {
			updatePageIndicator( page, parser.getChapters().size() / 20 );
			jumpText.setText( String.valueOf( page ) + "/" + String.valueOf( parser.getChapters().size() / 20 ) );
		}
		else {
			updatePageIndicator( page, parser.getChapters().size() / 20 + 1 );
		}
	}
	
	/**
	 * Uses no direction shift. An index past the chapter list, or any failure while reading it,
	 * gives an empty string.
	 */
	public static String getChapterName(long selectedOffset) {
		int index = findChapterIndex( selectedOffset, 0 );
		if ( index != -1 ) {
			try {
				if (index < chapters.size()) 
					return ((TextLabel)chapters.get( index )).getText();
				return "";
			} 
			
			catch (Exception ex) {
				LogUtils.error(ex);
			}
		}
	
		return "";
	}
	
	public UMDContents() {
		
	}
	
	/**
	 * Acts only for books opened from the file browser. A text book opens the text reader at the
	 * position stored in favorites for this path, or zeros if there is none, and returns true. A
	 * comic opens the comic reader and finishes this screen, but returns false.
	 */
	private boolean launchExternalViewer() {
		boolean handled = false;
		
		if ( fromSource != null ) {
			if ( fromSource.equals( "FileBrowser" ) ) {
				if ( bookType == 1 ) {
					Intent intent;
					long location = 0;
					int sectOffset = 0;
					int actualOffset = 0;

					//从收藏夹中获取阅读信息
					FavoriteStore dbAdapter = new FavoriteStore();
					dbAdapter.open();
					FavoriteItem favorite = dbAdapter.queryItem( filePath );
					
					if ( favorite != null ) {
						location = favorite.getLocation();
						sectOffset = favorite.getSectOffset();
						actualOffset = favorite.getActualOffset();
					}
					
					dbAdapter.close();
					
					intent = new Intent ( this, TextViewerActivity.class );
					intent.putExtra( "from", "FileBrowser" );	// 文本，并且从文件浏览进入，将filepath传入
					intent.putExtra( "absolutePath", filePath );
					intent.putExtra( "location", location );
					intent.putExtra( "sectOffset", sectOffset );
					intent.putExtra( "actualOffset", actualOffset );
					
					startActivityForResult( intent, 1001 );
						
					handled = true;
				}
				else if ( bookType == 2 ) {
					Intent gotoPage = new Intent();
					gotoPage = new Intent( getBaseContext() , ComicActivity.class );
					Uri uri = Uri.fromFile( new File( filePath ) );
					gotoPage.setData( uri );
					startActivity( gotoPage );		// 打开阅读界面
					
					finish();
				}
			}
		}
		
		return handled;
	}
	
	/**
	 * Lists chapters (page - 1) * 20 + 1 through page * 20, stopping at the last one. Page 3 of 45
	 * chapters shows indexes 40 to 44. An empty list shows one no-chapter row and sets noChapters.
	 */
	private void refreshChapterList() {
		chapterCount = chapters.size();
		int last = 0;
		
		List it = new ArrayList();
		last = ( currentPage - 1 ) * 20;
		
		if ( !chapters.isEmpty() ) {
			for ( int i = 0; i < 20; i++ ) {
				last++;
				if ( last >  chapterCount ) {
					break;
				}
				
				it.add( new TextIconItem( (( TextLabel )chapters.get( last - 1 )).getText(), null ) );

			}
		}
		else {
			noChapters = true;
			it.add( new TextIconItem( getString(R.string.no_chapter), null ) );
		}
		
		chapterAdapter = new IconAdapter( this );
		chapterAdapter.setItems( it );
		contentList.setAdapter( chapterAdapter );
		if ( currentPage == targetPage )
			chapterAdapter.setSelectedIndex( pageSelection );
	}
	
	@Override
	protected final void initViews() {
		super.initViews();
	}
	
	@Override
	protected final void onPrevPageClick( View view ) {
		super.onPrevPageClick( view );
		
		// Going back from page 1 wraps to chapters / 20 + 1, which is page 3 for 45 chapters.
		if ( currentPage > 1 ) {
			currentPage--;
			showPage( currentPage );
			refreshChapterList();
		}
		else {
			currentPage = parser.getChapters().size() / 20 + 1;
			showPage( currentPage );
			refreshChapterList();
		}
	} 
	
	@Override
	protected final void onListItemClick( AdapterView parent, View view, int position, long id ) {
		super.onListItemClick( parent, view, position, id );
		chapterAdapter.setSelectedIndex(position);
		chapterAdapter.notifyDataSetChanged();	// 更新
		
		if ( bookType == 1 ) {		
			// When asked to return a choice, it only sets the result code before finishing.
			// Otherwise any open text reader, found through ChapterActivityMatcher, is closed and
			// a new one is started.
			if ( returnToCaller == true ) {
				setResult( returnResultCode );
			}
			else {		// 打开阅读界面
				
				ActivityStack.getInstance();
				BaseActivity activity = ActivityStack.findMatchingActivity( new ChapterActivityMatcher ( this ) );
				if ( activity != null ) 
					activity.finish();
				
				Intent intent = new Intent ( this, TextViewerActivity.class );
				Bundle bundle = new Bundle();
				if ( !noChapters )
					bundle.putLong( "location", parser.getOffset( (( currentPage - 1 ) * 20 ) + position ) );
				else
					bundle.putLong( "location", 0 );	// 当前文本没有目录
					
				bundle.putInt( "sectOffset", 0 );
				bundle.putString( "absolutePath", filePath );

				intent.putExtras( bundle );
				startActivityForResult( intent, 1001 );
				
			}
			finish();
		}
		
		if ( bookType == 2 ) {
			Intent gotoPage = new Intent();
			gotoPage = new Intent( getBaseContext() , ComicActivity.class );
			Uri uri = Uri.fromFile( new File( filePath ));
			gotoPage.setData( uri );
			startActivityForResult( gotoPage, 1001 );		// 打开阅读界面
		}
	}
	
	/**
	 * Empty text does nothing, and text that is not a number jumps to the last page. The page is
	 * clamped to 1 and to the page count: with 45 chapters 9 becomes 3, and with 40 it becomes 2.
	 */
	@Override
	protected final void onJumpTo( String operateText ) {
		super.onJumpTo( operateText);
		if( operateText.equals( "" ) )
    		return ;
    	int oldOffset	 = currentPage;
    	int jumpPage	 = 0;
    	
    	try{
    		jumpPage = Integer.parseInt( operateText );
    	}catch(NumberFormatException e){
    		jumpPage = parser.getChapters().size() / 20 + 1;
    		LogUtils.debug(e);
    	}
    	//设置上下限
		
    	if ( jumpPage <= 0 ) {
    		jumpPage = 1;
    	}else if ( jumpPage >= parser.getChapters().size() / 20 + 1 ) {
    		if( parser.getChapters().size() % 20 == 0 ) 
    			jumpPage =  parser.getChapters().size() / 20;
    		else
    			jumpPage =  parser.getChapters().size() / 20 + 1;
    	}
    		
    	if ( jumpPage <= 0 ) jumpPage = 1;
    	if( jumpPage >= parser.getChapters().size() / 20 + 1 ){
    		
			if( parser.getChapters().size() % 20 == 0 ) {
				jumpPage =  parser.getChapters().size() / 20;
				currentPage = jumpPage;
			}
			else {
				jumpPage =  parser.getChapters().size() / 20 + 1;
				currentPage = jumpPage;
			}
		}
		else
			currentPage = jumpPage;
		
		if ( oldOffset != jumpPage ) {
			showPage( currentPage );		
			refreshChapterList();
		}	
	}
	
	@Override
	protected final void onPanelReset() {
		super.onPanelReset();
		boolean isParsed = false;
		
		isParsed = launchExternalViewer();
		
		handled = isParsed;

		if ( handled == false )
			new ContentsLoaderThread ( this ).start();
		
	}
	
	@Override
	protected final void onNextPageClick( View view ) {
		super.onNextPageClick( view );
		
		// Advances while the page ends before the last chapter, and wraps to 1 otherwise. With 45
		// chapters, page 2 ends at 40, which is below 45, so page 3 follows; page 3 then wraps to
		// 1.
		if ( currentPage * 20 < parser.getChapters().size() ) {
			currentPage++;
			showPage( currentPage );
			refreshChapterList();
		}
		else {
			currentPage = 1;
			showPage( currentPage );
			refreshChapterList();
		}
	}
	
    Handler	handler = new ContentsHandler ( this );
	
	@Override
	protected final boolean handleBackKey() {
		return super.handleBackKey();
	} 
	
	@Override
	protected final void onBackClicked() {
		super.onBackClicked();		
		
		finish();
	}
	
	@Override
	protected final void onListLongClick() {
	}
	
	@Override
	protected final void onContentResume() {
		super.onContentResume();
	}
	
	@Override
	protected final Bundle getBookmarkArgs(){
		Bundle param = new Bundle();
		param.putInt("type", 1);
		param.putString("bookName", getIntent().getStringExtra( "filepath"));
		param.putString("bookID", getIntent().getStringExtra( "markBookId"));
		param.putString("url",  getIntent().getStringExtra( "key_primeval_url"));
		param.putInt("chapterIndex",  getIntent().getIntExtra( "chapterIndex", -1));
		param.putString("chapterName",  getIntent().getStringExtra( "chapterName"));
		return param;
	}
	
	@Override
	protected final Bundle getNoteArgs(){
		Bundle param = new Bundle();
		String	bookName = getIntent().getStringExtra( "filepath");
		String	bookID = getIntent().getStringExtra( "markBookId");
		String	url = getIntent().getStringExtra( "key_primeval_url");
		int chapterIndex = getIntent().getIntExtra( "chapterIndex", -1);
		String	chapterName = getIntent().getStringExtra( "chapterName");
		if (!TextUtils.isEmpty(bookName)) {
			param.putInt("type", 1);
			param.putString("bookName", bookName);
			param.putString("bookID",bookID);
			param.putString("url",  url);
			param.putInt("chapterIndex", chapterIndex);
			param.putString("chapterName",  chapterName);
		}else{
			param.putInt("type", 0);
			param.putString("bookName", getIntent().getStringExtra( "booknoteids"));
		}
		return param;
	}	

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Both readers are started with request code 1001. Result 1000 carries the position used
		// to highlight a chapter, and any other result closes this screen.
		if ( requestCode == 1001 ) {
			if ( resultCode == 1000 ) {
				long totalOffset = data.getLongExtra( "totalOffset", 0 );
				int offset = data.getIntExtra( "offset", 0 );
				
				// The returned offset acts as the direction shift, so the position searched is
				// totalOffset + offset.
				int index = findChapterIndex( totalOffset, offset );

				seekToChapter( index );
			}
			else {
				finish();
			}
		} 
		
		super.onActivityResult( requestCode, resultCode, data );
	} 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.setTheme(R.style.ListScrollBar);
		Bundle extras = getIntent().getExtras();
		filePath = new String(extras.getString( "absolutePath" ));	// 文本绝对路径	

		fromSource = extras.getString( "from" );
		
		try {
			BookParser bookParser = new BookParser( filePath );
			bookParser.open();
			int lastIndex = filePath.lastIndexOf( "/" );
			// The last path segment without its extension becomes bookName: "/sdcard/b/novel.umd"
			// gives "novel".
			bookName = filePath.substring( lastIndex + 1, filePath.lastIndexOf( "." ) );
			bookType = BookFileExporter.getBookType( filePath, parser );
			// The text reader reads a text book from its text saved under temp/
			if ( bookType == 1 )
				BookFileExporter.exportBook( filePath, parser );
			
			// The static offsets and chapter list are replaced only if parsing gets here without
			// an exception. A failure is logged and onPanelReset still runs.
			chapterOffsets = parser.offsets;
			chapters = parser.getChapters();
		} 
		catch (Exception e) {
			LogUtils.error(e);
		}

		onPanelReset();	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume () {
		super.onResume();
	}	
	
	@Override
	public void onSkinChanged(boolean isSkinChanged) {
		super.onSkinChanged(isSkinChanged);
	}

}
