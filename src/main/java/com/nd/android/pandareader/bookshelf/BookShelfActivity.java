/*
 * Shows the reader's book shelf, either as a paged grid of covers or as a folder list, and keeps
 * it in step with the file system, favorites and the download service. loadCurrentFolder scans
 * currentFolder into the shared fileList. At the root it adds favorite books and prepends active
 * download records. setPage and buildPage lay that list out as rows of cells on
 * BookShelfTableLayout pages, and bindBookItem fills each cell with its cover, name, download
 * overlay and unread badge. The flags listMode, searchMode, searchResultMode and editMode decide
 * what the title, buttons, touch handling and back key do, and the grid sizes rowCount and
 * columnCount are computed lazily by initPageMetrics. The folder must be loaded before pages are
 * set, and the download service is bound in onResume and unbound in onPause.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AdaptConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.UpdateConfig;
import com.nd.android.pandareader.bookread.ad.AdManager;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineDbVerifier;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.bookread.ndlcache.NdlDatabase;
import com.nd.android.pandareader.bookread.pdf.view.PdfViewActivity;
import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.ClickGuard;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.common.SyncStarter;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.common.widget.CircleFlowIndicator;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadCallback;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareader.download.DownloadHelper;
import com.nd.android.pandareader.download.DownloadServiceInterface;
import com.nd.android.pandareader.download.DownloadTaskStore;
import com.nd.android.pandareader.download.NetworkChecker;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.FavoriteManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.home.PushNotificationScheduler;
import com.nd.android.pandareader.plugin.PlugInHelper;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.shakeshare.ShakeShareGroup;
import com.nd.android.pandareader.update.SettingsPrefs;
import com.nd.android.pandareader.update.UpdateChecker;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.skin.SyncSettingHintView;
import com.nd.android.pandareader.zone.ChapterUpdater;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.InitPrefs;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nd.android.support.v4.view.ViewPager;

public class BookShelfActivity extends BaseActivity {
	ViewPager pager;
	View listPanel;
	/**
	 * Static, so it survives across instances; onResume sets it after the first resume and
	 * onDestroy clears it, which limits checkShelfCapacity to the first resume after creation.
	 */
	private static boolean resumedOnce = false;
	/**
	 * Static cover-loading queue shared by all cells. It is created lazily, cleared on every
	 * folder load and set to null in onDestroy, after which loadCover quietly does nothing.
	 */
	static TaskQueue coverLoader = null;
	boolean searchVisible;
	/**
	 * The entries shown on the shelf. A cell's position in the grid equals its index here, and
	 * FileEntry tags and rename both depend on that. loadCurrentFolder swaps in a new list each
	 * time and clears the old one.
	 */
	ArrayList fileList;
	ImageView syncIcon;
	SyncLabelView syncLabel;
	LinearLayout syncButton;
	public static boolean pendingRefresh = false;
	BookshelfManager shelfListener;
	FavoriteManager favoriteManager;
	PopupWindow popupMenu;
	private boolean serviceBound;
	private DownloadServiceConnection serviceConnection;
	private ChapterDatabase statsTracker;
	AsyncTask pdfTask;
	private UpdateChecker updateChecker;
	private final int noSelection = -1;
	/**
	 * True while the delete/drag editing UI is active; it is read by bindBookItem, bindPageItems,
	 * buildPage, dispatchTouchEvent and the back key.
	 */
	boolean editMode = false;
	FavoriteStore favoriteStore = new FavoriteStore();
	CircleFlowIndicator flowIndicator;
	/**
	 * At the root the pager has one extra leading page, so page numbers passed to setPage are
	 * shifted by one there (see reloadPage, goBackFolder and showFirstPage).
	 */
	boolean atRootFolder = true;
	File currentFolder;
	boolean firstRun;
	/**
	 * columnCount and rowCount stay zero until initPageMetrics runs, and every index calculation
	 * calls initPageMetrics first when either one is zero.
	 */
	int columnCount;
	int rowCount;
	int currentPage = 0;
	View searchView;
	Object pendingDeleteFile;
	/**
	 * Download records loaded only at the root by loadDownloadRecords. A record is matched to a
	 * shelf file by comparing its getMimeType() value with the file path.
	 */
	ArrayList downloadingList = null;
	File previousFolder = null;
	BookShelfFileFilter fileFilter;
	PageMetrics pageMetrics;
	FileBrowserHelper fileBrowser;
	/**
	 * Change listeners handed to BookFileUtils.renameFile and to the list adapter. onCreate fills
	 * it with the bookshelf manager, favorite store, favorite manager and chapter database, in
	 * that order.
	 */
	List listeners = new ArrayList();
	int lastPageCount = 0;
	DownloadHelper downloadService = null;
	Animation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
	BookShelfPagerAdapter pagerAdapter;
	/**
	 * Set by renameBook so that exitEditMode reloads the folder once editing ends, rather than
	 * rebuilding pages mid-edit.
	 */
	boolean needsReload = false;

	/**
	 * Leaves edit mode by restoring the complete button's skinned look, rebinding every built page
	 * so delete buttons hide, and reloading the folder if a rename happened while editing.
	 */
	final void exitEditMode()
	{
		// Done before the editMode check, so every call re-registers the shake sensor that
		// enterEditMode unregistered, even if edit mode was already off.
		ShakeSensorManager.getInstance().register(this);
		
		if(!editMode)
			return;
		
		this.gestureDetector.reset();
		this.editMode = false;
		updateEditPanels();
		Button button = ((Button) findViewById(R.id.shelf_complete_button));
		if (button != null) 
		{			
			button.setText(null);
			button.setBackgroundResource(R.drawable.shelf_menu_selector);
			SkinManager.getInstance().applyBackground(button,false); 
			button.requestLayout();
		}
		stopSync();
		// Rebinds every page the adapter has built, not just the visible one, so no off-screen
		// page keeps a visible delete button.
		for (int i = 0; i < this.pagerAdapter.getPageViewCount(); i++) {
			BookShelfTableLayout table = (BookShelfTableLayout) this.pagerAdapter.getPageView(i);
			if (table != null) {
				this.bindPageItems(table, i);
			}
		}
		// A rename during edit mode has already patched fileList in place, so the full reload
		// happens only here, followed by a page rebuild.
		if(this.needsReload)
		{
			this.needsReload =false;
			loadCurrentFolder();
			this.refreshCurrentPage();
		}
		// readingRecorder is created lazily here, in enterEditMode and in onCreate, so whichever
		// runs first creates it.
		if (readingRecorder == null) {
			this.readingRecorder = new AdManager(this);
		}
		this.readingRecorder.updateBottomMargin();
	}
	AdManager readingRecorder;
	Activity hostActivity = null;
	int selectedIndex;
	BookShelfTableLayout currentTable;
	ShelfListAdapter listAdapter = null;
	String searchKeyword = null;
	boolean ignoreNextTouch = false;
	/**
	 * Reloads the folder and rebuilds pages only when the set of files changed. Otherwise only
	 * badges and covers are refreshed through updateCovers, so a reordered but identical list
	 * keeps its pages.
	 */
	final void refreshShelf() {
		// The copy is needed because loadCurrentFolder clears the old fileList object before
		// replacing it, which would otherwise empty the list being compared.
		ArrayList prevFiles = new ArrayList();
		if (this.fileList != null) {
			prevFiles.addAll(this.fileList);
		}
		this.loadCurrentFolder();
		refreshUnreadCounts();
		if (listsDiffer(this.fileList, prevFiles)) {
			this.refreshCurrentPage();
		} else {
			this.updateCovers();
		}
	}
	boolean searchMode = false;
	boolean listMode = false;
	boolean searchResultMode = false;
	String listPath = null;

	/**
	 * Builds the delete confirmation for pendingDeleteFile, which must hold a File when
	 * onCreateDialog asks for id 0. The message comes from BookFileUtils and the buttons go to the
	 * confirm/cancel listeners.
	 */
	final Dialog buildDeleteDialog() {
		String key = BookFileUtils.getDeleteMessage((File)this.pendingDeleteFile, this);
		DialogBuilder builder = new DialogBuilder(this);
		
		builder.setTitle(getString(R.string.delete_hint))
		.setMessage(key).setPositiveButton(R.string.OK, new ConfirmDeleteListener(this))
		.setNegativeButton(R.string.cancel, new CancelDeleteListener(this));
		return builder.create();
	}

	ChapterUpdater zoneSession = null;
	HashMap unreadCountMap = new HashMap();
	/**
	 * Hides the keyboard, collapses the search panel and scrolls the current page's scroll view
	 * back to the 300dp offset that buildPage sets as its scroll distance. It returns true when it
	 * scrolled, and also in list mode or when no adapter exists yet.
	 */
	final boolean dismissSearchPanel() {
		boolean dismissed = false;
		if (this.listMode || this.pagerAdapter == null) {
			dismissed = true;
			return dismissed;
		}
		View page = this.pagerAdapter.getCurrentPageView();
		if (page == null) {
			return false;
		}
		// The search field lives in the page's parent, while the scroll view is the page's
		// grandparent, as the casts below assume.
		if (((View)page.getParent()).findViewById(R.id.search_text) != null) {
			((View) page.getParent()).findViewById(R.id.search_text).clearFocus();
			ReaderUtils.hideSoftKeyboard(((View)page.getParent()).findViewById(R.id.search_text));
		}
		collapseSearch();
		focusHideButton();
		if (!(page instanceof BookShelfTableLayout)) {
			return false;
		}
		// Already resting at the 300dp offset, so nothing moves and false is returned.
		if (((View)page.getParent().getParent()).getScrollY() == ReaderUtils.dpToPixels(300F)) {
			return false;
		} else {
			setScrollState((BookShelfScrollView)page.getParent().getParent(), true);
			((View) page.getParent().getParent()).scrollTo(0, ReaderUtils.dpToPixels(300F));
			return true;
		}
	}

	/**
	 * Fills unreadCountMap in place from the chapter-update database; updateHintTip reads it for
	 * the badges.
	 */
	final void refreshUnreadCounts() {
		loadReadProgress(unreadCountMap);
	}

	// Item offset of the page currently shown; the root folder has an extra leading page.
	static int getCurrentPageOffset(BookShelfActivity activity) {
		if (activity.columnCount == 0 || activity.rowCount == 0) {
			activity.initPageMetrics();
		}
		activity.currentPage = activity.pager.b();
		if (activity.atRootFolder) {
			activity.currentPage--;
		}
		// With rowCount 3 and columnCount 3 at the root, a pager.b() value of 2 becomes
		// currentPage 1 and an offset of 9. currentPage is overwritten as a side effect.
		return activity.rowCount * activity.columnCount * activity.currentPage;
	}

	private String lastSelectedPath = null;
	BookShelfDragController gestureDetector = null;
	DialogManager dialogManager = null;
	HashMap downloadProgress = new HashMap();
	boolean syncRequested = false;
	/**
	 * The dot indicator shows only in grid mode with an adapter whose page count is not 1;
	 * otherwise it is hidden but keeps its space.
	 */
	final void updateFlowIndicator(){  
		if (this.flowIndicator != null)
			if (!this.listMode && this.pagerAdapter != null && this.pagerAdapter.getPageCount() != 1) 
			{
				this.flowIndicator.setVisibility(View.VISIBLE);
			} 
			else
			{
				this.flowIndicator.setVisibility(View.INVISIBLE);
			}

	}

	/**
	 * Only acts when this activity is hosted by the tab group parent, whose menu is then toggled.
	 */
	final void refreshParentGroup() 
	{
		Activity parent = getParent();
		if(isInPandareaderActivityGroup(parent))
		{
			((Pandareader) parent).toggleMenu(true);	
		}
	}

	static void hideEditMainView(BookShelfActivity activity) {
		activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.GONE);
	}

	/**
	 * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. When nothing has focus, getCurrentFocus
	 * returns null and the resulting exception is swallowed.
	 */
	static void hideSoftInput(BookShelfActivity activity) {
		try {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
		} catch (Exception exception) {
			// no focused window, nothing to hide
		}
	}

	/**
	 * Switches to list mode. It opens the list panel's search box, wires its listeners and the
	 * flow-mode button, creates the list adapter once, picks the folder to show, then hides the
	 * pager and the indicator.
	 */
	static void showListMode(BookShelfActivity activity) {
		activity.listPanel.setVisibility(View.VISIBLE);
		View panel = activity.listPanel.findViewById(R.id.panel_bs_list_opt);
		activity.showSearchPanel(panel, true);
		EditText searchText = (EditText) activity.listPanel.findViewById(R.id.search_text);
		searchText.setText(activity.searchKeyword);
		// searchKeyword must not be null here, since its length places the cursor at the end of
		// the restored text.
		searchText.setSelection(activity.searchKeyword.length());
		searchText.setOnEditorActionListener(new SearchEditorActionListener(activity));
		searchText.setOnTouchListener(new SearchTouchListener(activity, panel));
		searchText.setOnFocusChangeListener(new SearchFocusListener(activity, panel));
		searchText.addTextChangedListener(new SearchTextWatcher(activity));
		activity.listPanel.findViewById(R.id.btn_search)
				.setOnClickListener(new SearchClickListener(activity, searchText));
		activity.listPanel.findViewById(R.id.btn_bs_list_flow).setSelected(false);
		activity.listPanel.findViewById(R.id.btn_bs_list_list).setSelected(true);
		((ImageButton) activity.listPanel.findViewById(R.id.btn_bs_list_flow))
				.setOnClickListener(new FlowModeClickListener(activity));
		if (activity.listAdapter == null) {
			activity.listAdapter = new ShelfListAdapter(activity);
			activity.listAdapter.setListeners(activity.listeners);
		}
		ListView listView = (ListView) activity.listPanel.findViewById(R.id.shelf_listview);
		activity.listAdapter.setDownloadService(activity.downloadService);
		ListActionListener listActionListener = new ListActionListener(activity);
		activity.listAdapter.setOnListActionListener(listActionListener);
		// listPath is chosen once. When the storage dir is the external app folder, the stored
		// last list path is used instead, as long as that path still exists.
		if (activity.listPath == null) {
			activity.listPath = StoragePaths.getAppStorageDir();
			if (activity.listPath.equals(StoragePaths.externalDir + StoragePaths.getFolderName())) {
				String lastPath = activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("last_BookListPath", null);
				if (lastPath != null && new File(lastPath).exists()) {
					activity.listPath = lastPath;
				}
			}
		}
		activity.listMode = true;
		// A search result listing is kept as is; only the up-level button is refreshed instead of
		// showing a folder.
		if (activity.searchResultMode) {
			activity.updateUplevelVisibility();
		} else {
			File file = new File(activity.listPath);
			activity.listAdapter.showFolder(listView, file);
		}
		activity.updateTitle();
		if (activity.flowIndicator != null) {
			activity.flowIndicator.setVisibility(View.GONE);
		}
		activity.pager.setVisibility(View.GONE);
	}

	/**
	 * Decides whether storage must be rescanned on startup. Init state 2 is just reset to 1 with
	 * no scan. On first run or in default mode, the first digit of the last version is read after
	 * an optional leading v.
	 */
	static void checkUpgradeState(BookShelfActivity activity) {
		int state = 1;
		if (BookshelfCache.getInitState() == 2) {
			BookshelfCache.setInitState(1);
		} else if (activity.firstRun || BookshelfCache.isDefaultMode()) {
			int versionState;
			if (TextUtils.isEmpty(InitPrefs.lastVersion)) {
				versionState = 1;
			} else {
				int start;
				// Examples: "v4.2" reads 4, and 4 < 5 gives state 2; "5.1" gives 0 and no scan; an
				// empty version gives 1. Only one digit is read, so "v10" reads 1 and gives 2.
				if (InitPrefs.lastVersion.substring(0, 1).equalsIgnoreCase("v")) {
					start = 1;
				} else {
					start = 0;
				}
				// versions below 5 need the full upgrade
				versionState = Integer.parseInt(InitPrefs.lastVersion.subSequence(start, start + 1).toString()) < 5 ? 2
						: 0;
			}
			// In default mode state stays 1 whatever the version, so a scan always happens there.
			if (!BookshelfCache.isDefaultMode()) {
				state = versionState;
			}
			if (state != 0) {
				BookshelfCache.scanStorage(state);
			}
		}
		// firstRun is consumed here, so the upgrade scan runs at most once per onCreate that set
		// it.
		activity.firstRun = false;
	}

	/**
	 * Builds the shelf filter once from the three string-array resources; loadCurrentFolder relies
	 * on fileFilter being set before it runs.
	 */
	static void initFileFilter(BookShelfActivity activity) {
		if (activity.fileFilter == null) {
			String[] filter = activity.getResources().getStringArray(R.array.bookShelfFilter);
			String[] includeFolder = activity.getResources().getStringArray(R.array.bookShelfIncludeFolder);
			String[] listFile = activity.getResources().getStringArray(R.array.list_file);
			activity.fileFilter = new BookShelfFileFilter(filter, includeFolder, listFile);
		}
	}

	/**
	 * Casts the parent without a check, so this must only run while hosted by the tab group
	 * activity.
	 */
	static void notifyParentAndCheckUpdate(BookShelfActivity activity) {
		((Pandareader) activity.getParent()).refreshAccountTab();
		activity.checkForUpdate();
	}

	/**
	 * Number of items on all pages before pageIndex; with 4 rows and 3 columns, page 2 starts at
	 * 24.
	 */
	private int pageOffset(int pageIndex) {
		if (this.columnCount == 0 || this.rowCount == 0) {
			this.initPageMetrics();
		}
		return 
			this.rowCount * this.columnCount * pageIndex;
	}

	/**
	 * bindBookItem stores the fileList index in the cover's FileEntry type field. Any failure,
	 * such as a missing view, no tag or a wrong type, yields -1.
	 */
	private static int getCoverIndex(View view) {
			try {
			return 
				((FileEntry) ((BookShelfImageView) view.findViewById(R.id.shelf_cover)).getTag()).getType();
			} catch (Exception exception) {
			}
			return -1;
		}

	/**
	 * Walks the cells of built pages in order, comparing each FileEntry name (bindBookItem sets it
	 * to the download checksum) with the given value. The running count matches the file index as
	 * long as every earlier page is a full grid.
	 */
	static int findIndexByChecksum(BookShelfActivity activity, String checksum) {
		int index = 0;
		for (int page = 0; page < activity.pagerAdapter.getPageViewCount(); page++) {
			BookShelfTableLayout layout = (BookShelfTableLayout) activity.pagerAdapter.getPageView(page);
			// Stops at the first page the adapter has not built and at the first cell past the end
			// of fileList; both return -1.
			if (layout == null) {
				return -1;
			}
			for (int row = 0; row < layout.getChildCount(); row++) {
				LinearLayout rowLayout = (LinearLayout) layout.getChildAt(row);
				for (int col = 0; col < rowLayout.getChildCount(); col++) {
					if (activity.pageOffset(page) + activity.columnCount * row + col >= activity.fileList.size()) {
						return -1;
					}
					if (((FileEntry) rowLayout.getChildAt(col).findViewById(R.id.shelf_cover)
							.getTag()).getName().equals(checksum)) {
						return index;
					}
					index++;
				}
			}
		}
		return -1;
	}

	/**
	 * Fills one grid cell from fileList[bookIndex]. At the root it matches download records by
	 * path to show progress. It then picks a cover (async folder cover, cached cover file, async
	 * load or default drawable), stores a FileEntry tag, and sets up the listeners, delete button
	 * and badge.
	 */
	private void bindBookItem(View bookItem, int bookIndex) { 
		File file = (File) fileList.get(bookIndex);
		String name = file.getName();
		String path = file.getAbsolutePath();
		TextView nameView = (TextView) bookItem.findViewById(R.id.book_name);

		BookFileUtils.setBookName(path, nameView,
				pageMetrics.getNameWidth());
		BookShelfImageView cover = (BookShelfImageView) bookItem.findViewById(R.id.shelf_cover);
		// Cells are reused across pages, so progress is reset before the lookup; -1 means no
		// download.
		cover.setDownloadProgress(-1);
		String checksum = "";
		int downloadPercent = -1;
		int downloadFlag = 0;
		// First pass over the download records: it takes the matching record's progress and
		// checksum, which end up on the cover and in the FileEntry tag.
		if (this.atRootFolder && this.downloadingList != null && !this.downloadingList.isEmpty()){
			for(int i = 0; i < this.downloadingList.size(); i++)
			{
				DownloadData downloadData = (DownloadData)this.downloadingList.get(i);
				if( downloadData != null) {
					if(downloadData.getMimeType().equalsIgnoreCase(((File)this.fileList.get(bookIndex)).getPath()))
					{
						downloadPercent = downloadData.getProgress();
						checksum = downloadData.getChecksum();
						break;
					}
				}
			}
		}
		cover.setDownloadProgress(downloadPercent);	
		cover.setText(name);
		cover.setFilePath(path);
		cover.setImageDrawable(ShelfCoverCache.getInstance().getCoverDrawable(file.getAbsolutePath()));
	
		View downloadView = bookItem.findViewById(R.id.shelf_download_layout);
		// The labeled block lets a match break out of both the loop and the if once the overlay is
		// shown, leaving downloadFlag at 1.
		bookException:
		{
			if(this.atRootFolder && this.downloadingList != null && this.downloadingList.size() > 0)
			{
				for(int i = 0; i < this.downloadingList.size(); i++)
				{
				DownloadData downloadData = (DownloadData)this.downloadingList.get(i);
				if(downloadData.getMimeType().equalsIgnoreCase(((File)this.fileList.get(bookIndex)).getPath())){
					if( downloadData != null) {
					ImageView download_img = (ImageView) bookItem.findViewById(R.id.shelf_cover);
					if(downloadView == null) {
						// The overlay sits in a ViewStub and is inflated on first use; after that
						// the shelf_download_layout id resolves directly.
						ViewStub viewStub = (ViewStub)bookItem.findViewById(R.id.shelf_book_item_download);
						viewStub.setVisibility(View.VISIBLE);
						downloadView = bookItem.findViewById(R.id.shelf_download_layout);
					}
					int downloadPriority = downloadData.getPriority();
					final TextView downloadView_text = (TextView)bookItem.findViewById(R.id.shelf_download_textview);
					// State 5 shows the red 12sp error label; any other state shows the green 16sp
					// percentage, e.g. "45%".
					if (downloadData.getState() == 5) {
						downloadView_text.setTextSize(12);
						downloadView_text.setTextColor(Color.RED);
						downloadView_text.setText(R.string.label_download_error);
					}else {
						downloadView_text.setTextSize(16);
						downloadView_text.setTextColor(Color.GREEN);
						downloadView_text.setText(downloadData.getProgress()+"%");	
					}
					
					ImageView img_download_state = (ImageView)bookItem.findViewById(R.id.img_download_state);
					if(img_download_state != null) {
						// Priority picks the icon: 0 downloading, 1 paused, 3 waiting, and
						// anything else downloading.
						switch (downloadPriority) {
						case 0:
							img_download_state.setImageResource(R.drawable.download_state_downloading);
							break;
						case 1:
							img_download_state.setImageResource(R.drawable.download_state_paused);
							break;
						case 3:
							img_download_state.setImageResource(R.drawable.download_state_waiting);
							break;
						default:
							img_download_state.setImageResource(R.drawable.download_state_downloading);
							break;
						}
					}
					
					downloadView.setVisibility(View.VISIBLE);
					((BookShelfImageView) download_img).setDownloadProgress(downloadData.getProgress());
					downloadFlag = 1;
					break bookException;
					}else
					{
						break;
					}
				}
				}
		}
		}
		
		// A reused cell that showed a download earlier must have its overlay hidden when this file
		// has none.
		if (downloadFlag == 0 && downloadView != null) {
			downloadView.setVisibility(View.GONE);
		}
		// Folders with no download get their cover from the async queue, keyed by the current
		// folder path, with the title text hidden.
		if (downloadFlag == 0 && !file.isFile()) {
			cover.setTextShow(false);
			cover.loadCover(true);
			loadCover(this.currentFolder.getAbsolutePath(), cover, (File)this.fileList.get(bookIndex));
		} else {
			int needsDefaultCover = 1;
			// For regular covers a cached cover file is decoded when it exists. Otherwise an async
			// load is queued and needsDefaultCover stays 1, so the default drawable with text is
			// shown in the meantime.
			if (ShelfCoverCache.getInstance().isRegularCover(path)) {
				String coverPath = BookFileUtils.getCoverPath(path);
				if (coverPath != null && new File(coverPath).exists()) {
					cover.setImageBitmap(
							ShelfCoverCache.getInstance().loadCachedCover(coverPath));
					cover.setTextShow(false);		
					needsDefaultCover = 0;
					cover.setVisibility(View.VISIBLE);
					cover.invalidate();
				}else{
					loadCover(currentFolder.getAbsolutePath(), cover, (File)fileList.get(bookIndex));
				}
			}			
			if (needsDefaultCover != 0) {
				cover.setDefaultCoverDrawable(ShelfCoverCache.getInstance().getCoverDrawable(file.getAbsolutePath()));
				cover.setTextShow(true);				
			}
		}
		if(cover!=null) {
			// An existing FileEntry tag is updated in place rather than replaced. Its name field
			// carries the download checksum, which is empty when the file is not downloading.
			Object tag = cover.getTag();
			if (tag instanceof FileEntry) {
				((FileEntry)tag).setType(bookIndex);
				((FileEntry)tag).setFile(file);
				((FileEntry)tag).setName(checksum);
			} else {
				FileEntry entry = new FileEntry(bookIndex, file, checksum);
				cover.setTag(entry);
			}
			cover.setOnClickListener(itemClickListener);
			cover.setOnLongClickListener(new CoverLongClickListener(this));
		}

		// The delete button is brought to front so it draws over the cover while editing.
		ImageButton delete = (ImageButton)bookItem.findViewById(R.id.shelf_delete);
		if(delete != null)
		{
			if (editMode) {
				delete.bringToFront();
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
		}
		updateHintTip(bookItem, ((File)this.fileList.get(bookIndex)).getAbsolutePath());
	}

	/**
	 * Sets the corner badge of a cell. It is hidden in edit mode. Otherwise it shows the unread
	 * count keyed by the book's title, or "new" when ensureRecord returns true, or nothing. A
	 * count of 120 shows "99+" and 7 shows "7".
	 */
	private void updateHintTip(View bookItem, String filePath) {
		
		if(bookItem != null)
		{
			TextView unread = (TextView)bookItem.findViewById(R.id.hint_tip);
		if( this.editMode)
		{
			unread.setVisibility(View.GONE);
		}
		else
		{
			if(unread != null)
			{
				boolean isUnreadExists = false;
				String key = null;
				if(unreadCountMap.size() != 0)
				{
					// unreadCountMap is keyed by title, as filled by loadReadProgress, so the path
					// is mapped to its title first; an empty title means no count.
					key = BookshelfCache.getTitle(filePath);
					if(!TextUtils.isEmpty(key))
					{
						isUnreadExists = unreadCountMap.containsKey(key);				
					}			
				}
				boolean needs_new_display = BookshelfCache.ensureRecord(filePath, false);
				
				if(isUnreadExists)
				{
					int unreadCount = ((Integer) unreadCountMap.get(key)).intValue();
					unread.setText(unreadCount<=99?String.valueOf(unreadCount):"99+");
					unread.setVisibility(View.VISIBLE);							
				}else if(needs_new_display && !TextUtils.isEmpty(filePath)){
					unread.setText("new");
					unread.setVisibility(View.VISIBLE);	
					View w = bookItem.findViewById(R.id.shelf_cover);
					// The cover is invalidated after the badge changes so the cell redraws with
					// the new state.
					w.invalidate();
				}
				else
				{
					unread.setVisibility(View.GONE);
					View w = bookItem.findViewById(R.id.shelf_cover);
					w.invalidate();
				}			
			}
		}
		}
	}

	/**
	 * Opens the folder at fileList[index]. Queued cover loads for the old folder are paused and
	 * dropped first, and the search box loses focus and the keyboard. Indexes past the end, and
	 * plain files, are ignored.
	 */
	static void openFolder(BookShelfActivity activity, int index) {
		coverLoader.pause();
		coverLoader.clearTasks();
		View page = activity.pagerAdapter.getCurrentPageView();
		if (page != null && ((View) page.getParent()).findViewById(R.id.search_text) != null) {
			((View) page.getParent()).findViewById(R.id.search_text).clearFocus();
			ReaderUtils.hideSoftKeyboard(((View) page.getParent()).findViewById(R.id.search_text));
			activity.showSearchPanel(((View) page.getParent()).findViewById(R.id.panel_bs_shelf_opt), true);
			activity.focusHideButton();
		}
		if (activity.fileList != null && activity.fileList.size() > index) {
			File file = (File) activity.fileList.get(index);
			if (file != null && file.isDirectory()) {
				activity.atRootFolder = false;
				activity.currentFolder = file;
				activity.updateUplevelVisibility();
				activity.currentPage = 0;
				BookshelfCache.refreshFile(file);
				// Not at the root, so reloadPage loads the new folder and shows page 0.
				activity.reloadPage();
			}
		}
	}

	/**
	 * Updates one cell's download overlay in place without rebinding. Example with 3 columns and 4
	 * rows: index 17 gives page 1, indexInPage 5, row 1, column 2. Pages or cells that do not
	 * exist yet are skipped.
	 */
	static void updateDownloadProgress(BookShelfActivity activity, int index, int state, int progress) {
		if (activity.columnCount == 0 || activity.rowCount == 0) {
			activity.initPageMetrics();
		}
		int page = index / (activity.columnCount * activity.rowCount);
		int indexInPage = index % (activity.columnCount * activity.rowCount);
		int row = indexInPage / activity.columnCount % activity.rowCount;
		int col = indexInPage % activity.columnCount;
		BookShelfTableLayout layout = (BookShelfTableLayout) activity.pagerAdapter.getPageView(page);
		if (layout != null && layout.getChildCount() > row) {
			LinearLayout rowLayout = (LinearLayout) layout.getChildAt(row);
			if (rowLayout != null && rowLayout.getChildCount() > col) {
				View item = rowLayout.getChildAt(col);
				BookShelfImageView cover = (BookShelfImageView) item.findViewById(R.id.shelf_cover);
				if (cover != null) {
					cover.setDownloadProgress(progress);
					cover.invalidate();
				}
				if (item != null) {
					TextView progressText = (TextView) item.findViewById(R.id.shelf_download_textview);
					if (progressText != null) {
						if (state == 5) {
							progressText.setTextSize(12.0F);
							progressText.setTextColor(Color.RED);
							progressText.setText(R.string.label_download_error);
						} else {
							progressText.setTextSize(16.0F);
							progressText.setTextColor(Color.GREEN);
							progressText.setText(progress + "%");
						}
					}
					ImageView stateImage = (ImageView) item.findViewById(R.id.img_download_state);
					if (stateImage != null) {
						// Same icon mapping as bindBookItem, but taken from the state argument.
						switch (state) {
						case 0:
							stateImage.setImageResource(R.drawable.download_state_downloading);
							break;
						case 1:
							stateImage.setImageResource(R.drawable.download_state_paused);
							break;
						case 3:
							stateImage.setImageResource(R.drawable.download_state_waiting);
							break;
						default:
							stateImage.setImageResource(R.drawable.download_state_downloading);
							break;
						}
					}
					item.invalidate();
				}
			}
		}
	}

	/**
	 * Creates or reuses the rows of one page and binds its items. Columns are fixed at 3 here, so
	 * perPage is rows × 3.
	 */
	static void buildPage(BookShelfActivity activity, Context context, BookShelfTableLayout layout, int pageIndex,
			PageMetrics metrics) {
		metrics.getColumnCount();
		int rows = metrics.getRowCount();
		int perPage = rows * 3;
		int itemCount = 0;
		// step back to the last page that still holds items
		for (; pageIndex >= 0 && activity.fileList.size() < perPage * pageIndex; pageIndex--) {
		}
		if (activity.fileList.size() > perPage * pageIndex) {
			itemCount = activity.fileList.size() - perPage * pageIndex;
		}
		if (itemCount > perPage) {
			itemCount = perPage;
		}
		boolean reusable;
		// Rows are reused only if there are exactly rows of them and every row has 3 non-empty
		// cell views; otherwise a new grid is inflated.
		if (layout.getChildCount() == rows) {
			reusable = true;
			checkRows:
			for (int row = 0; row < rows; row++) {
				if (((ViewGroup) layout.getChildAt(row)).getChildCount() != 3) {
					reusable = false;
					break;
				}
				for (int col = 0; col < 3; col++) {
					if (((ViewGroup) ((ViewGroup) layout.getChildAt(row)).getChildAt(col)).getChildCount() == 0) {
						reusable = false;
						break checkRows;
					}
				}
			}
		} else {
			reusable = false;
		}
		if (reusable) {
			ViewGroup rowGroup = null;
			for (int k = 0; k < perPage; k++) {
				int col = k % 3;
				if (col == 0) {
					rowGroup = (ViewGroup) layout.getChildAt(k / 3);
					rowGroup.setBackgroundColor(activity.getResources().getColor(R.color.common_background));
				}
				View item = rowGroup.getChildAt(col);
				// Cells beyond itemCount lose their tag and turn INVISIBLE, so the grid keeps its
				// shape on a partly filled last page.
				if (k < itemCount) {
					activity.bindBookItem(item, perPage * pageIndex + k);
					item.setVisibility(View.VISIBLE);
				} else {
					item.setTag(null);
					item.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			LinearLayout rowLayout = null;
			for (int k = 0; k < perPage; k++) {
				if (k % 3 == 0) {
					rowLayout = new LinearLayout(context);
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.common_background));
				}
				View item = View.inflate(context, R.layout.shelf_book_layout, null);
				if (k < itemCount) {
					item.setVisibility(View.VISIBLE);
					activity.bindBookItem(item, perPage * pageIndex + k);
				} else {
					item.setTag(null);
					item.setVisibility(View.INVISIBLE);
				}
				// One LayoutParams object with weight 1 is shared by every cell, so the cells
				// split a row evenly.
				if (activity.itemLayoutParams == null) {
					activity.itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					activity.itemLayoutParams.weight = 1.0F;
				}
				item.setLayoutParams(activity.itemLayoutParams);
				if (rowLayout != null) {
					rowLayout.addView(item);
				}
				// The row is added to the table as soon as its first cell exists; later cells are
				// appended to that same row object.
				if (k % 3 == 0 && rowLayout != null) {
					layout.addView(rowLayout, activity.getColumnLayoutParams());
				}
			}
			// Pads a trailing row that has fewer than three children with empty layouts so its
			// cells keep the same width.
			if (rowLayout != null && rowLayout.getChildCount() > 0 && rowLayout.getChildCount() < 3) {
				int childCount = rowLayout.getChildCount();
				for (int k = 0; k < 3 - childCount; k++) {
					rowLayout.addView(new LinearLayout(activity), activity.getColumnLayoutParams());
				}
			}
			// Adds empty rows until the table has rows children, so pages keep equal height.
			if (layout.getChildCount() < rows) {
				int childCount = layout.getChildCount();
				for (int k = 0; k < rows - childCount; k++) {
					LinearLayout emptyRow = new LinearLayout(context);
					emptyRow.setOrientation(LinearLayout.HORIZONTAL);
					emptyRow.setBackgroundColor(activity.getResources().getColor(R.color.common_background));
					layout.addView(emptyRow, activity.getColumnLayoutParams());
				}
			}
		}
		layout.setColCount(3);
		layout.setRowCount(rows);
		layout.setItemCount(itemCount);
		// The page's grandparent scroll view gets the show-top listener and the same 300dp
		// distance that dismissSearchPanel scrolls back to.
		if (layout.getParent().getParent() instanceof BookShelfScrollView) {
			((BookShelfScrollView) layout.getParent().getParent()).setShowTopListener(activity.setPageController);
			BookShelfScrollView parent = (BookShelfScrollView) layout.getParent().getParent();
			parent.setScrollDistance(ReaderUtils.dpToPixels(300.0F));
		}
		// When pages are rebuilt during editing, their delete buttons and drag overlay must be
		// applied again.
		if (activity.editMode) {
			activity.bindPageItems(layout, pageIndex);
		}
	}

	/**
	 * Static bridges like this let the package's listener and handler classes reach private
	 * members of the activity.
	 */
	static void enableScrollOf(BookShelfActivity activity, View view) {
		activity.setScrollState(view, true);
	}

	static void bindItemOf(BookShelfActivity activity, View view, int index) {
		activity.bindBookItem(view, index);
	}

	/**
	 * Applies edit-mode state to an already built page. It switches scrolling and the drag
	 * overlay, renumbers each FileEntry tag, shows or hides the delete button, marks partial
	 * downloads as paused and refreshes badges.
	 */
	private void bindPageItems(BookShelfTableLayout table, int pageIndex)
	{	
		if(table == null)
			return;  
	
		if (this.editMode) {
			// Editing turns scrolling off and shows the drag layer; outside editing, scrolling is
			// turned back on only when there are files.
			this.setScrollState((BookShelfScrollView)table.getParent().getParent(), false);
			findViewById(R.id.layout_drag).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_drag).bringToFront(); 
			table.setDrawView((ImageView)findViewById(R.id.draw_view));
		} else if (this.fileList.size() > 0) {
			((BookShelfScrollView)table.getParent().getParent()).enableScroll();
		}
		((BookShelfScrollView)table.getParent().getParent()).setEditWindowShow(this.editMode);
		
		for (int rowCount = 0; rowCount < table.getChildCount(); rowCount++) 
		{
			LinearLayout row = (LinearLayout) table.getChildAt(rowCount);
			for (int i = 0; i < row.getChildCount(); i++) {
				// Example with 3 columns and a 9-item page offset: page 1, row 2, column 1 gives
				// index 9 + 6 + 1 = 16. The loop returns at the first index past the end of
				// fileList.
				int index = pageOffset(pageIndex) + columnCount * rowCount + i;
				if (index >= fileList.size())
					return;
				View v =row.getChildAt(i);
				BookShelfImageView image = (BookShelfImageView)row.getChildAt(i).findViewById(R.id.shelf_cover);
				FileEntry entry = (FileEntry)image.getTag();
				entry.setType(index); 
				row.getChildAt(i).findViewById(R.id.shelf_cover).setTag(entry);
				if(!editMode)
				{
					ImageButton delete = (ImageButton)v.findViewById(R.id.shelf_delete);	
					if(delete != null)
					{
						delete.setVisibility(View.GONE);
					}	 										
				}
				else
				{
					ImageButton delete = (ImageButton)v.findViewById(R.id.shelf_delete); 
					if(delete != null)
					{
						if(delete != null)
						{
							if(entry != null)
							{
								delete.setTag(entry);	
							}
							if(editMode)
							{
								delete.setVisibility(View.VISIBLE); 	
							}
							else
							{
								delete.setVisibility(View.GONE);
							}							
							// Delete buttons carry the same FileEntry as the cover, so the click
							// listener can tell which file to delete.
							delete.setOnClickListener(new DeleteClickListener(this));
						}
						delete.bringToFront();
						delete.setVisibility(View.VISIBLE); 
						
					}
				}
				// Progress from 0 to 99 means the download is unfinished, so its icon shows
				// paused; -1 means no download.
				if(image.getDownloadProgress() >= 0 && image.getDownloadProgress() < 100){
					ImageView img_download_state = (ImageView)row.getChildAt(i).findViewById(R.id.img_download_state);
					img_download_state.setImageResource(R.drawable.download_state_paused); 
				}
				updateHintTip(v, entry.getFile().getAbsolutePath());														
			}
		}
	}

	/**
	 * Queues an async cover load for one view. It is skipped once onDestroy has set the static
	 * queue to null.
	 */
	private void loadCover(String folder, ImageView imageView, File file) {
		if (coverLoader == null)
			return;
		LoadCoverCallback callback = new LoadCoverCallback(this,
				file, folder, imageView);
		coverLoader.enqueueAndResume(callback);
	}

	Handler initHandler = new BookShelfHandler(this);
	View.OnClickListener moreClickListener = new MoreClickListener(this);
	View.OnClickListener syncClickListener = new SyncClickListener(this);
	/**
	 * Appends each favorite whose path in the first cursor column still exists. The cursor and
	 * store are closed in finally, also on the early return for an empty result.
	 */
	private static void loadFavoriteFiles(ArrayList files) {
		File file = null;
		FavoriteStore store = new FavoriteStore();
		Cursor cursor = null;
		try {
			store.open();
			cursor = store.queryBooks();
			if (cursor == null || cursor.getCount() <= 0)
				return;
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path)) {
					file = new File(path);
					if (file.exists())
						files.add(file);
				}
				cursor.moveToNext();
			}

		} catch (Exception exception) {
			LogUtils.error(exception);
		} finally {
			FavoriteStore.closeCursor(cursor);
			store.close();
		}
	}

	/**
	 * Inserts a BookshelfCache record for each file or folder that has none. After the first load,
	 * more than five new records show a waiting indicator, which is hidden again at the end.
	 */
	private void cleanupFiles(ArrayList fileShow, ArrayList dirs) {
			if (fileShow != null) {
				ArrayList unrecorded = new ArrayList();
				int i = fileShow.size();
				int j = 0;
				int k;
				for (k = 0; k < i; ++k) {
					if (BookshelfCache.hasRecord(((File) fileShow.get(k))
							.getAbsolutePath()))
						continue;
					unrecorded.add((File) fileShow.get(k));
				}

				i = dirs.size();
				for (k = j; k < i; ++k) {
					if (BookshelfCache.hasRecord(((File) dirs.get(k))
							.getAbsolutePath()))
						continue;
					unrecorded.add((File) dirs.get(k));
				}

				// firstLoad is still true during the first scan, so startup never shows the
				// waiting indicator; an example is 6 new files on a later reload.
				if (unrecorded.size() > 5 && !this.firstLoad)
					showWaiting(1);
				int l = unrecorded.size();
				for (k = 0; k < l; ++k)
					if(!BookshelfCache.hasRecord(((File) unrecorded.get(k))
							.getAbsolutePath()))
						BookshelfCache.insertFile(((File) unrecorded.get(k)).getAbsolutePath());
			hideWaiting();
		}

	}

	/**
	 * At the root, loads the stored download records and applies progress buffered in
	 * downloadProgress, keyed by checksum. The buffer is then emptied, and each record's path is
	 * inserted at the front of list in stored order.
	 */
	private void loadDownloadRecords(List list) {
		if(list != null )
		{
			downloadingList = DownloadTaskStore.getDownloads(this);
			if(downloadProgress != null && !downloadProgress.isEmpty())
			{
				if(downloadingList != null && !downloadingList.isEmpty())
				{
					for(int i=0; i<downloadingList.size(); i++)
					{
						DownloadData downloaddata = (DownloadData)downloadingList.get(i);
						if (downloaddata != null && !TextUtils.isEmpty(downloaddata.getChecksum())) {
							if(downloadProgress.containsKey(downloaddata.getChecksum()))
							{
								downloaddata.setProgress(((Integer)downloadProgress.get(downloaddata.getChecksum())).intValue());
							}
						}
					}
				}
				// The buffer is cleared and replaced by a new map, so each buffered value is
				// applied at most once.
				downloadProgress.clear();
				downloadProgress = new HashMap();
			}
			if(downloadingList != null)
			{
				for(int i=0,j=0; j<downloadingList.size(); j++)
				{
					DownloadData downloaddata = (DownloadData)downloadingList.get(j);
					// a failed download is shown as paused
					if (downloaddata!= null && downloaddata.getPriority() == 5) {
						downloaddata.setPriority(1);
						DownloadTaskStore.update(this, downloaddata);
					}
					// Records A and B end up in front, as [A, B, ...rest], because the insert
					// position i grows with each record.
					list.add( i, new File(downloaddata.getMimeType()));
					i++;
				}
			}
		}
		
	}

	/**
	 * Prepends prefix to list in its original order.
	 */
	private static void addAllAtStart(List list, List prefix) {
		if(prefix != null && prefix.size()>0)
		{
		for(int i=0; i<prefix.size(); i++)
		{
			// Inserting at i keeps the order: list [x, y] with prefix [a, b] becomes [a, b, x, y].
			list.add( i, prefix.get(i));
		}
		}
		else
		{
			return;
		}
	}

	Handler uiHandler = new UiHandler(this);
	
	/**
	 * Opens the panel's sort row and hides its search button. The keyword is cleared unless a
	 * search is active or ignoreNextTouch is set, and the field is refilled. With mode true the
	 * view is stored as searchView for collapseSearch and isSearchShown.
	 */
	private boolean showSearchPanel(View search, boolean mode) {
		boolean shown = false; 
		if (mode) {
			searchView = search; 
		}
		if (search != null) {
			search.findViewById(R.id.panel_list_sort).setVisibility(View.VISIBLE);
			search.findViewById(R.id.btn_search).setVisibility(View.GONE);
			if(!searchMode && !ignoreNextTouch) {
				searchKeyword = "";
			}
			EditText et = (EditText)search.findViewById(R.id.search_text);
			et.setText(searchKeyword);
			searchVisible =  true;
			shown = true;
		}
		return shown;
	}

	/**
	 * Renames the book shown in the cover view and keeps its extension. Blank names, a missing
	 * tag, an existing target or a failed rename each show a toast and return false. On success
	 * fileList is patched at the same index and a reload is deferred through needsReload.
	 */
	static boolean renameBook(BookShelfActivity activity, View view, String newName) {
		boolean renamed;
		if (!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(newName.trim())) {
			File file = getCoverFile(view);
			if (file == null) {
				Toast.makeText(activity.hostActivity, R.string.edit_name_failed_for_error_name, Toast.LENGTH_LONG)
						.show();
				renamed = false;
			} else {
				int index = getCoverIndex(view);
				if (index == -1) {
					Toast.makeText(activity.hostActivity, R.string.edit_name_failed_for_error_name, Toast.LENGTH_LONG)
							.show();
					renamed = false;
				} else {
					String name = file.getName();
					String absolutePath = file.getAbsolutePath();
					// Cutting the name off the absolute path keeps the trailing separator. For
					// example "/books/a.txt" renamed to "b" becomes "/books/b.txt", and a name
					// with no dot gets no extension.
					String folder = absolutePath.substring(0, absolutePath.length() - name.length());
					String basePath = folder + newName;
					int lastIndexOf = name.lastIndexOf('.');
					String newPath = basePath + (lastIndexOf >= 0 ? name.substring(lastIndexOf) : "");
					File newFile = new File(newPath);
					if (newFile.exists()) {
						Toast.makeText(activity, R.string.edit_name_failed_for_same_name, Toast.LENGTH_LONG).show();
						renamed = false;
					} else {
						List listeners = activity.listeners;
						if (BookFileUtils.renameFile(file, newPath, listeners) == BookFileUtils.RENAME_FAILED) {
							Toast.makeText(activity.hostActivity, R.string.edit_name_failed_for_error_name,
									Toast.LENGTH_LONG).show();
							renamed = false;
						} else {
							BookshelfCache.resetStatus(newPath);
							activity.fileList.remove(index);
							activity.fileList.add(index, newFile);
							activity.updateHintTip(view, newPath);
							activity.needsReload = true;
							renamed = true;
						}
					}
				}
			}
		} else {
			Toast.makeText(activity, R.string.edit_name_failed_for_empty_name, Toast.LENGTH_SHORT).show();
			renamed = false;
		}
		return renamed;
	}

	static boolean showSearchPanelOf(BookShelfActivity activity, View view, boolean mode) {
		return activity.showSearchPanel(view, mode);
	}

	/**
	 * Returns true when the caller may open the path normally, which means any non-PDF, or a PDF
	 * with plugin state 2. Otherwise it shows a plugin dialog (state 0) or an install dialog
	 * (state 1) and returns false. An empty path also returns false.
	 */
	private boolean openBookFile(final String path) {
		if (!TextUtils.isEmpty(path)) {
			if (!path.toLowerCase().endsWith(".pdf")) {
				return true;
			}
			int i = 0;
			i = PlugInHelper.getPluginState(1, "pdfparser");
			if (i == 2) {
				return true;
			}
			if (i == 0) {
				// The favorite's saved page is passed to the plugin dialog; it stays 0 when no
				// favorite exists or the lookup fails.
				int j = 0;
				try {
					favoriteStore.open();
					FavoriteItem favoriteitem 
					= favoriteStore.findByPath(path);
					if (favoriteitem != null)
						j = favoriteitem.getPageIndex();
				} catch (Exception exception) {
					LogUtils.error(exception);
				}finally{
					favoriteStore.close();
				}

				PdfViewActivity.createPluginDialog(this, path, j).show();
			} else if (i == 1) {
				// A running PDF task is cancelled before the install dialog is offered.
				if (pdfTask != null) {
					pdfTask.cancel(true);
					pdfTask = null;
				}
				PdfViewActivity.createInstallDialog(hostActivity, 
						new InstallClickListener(this,path)).show();
			}
		}
		return false;
	}

	/**
	 * Refills the map with title (column 1) to count (column 8) from the chapter-update query. Any
	 * exception returns false, and the map may then be empty or partly filled; the outer try also
	 * covers a failed database constructor.
	 */
	private boolean loadReadProgress(HashMap hashmap) {
		boolean succeeded = true;
		Cursor cursor = null;
		try {
			NdlDatabase ndldatabase = new NdlDatabase(this);
			try{
				ndldatabase.openDatabase();
				cursor = ndldatabase.queryNewUpdates();
				hashmap.clear();
				if (cursor != null) {
					int count = cursor.getCount();
					if (count > 0) {
						cursor.moveToFirst();
						for (int j = 0; j < count; j++) {
							hashmap.put(cursor.getString(1),
									Integer.valueOf(cursor.getInt(8)));
							cursor.moveToNext();
						}
					}
				}
			}
			catch(Exception exception)
			{
				LogUtils.debug(exception);
				succeeded = false;
			}
			finally
			{
				NdlDatabase.closeCursor(cursor);
				ndldatabase.closeDatabase();
			}
		} catch (Exception exception) {
			LogUtils.debug(exception);
			succeeded = false;
		}
		return succeeded;
	}

	/**
	 * Rebuilds activity.fileList from the given files with a fresh filter. It adds NeedDisplay
	 * entries and, for NoDisplayButInclude entries, their contents one level down. It returns a
	 * copy as an array, which is empty when nothing matches or the input is null.
	 */
	static File[] filterFiles(BookShelfActivity activity, File[] files) {
		File[] result = new File[0];
		coverLoader.clearTasks();
		if (activity.fileList == null) {
			activity.fileList = new ArrayList();
		} else {
			activity.fileList.clear();
		}
		if (files != null && files.length > 0) {
			String[] filter = activity.getResources().getStringArray(R.array.bookShelfFilter);
			String[] includeFolder = activity.getResources().getStringArray(R.array.bookShelfIncludeFolder);
			String[] listFile = activity.getResources().getStringArray(R.array.list_file);
			BookShelfFileFilter fileFilter = new BookShelfFileFilter(filter, includeFolder, listFile);
			DisplayResult displayResult = DisplayResult.NoNeed;
			for (int i = 0; i < files.length; i++) {
				displayResult = fileFilter.classify(files[i]);
				if (displayResult == DisplayResult.NeedDisplay) {
					activity.fileList.add(files[i]);
				} else if (displayResult == DisplayResult.NoDisplayButInclude) {
					File[] included = FileBrowserHelper.listFiles(files[i], ".");
					for (int j = 0; j < included.length; j++) {
						activity.fileList.add(included[j]);
					}
				}
			}
			if (activity.fileList != null && activity.fileList.size() > 0) {
				result = new File[activity.fileList.size()];
				activity.fileList.toArray(result);
				return result;
			}
			return result;
		}
		return result;
	}

	static void exitListMode(BookShelfActivity activity) {
		activity.listMode = false;
	}

	/**
	 * Sync starts only when the shelf frame is present and a user is logged in.
	 */
	static void startSyncIfLoggedIn(BookShelfActivity activity) {
		if ((FrameLayout) activity.findViewById(R.id.shelf_panel_framelayout) != null
				&& SessionManager.isLoggedIn()) {
			activity.refreshIfTopActivity();
			SyncStarter.start(activity.hostActivity, null);
		}
	}

	static void initChapterUpdater(BookShelfActivity activity) {
		if (activity.zoneSession == null) {
			activity.zoneSession = new ChapterUpdater();
			activity.zoneSession.setCallback(new ChapterUpdateCallback(activity));
		}
	}

	static void initPageIndicator(BookShelfActivity activity) {
		if (activity.flowIndicator != null) {
			activity.pager.setOnPageChangeListener(new PageChangeListener(activity));
			activity.flowIndicator.setGetViewFlowListener(new ViewFlowListener(activity));
			activity.updateFlowIndicator();
		}
	}

	/**
	 * At the root in plain grid mode, shows the no-book guide when fileList is empty, inflating
	 * its ViewStub on first use, and locks scrolling. Once files exist it hides the guide and
	 * allows scrolling again.
	 */
	static void updateNoBookGuide(BookShelfActivity activity) {
		if (activity.atRootFolder && !activity.listMode && !activity.searchResultMode && !activity.searchMode) {
			View guide = activity.findViewById(R.id.no_book_guid);
			try {
				if (activity.fileList.size() == 0) {
					if (guide == null) {
						((ViewStub) activity.findViewById(R.id.shelf_no_book_display)).setVisibility(View.VISIBLE);
						guide = activity.findViewById(R.id.no_book_guid);
					}
					guide.setVisibility(View.VISIBLE);
					activity.setScrollState((View) activity.pagerAdapter.getCurrentPageView().getParent().getParent(),
							false);
				} else if (guide != null) {
					guide.setVisibility(View.GONE);
					activity.setScrollState((View) activity.pagerAdapter.getCurrentPageView().getParent().getParent(),
							true);
				}
			} catch (Exception exception) {
				LogUtils.error(exception);
			}
		}
	}

	static void initUplevelButton(BookShelfActivity activity) {
		Button button = (Button) activity.findViewById(R.id.btn_uplevel);
		if (button != null) {
			button.setOnClickListener(new UplevelClickListener(activity));
		}
	}

	/**
	 * The sync click goes through a ClickGuard wrapper. The icon and label are added only when
	 * their fields are null, so repeated calls do not add duplicates.
	 */
	static void initSyncButton(BookShelfActivity activity) {
		activity.syncButton = (LinearLayout) activity.findViewById(R.id.panel_btn_sync);
		activity.syncButton.setOnClickListener((View.OnClickListener) new ClickGuard().wrap(activity.syncClickListener));
		if (activity.syncIcon == null) {
			activity.syncIcon = new ImageView(activity);
			activity.syncIcon.setBackgroundResource(R.drawable.shelf_sync);
			activity.syncIcon.setScaleType(ImageView.ScaleType.CENTER);
			activity.syncButton.addView(activity.syncIcon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if (activity.syncLabel == null) {
			activity.syncLabel = new SyncLabelView(activity);
			activity.syncLabel.setText(R.string.syn_label, false);
			activity.syncLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			activity.syncLabel.setPadding(0, ReaderUtils.dpToPixels(2.0F), 0, 0);
			activity.syncLabel.setTextColor(activity.getResources().getColorStateList(R.color.topbar_center_color));
			activity.syncButton.addView(activity.syncLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	static void requestSync(BookShelfActivity activity) {
		activity.syncRequested = true;
	}

	/**
	 * Looks up a shelf activity on the activity stack and reports whether it is in edit mode;
	 * returns false when none is found.
	 */
	public static boolean isShelfEditing() {
		ActivityStack.getInstance(); 
		BaseActivity 
		activityinstance = ActivityStack.findMatchingActivity(new BookShelfActivityFilter());
		if(activityinstance != null && (activityinstance instanceof BookShelfActivity))
		{					
			BookShelfActivity baseactivity = (BookShelfActivity)activityinstance;
			return baseactivity.editMode;
		}
		return false;
	}

	/**
	 * Goes up one folder. The name of the folder being left is used to find the page that contains
	 * it in the parent listing, and the pager moves there.
	 */
	final void goBackFolder() {
		ReaderUtils.updateDisplayState(9001193, 3000);
		dismissSearchPanel();
		exitEditMode();
		String fileName = currentFolder.getParent();
		// The parent is compared with both the external and the internal app folder; a match means
		// the next level is the root.
		if (fileName.equalsIgnoreCase(StoragePaths.getExternalAppDir())||fileName.equalsIgnoreCase(StoragePaths.getInternalAppDir())) {
			atRootFolder = true;
			updateUplevelVisibility();
		}
		
		String s = this.currentFolder.getName();
		if (this.atRootFolder) {
			this.currentFolder = new File(StoragePaths.getAppStorageDir());
		} else {
			this.currentFolder = new File(this.currentFolder.getParent());
		}
		this.currentPage = 0;
		this.loadCurrentFolder();
		int i = this.pager.b();
		// Example with a 3×3 grid: the old folder found at index 20 gives page 2, shown as page 3
		// at the root because of the leading page. When it is not found, the pager.b() value is
		// kept.
		if (!TextUtils.isEmpty(s) && this.fileList!=null) {
			for (int j = 0; j < this.fileList.size(); j++) {
				if (s.equalsIgnoreCase(((File)this.fileList.get(j))
						.getName())) {
					i = j / (this.columnCount * this.rowCount);
					break;
				}
			}

		}
		if (this.atRootFolder)
			setPage(i + 1);
		else
			setPage(i);
	}

	/**
	 * Runs the update check at most once per instance, because updateChecker stays set after it is
	 * created. The check is skipped when the no-hint setting is on or the last check is within the
	 * period. The default period is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
	 */
	final synchronized void checkForUpdate() {
		boolean needCheckUpdate = false; 
		if (AdaptConfig.getInstance().getPanelVisibility() == View.VISIBLE) {
			if (updateChecker == null) {
				updateChecker = UpdateChecker.newInstance(this, false, true);
				if (updateChecker != null) {
					long nowtime = System.currentTimeMillis();
					long periodTime;
					if (UpdateConfig.getInstance().hasCheckPeriod()) {
						periodTime = UpdateConfig.getInstance().getCheckPeriod();
					}else{
						periodTime = 3 * 24 * 60 * 60 * 1000;
					}
					if ((SettingsPrefs.isCheckUpdateNoHint())
							|| ((nowtime - ApplicationInit.appContext
									.getSharedPreferences("setting", Context.MODE_PRIVATE)
									.getLong("lastCheckTime", 0L)) <= periodTime)) {
						needCheckUpdate = false;
					} else {
						needCheckUpdate = true;
					}
					if (needCheckUpdate) {
						// The time is saved before checking, so a failed check still waits a full
						// period.
						SettingsPrefs.setLastCheckTime(nowtime);
						updateChecker.checkUpdate();
					}
				}
			}
		}
	}
	/**
	 * Chooses the top title. Search results get the results label. The top of the list, or the
	 * root in grid mode, gets the shelf title. Otherwise the adapter's or currentFolder's folder
	 * name is used.
	 */
	final void updateTitle() {
		if (findViewById(R.id.label_top) == null)
			return;
		if ((listMode && searchResultMode)|| (!listMode && searchMode)) {
			((TextView) findViewById(R.id.label_top))
			.setText(R.string.fileSearchResults_label_searchResult);
		} else {
			boolean isTopDir = this.listAdapter != null?this.listAdapter.isTopFolder():false;
			if ((this.listMode && isTopDir) || ((this.atRootFolder) || this.searchMode) && !this.listMode) {
				((TextView) findViewById(R.id.label_top)).setText(R.string.shelf_title);
			} else {
				if (this.listMode) {
					((TextView) this.findViewById(R.id.label_top)).setText(listAdapter.getCurrentFolder().getName());
				} else {
					((TextView) this.findViewById(R.id.label_top)).setText(this.currentFolder.getName());
				}
			}
		}
	}
	/**
	 * The up-level and sync buttons are exclusive. Up-level shows inside any subfolder or search,
	 * in either mode, and sync shows otherwise.
	 */
	final void updateUplevelVisibility() {		
		boolean isUpLevelButtonShown = false;
		boolean isSyncButtonShown = true;
		Button uplevel = (Button)findViewById(R.id.btn_uplevel);
		if ((listMode && (searchResultMode || (listAdapter != null && !listAdapter.isTopFolder())))
				|| (!listMode && (searchMode || !atRootFolder))) {
			isSyncButtonShown = false;
			isUpLevelButtonShown = true;
		}
		if (syncButton != null) {
			syncButton.setVisibility(isSyncButtonShown ? View.VISIBLE : View.GONE);
		}
		if (uplevel != null) {
			uplevel.setVisibility(isUpLevelButtonShown ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Only the activity at position 0 of the stack refreshes its buttons.
	 */
	final void refreshIfTopActivity() {
		ActivityStack.getInstance(); 
		if (ActivityStack.getActivityAt(0) == this) {
			this.updateUplevelVisibility();
		}
	}

	private EditViewListener syncController = new BookShelfEditCallback(this);

	final void stopSync() {
		syncController.cancelEdit();
	}

	Handler mainHandler = new MainHandler(this);
	DownloadCallback downloadCallback = new ShelfDownloadCallback(this);
	Handler refreshHandler = new RefreshHandler(this);
	View.OnClickListener editClickListener = new EditClickListener(this);
	Handler progressHandler = new ProgressHandler(this);

	/**
	 * Rescans currentFolder into a new fileList. Order of steps: root test, filtered listing (root
	 * also adds favorites), missing cache records, optional app-book split, sort, folder merge,
	 * and download records at the root. The old list object is cleared, which affects anyone still
	 * holding it.
	 */
	final void loadCurrentFolder() {
		if (coverLoader == null) {
			coverLoader = new TaskQueue();
		}
		coverLoader.clearTasks(); 
		// The root is either the external app folder or the internal data path.
		this.atRootFolder = (this.currentFolder.getAbsolutePath().equalsIgnoreCase(
			StoragePaths.externalDir + StoragePaths.getFolderName()) || this.currentFolder.getAbsolutePath()
			.equalsIgnoreCase(StoragePaths.internalDir + StoragePaths.getInternalDataPath()));
		
		updateTitle();
		File baseForIds = this.currentFolder;
		ArrayList fileList = new ArrayList();
		ArrayList dirs = new ArrayList(); 
		if (this.atRootFolder) {
			File entries[] = baseForIds.listFiles();
			if (entries != null && entries.length > 0) {
				DisplayResult displayResult = DisplayResult.NoNeed;
				for (int i = 0; i < entries.length; ++i) {
					displayResult = fileFilter.classify(entries[i]);
					if (displayResult == DisplayResult.NeedDisplay) {
						if (entries[i].isFile()) {
							fileList.add(entries[i]);
						} else {
							if (TextUtils.isEmpty(this.lastSelectedPath) || !this.lastSelectedPath
									.equalsIgnoreCase(entries[i]
									.getAbsolutePath())) {
								dirs.add(entries[i]);
							}
						}
					} else {
						if (displayResult == DisplayResult.NoDisplayButInclude) {
							// Include-type entries are flattened one level, so their files and
							// folders appear as if they were directly in the root.
							File contents[] = FileBrowserHelper.listFiles(entries[i], ".");
							for (int t = 0; t < contents.length; t++) {
								if (contents[t].isFile()) {
									fileList.add(contents[t]);
								} else {
									dirs.add(contents[t]);
								}
							}
						}
					}
				}
			}
			loadFavoriteFiles(fileList);
		} else {
			// A folder that vanished, for example on an unmount, sends the shelf up a level.
			// goBackFolder calls this method again, so the current call just returns.
			if (!baseForIds.exists()) {
				goBackFolder();
				return;
			} else {
				File filesbyfilter[] = FileNameUtil.listFiles(baseForIds, new DisplayFileFilter(fileFilter), false);
				if (filesbyfilter!=null && filesbyfilter.length > 0) {
					for (int t = 0; t < filesbyfilter.length; t++) {
						if (filesbyfilter[t].isFile()) {
							fileList.add(filesbyfilter[t]);
						} else {
							dirs.add(filesbyfilter[t]);
						}
					}
				}	
			}
		}
		this.cleanupFiles(fileList, dirs);
		ArrayList appBooks = new ArrayList();
		// Books whose base name equals the app name are pulled out before sorting and put back at
		// the front afterwards.
		if (AdaptConfig.getInstance().isSpecialSortEnabled()) {
			appBooks = splitAppBooks(fileList);
		}
		
		BookFileUtils.sortFiles(baseForIds.getAbsolutePath(), fileList, dirs);
		if(AdaptConfig.getInstance().isSpecialSortEnabled())
		{
			addAllAtStart(fileList, appBooks);
		}
		BookFileUtils.mergeFolders(dirs, fileList);
		if(this.atRootFolder) 
		{
			loadDownloadRecords(fileList);
		}	

		if (this.fileList != null) {
			this.fileList.clear();
			this.fileList = null;
		}	
		this.fileList = fileList;
	
		// After this first scan, cleanupFiles may show its waiting indicator.
		this.firstLoad = false;
	}
	/**
	 * Re-opens the stored search view with mode false, so searchView keeps its value.
	 */
	final boolean collapseSearch() {
		return showSearchPanel(this.searchView, false);
	}
	
	/**
	 * True when the panel's search button is visible, which is the state hideSearchPanel leaves
	 * behind.
	 */
	final boolean isSearchShown() {
		if(searchView == null)
			return false;
		return 
		searchView.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE;
	}

	/**
	 * Moving focus to the hidden button takes it away from the search field.
	 */
	final void focusHideButton() {
		if (findViewById(R.id.hide_btn) != null) {
			findViewById(R.id.hide_btn).requestFocus();
			findViewById(R.id.hide_btn).requestFocusFromTouch();
		}
	}

	final void refreshCurrentPage() {
		setPage(this.pager.b());
	}

	/**
	 * Enters edit mode. It closes search, stops the shake sensor until exitEditMode, sets the edit
	 * panels and complete button, and rebinds every built page so delete buttons and the drag
	 * layer appear, then shows the file guide.
	 */
	static void enterEditMode(BookShelfActivity activity) {
		int i = 0;
		activity.dismissSearchPanel();
		ShakeSensorManager.getInstance().unregister();
		if (activity.atRootFolder && activity.downloadingList != null && activity.downloadingList.size() > 0) {
			for (int j = 0; j < activity.downloadingList.size(); j++) {
				DownloadData data = (DownloadData) activity.downloadingList.get(j);
				if (data != null) {
					// running and waiting downloads are paused while editing
					switch (data.getPriority()) {
					case 0:
					case 3:
						try {
							activity.downloadService.onTaskStarted(data.getRetryCount(), data.getChecksum());
						} catch (RemoteException exception) {
							LogUtils.error(exception);
						}
						break;
					default:
						break;
					}
				}
			}
		}
		activity.editMode = true;
		activity.updateEditPanels();
		Button button = (Button) activity.findViewById(R.id.shelf_complete_button);
		if (button != null) {
			button.setText(R.string.pad_text_complete);
			button.setBackgroundResource(R.drawable.shelf_topbutton_blue_selector);
			button.requestLayout();
		}
		// currentTable is needed by the drag handling; binding is skipped entirely when the
		// current page view is null.
		activity.currentPage = activity.pager.b();
		activity.currentTable = (BookShelfTableLayout) activity.pagerAdapter.getCurrentPageView();
		if (activity.currentTable != null) {
			for (; i < activity.pagerAdapter.getPageViewCount(); i++) {
				BookShelfTableLayout layout = (BookShelfTableLayout) activity.pagerAdapter.getPageView(i);
				if (layout != null) {
					activity.bindPageItems(layout, i);
				}
			}
		}
		if (activity.readingRecorder == null) {
			activity.readingRecorder = new AdManager(activity);
		}
		activity.readingRecorder.updateBottomMargin();
		GuideManager.show(activity, GuideStep.book_shelf_file);
	}

	/**
	 * Refreshes built pages without rebuilding them. It repaints backgrounds, collapses each
	 * page's search panel and refreshes each cell's badge. At the root it reloads covers for
	 * folders named after a book_type entry.
	 */
	final void updateCovers() { 
		if (this.pagerAdapter != null)
		{
			if(columnCount == 0 || rowCount == 0)
			{
				initPageMetrics();
			}
			int count = rowCount*columnCount;
			for (int i = 0; i < this.pagerAdapter.getPageViewCount(); i++) 
			{
				BookShelfTableLayout btl = (BookShelfTableLayout) this.pagerAdapter.getPageView(i); 
				if(btl != null)
				{
					View parent = (View) btl.getParent().getParent(); 
					if(parent != null)
					{
						parent.findViewById(R.id.panel_scrollView).setBackgroundColor(getResources().getColor(R.color.common_background));
						parent.findViewById(R.id.img_logo).setBackgroundResource(R.drawable.shelf_logo);
						if (!(parent instanceof ImageView)) {
							this.showSearchPanel(
									parent.findViewById(R.id.panel_bs_shelf_opt),
									false);
							parent.findViewById(R.id.shelf_tablelayout);
						}
					}
				
					int pageStart = count * i;
					for(int j = 0, k = pageStart; j < count; j++, k++)
					{						
						// With 3 columns, j = 4 gives row 1 and child 1, so index = pageStart + 4.
						// Cells past fileList or past the page's rows are skipped.
						int rowSize = (k - pageStart) / pageMetrics.getColumnCount();
						int childSize = (k - pageStart) % pageMetrics.getColumnCount();
						int index = columnCount * rowSize + pageStart + childSize;
						LinearLayout row = 
							(LinearLayout) btl.getChildAt(rowSize); 						
						if(j %rowCount == 0 && row != null)
						{
							row.setBackgroundColor(getResources().getColor(R.color.common_background));	
						}
						if(row == null || index >= this.fileList.size() || btl.getChildCount() <= rowSize)
							continue;
						updateHintTip(row.getChildAt(childSize),
								((File)this.fileList.get(index)).getAbsolutePath());
						View view = row.getChildAt(childSize); 
						File tempFile = (File)this.fileList.get(index);
						boolean isDirectory = tempFile.isDirectory();
						if(isDirectory && this.atRootFolder)
						{
							String fileName = tempFile.getName();
							boolean contain_flag = false;
							// The book type names are read from resources once and cached in
							// bookTypes.
							if (bookTypes == null)
								bookTypes = getResources().getStringArray(R.array.book_type);
							for(int t = 0; t < bookTypes.length; t++)
							{
								if(fileName.equals(bookTypes[t]))
								{
									contain_flag = true;									
								}
							}
							if(contain_flag)
							{
								BookShelfImageView cover =
									(BookShelfImageView) view.findViewById(R.id.shelf_cover);
								loadCover(currentFolder.getAbsolutePath(), cover, tempFile);
							}
						}						
					}			
					
				}
			}
		}
		}

	private String[] bookTypes =null;

	/**
	 * Loads the current folder and shows its first content page, which is page 1 at the root
	 * because of the leading page.
	 */
	final void reloadPage() {
		this.loadCurrentFolder();
		if (this.atRootFolder) 
		{
			setPage(1);
			
		} else {
			setPage(0);		
		}

	}
	private TableLayout.LayoutParams rowLayoutParams = null;
	
	/**
	 * Returns the shared layout params for a grid row: full width, the metrics row height, weight
	 * 1 and 10dp side margins. They are built once and reused for every row.
	 */
	final TableLayout.LayoutParams getColumnLayoutParams() {
		if (rowLayoutParams == null) {
			rowLayoutParams = new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,  pageMetrics.getRowHeight());
			rowLayoutParams.weight = 1F;
			rowLayoutParams.leftMargin = ReaderUtils.dpToPixels(10F);
			rowLayoutParams.rightMargin = ReaderUtils.dpToPixels(10F);
		}
		return rowLayoutParams;
	}

	/**
	 * Recomputes PageMetrics and the cached grid size; onConfigurationChanged calls it so the
	 * sizes follow the new screen.
	 */
	final void initPageMetrics() {
		pageMetrics = new PageMetrics(this);
		columnCount = pageMetrics.getColumnCount();
		rowCount = pageMetrics.getRowCount();
	}

	final void updateEditPanels() {
		if (editMode) { 
			Pandareader.setTabGroupVisibility(this, View.GONE);
			this.findViewById(R.id.shelf_sort_setting_panel).setVisibility(View.VISIBLE);
		
		} else {
			Pandareader.setTabGroupVisibility(this, View.VISIBLE);
			this.findViewById(R.id.shelf_sort_setting_panel).setVisibility(View.GONE);
		}
	}

	/**
	 * Only acts on a BookShelfScrollView. Scrolling is disabled when flag is false, or on an empty
	 * root while not searching; otherwise it is enabled.
	 */
	private void setScrollState(View view, boolean flag) {
		if (view != null && (view instanceof BookShelfScrollView)) {
			BookShelfScrollView scrollview = (BookShelfScrollView) view;
			if ((atRootFolder && !searchMode && this.fileList.size() == 0) || !flag) {
				scrollview.disableScroll();
			} else {
				scrollview.enableScroll();
			}
		}
	}

	/**
	 * Refreshes the adapter, clamps pageNo into range and jumps there without animation. For
	 * example, with 3 pages a request for 5 shows page 2 and a request for −1 shows page 0.
	 */
	private void setPage(int pageNo) {
		synchronized(this.pagerAdapter)
		{
			if(this.pagerAdapter != null)
			{
				pager.a(1);
				this.pagerAdapter.refresh();
				if (pageNo >= this.pagerAdapter.getPageCount()) 
					pageNo = this.pagerAdapter.getPageCount() - 1;
				else if (pageNo < 0) 
					pageNo = 0; 
				
				this.pager.setCurrentItem(pageNo, false);
				currentTable = (BookShelfTableLayout) this.pagerAdapter.getCurrentPageView();
				updateFlowIndicator();
				flowIndicator.setPosition(pageNo);
				if(flowIndicator != null)
				{
					updateFlowIndicator();
					((View)flowIndicator.getParent()).forceLayout();
					flowIndicator.invalidate();
				}
			}
		}
		
	}

	View.OnClickListener syncExitClickListener = new SyncExitClickListener(this);
	View.OnTouchListener shelfTouchListener = new ShelfTouchListener(this);
	FlowListener itemDragListener = new ItemDragCallback(this);
	ShelfPageListener pageListener = new ShelfPageCallback(this);
	
	/**
	 * Moves files whose name before the first dot equals the app name into the returned list. list
	 * keeps the others in their order, so [app.txt, b.txt] leaves [b.txt] and returns [app.txt].
	 */
	private ArrayList splitAppBooks(List list) {
		ArrayList appBooks = new ArrayList();
		ArrayList otherBooks = new ArrayList();
		try {
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					File file = (File) list.get(i);
					if (file.getName().split("\\.")[0]
							.equals(getString(R.string.app_name)))
						appBooks.add(file);
					else
						otherBooks.add(file);
				}

			}
			list.clear();
			list.addAll(otherBooks);
		} catch (Exception exception) {
			LogUtils.error(exception);
		}
		return appBooks;
	}
	/**
	 * Returns the File stored in the cover's tag, or null if reading it fails.
	 */
	static private File getCoverFile(View cover) {
		File file = null;
		try {
			file = ((FileEntry)((BookShelfImageView)cover.findViewById(R.id.shelf_cover)).getTag()).getFile();
		} catch (Exception exception) {
			LogUtils.error(exception);
		}
		return file;
	}

	/**
	 * With per-page size n and last = count − 2, returns true only when last is a positive
	 * multiple of n. With n = 9, count 11 (last 9) is true, while count 12 (last 10) is false.
	 */
	static boolean isNewPageNeeded(BookShelfActivity activity, int count) {
		if (activity.fileList != null) {
			if (activity.rowCount == 0 || activity.columnCount == 0) {
				activity.initPageMetrics();
			}
			int last = count - 2;
			if ((last - 1) / (activity.rowCount * activity.columnCount) + 1 < last
					/ (activity.rowCount * activity.columnCount) + 1) {
				return true;
			}
		}
		return false;
	}
	
	private boolean firstLoad = true;
	/**
	 * Sizes that differ mean a change, and equal lists mean no change. Otherwise the paths from
	 * first that differ position by position are joined with a marker, and each path from second
	 * at those positions must occur in that text.
	 */
	static private boolean listsDiffer(ArrayList first, ArrayList second) {
		boolean differ = false; 
		if (first.size() != second.size() ) {
			differ = true;
		} else if(first.equals(second))
		{
		} else {
			StringBuffer sb = new StringBuffer(24*1024);
			int size = first.size();
			ArrayList record_differ_index = new ArrayList();  							
				for(int i = 0; i < size; i++)
				{
					if(!((File)first.get(i)).getAbsolutePath().equals(((File)second.get(i)).getAbsolutePath()))
					{
						sb.append(((File)first.get(i)).getAbsolutePath()).append("xx_#_$$");
						Integer differ_i = new Integer(i);
						record_differ_index.add(differ_i);
					}
				}
				// same entries in another order do not count as a change
				for(int u = 0; u < record_differ_index.size(); u++)
				{
					if(sb.indexOf(new StringBuilder(String.valueOf(((File)second.get(((Integer)record_differ_index.get(u)).intValue())).getAbsolutePath())).append("xx_#_$$").toString()) == -1)
					{
						differ =  true;
						break;
					}
				}
			
		}
		return differ;
	}

	static void setPageOf(BookShelfActivity activity, int pageNo) {
		activity.setPage(pageNo);
	}

	/**
	 * Finds the record with the checksum and acts on its priority. For 0 it calls onTaskStarted,
	 * the same call enterEditMode uses for running tasks. For 1 or 5 it sends onTaskInfo with path
	 * and url, and for 3 onTaskWaiting. Nothing happens if no record matches.
	 */
	static void toggleDownload(BookShelfActivity activity, String checksum) {
		int size = activity.downloadingList.size();
		int i = 0;
		DownloadData data;
		while (true) {
			if (i >= size) {
				data = null;
				break;
			}
			if (((DownloadData) activity.downloadingList.get(i)).getChecksum().equals(checksum)) {
				data = (DownloadData) activity.downloadingList.get(i);
				break;
			}
			i++;
		}
		if (data != null) {
			try {
				switch (data.getPriority()) {
				case 0:
					activity.downloadService.onTaskStarted(data.getRetryCount(), data.getChecksum());
					break;
				case 1:
				case 5:
					activity.downloadService.onTaskInfo(data.getRetryCount(), data.getChecksum(), data.getMimeType(),
							data.getUrl());
					break;
				case 3:
					activity.downloadService.onTaskWaiting(data.getRetryCount(), data.getChecksum());
					break;
				default:
					break;
				}
			} catch (RemoteException exception) {
				LogUtils.error(exception);
			}
		}
	}

	/**
	 * Stores the view as searchView even when nothing changes. It hides the sort row and shows the
	 * search button only while searchVisible is set.
	 */
	static boolean hideSearchPanel(BookShelfActivity activity, View view) {
		boolean hidden = false;
		activity.searchView = view;
		if (view != null && activity.searchVisible) {
			view.findViewById(R.id.panel_list_sort).setVisibility(View.GONE);
			view.findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
			activity.searchVisible = false;
			hidden = true;
		}
		return hidden;
	}

	static boolean openBookFileOf(BookShelfActivity activity, String path) {
		return activity.openBookFile(path);
	}

	/**
	 * Only runs with a network connection and with auto sync on or sync type 1. Sync state 1 shows
	 * the dialog, state 0 starts the sync on a new thread, and any other state shows the dialog
	 * with its result.
	 */
	public final void startSync() {
		if (!NetworkChecker.isAvailable()) {
			ToastUtil.show(R.string.common_message_netConnectFail);
		} else if (SynchroManager.isAutoSyncOn() || SynchroManager.getSyncType() == 1) {
			BookMarkManager.getInstance().refresh();
			if (SynchroManager.getSyncState() == 1) {
				SynchroManager.showSynchroDialog(hostActivity);
			} else if (SynchroManager.getSyncState() != 1) {
				if (SynchroManager.getSyncState() == 0) {
					new Thread(SynchroManager.createSyncRunnable()).start();
				} else {
					SynchroManager.showSynchroDialogWithResult(hostActivity, null);
				}
			}
		}
	}

	public final void postRefresh() {
		mainHandler.sendEmptyMessage(5);
	}
	
	public final boolean hasActivityInstance() {
		ActivityStack.getInstance();
		BaseActivity activity = ActivityStack.findMatchingActivity(new ActivityFinder(this));
		return activity != null;		
	}

	protected final boolean isAtRoot() {
		return atRootFolder;
	}

	private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);

	/**
	 * The first ACTION_DOWN after ignoreNextTouch is consumed without dispatch and clears the
	 * flag. In edit mode, a single-pointer touch in grid mode with an idle dialog manager goes to
	 * the drag detector first, and reaches the views only if the detector returns true.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		boolean handled = true;
		if ((me.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && ignoreNextTouch) {
			ignoreNextTouch = false;
		} else if (me.getPointerCount() != 1 || listMode || searchMode
				|| (dialogManager == null)||dialogManager.isAnimating() || !editMode 
				|| gestureDetector.onTouchEvent(me)) {
			handled = super.dispatchTouchEvent(me);
		}
		return handled;
	}

	/**
	 * Trackball events reach views only in list mode or while the search field has focus;
	 * otherwise, and on any exception, they are consumed.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent motionevent) {
		try 
		{
			View view = pagerAdapter.getCurrentPageView();

			boolean hasFocus = false;
			if(view != null && ((View)view.getParent()).findViewById(R.id.search_text) != null)
			{
				hasFocus = ((View)view.getParent()).findViewById(R.id.search_text).isFocused(); 
			}
			if (this.listMode || hasFocus) 
			{
				return super.dispatchTrackballEvent(motionevent);
			} 
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return true;
	}

	/**
	 * Posts message 2 to mainHandler only while the isEnable flag is set.
	 */
	public final void postRefreshIfEnabled() {
		if (this.isEnable) {
			mainHandler.sendEmptyMessage(2);
		}
	}

	public final void postOverlayMessage() {
		if (overlayHandler != null) {
			overlayHandler.sendEmptyMessage(1060);
		}
	}

	private View.OnClickListener itemClickListener = new ItemClickListener(this);
	
	/**
	 * Saves list mode, which onCreate reads back, and releases the receivers and sync state.
	 * Unregister failures are logged, since the media receiver may never have been registered.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, 0);
		SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("isListMode", this.listMode).commit();
		com.nd.android.pandareader.zone.AdManager.stopUpdate();
		this.resetPreferences();
		this.unregistScreenChangeReceiver();
		try {
			unregisterReceiver(this.mediaReceiver);
		} catch (Throwable throwable) {
			LogUtils.error(throwable);
		}

		SynchroManager.saveSyncUntilTime();
		SynchroManager.clearAll();
		SynchroManager.toggleSync(true);
		BookshelfCache.clearRecentStatuses();
	}

	/**
	 * Jumps to the first content page unless the pager.b() value is already 0; at the root that is
	 * item 1, after the leading page.
	 */
	public final void showFirstPage() {
		if (this.pager != null && !this.listMode)
			if (this.pager.b() != 0)
				if (this.atRootFolder) {
					this.pager.setCurrentItem(1);
				} else {
					this.pager.setCurrentItem(0);
				}
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.bookshelf;
	}

	/**
	 * Builds the guide overlay image for a step. For the file step it is aligned 3dp right of the
	 * first cell, and placed below it when the page has fewer than 3 rows or above it otherwise.
	 * Returns null when the target views are missing.
	 */
	public View getWizardView(GuideStep guideStep) {
		View view = null;
		switch (guideStep) {

		case book_shelf_file:
			if(pagerAdapter != null){
			BookShelfTableLayout bst_layout =(BookShelfTableLayout)pagerAdapter
					.getCurrentPageView();
			if (bst_layout != null && bst_layout.getChildCount() > 0) {
				LinearLayout layout = (LinearLayout) (bst_layout
						.getChildAt(0));
				if (layout != null && layout.getChildCount() > 0) {
					view = layout.getChildAt(0);
					int[] location = new int[2];
					view.getLocationOnScreen(location);

					ImageView imageview = new ImageView(this);
					imageview.setImageResource(R.drawable.wizard_book_shelf_file);

					RelativeLayout.LayoutParams mRlParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					mRlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mRlParams.leftMargin = ReaderUtils.dpToPixels(3)
							+ location[0];
					// The dimension offset is added to the cell's top when rows are few and
					// subtracted otherwise, keeping the image on screen.
					if(bst_layout.getChildCount() < 3)
					{
						mRlParams.topMargin = (int) (getResources()
							.getDimension(R.dimen.wizard_book_shelf_file))
							+ location[1];
					}
					else
					{						
						mRlParams.topMargin = location[1]-(int) (getResources()
								.getDimension(R.dimen.wizard_book_shelf_file));
					}
				

					imageview.setLayoutParams(mRlParams);

					return imageview;
				}
			}
			}
			break;
		case book_shelf_foder:
			ListView listView = (ListView) findViewById(R.id.folder_file_list);
			if (listView != null) {
				int[] location = new int[2];
				listView.getLocationOnScreen(location);

				ImageView imageview = new ImageView(this);
				imageview.setImageResource(R.drawable.wizard_book_shelf_foder);

				RelativeLayout.LayoutParams mRlParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mRlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mRlParams.leftMargin = ReaderUtils.dpToPixels(5)
						+ (int) (getResources()
								.getDimension(R.dimen.wizard_book_shelf_foder));
				// For the folder step the image bottom sits 126dp below the list top: the list's y
				// position plus 126dp minus the image height.
				mRlParams.topMargin = location[1] + ReaderUtils.dpToPixels(126)
						- BitmapUtils
								.getResourceSize(R.drawable.wizard_book_shelf_foder).height;

				imageview.setLayoutParams(mRlParams);

				return imageview;
			}

			break;

		default:
			break;
		}

		return null;
	}

	/**
	 * Posts message 1050 after 100 ms when the overlay handler exists.
	 */
	public final void postDelayedOverlay() {
		if(overlayHandler != null)
		overlayHandler.sendEmptyMessageDelayed(1050, 1L*100L);
	}	
	/**
	 * Shared by every cell inflated in buildPage; it is created on first use.
	 */
	LinearLayout.LayoutParams itemLayoutParams = null;
	private Handler overlayHandler = new OverlayHandler(this);
	
	/**
	 * Request 3 at the root reloads pages when the stored downloads changed. Request 10 refreshes
	 * the buttons. Requests 122 and 123 need a login. Request 124 with RESULT_OK opens the
	 * returned url extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3)
		{
			if(atRootFolder)
			{
				List arraylist = DownloadTaskStore.getDownloads(this);
				if(arraylist != null && downloadingList != null)
				{
					boolean isChanged = false;
					if(arraylist.size() != downloadingList.size())
					{
						isChanged = true;
					}
					else{
						// Entries are compared by reference, and any pair that is not the same
						// object marks the list changed; lists of different size are always
						// changed.
						for(int index = 0; index < arraylist.size() && !isChanged; index++)
						{
							for(int index1 = 0; index1 < downloadingList.size(); index1++)
							{
								if(arraylist.get(index) != downloadingList.get(index1))
								{
									isChanged = true;
									break;
								}
							}
						}
					}
					if(isChanged)
					{
						initPageMetrics();
						reloadPage();
					}
				}
			}
			refreshIfTopActivity();
		}
		else if(requestCode == 10)
		{
			refreshIfTopActivity();
		}
		else if(requestCode == 122 && SessionManager.isLoggedIn())
		{
			startActivity(new Intent(this,ShakeShareGroup.class));					
		}
		else if(requestCode == 123 && SessionManager.isLoggedIn())
		{
			if(this.syncButton != null)
			{
				this.syncButton.performClick();
			}	
		}
		else if(requestCode == 124)
		{
			if(resultCode == RESULT_OK)
			{
				String Address = data.getExtras().getString("url");
				if (!TextUtils.isEmpty(Address)) {
					ReaderUtils.openHomeActivity(this, Address);
				}
			}
			
		}
	}

	
	/**
	 * Keeps the pager in range after a rotation. Example with 20 files: a 3×3 grid gives 3 pages;
	 * if the new metrics give 4×3 = 12 per page, that is 2 pages, so item 1 is selected.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		int pageCount = 0;
		super.onConfigurationChanged(config);
		int rowCountBefore = rowCount;
		int itemsPerPage = rowCountBefore * columnCount;
		int pageCount2 = 0;
		if(itemsPerPage > 0) {
			pageCount2 = fileList.size() / itemsPerPage;
			if(fileList.size() % itemsPerPage > 0)
				pageCount2++;
		}
		initPageMetrics();
		itemsPerPage = rowCount * columnCount;
		if(itemsPerPage > 0 && fileList != null) {
			pageCount = fileList.size() / itemsPerPage;
			if(fileList.size() % itemsPerPage > 0)
				pageCount++;
		}
		if (pageCount > 0) {
			if(pageCount < pageCount2)
				pager.setCurrentItem(pageCount-1);
		}
	}

	/**
	 * Sets up the shelf. It handles first-run cleanup for a new version string, picks the starting
	 * folder and root flag, restores list mode, creates the cover queue and shelf helpers, starts
	 * the init handler and registers for storage mount events.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shelf_layout);
		if(readingRecorder == null){
			readingRecorder = new AdManager(this);
		}

		ReaderUtils.enableHardwareAcceleration(getWindow());
		BookMarkManager.getInstance().refresh();
		SharedPreferences sharedpreferences = 
			getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The activity stack is cleared unless the browser set isFromBrowser; onPause resets that
		// flag each time.
		if (!sharedpreferences.getBoolean("isFromBrowser",false)) {
			ActivityStack.getInstance().clear();
		}
		hostActivity = this;
		ApplicationInit.guideEnabled = true;
		boolean s = InitPrefs.isInitial(getString(R.string.version));
		// When isInitial reports false for the current version, the cached home page copies are
		// deleted, needDefaultBook is set, the version is saved and firstRun is set for
		// checkUpgradeState.
		if(!s)
		{
			AppSettings.getInstance().setFirstRun(false);
			StorageInfo homePage = StoragePaths.chooseStorage("/temp/home.htm", 0L);
			if (homePage.hasPrimary) {
				new File(homePage.primaryPath).delete();
			}
			if (homePage.hasSecondary) {
				new File(homePage.secondaryPath).delete();
			}
			if (!sharedpreferences.getBoolean("needDefaultBook", false)) {
				sharedpreferences.edit().putBoolean("needDefaultBook", true).commit();
			}
			InitPrefs.saveVersion(this, getString(R.string.version));
			firstRun = true;
		}
		SharedPreferences sharedpreferences1 = sharedpreferences == null ? getSharedPreferences("setting", Context.MODE_PRIVATE) : sharedpreferences;			
		String defaultPath;
		defaultPath = StoragePaths.getAppStorageDir();
		// Only when storage is the external app folder, the last shelf path replaces it if that
		// path still exists.
		if (defaultPath
				.equals(StoragePaths.externalDir + StoragePaths.getFolderName()))
		{
			String platspath = sharedpreferences1.getString("last_BookShelfPath", null);
			if(platspath != null)
			{			
				File fplats = new File(platspath);
				if(fplats.exists())
					defaultPath = platspath; 
			}
		}
		currentFolder = new File(defaultPath);
		// The root flag is false only when restoring state with a folder other than the storage
		// dir; loadCurrentFolder recomputes it anyway.
		if(savedInstanceState != null && !currentFolder.getAbsolutePath().equalsIgnoreCase(StoragePaths.getAppStorageDir()))
		{
			atRootFolder = false;
		}
		else
		{
			atRootFolder = true;			
		}
		listMode = sharedpreferences.getBoolean("isListMode", false);
		flowIndicator = (CircleFlowIndicator)findViewById(R.id.shelf_viewflowindic);
		flowIndicator.setPosition(1);	
		PushNotificationScheduler.schedulePushNotification();
		if(coverLoader == null)
		{
			coverLoader = new TaskQueue();
		}
		try
		{
			MagazineDbVerifier.verifyDatabases(this.hostActivity);
			BookshelfCache.reloadCache();
			fileBrowser = FileBrowserHelper.getInstance(hostActivity);
			shelfListener = new BookshelfManager(this.hostActivity);
			BookshelfCache.setListener(shelfListener);
			favoriteManager = new FavoriteManager();
			statsTracker = new ChapterDatabase();

			// Message 0 goes to initHandler only after the helpers above exist, and the listeners
			// are registered after it.
			initHandler.sendEmptyMessage(0);
			
			listeners.add(this.shelfListener);
			listeners.add(this.favoriteStore);
			listeners.add(this.favoriteManager);
			listeners.add(this.statsTracker);
		}
		catch(Exception exception)
		{
			LogUtils.debug(exception);
		}
		try {
			// Mount, unmount, removal and bad removal of file-scheme storage go to mediaReceiver;
			// finish unregisters it.
			IntentFilter intentfilter = new IntentFilter(
					"android.intent.action.MEDIA_MOUNTED");
			intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
			intentfilter.addAction("android.intent.action.MEDIA_REMOVED");
			intentfilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
			intentfilter.addDataScheme("file");
			registerReceiver(mediaReceiver, intentfilter);
		} catch (Throwable throwable) {
			LogUtils.error(throwable);
		}
	}

	/**
	 * Id 3100 builds the file browser dialog with the current filter and sort modes, id 0 builds
	 * the delete confirmation, and other ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog d = null;
		switch(id)
		{
		default:
			break;
		case 3100:
		{
			AppSettings appsettings = AppSettings.getInstance();
			int i = appsettings.getFilterMode();
			int j = appsettings.getSortMode();
			d = FileBrowserHelper.createDialog(this, new FileDialogCallback(this,i,j));
			break;	
		}
		case 0:
		
			d = buildDeleteDialog();
			break;
	}
		return d;
	}

	/**
	 * Releases what onCreate and onResume started. The cover queue is paused and set to null, so
	 * later loadCover calls do nothing. The download service is unbound and resumedOnce is reset.
	 * Temp files older than 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms are deleted.
	 */
	@Override
	protected void onDestroy() {
		if (this.readingRecorder != null) {
			this.readingRecorder.destroy();
		}
		super.onDestroy();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(1236);
		
		if (coverLoader != null) {
			coverLoader.pause();
			coverLoader = null;
		}
		ApplicationInit.guideEnabled = true;
		SessionManager.setAccount(null, null);
		SessionManager.setBookShelfProcessor(null);
		ServiceBinder.getInstance().unbindAll(this.getApplicationContext(), DownloadManagerService.class);
	
		resumedOnce = false;
		try {
			FileNameUtil.deleteOlderThan(new File(StoragePaths
					.resolveWritePath("/temp/")),
					2L*24L*60L*60L*1000L);
		} catch (IOException e) {
			LogUtils.error(e);
		}
		if(this.downloadProgress != null)
		{
			this.downloadProgress.clear();
			this.downloadProgress = null;
		}
		if (this.updateChecker != null) 
		{
			UpdateChecker.doNothing();
		}
		BookMarkManager.getInstance().refresh();
	}

	/**
	 * In edit mode during a drag every key is swallowed. Back is handled in this order: dialog,
	 * search panel, parent menu, search mode, grid subfolder, list subfolder or results, edit
	 * mode, popup, then group host or finish. Exceptions fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		try{
			if(editMode&&!gestureDetector.isNotDragging()){
				return true;
			}
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(dialogManager != null && dialogManager.isShowing()){
					dialogManager.dismiss();
					return true;
				}
				// Returns here whenever searchVisible is false or the search button is showing:
				// the keyboard is hidden, search collapses and the key is consumed.
				if(!searchVisible || isSearchShown()){
					ignoreNextTouch = false;
					ReaderUtils.hideSoftKeyboardForced(this);
					collapseSearch();
					focusHideButton();
					return true;
				}
				Activity activity = getParent();
				if (isInPandareaderActivityGroup(activity) ? ((Pandareader)activity).isMenuOpen() : false){
					refreshParentGroup();
					return true;
				}
				if (searchMode) {
					if ( editMode) {
						exitEditMode();
					} else {
						searchMode = false;
						updateUplevelVisibility();
						postOverlayMessage();
						searchKeyword = "";
						mainHandler.sendEmptyMessage(2);
					}
					return true;
				}
				if (!listMode && !atRootFolder) {
					goBackFolder();
					return true;
				}
				// Leaving list search results goes back to previousFolder; otherwise the adapter
				// moves one folder up.
				if (listMode && !listAdapter.isTopFolder()) {
					if (searchResultMode) {
						searchResultMode = false;
						updateUplevelVisibility();
						ListView listview = (ListView) listPanel
								.findViewById(R.id.shelf_listview);
						listAdapter.setSearchResultMode(false);
						listAdapter.showFolder(listview, previousFolder);
					} else {
						listAdapter.goUp();
					}
					return true;
				}
				if (editMode) {
					exitEditMode();
					return true;
				}
				if (popupMenu != null) {
					popupMenu.dismiss();
					popupMenu =null;
					return true;
				}
				// Inside the tab group, false lets the parent handle back.
				if (isInPandareaderActivityGroup()) {
					return false;
				}
				finish();
				return false;
			}
			if(keyCode == KeyEvent.KEYCODE_MENU) {
				refreshParentGroup();
			}
		}catch(Exception exception)
		{
			LogUtils.error(exception);
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_exit_left);
	}

	/**
	 * Clears isFromBrowser for the next onCreate and unbinds the download service bound in
	 * onResume. The service is stopped only when no task is running. Any running PDF task is
	 * cancelled.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		BookMarkManager.getInstance().refresh();	
		SharedPreferences sharedpreferences;
		sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		sharedpreferences.edit().putBoolean("isFromBrowser", false).commit();	
		
		com.nd.android.pandareader.StatService.onPause(this);
		if(this.serviceBound)
		{
			ServiceBinder 
			binder = ServiceBinder.getInstance();
			Context appContext = 
				getApplicationContext();
			Class serviceClass = 
				DownloadManagerService.class;
			DownloadServiceConnection connection = 
				serviceConnection;
			boolean stopOnUnbind;
			if(!DownloadTaskStore.hasRunningTask())
				stopOnUnbind = true;
			else
				stopOnUnbind = false;
			binder.unbind(appContext, serviceClass, connection, stopOnUnbind);
		}
		
		if(this.pdfTask != null)
		{
			pdfTask.cancel(true); 
			this.pdfTask = null;
		}
	}

	ShowTopListener setPageController = new SetPageCallback(this);
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		if(id == 3100){
			FileBrowserHelper.prepareDialog((CustomDialog)dialog);
		}else{
			super.onPrepareDialog(id, dialog);
		}
	}
	/**
	 * Refreshes whichever view is active, binds the download service on every resume (paired with
	 * the unbind in onPause) and runs the capacity check only on the first resume. Message 9999 is
	 * posted after 500 ms when the activity presence check fails.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		com.nd.android.pandareader.StatService.onResume(this);
		ReaderUtils.updateDisplayState(9001193, 3000);
		com.nd.android.pandareader.StatService.onEnterPage(this);
		if(listMode && listPanel != null && listAdapter != null)
		{
			ListView listview = (ListView)listPanel.findViewById(R.id.shelf_listview);
			// List search results are kept; only a plain listing reloads listPath.
			if(!searchResultMode)
			{			
				File baseFile = new File(listPath);
				listAdapter.showFolder(listview,baseFile);
			}
			listview.requestLayout();
			listAdapter.refresh();
		}
		if(serviceConnection == null){
			serviceConnection = new ShelfServiceConnection(this);
		}
		if(pagerAdapter != null && !listMode) 
		{
			// The grid is rescanned only outside edit and search modes, so pending edits are not
			// disturbed; search mode just rebuilds the current page.
			if(!editMode && !listMode && !searchMode && fileBrowser!=null) {
				refreshShelf();
			} 
			else 
			if(searchMode) {
				refreshCurrentPage();
			}
		}
		serviceBound = ServiceBinder.getInstance().bind(getApplicationContext(), DownloadManagerService.class, 
				serviceConnection);
		if (!resumedOnce) {
			ReaderUtils.checkShelfCapacity();
		}
		resumedOnce = true;
		refreshIfTopActivity();
		postOverlayMessage();
		focusHideButton();
		ActivityStack.getInstance();
		if(!ActivityStack.hasActivity(new ActivityPresenceCheck(this)))
		{
			initHandler.sendEmptyMessageDelayed(9999, 1L*500L);
		} 
	}	

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Saves the power mode and the current folder path into the bundle before the superclass
		// state.
		bundle.putParcelable("systemSet", SavePower.getModeSet());	
		bundle.putString("currentFoldPath", this.currentFolder.getAbsolutePath());
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Reapplies skin resources: the complete button's look depends on edit mode, and the sync
	 * icon, label, popup and list adapter are restyled before the superclass runs.
	 */
	@Override
	public void onSkinChanged(boolean byShake) {
		if(editMode)
		{
			findViewById(R.id.shelf_complete_button).setBackgroundResource(R.drawable.shelf_topbutton_blue_selector);
		}else
		{
			findViewById(R.id.shelf_complete_button).setBackgroundResource(R.drawable.shelf_menu_selector);
			SkinManager.getInstance().applyBackground(findViewById(R.id.shelf_complete_button), false);
		}
		
		SkinManager.getInstance().applyImage(
		syncIcon, 24, false);
		SkinManager.getInstance().applyText(syncLabel);
		if(popupMenu != null) {
			SkinManager.getInstance().applyStyle(SyncSettingHintView.class, popupMenu.getContentView());			
		}
		if(listMode && listAdapter != null) {
			listAdapter.applySkin();
		}
		super.onSkinChanged(byShake);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The list adapter is notified of focus changes only while list mode is active.
		if(listMode && listAdapter != null) {
			ShelfListAdapter.notifyFocusChanged();
		}
	}
}
