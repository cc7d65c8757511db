/*
 * Lists an archive's entries twenty per page and opens the chosen one in a viewer that suits its
 * ending. onCreate builds the sorted item list and two lists kept in step with it. onPanelReset
 * then restores the last saved selection and draws that page. Picking an entry, or coming back
 * with a next or previous result, starts a loader thread. The thread extracts the entry into
 * extractedPath and posts to handler, which launches the viewer. selectedIndex, items,
 * extractedPath and currentEntry are shared with those threads and the handler.
 */
package com.nd.android.pandareader.browser.compressfile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.bookread.picture.ViewImage;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.browser.iconifiedText.TextListAdapter;
import com.nd.android.pandareader.browser.comparator.NaturalNameComparator;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CompressFileActivity extends ContentActivity {
	CompressFile compressFile = null;
	String archivePath = null;
	/**
	 * FileEntry objects for the entries whose ending gets an icon, sorted with
	 * NaturalNameComparator; each entry's state holds its index in the reader's listEntryNames.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Written by the loader threads and read by ReaderHandler once their message arrives.
	 */
	String extractedPath = null;
	String currentEntry;
	/**
	 * Absolute index into items, not a row on a page; -1 until an entry is picked or restored.
	 */
	int selectedIndex = -1;
	/**
	 * Result of listFiles, sorted on its own in onCreate and passed unchanged to the viewers.
	 */
	public ArrayList fileList = null;
	/**
	 * filePathList and compressEntryIdList run parallel to items: position i holds the name and
	 * the entry id of items.get(i).
	 */
	public ArrayList filePathList = new ArrayList();
	public ArrayList compressEntryIdList = new ArrayList();
	/**
	 * Built during activity construction, so messages posted by the loader threads are handled on
	 * the activity's thread.
	 */
	Handler handler = new ReaderHandler(this);
	private TextListAdapter adapter = null;

	// 分页信息
	private int currentPage = 1;
	private int pageCount = 0;

	/**
	 * Builds a fresh adapter with up to 20 items starting at (currentPage - 1) * 20; page 3 shows
	 * items 40 to 59, or fewer on the last page.
	 */
	private void showCurrentPage(boolean updateSelection) {
		adapter = new TextListAdapter(this);
		ArrayList tempList = new ArrayList();
		for (int i = (currentPage - 1) * 20, j = 0; i < items
				.size(); i++) {
			tempList.add(items.get(i));
			j++;
			if (j >= 20) {
				break;
			}
		}
		adapter.setItems(tempList);
		contentList.setAdapter(adapter);
		// 选中文件
		if (currentPage == (selectedIndex / 20 + 1)) {

			int tempSelectedIndex = selectedIndex % 20;
			adapter.setSelectedIndex(tempSelectedIndex);
			// Only onPanelReset asks to scroll to the row and focus the list; the page buttons
			// redraw without that.
			if (updateSelection) {
				contentList.setSelection(tempSelectedIndex);
				contentList.requestFocus();
			}
		}

	}

	private void updatePageState(int currentPage) {

		// The footer with the page controls is hidden when everything fits on one page.
		if (pageCount > 1) {// 下一页、尾页显示
			floorLayout.setVisibility(View.VISIBLE);
		} else {
			floorLayout.setVisibility(View.GONE);
		}
		updatePageIndicator(currentPage, pageCount);

	}

	private void loadFile(final int index) {
		// Extraction runs off this thread; ReaderHandler hides the waiting indicator once
		// FileLoader reports.
		showWaiting(true, 0);
		new FileLoader(this, index).start();
	}

	@Override
	protected final void initViews() {
		super.initViews();
	}

	@Override
	protected final void onTabSelected(int tabIndex) {
		super.onTabSelected(tabIndex);
	}

	@Override
	protected final void onPrevPageClick(View view) {
		super.onPrevPageClick(view);
		// Going back from page 1 wraps around to the last page.
		if (currentPage > 1) {
			currentPage -= 1;
			updatePageState(currentPage);
			showCurrentPage(false);
		} else {
			currentPage = pageCount;
			updatePageState(currentPage);
			showCurrentPage(false);
		}

	}

	@Override
	protected final void onListItemClick(AdapterView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		adapter.setSelectedIndex(position);
		adapter.notifyDataSetChanged();
		
		// position is the row on the current page, so row 3 on page 2 becomes index 23.
		selectedIndex = (currentPage - 1) * 20 + position;
		loadFile(selectedIndex);

	}

	@Override
	protected final void onJumpTo(String value) {
		super.onJumpTo(value);
		// An empty value is ignored, text that is not a number jumps to the last page, and numbers
		// are clamped to 1..pageCount: "0" gives 1, and "99" with 4 pages gives 4.
		if (!value.equals("")) {
			int page = currentPage;
			int actualPage = 1;
			try {
				actualPage = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				actualPage = pageCount;
				LogUtils.debug(e);
			}
			if (actualPage <= 0) {
				actualPage = 1;
			} else if (actualPage >= pageCount) {
				actualPage = pageCount;
			}
			if (actualPage > 0) {
				if (actualPage >= pageCount) {
					page = pageCount;
				} else {
					page = actualPage;
				}
			} else {
				page = 1;
			}
			// The list is redrawn only when the target differs from the shown page.
			if (page != currentPage) {
				currentPage = page;
				updatePageState(currentPage);
				showCurrentPage(false);
			}
		}

	}

	@Override
	protected final void onPanelReset() {
		super.onPanelReset();
		updatePageState(currentPage);
		// The store is closed in finally even when the lookup or the redraw throws; exceptions are
		// only logged.
		FavoriteStore store = new FavoriteStore();
		try {
			store.open();
			FavoriteItem favoriteItem = store.getItem(archivePath);
			// Restores the selection from the saved favourite; in mode 2 it is matched by entry id
			// (state), otherwise by name in items.
			if (null != favoriteItem && fileList != null) {

				// CompressFileFactory sets mode 2 for zip readers and mode 1 for rar readers.
				if (compressFile.getMode() == 2) {
					int pos = favoriteItem.getChapterIndex();
					int n = items.size();
					for (int i = 0; i < n; i++) {
						if (((FileEntry) items.get(i)).getState() == pos) {
							selectedIndex = i;
							break;
						}
					}
				} else {
					String pathname = favoriteItem.getChapterName();
					int n = items.size();
					for (int i = 0; i < n; i++) {
						if (((FileEntry) items.get(i)).getName().equals(pathname)) {
							selectedIndex = i;
							break;
						}
					}
				}

			}
			// 跳到选中文件所在页
			currentPage = (selectedIndex / 20) + 1;
			// When no favourite matched, selectedIndex keeps its value, -1 on first start, and
			// integer division still gives page 1.
			updatePageState(currentPage);
			showCurrentPage(true);
		} catch (Exception e) {
			LogUtils.debug(e);
		} finally {
			store.close();
		}
		showTab(0);

		if (pageCount > 1) {// 下一页、尾页显示
			floorLayout.setVisibility(View.VISIBLE);
		} else {
			floorLayout.setVisibility(View.GONE);
		}

		// Status 1 marks an empty listing and 0 a listing with entries.
		if (items == null || items.size() == 0) {
			setStatus(1);
		} else {
			setStatus(0);
		}
	}

	@Override
	protected final void onNextPageClick(View view) {
		super.onNextPageClick(view);
		// Going forward from the last page wraps around to page 1.
		if (currentPage < pageCount) {
			currentPage += 1;
			updatePageState(currentPage);
			showCurrentPage(false);
		} else {
			currentPage = 1;
			updatePageState(currentPage);
			showCurrentPage(false);
		}

	}

	@Override
	protected final boolean handleBackKey() {
		// Back reopens the last selected entry instead of leaving and finishes only when nothing
		// was selected; returning true marks the key as handled.
		if (selectedIndex >= 0)
			loadFile(selectedIndex);
		else
			finish();

		return true;
	}

	@Override
	protected final void onBackClicked() {
		super.onBackClicked();
		// Same rule as the back key.
		if (selectedIndex >= 0)
			loadFile(selectedIndex);
		else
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
	protected final Bundle getBookmarkArgs() {
		// Built only from intent extras; "filepath" holds the archive path copied in onCreate.
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle
				.putString("bookName", getIntent().getStringExtra("filepath"));
		bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
		bundle.putString("url", getIntent().getStringExtra(
				"key_primeval_url"));
		bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex",
				-1));
		bundle.putString("chapterName", getIntent().getStringExtra(
				"chapterName"));
		return bundle;
	}

	// 设置“添加笔记”需要得参数
	@Override
	protected final Bundle getNoteArgs() {
		Bundle bundle = new Bundle();
		String curPath = getIntent().getStringExtra("filepath");
		String markBookid = getIntent().getStringExtra("markBookId");
		String pripevalUrl = getIntent().getStringExtra(
				"key_primeval_url");
		int itemID = getIntent().getIntExtra("chapterIndex", -1);
		String itemName = getIntent().getStringExtra("chapterName");
		// "filepath" mirrors the archive path set in onCreate, so type 0 with the "booknoteids"
		// extra is used only when no archive path was given.
		if (!TextUtils.isEmpty(curPath)) {
			bundle.putInt("type", 1);
			bundle.putString("bookName", curPath);
			bundle.putString("bookID", markBookid);
			bundle.putString("url", pripevalUrl);
			bundle.putInt("chapterIndex", itemID);
			bundle.putString("chapterName", itemName);
		} else {
			bundle.putInt("type", 0);
			bundle.putString("bookName", getIntent().getStringExtra(
					"booknoteids"));
		}
		return bundle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Viewer results: 1001 steps to the next entry, 1002 to the previous one, and 1003 reopens
		// the current one in ViewImage. Steps follow the order of items.
		if (resultCode == 1001) {

			// At the last index only a toast is shown; otherwise selectedIndex moves first,
			// because NextFileLoader reads it.
			if (selectedIndex == items.size() - 1) {
				ToastUtil.show(R.string.last_chapter);
			} else {
				selectedIndex += 1;
				showWaiting(true, 0);
				new NextFileLoader(this).start();

			}
		} else if (resultCode == 1002) {

			// Same rule for the first entry; PreviousFileLoader reads the decremented
			// selectedIndex.
			if (selectedIndex <= 0) {
				ToastUtil.show(R.string.first_chapter);
			} else {
				selectedIndex -= 1;
				showWaiting(true, 0);
				new PreviousFileLoader(this).start();
			}
		} else if (resultCode == 1003) {
			currentEntry = ((FileEntry) this.items.get(this.selectedIndex))
					.getName();

			// Unlike the loader paths, this extracts on the activity's thread and by name only,
			// then hands the same lists to ViewImage with request code 1000.
			this.extractedPath = this.compressFile.extractFile2(currentEntry,
					false);
			Intent intent = new Intent(this, ViewImage.class);

			intent.putExtra("filepath", this.extractedPath);
			intent.putExtra("from", "compressFile");
			intent.putExtra("compressFileAbsolutePath", this.archivePath);
			intent.putExtra("filePathList", this.filePathList);
			intent.putExtra("filePosition", this.selectedIndex);
			intent.putExtra("fileList", fileList);
			intent.putExtra("compressEntryIdList", this.compressEntryIdList);
			this.startActivityForResult(intent, 1000);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		archivePath = getIntent().getStringExtra("compressfilepath");
		// Copies the archive path into "filepath" so getBookmarkArgs and getNoteArgs find it.
		this.getIntent().putExtra("filepath", archivePath);

		// The factory returns null for a missing file or one it cannot open as zip or rar; the
		// activity then shows an empty list.
		if (archivePath != null)
			compressFile = CompressFileFactory.create(archivePath);

		if (compressFile != null) {
			fileList = compressFile.listFiles();
			ArrayList names = compressFile.listEntryNames();
			if (fileList != null && names != null) {
				Collections.sort(fileList, new NaturalNameComparator(this));
				// Each name gets an icon by its ending, and names matching none of the listed
				// endings get no FileEntry. So items can be shorter than names, and state keeps
				// the index from before sorting.
				for (int index = 0; index < names.size(); ++index) {
					String temFileName = (String) names.get(index);
					Drawable drawable = null;
					if (ReaderUtils.endsWithAnyOf(temFileName,
							R.array.fileEndingPNG))
						drawable = getResources().getDrawable(R.drawable.png);
					else if (ReaderUtils.endsWithAnyOf(temFileName,
							R.array.fileEndingGIF))
						drawable = getResources().getDrawable(R.drawable.gif);
					else if (ReaderUtils.endsWithAnyOf(temFileName,
							R.array.fileEndingJPG))
						drawable = getResources().getDrawable(R.drawable.jpg);
					else if (ReaderUtils.endsWithAnyOf(temFileName,
							R.array.fileEndingBMP))
						drawable = getResources().getDrawable(R.drawable.bmp);
					else if (ReaderUtils.endsWithAnyOf(temFileName,
							R.array.fileEndingText))
						drawable = getResources().getDrawable(R.drawable.text);
					else if (ReaderUtils.endsWithAnyOf(temFileName,
							R.array.fileEndingHTML))
						drawable = getResources().getDrawable(R.drawable.html);
					else if (ReaderUtils.endsWithAnyOf(temFileName,
							R.array.fileEndingPDF))
						drawable = getResources().getDrawable(R.drawable.pdf);

					if (drawable != null) {
						FileEntry tempFile = new FileEntry(drawable,
								temFileName, temFileName);
						tempFile.setState(index);
						items.add(tempFile);
					}
				}

				// pageCount rounds up: 41 items give 40 / 20 + 1 = 3 pages, and an empty list
				// still gives 1.
				Collections.sort(items, new NaturalNameComparator(this));
				pageCount = (this.items.size() - 1)
						/ 20 + 1;
				// selectedIndex is still -1 here, so this yields page 1.
				currentPage = selectedIndex / 20 + 1;

			}

		}

		// Runs after sorting, so both lists match items by position; entry ids are stored as
		// strings.
		int size = this.items.size();
		for (int index = 0; index < size; index++) {
			String temFileName = ((FileEntry) items.get(index)).getName();
			filePathList.add(temFileName);
			int fileId = ((FileEntry) items.get(index)).getState();
			compressEntryIdList.add(Integer.toString(fileId));
		}

		// Restores the saved selection and draws its page.
		onPanelReset();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}



}
