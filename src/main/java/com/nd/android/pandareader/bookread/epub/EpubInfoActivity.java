/*
 * Shows an EPUB book's table of contents in pages of 20 chapters with level 1 or less, each
 * followed by its deeper subchapters, and hands on the chapter the user picks. onCreate reads the
 * file path and the current chapter index from the intent, then starts EpubLoadThread through
 * onPanelReset. bookData and totalCount are not assigned here, and pageStarts is only created
 * empty, so all three must be filled before refreshPage or a list click runs. The paging callbacks
 * change pageNumber and then rebuild the page. A click on a leaf turns the row into an absolute
 * chapter index and either opens the viewer or returns that index as the result.
 */
package com.nd.android.pandareader.bookread.epub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

public class EpubInfoActivity extends ContentActivity {

	EpubBookData bookData = null;

	int pageNumber = 1;

	int totalCount = 0;

	private EpubChapterAdapter adapter = null;

	String filePath = null;

	/**
	 * Absolute index of the chapter currently being read, as given by the intent, or -1 when none
	 * was given.
	 */
	int s_c = -1;

	ArrayList pageStarts = new ArrayList();

	Handler handler = new EpubInfoHandler(this);

	void refreshPage(boolean setSelection) {
		adapter = new EpubChapterAdapter(this);

		int pageStart = 0;
		// This first counts the top-level entries to skip: page 3 gives 40. The loop then turns
		// that count into the list index of the 41st level-one entry. If no such entry exists, the
		// raw count stays as the index.
		pageStart = ((pageNumber - 1) * 20);
		if (pageNumber > 1) {
			int count = bookData.getChapters().size();
			// 按一级章节计数找到本页起点
			int levelOneCount = 0;
			for (int i = 0; i < count; i++)
				if (((EpubChapterEntry) bookData.getChapters().get(i))
						.getLevel() == 1) {
					if (levelOneCount == pageStart) {
						pageStart = i;
						break;
					}
					levelOneCount++;
				}

		}

		int s_c = -1;
		int leavesCount = 0;
		int index = pageStart;
		// 子章节不计入每页的20个
		for (int count = 0; count < 20; count++) {
			index++;
			if (index > bookData.getChapters().size())
				break;
			EpubChapterEntry ece = (EpubChapterEntry) bookData.getChapters()
					.get(index - 1);
			LogUtils.debug(Integer.valueOf(ece.getLevel()));
			if (ece.getLevel() > 1) {
				count--;
			} else {
				ece.setChild(false);
				leavesCount++;
			}
			adapter.addChapter(ece);
			// The page-local row of the current chapter. For example, with pageStart 40 and
			// this.s_c 43, it gives row 3.
			s_c = (index - 1 == this.s_c) ? index - 1 - pageStart : s_c;
		}
		// Subchapters that follow the 20th top-level entry are appended until the next entry of
		// level 1 or less.
		for (int i = index; i < bookData.getChapters().size(); i++) {
			EpubChapterEntry ece = (EpubChapterEntry) bookData.getChapters()
					.get(i);
			if (ece.getLevel() <= 1)
				break;
			adapter.addChapter(ece);
			if (i == this.s_c) {
				s_c = (i) - pageStart;
			}
		}
		adapter.setLeafCount(leavesCount);

		// selectChapter returns the row used to scroll the list when setSelection is true.
		int pos =adapter.selectChapter(s_c);

		contentList.setAdapter(adapter);
		if (setSelection) {
			contentList.setSelection(pos);
			contentList.requestFocus();
		}
	}

	final void showPage(int pageNumber) {
		// Page count is totalCount divided by 20, rounded up: 45 chapters give 3 pages, and 40
		// give 2.
		if (totalCount % 20 == 0)
			updatePageIndicator(pageNumber, totalCount / 20);
		else
			updatePageIndicator(pageNumber, totalCount / 20 + 1);

	}

	@Override
	protected final void initViews() {
		super.initViews();
	}

	@Override
	protected final void onPrevPageClick(View v) {
		super.onPrevPageClick(v);
		if (pageNumber > 1)
			pageNumber--;
		else {
			// From page 1 the list wraps to the last page. With 45 chapters, 45 / 20 = 2 and the
			// remainder raises it to 3.
			pageNumber = totalCount / 20;
			if(totalCount%20 !=0)
				pageNumber++;
		}
		showPage(pageNumber);
		refreshPage(false);
	}

	@Override
	protected final void onListScrollStateChanged(AbsListView view,
			int scrollState) {
		super.onListScrollStateChanged(view, scrollState);
	}

