/*
 * Shows one picture chapter (a still image or a GIF) full screen, lets the user drag or tap to
 * scroll it, and offers a slide-in menu panel plus top and bottom bars that jump to the previous
 * or next chapter. onCreate reads the launching intent to learn the source, which can be NDZ
 * package, directory, zip, online, chapter list, text viewer and others, restores the chapter
 * position from the favorite store, and then either decodes the picture itself or leaves decoding
 * to a handler. The waitingForLoad flag blocks key and touch input until loadImages runs. Static
 * helpers take the activity as an argument and act on its package-visible fields. onPause writes a
 * reading-history record and unbinds the service that onResume binds.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.ndb.common.NdbTaskRunner;
import com.nd.android.pandareader.bookread.unzip.BookUnzipper;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.browser.comparator.FileNamePinyinComparator;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.skin.MenuPanelSkin;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class VipImage extends SuperViewerActivity {

    Resources resources;
    /**
     * Y of the previous touch event; it is updated on every move, so each move scrolls by the
     * distance since the last event, not since the finger went down.
     */
    private float touchY;
    ImageView imageView;
    /**
     * Decoded here only for GIFs from an NDZ package or larger than the screen; the alpha of its
     * top-left pixel decides whether the picture is drawn as transparent.
     */
    Bitmap pageBitmap = null;
    /**
     * Three screen-sized bitmaps, filled slot by slot by fillBitmapCache.
     */
    Bitmap[] bitmapCache = new Bitmap[3];
    ArrayList pageItems=null;
    int screenWidth;
    int screenHeight;
    RelativeLayout menuLayout=null;
    Animation showAnim = null;
    Animation hideAnim = null;
    /**
     * When set, the next onPause keeps the bitmaps even on exit; onPause always clears it again.
     */
    boolean skipRelease=false;
    /**
     * Set once a drag moves more than 3 pixels; the next non-move event then ends the drag instead
     * of counting as a tap.
     */
    private boolean scrolling=false;
    /**
     * While true, onKeyDown returns false and onTouchEvent ignores input; loadImages clears it and
     * a changed content setting sets it again.
     */
    public boolean waitingForLoad=true;
    String filePath=null;
    boolean menuLocked=false;
    /**
     * Neighbours found by findNeighbourFiles, null at either end of the list; in onPause a null
     * nextFile marks an NDZ book as read to the end.
     */
    File nextFile=null;
    File prevFile=null;
    /**
     * Set by the back key and by requestExit; onPause frees the picture only when this is set and
     * skipRelease is not.
     */
    boolean exitRequested=false;
    /**
     * The intent's "from" extra; onCreate replaces null with "", so later code can call equals on
     * it without a null check.
     */
    String fromSource=null;
    ArrayList chapterNames=null;
    String chapterName=null;
    String ndzPath=null;
    ArrayList fileList=null;
    String compressFilePath=null;
    private boolean fromHistory=false;
    /**
     * Position in filePathList; onPause compares it with the list size to decide whether a zip or
     * rar book is finished.
     */
    int filePosition=-1;
    ArrayList compressEntryIds=null;
    ArrayList filePathList=null;
    ArrayList fileNameList=null;
    TestService service=null;

    private boolean isZip = false;
    public static String resultTag;

    protected Bundle extras=null;
    
    public static String defaultTheme=null;
    protected String bookId=null,siteId=null;
    protected int siteFlag;	//在线书1
    
    protected ArrayList chapterTitles=null;
    protected String chapterUrl=null;		//这章的url
    /**
     * lastChapterIndex keeps the index from before the latest chapter move, and onPause stores
     * that value in the history record.
     */
    protected int chapterIndex = 0,lastChapterIndex=0;
    
    /**
     * Read from the extras "scaleStep" and "rotateSetp", both defaulting to 0.
     */
    int scaleStep=0,rotateStep=0;
    
    NovelZone novelZone=null;
    
    View jumpTopView = null;
    View jumpBottomView = null;
    boolean jumpBarVisible = false;

    public static int scrollSpeed = 0;
    public static int savedState;
    public static int savedPosition;
    public static int savedOffset;
    
    /**
     * Both start at 0 and are compared with the content and display styles in onActivityResult, so
     * the first return from a settings screen reloads unless both styles are still 0.
     */
    int lastSettingA=0,lastSettingB=0;	//内容设置更改后重新加载
    
    /**
     * Each helper object below receives this activity so that it can call back into its fields and
     * methods.
     */
    ClientStub clientStub = new ClientStubImpl(this);	
	ServiceConnection serviceConnection = new ConnectionListener(this);
	
	public FileFilter fileFilter = new DirectoryFileFilter(this);

	Handler uiHandler = new RefreshHandler(this);
	/**
	 * onCreate sends it an empty message 0 whenever it does not decode the picture itself.
	 */
	Handler loadHandler = new ViewImageHandler(this);
	Handler layoutHandler = new LayoutHandler(this);

	View.OnTouchListener touchListener = new ToolbarTouchListener(this);
	
	public Handler messageHandler = new MessageHandler(this);
	/**
	 * Handed to every new ImageView as its hint handler.
	 */
	Handler scrollHandler = new ScrollMessageHandler(this);
	
	View.OnClickListener jumpTopClickListener = new JumpTopClickListener(this);
	View.OnClickListener jumpBottomClickListener = new JumpBottomClickListener(this);
	
	// 填充三张缓存位图，内存不足时回收后重试一次
	static void fillBitmapCache(VipImage image) {
		System.gc();
		for (int i = 0; i < 3; i++) {
			// Only empty slots are filled, so calling this again keeps bitmaps that already exist.
			if (image.bitmapCache[i] == null) {
				try {
					image.bitmapCache[i] = BitmapPool.getInstance().createBitmap(image.screenWidth, image.screenHeight);
				} catch (Exception e) {
					LogUtils.error(e);
					System.gc();
					System.gc();
					System.gc();
					System.gc();
					System.gc();
					// A second failure here is not caught, so the exception goes to the caller.
					image.bitmapCache[i] = BitmapPool.getInstance().createBitmap(image.screenWidth, image.screenHeight);
				}
			}
		}
	}

	/**
	 * Makes the next onPause keep the picture and the ImageView even when an exit was requested.
	 */
	static void setSkipRelease(VipImage image) {
		image.skipRelease = true;
	}

	/**
	 * The flag is passed on to PrevChapterThread; the two WithoutSeek helpers below pass false
	 * instead.
	 */
	static void prevChapterWithSeek(VipImage image) {
		image.openPrevChapter(true);
	}

	static void requestExit(VipImage image) {
		image.exitRequested = true;
	}

	static void nextChapterWithSeek(VipImage image) {
		image.openNextChapter(true);
	}

	/**
	 * Opens the chapter catalog and finishes this activity; the novel zone is created first
	 * because its catalog URL and book name go into the extras, and siteFlag is always sent as 1.
	 */
	static void openChapterList(VipImage image) {
		Intent intent = new Intent(image, ROChapterActivity.class);
		if (image.novelZone == null) {
			image.initNovelZone();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("chapterIndex", image.chapterIndex);
		bundle.putString("siteid", image.siteId);
		bundle.putString("bookid", image.bookId);
		bundle.putString("chaptersurl", image.novelZone.getCatalogUrl());
		bundle.putString("bookname", image.novelZone.getBookName());
		bundle.putInt("siteFlag", 1);
		bundle.putString("from", "TextViewer");
		bundle.putString("key_primeval_url", image.getIntent().getStringExtra("key_primeval_url"));
		intent.putExtras(bundle);
		image.startActivity(intent);
		image.finish();
	}

	static void prevChapterWithoutSeek(VipImage image) {
		image.openPrevChapter(false);
	}

	static void nextChapterWithoutSeek(VipImage image) {
		image.openNextChapter(false);
	}

	/**
	 * Returns null unless the book is read online with siteFlag 1; in that case it loads the page
	 * for chapterIndex and refreshes chapterTitles from the zone's chapter list, and it returns
	 * the same result whether or not that list was empty.
	 */
	static DownloadResult loadOnlineChapter(VipImage image, Boolean flag, boolean seek) {
		DownloadResult result = null;
		if (image.chapterTitles == null) {
			image.chapterTitles = new ArrayList<>();
		}
		if (image.isOnlineMode() && image.siteFlag == 1) {
			image.initNovelZone();
			result = image.novelZone.loadChapterPage(image, image.chapterIndex, flag, seek, true);
			// The zone was just set by initNovelZone, so this test passes whenever that call did
			// not throw.
			if (image.novelZone != null) {
				Chapter[] chapters = image.novelZone.getChapters();
				if (chapters != null && chapters.length > 0) {
					image.chapterTitles.clear();
					for (Chapter chapter : chapters) {
						image.chapterTitles.add(chapter.getChapterName());
					}
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Runs ChapterTaskCallback for the given chapter index through NdbTaskRunner.
	 */
	static void runChapterTask(VipImage image, int index) {
		NdbTaskRunner.run(image, new ChapterTaskCallback(image, index));
	}

	/**
	 * Extracts one chapter of the NDZ package and opens it in a new activity without finishing
	 * this one. The chapter name is the text after the last '/', so "/books/c3.zip" gives
	 * "c3.zip".
	 */
	static void openNdzChapter(VipImage image, File file) {
		image.chapterName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
		int chapterType = BookUnzipper.extractBook(image.ndzPath, image.chapterName);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// extractBook returning 1 means a text chapter, which the text viewer opens from the
		// package path; any other value reopens this picture viewer on the extracted temp file.
		if (chapterType == 1) {
			intent = new Intent(image, TextViewerActivity.class);
			bundle.putString("absolutePath", image.ndzPath);
		} else {
			intent = new Intent(image, VipImage.class);
			String path = StoragePaths.resolveWritePath("/temp/" + image.chapterName);
			// A ".zip" name is shown through its ".gif" twin, so "temp/c3.zip" becomes
			// "temp/c3.gif".
			bundle.putString("absolutePath", path.endsWith(".zip") ? path.replace(".zip", ".gif") : path);
			bundle.putString("ndzpath", image.ndzPath);
			bundle.putString("from", "NDZ");
		}
		bundle.putStringArrayList("chaptersList", image.extras.getStringArrayList("chaptersList"));
		bundle.putString("chapterName", image.chapterName);
		bundle.putLong("location", 0L);
		bundle.putInt("sectOffset", 0);
		intent.putExtras(bundle);
		image.startActivity(intent);
	}

	/**
	 * Forwards both strings to the bound service; a RemoteException is swallowed, so the caller
	 * cannot tell whether the call reached the service.
	 */
	static void notifyService(VipImage image, String first, String second) {
		try {
			image.service.addFavorite(first, second);
		} catch (RemoteException e) {
			// ignored
		}
	}

	@Override
	public ActivityType getActivityType(){
		return ActivityType.vip_image;
	}
	
    /**
     * After any child screen returns, the settings go to the service and the background is
     * redrawn; if the content or display style changed, a fresh ImageView and the waiting layout
     * replace the old screen, the bitmap pool is cleared and the content loads again on
     * ContentLoadThread.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){ 
    	super.onActivityResult(requestCode, resultCode, data);
    	try{
    		service.pushSettings();
    	}catch(RemoteException e){}
    	
    	imageView.releaseBackground();
		imageView.invalidate();
		
		if( (lastSettingA!=settingContent.getContentStyle())
			||(lastSettingB!=settingContent.getDisplayStyle()) ){
			
			waitingForLoad=true;
			lastSettingA = settingContent.getContentStyle();
			lastSettingB = settingContent.getDisplayStyle();
				imageView = new ImageView(this, screenHeight);
				imageView.setHintHandler(scrollHandler);
				setContentView(R.layout.waiting_layout); 
			BitmapPool.getInstance().releaseAll();
			// The mask keeps the alpha byte: pixel 0x00FFFFFF has alpha 0 and counts as
			// transparent, while 0xFFFFFFFF is opaque.
			if((pageBitmap.getPixel(0, 0)&0xff000000)==0){
				imageView.setImageIsTransparent(true);
				
			}else{
				imageView.setImageIsTransparent(false);
			}
			startLoading();
		}
		LogUtils.debug("result"+resultTag);
		
    }

    /**
     * At chapter 0 the index briefly becomes -1, is restored to 0 and a toast says this is the
     * first chapter; otherwise a waiting view shows and PrevChapterThread loads the chapter.
     * lastChapterIndex is saved in both cases.
     */
    final void openPrevChapter(boolean seekEnd)
    {
    	lastChapterIndex = chapterIndex;
    	
    	chapterIndex--;
    	if(chapterIndex<0){
    		chapterIndex++;
    		Toast.makeText(this, getString(R.string.first_chapter), Toast.LENGTH_SHORT).show();
    	}
    	else{
    		this.showWaiting(0);
    		new PrevChapterThread(this, seekEnd).start();
    	}
    }

    private void startLoading(){
		new ContentLoadThread(this).start();
	}
	
    /**
     * Unlike openPrevChapter, this checks no upper bound before incrementing and starting
     * NextChapterThread.
     */
    final void openNextChapter(boolean seekStart)
    {
    	lastChapterIndex = chapterIndex;
    	
    	chapterIndex++;
    	
		this.showWaiting(0);
    	new NextChapterThread(this,seekStart).start();
    }

    /**
     * Leaves full screen so the status bar shows while the panel is up; showAnim must be loaded by
     * initMenu before the first call.
     */
    final void showControlPanel(){
		menuLocked=false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.requestFocus();
		showAnim.setAnimationListener(new NoOpAnimationListener(this));
		menuLayout.startAnimation(showAnim);
    }

    /**
     * Does nothing when the panel is already hidden; otherwise full screen returns and the hide
     * animation plays on the now invisible panel.
     */
    final void hideControlPanel(){
		if(menuLayout.getVisibility()==View.VISIBLE){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			menuLayout.setVisibility(View.INVISIBLE);
			menuLayout.startAnimation(hideAnim);
		}
    }
    
    /**
     * Reads "from" from the intent again rather than fromSource, so the switch from "online" to
     * "directory" in onCreate does not change the answer; the "ro" extra also makes it true.
     */
    final boolean isOnlineMode(){
		Intent it=this.getIntent();
		Bundle b=it.getExtras();
		String str=b.getString("from");
		
		return (str!=null&&str.equals("online"))||extras.getBoolean("ro", false);
    }
    
    /**
     * Reuses the shared NovelZone when its book id matches bookId; otherwise builds a new one from
     * the "info" file beside the picture, e.g. "/books/x/p1.jpg" gives "/books/x/info", and moves
     * it to chapterIndex.
     */
    final void initNovelZone(){
		novelZone = NovelZone.getInstance();
		if(novelZone==null){
			Book book = Book.loadFromFile(new File(filePath.substring(0, filePath.lastIndexOf('/')+1)+"info"));
			novelZone = NovelZone.create(bookId, book.getPath(),siteId, book.getName());
			novelZone.setPosition(chapterIndex);
			System.gc();
		}
		if(!novelZone.getBookId().equals(bookId)){
			Book book = Book.loadFromFile(new File(filePath.substring(0, filePath.lastIndexOf('/')+1)+"info"));
			novelZone = NovelZone.create(bookId, book.getPath(),siteId, book.getName());
			novelZone.setPosition(chapterIndex);
			System.gc();
		}
	}
    
    /**
     * Only acts when the top bar is visible; the text animation keeps its final state, and the
     * bar's click listeners are removed so a hidden bar cannot be clicked.
     */
    final void hideJumpTop() {
		if(jumpTopView.getVisibility()==View.VISIBLE){
			jumpBarVisible = false;
			Animation hideJumpTopAnim = AnimationUtils
					.loadAnimation(this, R.anim.hide_jump_top_anim);
			
			Animation hideTextAnim = AnimationUtils.loadAnimation(this,
					R.anim.hide_jump_top_text_anim);
			
			hideTextAnim.setFillAfter(true);
			jumpTopView.setVisibility(View.GONE);
			jumpTopView.startAnimation(hideJumpTopAnim);
			
			imageView.startAnimation(hideTextAnim);
			
			findViewById(R.id.jumpother_head).setOnClickListener(null);
			findViewById(R.id.jumpi_head).setOnClickListener(null);
		}
    }
    
    /**
     * Mirror of hideJumpTop for the bottom bar, looking its buttons up inside the bar view.
     */
    final void hideJumpBottom() {
		if(jumpBottomView.getVisibility()==View.VISIBLE){
			jumpBarVisible = false;
			Animation hideJumpBottomAnim = AnimationUtils.loadAnimation(
					this, R.anim.hide_jump_bottom_anim);
			
			Animation hideTextAnim = AnimationUtils.loadAnimation(this,
					R.anim.hide_jump_bottom_text_anim);
			
			hideTextAnim.setFillAfter(true);
			jumpBottomView.setVisibility(View.GONE);
			jumpBottomView.startAnimation(hideJumpBottomAnim);
			
			imageView.startAnimation(hideTextAnim);
			
			jumpBottomView.findViewById(R.id.jumpother_end).setOnClickListener(null);
			jumpBottomView.findViewById(R.id.jumpi_end).setOnClickListener(null);
		}
    }

	/**
	 * Binds the eight menu items and loads the show and hide animations. When opened from the
	 * chapter list, items 2 and 3 are labelled as previous and next article. Must run before the
	 * panel is first shown.
	 */
	static void initMenu(VipImage image) {
		TextView item6 = (TextView) image.findViewById(R.id.vip_menu_item_6);
		TextView item1 = (TextView) image.findViewById(R.id.vip_menu_item_1);
		TextView item2 = (TextView) image.findViewById(R.id.vip_menu_item_2);
		TextView item3 = (TextView) image.findViewById(R.id.vip_menu_item_3);
		if (image.fromSource != null && image.fromSource.equals("chapteractivity")) {
			item2.setText(image.resources.getString(R.string.pre_article));
			item3.setText(image.resources.getString(R.string.next_article));
		}
		item6.setOnClickListener(new HideMenuListener(image));
		item1.setOnClickListener(new ChapterListMenuListener(image));
		item2.setOnClickListener(new PrevChapterMenuListener(image));
		item3.setOnClickListener(new NextChapterMenuListener(image));
		image.findViewById(R.id.vip_menu_item_5).setOnClickListener(new AddFavoriteMenuListener(image));
		image.findViewById(R.id.vip_menu_item_4).setOnClickListener(new ImageViewerMenuListener(image));
		image.findViewById(R.id.vip_menu_item_7).setOnClickListener(new ReloadMenuListener(image));
		image.findViewById(R.id.vip_menu_item_8).setOnClickListener(new ExitMenuListener(image));
		image.hideAnim = AnimationUtils.loadAnimation(image, R.anim.hide_anim);
		image.showAnim = AnimationUtils.loadAnimation(image, R.anim.show_anim);
		SkinManager.getInstance().apply(MenuPanelSkin.class, image.menuLayout);
	}

	/**
	 * Hides the menu panel first so the two never show together; does nothing if the bar is
	 * already visible, and any exception is logged and dropped.
	 */
	static void showJumpTop(VipImage image) {
		try {
			if (image.menuLayout.getVisibility() == View.VISIBLE) {
				image.hideControlPanel();
			}
			if (image.jumpTopView.getVisibility() != View.VISIBLE) {
				image.jumpBarVisible = true;
				((TextView) image.jumpTopView.findViewById(R.id.jumplabel_head)).setTextSize(20.0F);
				((TextView) image.jumpTopView.findViewById(R.id.jumplabel_head))
						.setText(image.resources.getString(R.string.pre_article));
				image.jumpTopView.setVisibility(View.VISIBLE);
				Animation showJumpTopAnim = AnimationUtils.loadAnimation(image, R.anim.show_jump_top_anim);
				Animation showTextAnim = AnimationUtils.loadAnimation(image, R.anim.show_jump_top_text_anim);
				showTextAnim.setFillAfter(true);
				image.imageView.startAnimation(showTextAnim);
				image.jumpTopView.startAnimation(showJumpTopAnim);
				// Both bars share the same two listeners: the "other" button gets the top listener
				// and the "i" button the bottom one.
				image.jumpTopView.findViewById(R.id.jumpother_head).setOnClickListener(image.jumpTopClickListener);
				image.jumpTopView.findViewById(R.id.jumpi_head).setOnClickListener(image.jumpBottomClickListener);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Same steps as showJumpTop for the bottom bar, and it also clears menuLocked.
	 */
	static void showJumpBottom(VipImage image) {
		try {
			image.menuLocked = false;
			if (image.menuLayout.getVisibility() == View.VISIBLE) {
				image.hideControlPanel();
			}
			if (image.jumpBottomView.getVisibility() != View.VISIBLE) {
				image.jumpBarVisible = true;
				((TextView) image.jumpBottomView.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
				((TextView) image.jumpBottomView.findViewById(R.id.jumplabel_end))
						.setText(image.resources.getString(R.string.next_article));
				image.jumpBottomView.setVisibility(View.VISIBLE);
				Animation showJumpBottomAnim = AnimationUtils.loadAnimation(image, R.anim.show_jump_bottom_anim);
				Animation showTextAnim = AnimationUtils.loadAnimation(image, R.anim.show_jump_bottom_text_anim);
				showTextAnim.setFillAfter(true);
				image.imageView.startAnimation(showTextAnim);
				image.jumpBottomView.startAnimation(showJumpBottomAnim);
				image.jumpBottomView.findViewById(R.id.jumpother_end).setOnClickListener(image.jumpTopClickListener);
				image.jumpBottomView.findViewById(R.id.jumpi_end).setOnClickListener(image.jumpBottomClickListener);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	// 查找当前文件的上一个和下一个文件
	static void findNeighbourFiles(VipImage image) {
		int i = 0;
		// For NDZ the neighbours are the chapter names before and after the current one in the
		// temp folder. With 5 names, index 3 gives a next at index 4, while index 4 gives null;
		// index 0 or a name that is not found gives no previous.
		if (image.fromSource.equals("NDZ")) {
			int indexOf = image.chapterNames.indexOf(image.chapterName);
			if (indexOf <= 0) {
				image.prevFile = null;
			} else {
				image.prevFile = new File(StoragePaths.resolveWritePath("/temp/" + (String) image.chapterNames.get(indexOf - 1)));
			}
			if (indexOf > image.chapterNames.size() - 2) {
				image.nextFile = null;
			} else {
				image.nextFile = new File(StoragePaths.resolveWritePath("/temp/" + (String) image.chapterNames.get(++indexOf)));
			}
		} else {
			if (image.fromSource.equals("directory")) {
				// Lists the picture's folder through fileFilter and sorts the names with
				// FileNamePinyinComparator, so the order matches the name order used by the
				// browser.
				File[] files = new File(image.filePath).getParentFile().listFiles(image.fileFilter);
				Arrays.sort(files, new FileNamePinyinComparator());
				image.fileList = new ArrayList<>();
				for (int j = 0; j < files.length; j++) {
					LogUtils.debug("AbsolutePath = " + files[j].getAbsolutePath());
					image.fileList.add(files[j].getAbsolutePath());
				}
				// With one file or none there is nothing to move to, so both neighbours are
				// cleared.
				if (image.fileList.size() <= 1) {
					image.nextFile = null;
					image.prevFile = null;
					return;
				}
				// The loop does not stop at a match; if filePath is missing from the list, the
				// neighbours keep their old values.
				for (; i < image.fileList.size(); i++) {
					if (((String) image.fileList.get(i)).equals(image.filePath)) {
						if (i == image.fileList.size() - 1) {
							image.nextFile = null;
						} else {
							image.nextFile = new File((String) image.fileList.get(i + 1));
						}
						if (i == 0) {
							image.prevFile = null;
						} else {
							image.prevFile = new File((String) image.fileList.get(i - 1));
						}
					}
				}
				return;
			}
			// For other sources only the file list is built, once, and prevFile and nextFile are
			// left unchanged.
			if (image.fileList == null) {
				File[] files = new File(image.filePath).getParentFile().listFiles(image.fileFilter);
				Arrays.sort(files, new FileNamePinyinComparator());
				image.fileList = new ArrayList<>();
				for (; i < files.length; i++) {
					image.fileList.add(files[i].getAbsolutePath());
				}
			}
		}
	}

    /** Auto scrolling runs while this is set; any touch clears it */
    boolean hintEnabled = false;

    /** Scroll mode from the reading settings: 0 and 1 scroll smoothly, others a screen at a time */
    static int pageMode = 0;

    /** Colour behind the picture when no background image is set */
    public static int defaultBackgroundColor = Color.WHITE;

    /** The screen is built: the menu is wired, touches reach the picture and the picture shows */
    final void loadImages() {
        // The menu is wired here, after loading, because it needs the inflated views;
        // waitingForLoad is cleared only after the touch listener is set.
        initMenu(this);
        imageView.setOnTouchListener(touchListener);
        waitingForLoad = false;
        imageView.invalidate();
    }

    /** Opens chapter page of the online book (the number a jump asked for) */
    final void jumpToPage(int page) {
        runChapterTask(this, page);
    }

    /** The end of the picture is reached: the bar to the next chapter shows */
    final void onScrollEnd() {
        showJumpBottom(this);
    }

    /** The top of the picture is reached: the bar to the previous chapter shows */
    final void onScrollStart() {
        showJumpTop(this);
    }

    /** Scrolling back leaves the end, so its bar goes */
    final void scrollBackward() {
        hideJumpBottom();
    }

    /** Scrolling on leaves the top, so its bar goes */
    final void scrollForward() {
        hideJumpTop();
    }

    /**
     * Reloads the current content on a ReloadThread.
     */
    public final void reloadContent(){
    	new ReloadThread(this).start();
    } 

	@Override
	public void finish(){
		// onDestroy skips the pool release for the TextViewer source, so it happens here instead.
		if(fromSource!=null&&fromSource.equals("TextViewer"))
			BitmapPool.getInstance().releaseAll();
		super.finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        // Screen size in pixels, used for the bitmap cache, the tap zones and the size test for
        // GIFs.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); 
		System.gc();
		// Must come before the first setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        resources=this.getResources();
        extras=this.getIntent().getExtras();
        filePath=this.getIntent().getStringExtra("absolutePath");
        compressFilePath=this.getIntent().getStringExtra("compressFileAbsolutePath");
        fromSource=this.getIntent().getStringExtra("from");
        fromHistory=this.getIntent().getBooleanExtra("isFromHistory", false);
        compressEntryIds=extras.getStringArrayList("compressEntryIdList");
        filePathList=extras.getStringArrayList("filePathList");
        fileNameList=extras.getStringArrayList("fileList");
        chapterUrl=extras.getString("chapterURL");
        filePosition=extras.getInt("filePosition");
        
        scaleStep=extras.getInt("scaleStep",0);
        rotateStep=extras.getInt("rotateSetp",0);
        // Each source brings its own extras: NDZ its chapter list and package path, directory its
        // file list, zip only the flag.
        if(fromSource!=null){
        	if(fromSource.equals("NDZ")){
        		chapterNames = this.getIntent().getStringArrayListExtra("chaptersList");
        		chapterName = getIntent().getStringExtra("chapterName");
        		ndzPath = getIntent().getStringExtra("ndzpath");
        	}
        	else if(fromSource.equals("directory")){
        		fileList = getIntent().getStringArrayListExtra("fileList");
        	}
        	else if(fromSource.equals("zip")){
        		isZip = true;
        	}
        }else{
        	fromSource = "";
        }
        // The chapter, site and book come from the extras for "ro" or chapter-list launches, not
        // at all for TextViewer, and otherwise from a stored favorite for this path, whose columns
        // 9 to 12 are read as chapter index, site id, book id and site flag.
        if(extras.getBoolean("ro", false)||(fromSource!=null&&fromSource.equals("chapteractivity"))){
        	chapterIndex=extras.getInt("chapterIndex");
        	siteId=extras.getString("siteID");
        	bookId=extras.getString("bookID");
        	siteFlag=extras.getInt("siteFlag");
        }else if(fromSource!=null&&fromSource.equals("TextViewer")){
        	// 不读取收藏记录
        }else{
        	FavoriteStore favoriteStore=new FavoriteStore();
        	favoriteStore.open();
        	final Cursor cursor=favoriteStore.queryByPath(filePath);
	    	if (cursor != null && cursor.getCount()>0) {
	    		cursor.moveToFirst();
	    		chapterIndex=cursor.getInt(9);
	    		siteId = cursor.getString(10);
		    	bookId = cursor.getString(11);
		    	siteFlag = cursor.getInt(12);
	    	}
	    	if (cursor != null) cursor.close();
	    	favoriteStore.close();
        }
        // An "online" launch without a book id is browsed as a plain directory of pictures.
        if(fromSource.equals("online")&&(bookId==null||bookId.equals(""))){
        	fromSource = "directory";
        	fileList = getIntent().getStringArrayListExtra("fileList");
        }
		// RAR browser and history launches override the chapter index with their own extra.
		if(fromSource!=null){//rar图片浏览和历史纪录
				if(fromSource.equals("RARBrowser")||fromSource.equals("history"))
					chapterIndex = extras.getInt("chapterIndex");
		}
		
		
		// Baseline for onPause when no chapter move happens.
		lastChapterIndex=chapterIndex;
        imageView = new ImageView(this, screenHeight);//自定义的图片容器
        imageView.setHintHandler(scrollHandler);
		setContentView(R.layout.waiting_layout);		
		String theme=this.getSharedPreferences("theme", Context.MODE_PRIVATE)
			.getString("theme", "null");
		LogUtils.debug("theme = " + theme);
		//  首先清空BitmapPool
		BitmapPool.getInstance().releaseAll();
		BookshelfCache.resetStatus(filePath);
		//不是动画gif的话,使用默认的
		if(! ReaderUtils.isGifFile( filePath ) ){				
			loadHandler.sendEmptyMessage(0);	
		}else{
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			final BitmapFactory.Options options =new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options );
			// 来自NDZ或GIF大于屏幕时直接解码
			if( fromSource.equals("NDZ") || (options.outWidth > this.screenWidth || options.outHeight > screenHeight) ){
				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;			
				pageBitmap = BitmapFactory.decodeFile(filePath, options );
				if(pageBitmap != null){					
					
                    if((pageBitmap.getPixel(0, 0)&0xff000000)==0){
                    	imageView.setImageIsTransparent(true);
                    }else{
                    	imageView.setImageIsTransparent(false);
                    }
					startLoading();
				}else{ // 解码失败
					// If decoding fails the activity finishes and a toast reports that the picture
					// cannot be decoded.
					this.finish();
					Toast.makeText(this, this.getResources().getString(R.string.vipImage_label_pictureCanNotEncode),
							Toast.LENGTH_SHORT).show();
					LogUtils.debug("path = " +this.filePath);
				} 
			}else{		 // 得到GIF 要求大小的情况,完成
				loadHandler.sendEmptyMessage(0);
			} //end else 
		} //end else									
    }

	@Override
	protected void onDestroy(){
		// Frees the picture here as well, since onPause frees it only on an exit.
		if(pageBitmap!=null){
			pageBitmap.recycle();
			pageBitmap=null;
		}
		if(fromSource==null||(!fromSource.equals("TextViewer")))
			BitmapPool.getInstance().releaseAll();
		System.gc();
		super.onDestroy();
	}

	//按下按键
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event){//处理有关菜单
		// Returning false while loading lets the system handle every key, including back.
		boolean result=true;
		menuLocked=false;
		if(waitingForLoad)
			return false;
		if (keyCode==KeyEvent.KEYCODE_MENU)
		{
			// The menu key first hides a visible jump bar; only when none is up does it toggle the
			// panel.
			if (! scrolling && jumpBarVisible) {
				hideJumpBottom();
				hideJumpTop();
				
			} else if (menuLayout.getVisibility() ==View.INVISIBLE) {
				showControlPanel();
			} 
			else
			{
				hideControlPanel();
			}
			
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Back closes an open panel first; otherwise it finishes and marks the exit so onPause
			// frees the bitmaps.
			if (menuLayout.getVisibility()==View.VISIBLE){
				hideControlPanel();
			}else{
				this.finish();
				exitRequested=true;
			}
			
		}
		else 
		{
			// Every other key is consumed.
			result = true;
		}
		return result;
	}
    
	@Override
	public void onPause(){
		super.onPause();
		menuLocked=false;
		// Bitmaps and the ImageView are freed only on a real exit that was not told to keep them.
		if (!skipRelease&&exitRequested){
			if(pageBitmap!=null){
				pageBitmap.recycle();
				pageBitmap=null;
				}
			imageView.releaseBitmap();
			imageView.resetBackground();
			imageView=null;
			System.gc();
		}
		skipRelease=false;
		// The empty statement makes these three sources write no history record.
		if (fromSource!=null&&(fromSource.equals("compressFile")||fromSource.equals("RARBrowser")||fromSource.equals("TextViewer")));//这几种来源不需要记录
		else {
			// An NDZ book is recorded under its package path, starting at location 0.
			if(fromSource!=null&&fromSource.equals("NDZ")){
				FavoriteStore favoriteStore=new FavoriteStore();
			   	favoriteStore.open();
			   	try{
			   		favoriteStore.remove(ndzPath);
					FavoriteItem favoriteItem=new FavoriteItem();
					favoriteItem.setPath(ndzPath);
					favoriteItem.setLocation(0L);
					favoriteItem.setNote("");
					boolean end = true;
					// For zip or rar, the book counts as finished only at the last entry, e.g. 5
					// paths at position 3 is not the end; for NDZ, it is finished when there is no
					// next chapter. Finished gives progress 100, else 0.
					if(compressFilePath!=null&&(compressFilePath.endsWith(".zip")||compressFilePath.endsWith(".rar")))
					{
						if(filePosition <filePathList.size()-1)
						{
							end = false;
						}
					}
					else if(fromSource.equals("NDZ")){
						if(nextFile!=null)
						{
							end = false;
						}
					}
					if(end){
						favoriteItem.setProgress(100);
					}else{
						favoriteItem.setProgress(0);
					}			
					favoriteItem.setTime(System.currentTimeMillis());	
					favoriteItem.setBookType(0);
					favoriteItem.setChapterIndex(lastChapterIndex);
					favoriteItem.setBookId(bookId);
					favoriteItem.setSiteId(siteId);	
					favoriteItem.setSiteFlag(siteFlag);
					favoriteItem.setChapterName(chapterName);	
					favoriteStore.add(favoriteItem);	
			   	}catch(Exception e){
			   		LogUtils.error(e);
			   	}finally{
			   		favoriteStore.close();
			   	}
			}
			else {
		    	// Every other source writes a record under the picture path with location -1 and
		    	// progress 100.
		    	FavoriteStore favoriteStore=new FavoriteStore();
		    	favoriteStore.open();
		    	try{
		            final Intent it=this.getIntent();
		    		final Bundle b=it.getExtras();
		    		final String str=b.getString("from");
		    		//往生活日志(本地或者在线)里面添加浏览记录
		    		if((isOnlineMode()||(str!=null&&str.equals("chapteractivity"))) && bookId!=null && (!bookId.equals(""))){
		    			favoriteStore.remove(filePath);	//移除
		    			favoriteStore.removeByBookId(bookId);
		    		}else{
		    			favoriteStore.remove(filePath);
		    		}
            	if (siteFlag==1) {
        			favoriteStore.updateOnlineRecord(filePath);
        		}
				FavoriteItem favoriteItem=new FavoriteItem();
				favoriteItem.setPath(filePath);
				favoriteItem.setLocation(-1L);
				favoriteItem.setNote("");
				favoriteItem.setProgress(100);
				favoriteItem.setTime(System.currentTimeMillis());	
				favoriteItem.setBookType(0);
				favoriteItem.setChapterIndex(lastChapterIndex);
				favoriteItem.setBookId(bookId);
				favoriteItem.setSiteId(siteId);
				favoriteItem.setSiteFlag(siteFlag);
				
				// A URL such as "name( params )" becomes "name('normalised params')"; a '(' at
				// index 0 or no '(' at all normalises the whole string instead.
				String action_primeval_uri = this.getIntent().getStringExtra("key_primeval_url");
				if(action_primeval_uri==null || action_primeval_uri.equals("")){
				  	action_primeval_uri = "";
				}else{
					int start = action_primeval_uri.indexOf('(');
				  	if(start>0){
				  		int end = action_primeval_uri.lastIndexOf(')');
				  		if(end>start){
				  			String actionName = action_primeval_uri.substring(0, start).trim();
				  			String paramsString = action_primeval_uri.substring(start+1, end).trim();
				  			String actionParams = UrlUtils.normalizeUrl(paramsString);
				  			action_primeval_uri = actionName+"('"+actionParams+"')";
				  		}
				  	}
				  	else{
				  		action_primeval_uri = UrlUtils.normalizeUrl(action_primeval_uri);
				  	}
				}
				favoriteItem.setPrimevalUrl(action_primeval_uri);
				
				// The URL type is 0 to 3 for the read-online, comic, book and magazine actions in
				// that order, and -1 when none matches or the URL is empty.
				int uri_type = -1;
				if( action_primeval_uri != null && !action_primeval_uri.equals(""))
				{
					if(action_primeval_uri.contains("ndaction:readonline"))
						uri_type = 0;
					else if(action_primeval_uri.contains("ndaction:readcomic"))
						uri_type = 1;
					else if(action_primeval_uri.contains("ndaction:readbook"))
						uri_type = 2;
					else if(action_primeval_uri.contains("ndaction:readmag"))
						uri_type = 3;
				}
				favoriteItem.setUrlType(uri_type);
				favoriteItem.setFlag(1);
			    
				// Character code 47 is '/', so the record's chapter name is the file name, e.g.
				// "p1.jpg".
				int filenameIndex = filePath.lastIndexOf(47);
				String fileWholeName = filePath.substring(filenameIndex+1);
				favoriteItem.setChapterName(fileWholeName);
				
				favoriteStore.add(favoriteItem);
					
					// Online books with siteFlag 1 also get an online record.
					boolean isNetFile = (
							(str!=null && str.equals("online")) 
							|| this.getIntent().getExtras().getBoolean("ro", false))
							&& (siteFlag==1);
					if(isNetFile){
						favoriteStore.addOnlineRecord(favoriteItem);
					}
				}catch(Exception e){
					LogUtils.error( e.getMessage() );
				}finally{
					favoriteStore.close();
				}
			}
		} 
		// Pairs with the bindService call in onResume, so each pause releases the binding made by
		// the last resume.
		unbindService(serviceConnection);
    }
    
    @Override
    //打开后会自动调用这个函数
    public void onResume(){
    	// Binding on every resume matches the unbind on every pause.
    	super.onResume();
    	imageView.releaseBackground();
		imageView.invalidate();
    	Intent serviceIntent = new Intent(VipImage.this,ConnService.class);
		bindService(serviceIntent, serviceConnection,Context.BIND_AUTO_CREATE);
    }
    
    
    @Override
    public void onSkinChanged( final boolean skipTitle) {
		// Re-applies the skin to the menu panel before the base class handles the change.
		SkinManager.getInstance().apply(MenuPanelSkin.class, menuLayout);
		super.onSkinChanged(skipTitle);
	}

    @Override
     	public boolean onTouchEvent(MotionEvent event)
     	{	
     		// While a jump bar shows and no drag is running, any touch only hides the bars and is
     		// consumed.
     		if (! scrolling && jumpBarVisible) {
     			this.hideJumpTop();
     			this.hideJumpBottom();
     		}
     		else if (waitingForLoad) 
     			return false; 
     			
     		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
     			touchY = event.getY();
     		}
     		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
     			if (jumpBarVisible && scrolling) return false;
     			
	     		// The scroll amount is the finger travel since the last event: from 500 to 480
	     		// gives 20, so the picture moves forward by 20.
	     		int scrollY = (int)(touchY - event.getY());
	     			
	     			if (Math.abs(scrollY) > 3) 
	     				scrolling = true;
	     			if (imageView != null) {
	     				imageView.moveBy( scrollY);
	     			}
	     			touchY = event.getY();
	     		}
	     		else
	     		{	
	     			if (scrolling)
	     			{
	     				scrolling = false;
	     				
	     			}
	     			else
	     			{
	     				// Taps are split into thirds of the screen: with a height of 800, Y above
	     				// 266 and below 533 toggles the panel, Y up to 266 scrolls back one screen
	     				// and Y from 533 scrolls forward one screen.
	     				int touchY = (int)event.getY();
	     				
	     				if( touchY > screenHeight/3 && touchY < screenHeight*2/3 )
	     				{	
	     					if(menuLayout.getVisibility()==View.INVISIBLE){
	    						showControlPanel();
	    					}else{
	    						this.hideControlPanel();
	    					}	
	     				}
	     				else if(touchY <= screenHeight/3)
	     					imageView.moveBy( -screenHeight);
	     				else if(touchY >= screenHeight*2/3)
	     					imageView.moveBy(screenHeight);
	     			}
	     		}
     		return true;
     	}


}
