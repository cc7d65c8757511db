/*
 * Shows a bookshelf of .ndl files found under a current directory, laid out as pages of
 * three-column rows in a ViewPager, with covers loaded in the background through a static
 * TaskQueue. onCreate sets the root directory, builds the managers and posts message 0 to
 * initHandler. refreshFileList rebuilds the shared files list, and fillPage and bindBookView turn
 * slices of that list into cells. openFolder and goUpLevel change currentDir, then refresh the
 * list, pager and page indicator. Most methods share files, currentDir, atRoot and the row and
 * column counts. initLayoutMetrics must run before anything reads layoutHelper, including
 * createRowParams and bindBookView.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineDbVerifier;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.common.widget.CircleFlowIndicator;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.home.PushNotificationScheduler;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nd.android.support.v4.view.ViewPager;

public class BookSelectActivity extends BaseActivity {
/**
 * Static, so it is shared by every instance in the process: onResume calls checkShelfCapacity only
 * the first time any instance resumes.
 */
private static boolean resumedOnce = false;

	/**
	 * 书架中图书封面加载类
	 */
	static TaskQueue coverLoader = null;			
	
	/**
	 * 书架下面的圆点位置指示器
	 */
	CircleFlowIndicator indicator;

	/**
	 * field of Bundle to pass parameter
	 */
	Bundle intentExtras = null;						
	
	/**
	 * 过滤文件扩展名
	 */
	BookShelfFileFilter fileFilter = null;			
	
	/**
	 * Only clearPendingPosition writes it, setting it to -1.
	 */
	int pendingPosition;						
	
	/**
	 * 编辑模式 编辑状态为真
	 */
	boolean editMode = false;						
	
	/**
	 * 当前Activity
	 */
	Activity activity = null;						
	
	/**
	 * Shelf entries for currentDir as rebuilt by refreshFileList; a cell at index i on page p
	 * binds entry p * perPage + i.
	 */
	ArrayList<File> files = null;		
	
	/**
	 * onResume only calls reloadIfChanged when this is non-null, which needs onCreate's try block
	 * to get past FileBrowserHelper.getInstance.
	 */
	private FileBrowserHelper fileBrowser1;
	
	/**
	 * Set by initLayoutMetrics from layoutHelper; 0 means not yet set, and updateEditState and
	 * applyRowColors then compute both lazily.
	 */
	int rowCount = 0;	
	
	int columnCount = 0;
	
	/**
	 * Must be non-null before bindBookView (item width) or createRowParams (row height) runs.
	 */
	ShelfLayoutMetrics layoutHelper = null;			
	
	/**
	 * 当前显示路径
	 */
	File currentDir;					
	
	private BookshelfManager bookAdapter;
	
	private BookMarkManager favorites;
	
	private FavoriteStore favoriteManager = new FavoriteStore();
	
	private ChapterDatabase observer;
	
	/**
	 * 用于书架翻页的pageradapter
	 */
	ShelfPagerAdapter pagerAdapter = null;	
	
	ViewPager pager;
	
	View placeholderView = null;					
	
	/**
	 * Read by bindBookView only while atRoot, to find a download record whose save path matches a
	 * cell's file.
	 */
	private ArrayList<DownloadData> downloads = null;
	
	/**
	 * 当前是否在根目录
	 */
	boolean atRoot = true;							
	
	/**
	 * Filled in onCreate with the four managers, only if none of their constructors threw.
	 */
	private List listeners = new ArrayList();
	
	/**
	 * 淡入动画
	 */
	Animation fadeIn = new AlphaAnimation(0f, 1f);
	
	BookshelfFileBrowser viewCache = null;			
	
	String searchKey = null;						
	
	boolean searchMode = false;						
	
	/**
	 * 列表模式
	 */
	boolean listMode = false;						
	
	/**
	 * 屏蔽引导
	 */
	boolean suppressGuide = false;					
	
	boolean pendingRefresh;							
	
	String pendingPath = null;						
	
	private final int emptyIndex = -1;
	
	/**
	 * While true, loadCover queues cover tasks without resuming the queue, and onResume clears it
	 * and schedules delayedHandler instead of reloading.
	 */
	private boolean resetRequested = false;
	
	private String lastFilter = null;
	
	/**
	 * Receives message 0 from onCreate; because the message is queued, it is handled only after
	 * onCreate returns.
	 */
	private Handler initHandler = new ShelfInitHandler(this);
	
	Handler reloadHandler = new BookSelectMessageHandler(this);
	
	Handler cacheHandler = new BookSelectHandler(this);
	
	/**
	 * Gets a message 300 ms after a resume that had resetRequested set.
	 */
	private Handler delayedHandler = new BookSelectUpdateHandler(this);
	
	Handler coverHandler = new BookSelectUpdateHandler(this);
	
	/**
	 * Attached to every cover image by bindBookView; the FileEntry tag on the image tells it which
	 * entry was tapped.
	 */
	private View.OnClickListener itemClickListener = new FileClickListener(this);

	/**
	 * Created once and shared by every cell; weight 1 with MATCH_PARENT makes the three cells of a
	 * row split its width evenly.
	 */
	LinearLayout.LayoutParams cellParams = null;
	
	/**
	 * Built on the first createRowParams call and then shared by every row, so its height does not
	 * follow later metric changes.
	 */
	private TableLayout.LayoutParams tableParams = null;
	
	private View syncPanel;

	/**
	 * Installed on each page's scroll view by fillPage.
	 */
	ShowTopListener showTopListener = new BookSelectScrollListener(this);
	
	private BookSelectListener flingListener = new BookSelectCallbacks(this);
	
	private BookSelectDialogListener touchListener = new BookSelectDialogCallbacks(this);
	
	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 turns off the exit animation for this activity.
		overridePendingTransition(0, 0);
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.bookshelf;
	}

	final void clearPendingPosition() {
		pendingPosition = -1;
	}

	/**
	 * getCurrentFocus() returns null when no view has focus, so the call throws and is ignored;
	 * flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
	 */
	final void hideSoftInput() {
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {
			// 没有焦点视图时忽略
		}
	}

	/**
	 * Binds one cell to files[position]: title, download progress, cover image, a FileEntry tag
	 * and the delete button. Covers come from a cover file on disk when one exists; otherwise they
	 * are queued on coverLoader.
	 */
	private void bindBookView(View cellView, int position) {
		File file = files.get(position);
		String name = file.getName();
		String path = file.getAbsolutePath();
		// Stays at its initial value unless a matching download record supplies a checksum, which
		// is stored in the FileEntry tag.
		String checksum = "";
		BookFileUtils.setBookName(path, (TextView) cellView.findViewById(R.id.book_name), layoutHelper.computeItemWidth());
		BookShelfImageView img = (BookShelfImageView) cellView.findViewById(R.id.shelf_cover);		
			// -1 is the progress used when not at the root or when no download record matches this
			// file.
			int progress = -1;
			if (atRoot) {
				if (downloads != null && !downloads.isEmpty())
					for (int i = 0; i < downloads.size(); i++) {
						DownloadData download = downloads.get(i);
						if (download == null)
							continue;
						// Compares the record's save path with the file path, ignoring case; the
						// first match wins.
						if (download.getSavePath().equalsIgnoreCase(files.get(position).getPath())) {
							progress = download.getProgress();
							checksum = download.getChecksum();
							break;
						}
					}
			}
			img.setDownloadProgress(progress);			
			img.setText(name);
			img.setFilePath(path);			
			// Sets a default drawable first, so the cell shows something before any cover file or
			// queued load replaces it.
			img.setImageDrawable(ShelfCoverCache.getInstance().getCoverDrawable(file.getAbsolutePath()));
			if (file.isFile()) {				
				boolean showText = true;
				String imgPath = path;
				// For regular covers, uses an existing cover file directly and hides the title
				// text; with no cover file, a background load is queued and the text stays
				// visible.
				if (ShelfCoverCache.getInstance().isRegularCover(imgPath)) {
					String coverPath = BookFileUtils.getCoverPath(imgPath);
					if (coverPath != null && new File(coverPath).exists()) {
						img.setImageBitmap(ShelfCoverCache.getInstance().loadCachedCover(coverPath));
						img.setTextShow(false);
						showText = false;
					} else {
						loadCover(currentDir.getAbsolutePath(), img, files.get(position));						
					}
				}
				
				if (showText) {
					img.setDefaultCoverDrawable(ShelfCoverCache.getInstance().getCoverDrawable(file.getAbsolutePath()));
					img.setTextShow(true);
				}
			} else {
				img.setFilePath(files.get(position).getAbsolutePath());
				loadCover(currentDir.getAbsolutePath(), img, files.get(position));
			}
			if (img != null) {
				// An existing FileEntry tag is updated in place rather than replaced, so a rebound
				// cell points at its new position, file and checksum.
				Object tag = img.getTag();
				if (tag instanceof FileEntry) {
					((FileEntry) tag).setType(position);
					((FileEntry) tag).setFile(file);
					((FileEntry) tag).setName(checksum);
				} else
					img.setTag(new FileEntry(position, file, checksum));
				img.setOnClickListener(itemClickListener);
			}
			// The delete button shows only in edit mode; bringToFront keeps it drawn above the
			// cover.
			ImageButton delBtn = (ImageButton) cellView.findViewById(R.id.shelf_delete);
			if (delBtn != null) {
				if (editMode) {
					delBtn.bringToFront();
					delBtn.setVisibility(View.VISIBLE);
				} else
					delBtn.setVisibility(View.GONE);
			}
	}

	/**
	 * 进入指定位置的文件夹
	 */
	final void openFolder(int position) {
		// Before navigating, clears focus from the current page's search box and hides the
		// keyboard.
		View tableLayout = pagerAdapter.getLayoutAt(pager.b());
		if (tableLayout != null && ((View) tableLayout.getParent()).findViewById(R.id.search_text) != null) {
			((View) tableLayout.getParent()).findViewById(R.id.search_text).clearFocus();
			ReaderUtils.hideSoftKeyboard(((View) tableLayout.getParent()).findViewById(R.id.search_text));
			focusHideButton();
		}
		// Ignores out-of-range positions and plain files; only a directory entry becomes the new
		// currentDir.
		if (files != null && files.size() > position) {
			File file = files.get(position);
			if (file != null && file.isDirectory()) {
				atRoot = false;
				currentDir = file;
				showUplevelButton();
				refreshFileList();
				// The new folder's contents start on the first page.
				pagerAdapter.a();
				pager.setCurrentItem(0);
				updateIndicatorVisibility();
				updateIndicator();
			}
		}
	}

	/**
	 * 填充书架的一页，每行固定3列
	 */
	final void fillPage(Context context, BookShelfTableLayout tableLayout, int page, ShelfLayoutMetrics metrics) {
		metrics.getColumnCount();
		// perPage is rows * 3; for example, 4 rows give 12 cells per page.
		int rows = metrics.computeColumnCount();
		int perPage = rows * 3;
		int itemCount = 0;
		// Moves page back until it does not start past the end of the list. With 10 files and 12
		// per page, page 2 becomes 0 (10 < 24, 10 < 12), so itemCount is 10. With 12 files, page 1
		// stays 1 and itemCount is 0.
		while (page >= 0 && files.size() < perPage * page) {
			page--;
		}
		if (files.size() > perPage * page) {
			itemCount = files.size() - perPage * page;
		}
		// Caps the count at one page; with 30 files, page 1 gives 30 - 12 = 18, which is capped to
		// 12.
		if (itemCount > perPage) {
			itemCount = perPage;
		}
		// 已有的行和格子是否完整，完整则直接复用
		boolean reusable;
		// Existing children are reused only if there are exactly rows rows, each with three cells,
		// and every cell has at least one child.
		if (tableLayout.getChildCount() == rows) {
			reusable = true;
			check: for (int i = 0; i < rows; i++) {
				ViewGroup row = (ViewGroup) tableLayout.getChildAt(i);
				if (row.getChildCount() != 3) {
					reusable = false;
					break;
				}
				for (int j = 0; j < 3; j++) {
					if (((ViewGroup) row.getChildAt(j)).getChildCount() == 0) {
						reusable = false;
						break check;
					}
				}
			}
		} else {
			reusable = false;
		}
		// Rebinds the existing cells in place. Cells past itemCount lose their tag and become
		// INVISIBLE, which keeps their slot so the grid spacing stays.
		if (reusable) {
			ViewGroup row = null;
			for (int i = 0; i < perPage; i++) {
				int column = i % 3;
				if (column == 0) {
					row = (ViewGroup) tableLayout.getChildAt(i / 3);
					row.setBackgroundColor(getResources().getColor(R.color.common_background));
				}
				View cellView = row.getChildAt(column);
				if (i < itemCount) {
					bindBookView(cellView, perPage * page + i);
					cellView.setVisibility(View.VISIBLE);
				} else {
					cellView.setTag(null);
					cellView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// Builds new rows and cells from the shelf_book_layout template.
			LinearLayout row = null;
			for (int i = 0; i < perPage; i++) {
				if (i % 3 == 0) {
					row = new LinearLayout(context);
					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setBackgroundColor(getResources().getColor(R.color.common_background));
				}
				View cellView = View.inflate(context, R.layout.shelf_book_layout, null);
				if (i < itemCount) {
					cellView.setVisibility(View.VISIBLE);
					bindBookView(cellView, perPage * page + i);
				} else {
					cellView.setTag(null);
					cellView.setVisibility(View.INVISIBLE);
				}
				if (cellParams == null) {
					cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					cellParams.weight = 1.0F;
				}
				cellView.setLayoutParams(cellParams);
				if (row != null) {
					row.addView(cellView);
				}
				// A row is added to the table when its first cell is created; its next two cells
				// are added to the already attached row.
				if (i % 3 == 0 && row != null) {
					tableLayout.addView(row, createRowParams());
				}
			}
			// Pads a last row that has fewer than three children up to three with empty layouts.
			if (row != null && row.getChildCount() > 0 && row.getChildCount() < 3) {
				int childCount = row.getChildCount();
				for (int i = 0; i < 3 - childCount; i++) {
					row.addView(new LinearLayout(this), createRowParams());
				}
			}
			// Adds empty rows until the table has rows children.
			if (tableLayout.getChildCount() < rows) {
				int childCount = tableLayout.getChildCount();
				for (int i = 0; i < rows - childCount; i++) {
					LinearLayout emptyRow = new LinearLayout(context);
					emptyRow.setOrientation(LinearLayout.HORIZONTAL);
					emptyRow.setBackgroundColor(getResources().getColor(R.color.common_background));
					tableLayout.addView(emptyRow, createRowParams());
				}
			}
		}
		// Tells the table its grid size and the number of bound items.
		tableLayout.setColCount(3);
		tableLayout.setRowCount(rows);
		tableLayout.setItemCount(itemCount);
		// The scroll view is the table's grandparent; its 300 dp scroll distance is the same
		// offset scrollToTopIfNeeded checks.
		if (tableLayout.getParent().getParent() instanceof BookShelfScrollView) {
			((BookShelfScrollView) tableLayout.getParent().getParent()).setShowTopListener(showTopListener);
			BookShelfScrollView scrollView = (BookShelfScrollView) tableLayout.getParent().getParent();
			scrollView.setScrollDistance(ReaderUtils.dpToPixels(300.0F));
		}
		if (editMode) {
			updateEditState(tableLayout, page);
		}
	}

	/**
	 * In edit mode, locks the page's scroll view and shows the drag layer above the shelf.
	 * Otherwise it unlocks scrolling and hides delete buttons. It visits cells in order and stops
	 * at the first one past the end of files.
	 */
	private void updateEditState(final BookShelfTableLayout tableLayout, int position) {
		if (tableLayout != null) {
			//找到ScrollView
			if (editMode) {
				
				((BookShelfScrollView) tableLayout.getParent().getParent()).disableScroll();
				findViewById(R.id.layout_drag).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_drag).bringToFront();
				tableLayout.setDrawView((ImageView) findViewById(R.id.draw_view));
			} else
				((BookShelfScrollView) tableLayout.getParent().getParent()).enableScroll();
			((BookShelfScrollView) tableLayout.getParent().getParent()).setEditWindowShow(editMode);
			for (int i = 0; i < tableLayout.getChildCount(); i++) {
				LinearLayout row = (LinearLayout) tableLayout.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					if (columnCount == 0 || rowCount == 0)
						initLayoutMetrics();
					// Global index of the cell: with 4 rows of 3, row 2 column 1 on page 1 gives
					// 12 + 6 + 1 = 19.
					int index = position * rowCount * columnCount + i * columnCount + j;
					if (index >= files.size())
						return;
					final View cellView = row.getChildAt(j);
					if (!editMode) {
						ImageButton delBtn = (ImageButton) cellView.findViewById(R.id.shelf_delete);
						if (delBtn != null) {
							delBtn.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * 递归收集目录下所有ndl文件
	 * @param file
	 * @param files
	 */
	private void collectNdlFiles(File file, ArrayList<File> files) {
		// Walks depth-first, adding every file whose path ends in .ndl, matched without regard to
		// case; entries keep the order listFiles returns.
		if (file == null) {
			return;
		}
		if (file.exists()&&file.isDirectory()){
			File[] tar=file.listFiles();
				for(int i=0;i<tar.length;i++){
					if(tar[i].isDirectory())
						collectNdlFiles(tar[i], files);
					else{
						if(tar[i].getPath().toLowerCase().endsWith(".ndl"))
							files.add(tar[i]);
						}
				}
		}
	}

	/**
	 * The queue is static and set to null in onDestroy; while it is null, no cover is loaded.
	 */
	private void loadCover(String currentPath, ImageView img, File file) {
		if (coverLoader != null) {
			LoadCoverCallback task = new LoadCoverCallback(this, file, currentPath, img);
			if (!resetRequested)
				coverLoader.enqueueAndResume(task);
			else
				coverLoader.enqueue(task);
		}
	}

	/**
	 * 隐藏同步面板并显示返回上级按钮
	 */
	final void showUplevelButton() {
		Button btnUplevel = (Button) findViewById(R.id.btn_uplevel);
		// Looks the sync panel up again on each call and keeps it in syncPanel.
		syncPanel = findViewById(R.id.panel_btn_sync);
		if (syncPanel != null)
			syncPanel.setVisibility(View.GONE);
		if (btnUplevel != null)
			btnUplevel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rebuilds files for currentDir and recomputes atRoot and the title. Queued cover tasks are
	 * cleared first, so covers for the previous listing are not loaded into reused cells.
	 */
	final void refreshFileList() {		
		if (coverLoader == null) {
			coverLoader = new TaskQueue();
		}
		coverLoader.clearTasks();
		// The root may be either the external folder or the internal data path; both are compared
		// ignoring case.
		atRoot = currentDir.getAbsolutePath().equalsIgnoreCase(StoragePaths.externalDir + StoragePaths.getFolderName()) || 
				currentDir.getAbsolutePath().equalsIgnoreCase(StoragePaths.internalDir + StoragePaths.getInternalDataPath());
			if (findViewById(R.id.label_top)!=null) {
				// The title shows the folder name only inside a subfolder and outside search mode.
				if (!atRoot && !searchMode)
					((TextView)findViewById(R.id.label_top)).setText(currentDir.getName());
				else
					((TextView)findViewById(R.id.label_top)).setText(R.string.shelf_title);
			}
		File parent = currentDir;
		ArrayList<File> result1 = new ArrayList<File>();
		ArrayList<File> result2 = new ArrayList<File>();
		collectNdlFiles(currentDir, result1);
		// The collected .ndl list goes through BookFileUtils.loadRecords and mergeRecords before
		// it replaces files.
		BookFileUtils.loadRecords(parent.getAbsolutePath(), result1, result2);
		BookFileUtils.mergeRecords(result2, result1);
		files = result1;
		
	}
	
	final void initFileFilter() {
		// Built once from three string-array resources; later calls keep the existing filter.
		if (fileFilter == null) {
			String[] filters = getResources().getStringArray(R.array.bookShelfFilter);
			String[] includeFolders = getResources().getStringArray(R.array.bookShelfIncludeFolder);
			String[] listFiles = getResources().getStringArray(R.array.list_file);
			fileFilter = new BookShelfFileFilter(filters, includeFolders, listFiles);
		}
	}
	
	/**
	 * 将焦点移到隐藏按钮上
	 */
	final void focusHideButton() {	
		// Moves focus to the hidden button so no text field keeps focus or the keyboard.
		if(findViewById(R.id.hide_btn)!=null){
		findViewById(R.id.hide_btn).requestFocus();
		findViewById(R.id.hide_btn).requestFocusFromTouch();
		}
	}
	
	/**
	 * Runs the adapter refresh and indicator update only when the adapter exists; indicator
	 * visibility is updated either way.
	 */
	final void refreshPager() {		
		if (pagerAdapter != null) {
			pagerAdapter.a();
			if (pager.b() >= pagerAdapter.c())
				pager.setCurrentItem(pagerAdapter.c() - 1);
			updateIndicator();
		}
		updateIndicatorVisibility();
	}	
	
	/**
	 * Reapplies background colors to every page's scroll view, logo and rows, leaving cell
	 * contents unchanged.
	 */
	final void applyRowColors() {
		if (pagerAdapter != null) {
			if (columnCount == 0 || rowCount == 0)
				initLayoutMetrics();
			// Cells per page, used to step through each page's cells.
			int pageCount = rowCount * columnCount;
			int pageCount2 = pagerAdapter.c();
			for (int position = 0; position < pageCount2; position++) {
				BookShelfTableLayout tableLayout = (BookShelfTableLayout) pagerAdapter.getLayoutAt(position);
				if (tableLayout == null)
					continue;
				// The grandparent of the table holds the scroll panel and the logo.
				View parent = (View) tableLayout.getParent().getParent();
				if (parent != null) {
					parent.findViewById(R.id.panel_scrollView).setBackgroundColor(getResources().getColor(R.color.common_background));
					parent.findViewById(R.id.img_logo).setBackgroundResource(R.drawable.shelf_logo);
					if (!(parent instanceof ImageView))
						parent.findViewById(R.id.shelf_tablelayout);
				}
				int start = position * pageCount;
				int end = start;
				for (int i = 0; i < pageCount; i++) {
					int rowIndex = (end - start) / layoutHelper.getColumnCount();
					int columnCount = layoutHelper.getColumnCount();
					LinearLayout row = (LinearLayout) tableLayout.getChildAt(rowIndex);
					if (i % rowCount == 0 && row != null) {
						row.setBackgroundColor(getResources().getColor(R.color.common_background));
					}
					end++;
				}
			}
		}
	}

	/**
	 * 创建每行的布局参数
	 * @return
	 */
	final TableLayout.LayoutParams createRowParams() {
		if (tableParams == null) {
			// Row height comes from layoutHelper.computeRowCount(), so layoutHelper must already
			// exist; 10 dp side margins inset each row.
			tableParams = new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, layoutHelper.computeRowCount());
			tableParams.weight = 1;
			tableParams.leftMargin = ReaderUtils.dpToPixels(10);
			tableParams.rightMargin = ReaderUtils.dpToPixels(10);
		}
		return tableParams;
	}
	
	final void initLayoutMetrics() {
		// A new metrics object on each call, so a rotation that calls this again picks up the new
		// screen size.
		layoutHelper = new ShelfLayoutMetrics(this);
		columnCount = layoutHelper.getColumnCount();
		rowCount = layoutHelper.computeColumnCount();
	}
	
	final void reloadIfChanged() {
			// Copies the old list before refreshFileList replaces it. File.equals compares paths
			// and List.equals is order-sensitive, so a changed or reordered listing triggers a
			// full pager refresh; otherwise only colors are reapplied.
			ArrayList<File> newFiles = new ArrayList<File>(); 
			if (files != null)
				newFiles.addAll(files);
			refreshFileList();
			
			if (!newFiles.equals(this.files)) {
				refreshPager();				
			} else
				applyRowColors();
	}
	
	final void updateIndicator() {
		if (indicator != null) {
			updateIndicatorVisibility();
			((View)indicator.getParent()).forceLayout();
			return;
		}
	}

	/**
	 * Returns true after scrolling the current page back to the 300 dp offset. Returns false when
	 * it is already there or no page layout exists. It clears search focus and the keyboard first
	 * either way.
	 */
	final boolean scrollToTopIfNeeded() {
		View tableLayout = pagerAdapter.getLayoutAt(pager.b());
		if (tableLayout != null) {
			if (((View)tableLayout.getParent()).findViewById(R.id.search_text)!=null){
				((View)tableLayout.getParent()).findViewById(R.id.search_text).clearFocus();;
				ReaderUtils.hideSoftKeyboard(((View)tableLayout.getParent()).findViewById(R.id.search_text));
			}
			focusHideButton();
			if (tableLayout instanceof BookShelfTableLayout) {
				int scrollY = ((View) tableLayout.getParent().getParent()).getScrollY();
				if (scrollY != ReaderUtils.dpToPixels(300.0F)){
					((View) tableLayout.getParent().getParent()).scrollTo(0, ReaderUtils.dpToPixels(300.0F));
					return true;
				}
			}
		}
		return false;
	}

	final void updateIndicatorVisibility() {
		if (indicator != null) {
			// Hidden when there is no adapter or when the adapter's c() returns 1.
			if (pagerAdapter == null || (pagerAdapter.c() == 1)) {
				indicator.setVisibility(View.INVISIBLE);
			} else {
				indicator.setVisibility(View.VISIBLE);
			}
		}
	}
	
	final void initIndicator() {
		if (indicator != null) {
			pager.setOnPageChangeListener(new ShelfPageChangeListener(this));
			indicator.setGetViewFlowListener(new ShelfViewFlowListener(this));
			updateIndicatorVisibility();
		}
	}
	
	/**
	 * 根目录下没有书时显示引导
	 */
	final void updateNoBookGuide() {
		// The guide shows only at the root, outside list, search and suppressed-guide states.
		// Exceptions, including a null files list, are logged and skipped.
		if (atRoot && !listMode && !suppressGuide && !searchMode) {
			View guide = findViewById(R.id.no_book_guid);
			try {
				if (files.size() == 0) {
					// On first use, making the ViewStub visible inflates it; the guide view is
					// then looked up again.
					if (guide == null) {
						((ViewStub) findViewById(R.id.shelf_no_book_display)).setVisibility(View.VISIBLE);
						guide = findViewById(R.id.no_book_guid);
					}
					guide.setVisibility(View.VISIBLE);
					((BookShelfScrollView) pagerAdapter.getLayoutAt(pager.b()).getParent().getParent()).disableScroll();
				} else if (guide != null) {
					guide.setVisibility(View.GONE);
					((BookShelfScrollView) pagerAdapter.getLayoutAt(pager.b()).getParent().getParent()).enableScroll();
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}
	
	final void initUplevelButton() {
		Button btnUplevel = (Button) findViewById(R.id.btn_uplevel);
		if (btnUplevel != null) {
			btnUplevel.setOnClickListener(new UplevelClickListener(this));
		}
	}
	
	/**
	 * 返回上一级目录
	 */
	final void goUpLevel() {
		ReaderUtils.logEvent(9001193, 2000);
		scrollToTopIfNeeded();
		// When the parent is a storage base path, navigation goes to the shelf root instead of
		// that base directory.
		String parent = currentDir.getParent();
		if (parent.equalsIgnoreCase(StoragePaths.getExternalBasePath())
				|| parent.equalsIgnoreCase(StoragePaths.getInternalBasePath())) {
			atRoot = true;
			showUplevelButton();
		}
		if (atRoot) {
			currentDir = new File(StoragePaths.getRootPath());
		} else {
			currentDir = new File(currentDir.getParent());
		}
		refreshFileList();
		// Jumps to the page holding an entry with the new directory's name. Index 14 with 3
		// columns and 4 rows gives page 1. The metrics must be set, since a zero product would
		// throw on division.
		String name = currentDir.getName();
		if (!TextUtils.isEmpty(name) && files != null) {
			for (int i = 0; i < files.size(); i++) {
				if (name.equalsIgnoreCase(files.get(i).getName())) {
					int page = i / (columnCount * rowCount);
					pager.setCurrentItem(page);
					break;
				}
			}
		}
		pager.a(1);
		pagerAdapter.a();
		updateIndicatorVisibility();
		updateIndicator();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {   
        super.onConfigurationChanged(newConfig);
        // Rounds page counts up: 25 files at 12 per page is 3 pages before; at 15 per page it is 2
        // after, so the pager moves to item 1. It only moves when the page count drops.
        final int pageCount =rowCount*columnCount;// 判断横竖屏前每页显示的书籍个数
    	int pageNum0=0;
    	if(pageCount>0){
        	pageNum0=(int) (files.size()/pageCount+((files.size()%pageCount>0)?1:0));//得到横竖屏前翻页页数
        }
        initLayoutMetrics();
        final int pageCountCurrent = rowCount*columnCount;// 判断横竖屏后每页显示的书籍个数
        int pageNum=0;
        if(pageCountCurrent>0&&files!=null){
        	pageNum=(int) (files.size()/pageCountCurrent +((files.size()%pageCountCurrent>0)?1:0));//得到横竖屏后翻页页数
        }
        if(pageNum>0&&pageNum<pageNum0){
        	pager.setCurrentItem(pageNum - 1);
        }
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On the M040 device model, the navigation bar is hidden.
		if (Build.MODEL.equals("M040")) {
			ReaderUtils.hideNavigationBar(getWindow().getDecorView());
		}
		intentExtras = this.getIntent().getExtras();
		resetRequested = false;
		
		setContentView(R.layout.shelf_layout);
		ReaderUtils.enableHardwareAcceleration(getWindow());
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Unless the isFromBrowser flag was set, the activity stack is cleared; onPause resets the
		// flag to false, so it affects a single creation.
		boolean isFromBrowser = settings.getBoolean("isFromBrowser", false);
		if (!isFromBrowser) {
			ActivityStack.getInstance().clear();
		}


		activity = BookSelectActivity.this;

		String rootPath = StoragePaths.getRootPath();
		this.currentDir = new File(rootPath);
		atRoot = true;
		// List mode is restored from the setting preferences.
		listMode = settings.getBoolean("isListMode", false);

		indicator = (CircleFlowIndicator) findViewById(R.id.shelf_viewflowindic);
		PushNotificationScheduler.schedulePushNotification();
		if (coverLoader == null)
			coverLoader = new TaskQueue();
		// If any manager constructor throws, the exception is only logged. The later fields stay
		// null and listeners stays empty.
		try {
			MagazineDbVerifier.verifyDatabases(activity);

			fileBrowser1=FileBrowserHelper.getInstance(activity);
			bookAdapter = new BookshelfManager(activity);
			favorites = new BookMarkManager();
			observer = new ChapterDatabase();
			initHandler.sendEmptyMessage(0);
			
			
			listeners.add(bookAdapter);
			listeners.add(favoriteManager);
			listeners.add(favorites);
			listeners.add(observer);
		} catch (Exception e) {
			LogUtils.debug(e);
		}

		// Starts with the sort panel and book-selection display shown, and the sort and complete
		// buttons hidden.
		showUplevelButton();
		findViewById(R.id.shelf_sort_setting_panel).setVisibility(View.VISIBLE);
		findViewById(R.id.shelf_sort_setting_button).setVisibility(View.GONE);
		findViewById(R.id.shelf_select_book_display).setVisibility(View.VISIBLE);
		findViewById(R.id.shelf_complete_button).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (coverLoader != null) {
			// Pauses the shared static queue and drops it; since it is static, destroying any
			// instance removes it for all, and the next refreshFileList or onCreate makes a new
			// one.
			coverLoader.pause();
			coverLoader = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; every key, including Back, is reported as handled unless
		// finish throws.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				finish();
			} catch (Exception e) {
				LogUtils.error(e);
				return super.onKeyDown(keyCode, event);
			}
		}
		
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored extras with the new intent's extras and plays a slide-in transition.
		intentExtras = intent.getExtras();
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_exit_left);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		// Clears the browser flag so the next onCreate clears the activity stack.
		edit.putBoolean("isFromBrowser", false);
		edit.commit();
		try {
			// Finishes itself when it is no longer the top activity in ActivityStack.
			if (!ActivityStack.isTopActivity(activity))
				finish();
		} catch (Exception e) {
			LogUtils.error(e);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is reloaded before the pager adapter exists. Edit and list modes keep their
		// views as they are, search mode only refreshes the pager, and normal mode reloads when
		// the file list changed.
		if (pagerAdapter != null) {
			if (!resetRequested) {
				if (editMode || listMode || searchMode)
				{
					if (searchMode)
					{
						refreshPager();
					}
				}
				else
				{		if (fileBrowser1!=null)
					{
						reloadIfChanged();
					}
				}
			} else {				
				// A pending reset is consumed here and handled 300 ms later by delayedHandler.
				resetRequested = false;				
				delayedHandler.sendEmptyMessageDelayed(0, 300);				
			}
		}
		
		if (!resumedOnce) {
			ReaderUtils.checkShelfCapacity();
		}
		
		resumedOnce = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}	

	/**
	 * 切换皮肤或夜间模式
	 */
	@Override
	public void onSkinChanged(boolean byShake) {
		// The complete button uses the blue selector in edit mode and the menu selector otherwise.
		if (editMode) {
			findViewById(R.id.shelf_complete_button).setBackgroundResource(R.drawable.shelf_topbutton_blue_selector);
		} else {
			findViewById(R.id.shelf_complete_button).setBackgroundResource(R.drawable.shelf_menu_selector);
		}
		
		// Re-runs the sync panel and up-level setup only when this activity is at index 0 of
		// ActivityStack.
		if (ActivityStack.getInstance().getActivityAt(0) == this)
			showUplevelButton();
		
		super.onSkinChanged(byShake);
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// In list mode, regaining or losing focus refreshes the list view's adapter when one
		// exists.
		if (listMode) {
			if (viewCache != null)
				viewCache.refreshAdapter();
		}
	}
}
