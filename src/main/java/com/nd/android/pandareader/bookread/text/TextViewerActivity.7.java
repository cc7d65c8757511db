package com.nd.android.pandareader.bookread.text;
import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.epub.EpubFileHelper;
import com.nd.android.pandareader.bookread.scan.ImportManager;
import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader.bookread.text.textpanel.PageCache;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookshelf.BookshelfManager2;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.listen.ListenModeController;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.StringUtil;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity {
	RandomSource bookInfo = null;
	TextDraw textDraw = null;
	AppSettings settings;
	private android.view.View bottomBar3;
	private android.widget.TextView textSizeLabel;
	PopupWindow popupWindow;
	StatePanelView statePanel = null;
	int lineOffset = 0;
	long pageLocation = 0;
	private float lastScale;
	boolean isIdle = true;
	private Book currentBook = null;
	private boolean isNightMode = false;
	private boolean isBackPressed = false;
	private Bundle savedState2 = null;
	int totalPages = 0;
	public static boolean autoFlag = true;

	private float lastBrightness = -1.0f;

	private int lineSpacing = 0;
	
	private int bottomInset;
	
	private float brightness;
	private boolean isDayMode = false;
	
	private boolean isNetworkReady = false;

	static NoteBean currentNote;

	ListenModeController listenController = null;

	String bookName = null;
	String shareBookshopText = null;
	
	public static Bundle savedState = null;
	
	boolean isBookmarkLoaded = false;
	
	ServiceConnection serviceConnection = new ReaderServiceConnection(this);

	private Handler shareHandler = new ShareHandler(this);

    @Override
    protected final boolean goNextChapter(boolean gotoNext, int playbook) {
		// In background or lock-screen playback the chapter is reopened inside this activity.
		// Otherwise the parent class handles it.
		if(shouldUseViewer(playbook)){
	    	// When there is no next file and no next chapter name, the end-of-book path runs and
	    	// the method reports false.
	    	if (nextFile == null && nextChapterName == null) {
	    		onNoNextChapter();
	    		return false;
			}
	        BookshelfManager2.refreshFile(nextFile);
	    	saveReadingHistory();
	    	// A zip entry needs a chapter name to choose between the text, HTML and image openers.
	    	// Entries that match none of the three are ignored but still return true.
	    	if (isExtension(".zip")) {
				if (nextChapterName == null) {
					return false;
				}
	
				if (ReaderUtils.endsWithAnyOf(nextChapterName,
						R.array.fileEndingText)) {
					openTextFile(filePath, nextChapterName, gotoNext, 0, playbook);
				} else if (ReaderUtils.endsWithAnyOf(nextChapterName,
						R.array.fileEndingHTML)) {
					openHtmlFile(filePath, nextChapterName, gotoNext, 0, playbook);
				} else if (ReaderUtils.endsWithAnyOf(nextChapterName,
						R.array.fileEndingImage)) {
					openImageEntry(filePath, nextChapterName);
				}
	    	} else if (isExtension(".epub")) {
				if (epubBook == null) {
					// The epub helper is opened lazily on the first chapter change and then
					// reused.
					epubBook = EpubFileHelper.open(filePath);
				}
				openChmChapter(epubBook.nextChapterOf(chapterIndex), gotoNext, -2, playbook);
	    	} else if (isExtension(".chm")) {
				openTextChapter(chmNextIndex, gotoNext, -2, playbook);
	    	} else if (isExtension(".ndz")) {
				openNdzChapter(nextFile, gotoNext, -2, playbook);
	    	} else if (ReaderUtils.endsWithAnyOf(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
				openTextFile(nextFile.getAbsolutePath(), null, gotoNext, 0, playbook);
	    	} else if (ReaderUtils.endsWithAnyOf(nextFile.getAbsolutePath(),
	    			R.array.fileEndingHTML)) {
	    		openHtmlFile(nextFile.getAbsolutePath(), null, gotoNext, 0, playbook);
	    	}
    		return true;
		}else{
			return super.goNextChapter(gotoNext, playbook);
		}

    }

    @Override
    protected final void openChmChapter(int chmIndex, boolean gotoNext, int lineOffset, int playbook) {
		if(shouldUseViewer(playbook)){
			// The activity is re-initialised in place with a built intent instead of starting a
			// new one. lineOffset travels as key_jump_state.
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", fromSource);
			bundle.putString("absolutePath", filePath);
			bundle.putInt("sectOffset", 0);
			bundle.putInt("chapterIndex", chmIndex);
			bundle.putBoolean("key_auto_scroll", gotoNext);
			bundle.putInt("key_auto_playbook", playbook);
			bundle.putInt("key_jump_state", lineOffset);
	
			intent.putExtras(bundle);
			initState(null, intent);			
		}else{
			super.openChmChapter(chmIndex, gotoNext, lineOffset, playbook);
		}
    	
    }

    @Override
    protected final void openHtmlFile(String filePath, String entryName, boolean gotoNext, int lineOffset, int playbook) {    	
		if(shouldUseViewer(playbook)){
			Intent intent = new Intent(this, TextViewerActivity.class);
	  
			Bundle bundle = buildReadBundle(filePath, entryName);
			intent.putExtras(bundle);
			intent.putExtra("key_auto_scroll", gotoNext);
			intent.putExtra("key_auto_playbook", playbook);
			intent.putExtra("key_jump_state", lineOffset);
	
			initState(null, intent);			
		}else{
			super.openHtmlFile(filePath, entryName, gotoNext, lineOffset, playbook);
		}

    }
    
    /**
     * This always returns false. As a side effect, it starts loading book info in the background
     * once a real path is known and no info is loaded yet.
     */
    @Override
    protected final boolean allowsScroll() {
    	if (!TextUtils.isEmpty(realPath)
    			&& bookInfo == null)
    		new BookInfoLoadTask(this).execute(new String[0]);

    	return false;
    }

    /**
     * Returns true when playback mode 1 or 2 runs while the app is not in front, or whenever the
     * keyguard is locked. Because && binds tighter than ||, a locked keyguard alone is enough,
     * whatever the playbook value.
     */
    public final boolean shouldUseViewer(int playbook) {
    	if((playbook == 1 || playbook == 2) && !ActivityStack.isAppOnTop()
    			|| ReaderUtils.isKeyguardLocked(this)){
    		return true;
    	}else{
    		return false;
    	}
    }

	@Override
	protected  final void loadContent() {
		super.loadContent();
	}

	/**
	 * The reading position is saved in the form the current page-turn mode uses, so it can be
	 * restored after the settings change.
	 */
	@Override
	protected final void beforeSettings() {
		super.beforeSettings();
		switch (settings.getPageTurnMode()) {
		case 0:
			pageLocation = textDraw.getCurrentPageStart();
			lineOffset = textDraw.getCurrentCharIndex();
			break;
		case 1:
			pageLocation = textDraw.getChapterStart();
			lineOffset = textDraw.getVisibleLineCount();
			break;
		default:
			;
		}
	}

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events are swallowed when the listen black screen gets hidden or the text viewer
		// guide is not yet done. Only after that are they passed on.
		return listenController != null && listenController.hideBlackScreen()
				|| !GuideManager.isDone(GuideStep.text_viewer)
				|| super.dispatchKeyEvent(event);
	}
    
	/**
	 * While totalPages is 2 a two-finger pinch is resizing the text. This method then returns true
	 * so the view consumes the gesture, and returns false when no pinch is active.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Once the bookmark is loaded, every touch is consumed here and never reaches the listen
		// controller or the page view.
		if (isBookmarkLoaded) return true;
		
    	if (listenController != null
    			&& listenController.handleTouch(ev)) {
    		if (listenController.isTouchHandled()) {
	    		listenController.clearTouchHandled();
	    		// The listen controller has taken the event, but it still passes this one on to
	    		// the normal dispatch once and then clears the flag.
	    		super.dispatchTouchEvent(ev);
	    	}
    		return true;
    	}

		super.dispatchTouchEvent(ev);

		if (isWaiting()) return true;

		// No zoom may start or end while a page is turning, the view is locked or a redraw is
		// pending, so the event is not consumed.
		if (textDraw == null || textDraw.isPageTurning() || textDraw.isLockedState()) {
			return false;
		}
		
		if(textDraw.isRedrawPending()){
			return false;
		}

		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.textbrowseview);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
        	// This ends the pinch. lastBrightness holds the text size plus 12, and clampTextSize
        	// turns it back into a display size. isDayMode records whether that size changed
        	// during the pinch.
        	if ( totalPages == 2 ){
        		brightness = 0;
                layout.setDrawingCacheEnabled(false);
                layout.destroyDrawingCache();
                textDraw.setKeepScreenOn(true);
                bottomBar3.setVisibility(View.GONE);
                int size = clampTextSize(lastBrightness);
                if (bottomInset != size) {
                    isDayMode = true;
                }
                bottomInset = size;
				// The reading position is captured before the size changes, so the same text stays
				// in view after the re-layout. Paged mode (0) keeps the page start and char index,
				// and mode 1 keeps the chapter start and visible line count.
				switch (settings.getPageTurnMode()) {
				case 0:
					pageLocation = textDraw.getCurrentPageStart();
					lineOffset = textDraw.getCurrentCharIndex();
					break;
				case 1:
					pageLocation = textDraw.getChapterStart();
					lineOffset = textDraw.getVisibleLineCount();
					break;
				default:
					;
				}
				actualOffset = (int) textDraw.getCurrentPagePosition();
                // This undoes the +12 offset added when the pinch began. For example, a stored
                // size of 18 is shown as 30 and saved back as 18.
                settings.setTextSize(bottomInset - 12);     
                // The page cache must be cleared before updateTextSize, or pages laid out at the
                // old size would be reused.
                PageCache.clear();
				textDraw.updateTextSize(); 
                textDraw.setOffset(pageLocation, lineOffset, true, false);
                textDraw.setScaleMode(false);
                textDraw.invalidate();
                totalPages = 0;
                layout.setVisibility(View.VISIBLE);
                statePanel.setVisibility(View.VISIBLE);
                textDraw.setOnTouch(false);
				Timer timer = new Timer();
				// The flip state is restored after a 300 ms delay, which lets the re-layout finish
				// before page turns are accepted again.
				timer.schedule(new FlipStateTask(this), 300L);            	
        	}        	
        	// These reset on every ACTION_UP, even when no pinch was active, so the next pinch
        	// starts from a clean state.
        	lastBrightness = -1;
        	lineSpacing = 0;
        	settings.setZoomState(false);
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
        	// a second finger starts the pinch that changes the text size
        	if ( !this.canStartZoom(ev) ) return totalPages == 2;
        	textDraw.close();
        	// The starting finger spacing is kept in both brightness and lastScale, so that
        	// handleZoom can measure how the spacing changes.
        	brightness = GestureTracker.getSpacing(ev);
        	lastScale = brightness;
        	// The zoom state is entered only once per pinch, and only when the view is not idle.
        	if ( totalPages != 2 && !isIdle ){
                int size = settings.getTextSize();
                // The base size is stored with a +12 offset, which ACTION_UP subtracts again.
                lastBrightness = size + 12;
                lineSpacing = 0;
                textDraw.setOnTouch(true);
                textDraw.disableAutoLayout();
                totalPages = 2; 
				// Messages 106, 107 and 108 go to closeHandler before the size label is shown.
				closeHandler.sendEmptyMessage(106);
				closeHandler.sendEmptyMessage(107);
				closeHandler.sendEmptyMessage(108);
                textSizeLabel.setText(getString(R.string.text_size, Integer.toString(bottomInset)));
                bottomBar3.setVisibility(View.VISIBLE);
				switch (settings.getPageTurnMode()) {
				case 0:
					pageLocation = textDraw.getCurrentPageStart();
					lineOffset = textDraw.getCurrentCharIndex();
					actualOffset = (int) textDraw.getCurrentPagePosition();
					textDraw.setOffset(pageLocation, lineOffset, true, false);
					textDraw.invalidate();
					break;
				case 1:
				}
                final Matrix ma = new Matrix();
                // In landscape the snapshot is rotated 90 degrees about (h/2, h/2), then shifted
                // right by width minus height so it lines up with the view. In curl mode (mode 1),
                // the page box inset is added as well.
                if ( textDraw.getHeight() < textDraw.getWidth() ){
                	ma.setRotate(90, textDraw.getHeight() / 2, textDraw.getHeight() / 2);
                	if ( settings.getPageTurnMode() == 0 ){
                		ma.postTranslate(textDraw.getWidth() - textDraw.getHeight(), TextDraw.topMargin);
                	} else {
                		Rect r = PageCurlUtils.getBoxRect();
                		ma.postTranslate(textDraw.getWidth() - textDraw.getHeight() + PageCurlUtils.offsetFromInset(r.left) + TextDraw.leftMargin, TextDraw.topMargin);
                	}
                }else{
                	if ( settings.getPageTurnMode() == 0 ){
                		ma.postTranslate(0, TextDraw.topMargin);
                	} else {
                		Rect r = PageCurlUtils.getBoxRect();
                		ma.postTranslate(PageCurlUtils.offsetFromInset(r.left), TextDraw.topMargin);
                	}
                }
                // A scale of 1 leaves the matrix size unchanged, and the real scaling is applied
                // later during the move events.
                ma.postScale(1, 1, textDraw.getWidth() / 2, textDraw.getHeight() / 2);
                textDraw.setScaleMode(true);
                textDraw.setScaleMatrix(ma);
                textDraw.invalidate();
                statePanel.setVisibility(View.GONE);
        	}
        	break;
        case MotionEvent.ACTION_MOVE:
        	handleZoom(ev);
        	break;
		}
		return totalPages == 2;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		// Any trackball use sets isBackPressed. The event is dropped while a page is turning or
		// before textDraw exists.
		isBackPressed = true;
		return textDraw != null ? textDraw.isPageTurning() ? false : textDraw.onTrackballEvent(ev) : false;
	}

	@Override
	protected final void onNoNextChapter() {
		super.onNoNextChapter();
		showEndRecommend(-1);
	}

	@Override
	protected void enterAnimation() {
		this.overridePendingTransition(R.anim.none, R.anim.none);
	}

	@Override
	protected void exitAnimation() {
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void finish() {
		super.finish();
		// The static current note is cleared so it does not outlive this activity.
		currentNote = null;
		
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.text_view;
	}
	Handler bookmarkHandler = new BookmarkHandler(this);
	
	Handler closeHandler = new CloseHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are checked one after another and more than one branch can call finish.
		// The 231 and 989 paths return early when they reposition in place.
		if (requestCode == 2010) {
			finish();
		}
		if (listenController != null) {
			ListenModeController controller = listenController;
		}
		if (requestCode == 1654
				|| requestCode == 1798) {
			finish();
		}	
		if (requestCode == 4101) {
			if ( resultCode == Activity.RESULT_OK ){
				File f = new File(StoragePaths.resolveWritePath(magazineIndexPath));
				if (f.exists()) f.delete();
			}
			if (textDraw != null && !isIdle && textDraw.isPageLoaded()) {
				saveReadingHistory();
			}
			ImportManager.getInstance().reset();
	        finish(); 
		}
		if (requestCode == 101 && textDraw != null) {
			textDraw.setBookNotes();
			textDraw.applyPaintToPages();
			refreshTextView();
		}
		if (requestCode == 231) {
			this.isNightMode = true;
			if (resultCode == 0 || resultCode == 3) {

				if (data != null) {
					String last = data.getExtras().getString("absolutePath");
					String next = data.getExtras().getString("absolutePath");
					intentExtras = data.getExtras();
					// When the same file and chapter come back, the existing view is repositioned
					// without a reload. Otherwise the path, chapter and extension are updated and
					// message 2 reloads the content.
					if (filePath.equals(last)
							&& textDraw != null
							&& (chapterName == null || chapterName.equals(next))) {

						textDraw.getTextConfig().clear();

						long location = intentExtras.getLong("location");
						int index = intentExtras.getInt("sectOffset");
						showWaiting(false, 0);
						if (textDraw != null) {
							textDraw.setWaiting(true);
						}
						textDraw.setOffset(location, index, true,
								false);
						refreshTextView();
						return;
					} else {

						filePath = data.getExtras().getString("absolutePath");
						chapterName = data.getExtras().getString("chapterName");
						int lastIndex = filePath.lastIndexOf('.');
						// A path with no dot keeps the previous extension.
						fileExtension = (lastIndex >= 0 ? filePath
								.toLowerCase().substring(lastIndex)
								: fileExtension);
						intentExtras = data.getExtras();
						showWaiting(false, 0);
						if (textDraw != null) {
							textDraw.setWaiting(true);
						}
						if (textDraw != null) {
							textDraw.setWaiting(true);
						}
						handler.sendEmptyMessage(2);
					}
				}
				return;
			} else if (resultCode == 2
					|| resultCode == 1
					|| resultCode == 5
					|| resultCode == 8
					|| resultCode == 4
					|| resultCode == 6
					|| resultCode == 7) {
				startActivity(data);
				finish();
				return;
			}		
		}
		if (requestCode == 1236 && resultCode == RESULT_OK) {
			hideTopBar(true);
			startActivity(data);
			finish();

		} else if (requestCode == 9990 && resultCode == RESULT_OK && data != null) {
			hideTopBar(true);
			
			startActivity(data);
	        finish();       

		} else if (requestCode == 1655) {
			if (settings.needsReload()) {
				showWaiting(false, 0);
				if (textDraw != null) {
					textDraw.setWaiting(true);
				}
			}
		} else if (requestCode == 10000) {
			if (resultCode == RESULT_OK) {
				openTextChapter(data.getIntExtra("chapterIndex", 0),
						false, 0, 0);
			} else if (resultCode == -1430) {
				finish();
			}
		} else if (requestCode == 10010) {
			if (resultCode == RESULT_OK) {
				openChmChapter(data.getIntExtra("chapterIndex", 0), false, 0, 0);
			} else if (resultCode == -1430) {
				finish();
			}
		} else if (requestCode == 5698) {
			showWaiting(false, 0);
			if (textDraw != null) {
				textDraw.setWaiting(true);
			}
			handler.sendEmptyMessage(1);
		} else if (requestCode == 989) {
			if (resultCode == 45) {

				Bundle bundle = data.getExtras();
				long location = bundle.getLong("location");
				int index = bundle.getInt("sectOffset");
				int lineOffset = bundle.getInt("actualOffset");
				LogUtils.info("chapter jump to:" + location);
				pageLocation = location;
				this.lineOffset = index;
				try {
					// If the text view is not built yet, the jump target is stored in the saved
					// state, or else in the intent extras, so it is applied when loading finishes.
					if (textDraw != null) {
						isNetworkReady = true;
						textDraw.openBook(location, index, lineOffset);
						refreshTextView();
					} else if (savedState2 != null) {
						savedState2.putLong("offset", location);
						savedState2.putInt("index", index);
						savedState2.putInt("actualOffset", lineOffset);
					} else {
						intentExtras.putLong("location", location);
						intentExtras.putInt("sectOffset", index);
						intentExtras.putInt("actualOffset", lineOffset);
					}
				} catch (Exception e){
					LogUtils.error(e);
				}				
			}
		}    
		
		if (requestCode == 2 && resultCode == RESULT_CANCELED) {
			String bookID = currentBook.getBookId();
			String bookName = currentBook.getName();
			// The book object is rebuilt so that it keeps only its id and name.
			currentBook = new Book();
			currentBook.setBookId(bookID);
			currentBook.setName(bookName);
			if (SessionManager.isLoggedIn()) {
				Intent i = new Intent(this, ShowInfoBrowserActivity.class);
				i.putExtra("code_visit_url", StringUtil.buildVisitUrl(bookID, bookName));
				startActivity(i);
			} else {
				Intent i = new Intent(this, UserLoginActivity.class);
				i.putExtra("request", "comment");
				startActivityForResult(i, 2);
			}
		}
		
		if (requestCode == 1) {
			if (SessionManager.isLoggedIn() && resultCode == RESULT_CANCELED) {
				// After a login the chapter is loaded again only for online read or listen links.
				// Otherwise nothing happens.
				if (getIntent().getExtras().getString("key_primeval_url") != null
				&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") 
						|| getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
					boolean autoScroll = false;
					int playbook = 0;
					if (data != null) {
						autoScroll = data.getBooleanExtra("key_auto_scroll", false);
						playbook = data.getIntExtra("key_auto_playbook", 0);
					}
					loadChapter(autoScroll, playbook, false);
				}
			}
		}
		if (requestCode == -1) {
			if (SessionManager.isLoggedIn() && resultCode == RESULT_CANCELED) {
				if (getIntent().getExtras().getString("key_primeval_url") != null
				&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") 
						|| getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
					openPreviousChapter(true, false);
				}
			}
		}
		if (requestCode == 8100) {
			if (resultCode == Activity.RESULT_OK) {
				if (currentNote != null
						&& data != null
						&& data.getExtras() != null) {

					bookName = data.getStringExtra("share_sina");
					shareBookshopText = data
							.getStringExtra("share_bookshop");

					if (!TextUtils.isEmpty(shareBookshopText)) {
						// Share texts longer than 140 characters are rejected with a toast, and
						// only shorter ones are posted to the share handler.
						if (shareBookshopText.length() > 140) {
							ToastUtil
									.show(R.string.note_share_error);
						} else {
							shareHandler
									.sendEmptyMessage(1);
						}
					}
             

					if (!TextUtils.isEmpty(bookName)) {
						if (bookName.length() > 140) {
							ToastUtil
									.show(R.string.note_share_error);
						} else {
							shareHandler
									.sendEmptyMessage(2);
						}
					}

					//创建或更新并保存
					String labelString =data.getStringExtra("note_createorupdata");
					currentNote.setNoteLabel(labelString);
					NoteBean npp = currentNote;
					try {
						long start =npp.getStartOffset() ;
						long end =npp.getEndOffset() ;

						ReadingState chapterInfo;
						chapterInfo = createChapterInfo();
						// Online ndb books save a favorite, while other books save reading
						// progress. Either way the note's start and end offsets are used, and
						// errors are only logged.
						if(isNdb1Online){
							String fileName = chapterInfo.fileName ;
							long location = chapterInfo.location ;
							saveFavorite(fileName, chapterInfo.scale, chapterInfo.offset, start, end);
						}else{

							if (chapterInfo != null) {
								String fileName = chapterInfo.fileName;
								long location = chapterInfo.location;
								float scale = chapterInfo.scale;
								int actualOffset = chapterInfo.offset;
								saveReadingProgress(fileName, location,
										scale, actualOffset,start, end);

							}
						}
					}catch ( Exception e) {
						LogUtils.debug(e);
					}
					textDraw.setNoting(false);
					TextDraw draw = textDraw;
					// The shared favorite cache is reset before notes are reloaded, so the visible
					// pages repaint with the saved note.
					TextDraw.resetFavoriteCache();
					textDraw.setBookNotes();
					textDraw.applyPaintToVisiblePages();
					textDraw.invalidate();
					
				} else {
				
					textDraw.setNoting(false);

					TextDraw draw = textDraw;
					TextDraw.resetFavoriteCache();
					textDraw.setBookNotes();
					textDraw.applyPaintToVisiblePages();
					textDraw.invalidate();

				}
				if (popupWindow != null  && popupWindow.isShowing()) {
					popupWindow.dismiss();
					textDraw.setPopWndShowing(false);
				}
				System.gc();
			} else {

				System.gc();
			}
		
			// The current note is cleared whatever the result, which ends the note edit for both
			// request codes.
			currentNote = null;
		} else if (requestCode == 8200) {
			if (resultCode == Activity.RESULT_OK) {

				if (currentNote != null
						&& data != null
						&& data.getExtras() != null) {
					bookName = data.getStringExtra("share_sina");
					shareBookshopText = data
							.getStringExtra("share_bookshop");
					if (!TextUtils.isEmpty(shareBookshopText)) {
						if (shareBookshopText.length() > 140) {
							ToastUtil
									.show(R.string.note_share_error);
						} else {
							shareHandler
									.sendEmptyMessage(1);
						}
					}
         
					if (!TextUtils.isEmpty(bookName)) {
						if (bookName.length() > 140) {
							ToastUtil
									.show(R.string.note_share_error);
						} else {
							shareHandler
									.sendEmptyMessage(2);
						}
					}

					
					String labelString =data.getStringExtra("note_createorupdata");
					currentNote.setNoteLabel(labelString);
					NoteBean npp = currentNote;
					// The store is closed in finally, so it is released even when saving fails.
					FavoriteStore store = new FavoriteStore();
					store.open();

					try {
						store.save(npp);
					} catch (Exception e) {
						LogUtils.error(e);
					} finally {
						store.close();
					}

				}

				System.gc();
			} else {
				System.gc();
			}
			currentNote = null;
		} else if (requestCode == 1237) {
			settings.setZoomState(true);
		} 

	}
}