	@Override
	protected final void onListItemClick(AdapterView parent, View v,
			int position, long id) {
		super.onListItemClick(parent, v, position, id);
		// pageStarts[pageNumber - 1] is the absolute index of the page's first entry, and the
		// adapter adds the row's offset within the page.
		int selectid = ((Integer) pageStarts.get(pageNumber - 1)).intValue()
				+ adapter.getChapterIndex(position);
		adapter.selectChapter(selectid);
		adapter.notifyDataSetChanged();

		// Only rows without children open a chapter; clicking a parent just updates the selection.
		// The "isFromExternal" extra decides between launching the viewer and returning a result,
		// and the activity finishes in both cases.
		if (!adapter.hasChildren(position)) {
			int s_c = ((Integer) pageStarts.get(pageNumber - 1)).intValue()
					+ adapter.getChapterIndex(position);
			if (getIntent().getBooleanExtra("isFromExternal",
					false)) {
				Intent textViewerIntent = new Intent(this, TextViewerActivity.class);
				textViewerIntent.putExtra("chapterIndex", s_c);
				textViewerIntent.putExtra("absolutePath",
						filePath);
				textViewerIntent.putExtra("from", "filebrowser"); //$NON-NLS-1$
				textViewerIntent.putExtra("sectOffset", 0);
				startActivity(textViewerIntent);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("chapterIndex", s_c);
				intent.putExtra("absolutePath",
						filePath);
				this.setResult(Activity.RESULT_OK, intent);
			}
			this.finish();
		}

	}

	@Override
	protected final void onJumpTo(String pageNumberStr) {
		super.onJumpTo(pageNumberStr);
		// Empty input is ignored, and non-numeric input makes parseInt throw. Input is clamped to
		// the range from 1 to the last page. With 40 chapters, entering 3 reaches 3 >= 3 and
		// becomes page 2.
		if (!pageNumberStr.equals("")) {
			int tmp = Integer.parseInt(pageNumberStr);
			if (tmp <= 0) {
				tmp = 1;
			}
			if (tmp >= totalCount / 20 + 1) {
				if (totalCount % 20 == 0) {
					tmp = totalCount / 20;
				} else {
					tmp = totalCount / 20 + 1;
				}
			}
			// Jumping to the page already shown does nothing.
			if (tmp == pageNumber) {
				return;
			} else {
				pageNumber = tmp;
				showPage(pageNumber);
				refreshPage(false);
			}
		}

	}

	@Override
	protected final void onPanelReset() {
		super.onPanelReset();
		new EpubLoadThread(this).start();
	}

	@Override
	protected final void onListLongClick() {
	}

	@Override
	protected final void onNextPageClick(View v) {
		super.onNextPageClick(v);
		// After the last page, paging wraps to page 1. With 45 chapters on page 3, 60 < 45 fails
		// and page 1 is shown.
		if ((pageNumber * 20) < totalCount) {
			pageNumber++;
			showPage(pageNumber);
			refreshPage(false);
		} else {
			pageNumber = 1;
			showPage(pageNumber);
			refreshPage(false);
		}
	}

	@Override
	protected final boolean handleBackKey() {
		// The result code comes from the intent extra "key_end_content_list", or 0 when that extra
		// is absent.
		this.setResult(this.getIntent().getIntExtra("key_end_content_list", 0));
		this.finish();
		return true;
	}

	@Override
	protected final void onBackClicked() {
		super.onBackClicked();
		this.setResult(this.getIntent().getIntExtra("key_end_content_list", 0));
		this.finish();
	}

	@Override
	protected final void onContentResume() {
		super.onContentResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		filePath = intent.getStringExtra("absolutePath");

		s_c = getIntent().getIntExtra("chapterIndex", -1);
		onPanelReset();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSkinChanged(boolean isOn) {
		super.onSkinChanged(isOn);
	}

	@Override
	protected final Bundle getBookmarkArgs() {
		Bundle b = new Bundle();
		b.putInt("type", 1);
		b.putString("bookName", getIntent().getStringExtra(
				"filepath"));
		b.putString("bookID", getIntent().getStringExtra(
				"markBookId"));
		b.putString("url",
				getIntent().getStringExtra("key_primeval_url"));
		b.putInt("chapterIndex", getIntent().getIntExtra(
				"chapterIndex", -1));
		b.putString("chapterName", getIntent().getStringExtra(
				"chapterName"));
		return b;
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.epub_info;
	}

	@Override
	protected final Bundle getNoteArgs() {
		Bundle b = new Bundle();
		String filePath = getIntent().getStringExtra("filepath");
		String markBookId = getIntent().getStringExtra(
				"markBookId");
		String onlineUrl = getIntent().getStringExtra(
				"key_primeval_url");
		int s_c = getIntent().getIntExtra("chapterIndex", -1);
		String cTxt = getIntent().getStringExtra("chapterName");
		// With a file path, the note targets a chapter (type 1) with the book and chapter details.
		// Otherwise it is type 0, carrying the "booknoteids" extra as the book name.
		if (!TextUtils.isEmpty(filePath)) {
			b.putInt("type", 1);
			b.putString("bookName", filePath);
			b.putString("bookID", markBookId);
			b.putString("url", onlineUrl);
			b.putInt("chapterIndex", s_c);
			b.putString("chapterName", cTxt);
		} else {
			String bookNote = getIntent().getStringExtra("booknoteids");
			b.putInt("type", 0);
			b.putString("bookName", bookNote);
		}
		return b;
	}
}
