/*
 * Shows a CHM book's table of contents as a list paged 20 entries at a time, then hands the picked
 * chapter back to the caller or opens it directly. onCreate loads the index for the file named in
 * the absolutePath extra and starts LoadThread. LoadThread only posts a message, so LoadHandler
 * builds the PagedChmAdapter on the main thread. The page buttons and the jump box move the
 * adapter between pages, and a row click turns the page-relative row into an absolute chapter
 * index before the screen closes.
 */
package com.nd.android.pandareader.bookread.chm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.chm.cache.ChmCacheManager;
import com.nd.android.pandareader.bookread.chm.cache.index.ChmIndexAdapter;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.chm.ChmBytes;
import com.nd.android.pandareaderlib.util.LogUtils;

public class CHMIndex2Activity extends ContentActivity
{
  private String absolutePath;
  PagedChmAdapter adapter;
  /**
   * Chapter to highlight, from the chapterIndex extra; -1 when the extra is absent.
   */
  int chapterIndex = -1;
  ChmIndexAdapter chmIndex;
  /**
   * Created while the activity is constructed, so it dispatches on the main thread's looper;
   * LoadHandler fills adapter and pageCount there.
   */
  Handler handler = new LoadHandler(this);
  int pageCount = 0;

  // Lets LoadHandler reach the protected ContentActivity methods.
  static void showFirstTab(CHMIndex2Activity activity)
  {
    activity.showTab(0);
  }

  /**
   * Clamps to [0, pageCount - 1] before moving; with 3 pages a request for 7 shows page index 2,
   * indicated as 3/3. With 0 pages the clamp yields -1, which the adapter's goToPage rejects.
   */
  private void goToPage(int page)
  {
    if (page < 0)
      page = 0;
    else if (page >= this.adapter.getPageCount())
      page = -1 + this.adapter.getPageCount();
    this.adapter.goToPage(page);
    // Scrolls back to the top and invalidates, because the same adapter now returns different
    // rows.
    this.contentList.setSelection(0);
    this.adapter.notifyDataSetInvalidated();
    updatePageIndicator(1 + this.adapter.getPageIndex(), this.adapter.getPageCount());
  }

  static void resetStatus(CHMIndex2Activity activity)
  {
    activity.setStatus(0);
  }

  @Override
  protected final boolean handleBackKey()
  {
    // Uses the key_end_content_list extra as the result code, or 0 when the caller gave none.
    setResult(getIntent().getIntExtra("key_end_content_list", 0));
    finish();
    return true;
  }

  @Override
  protected final void initViews()
  {
    super.initViews();
  }

@Override
protected final void onBackClicked() {
	super.onBackClicked();
	finish();
}

  @Override
  protected final void onContentResume()
  {
    super.onContentResume();
    // Reapplies the intent's chapter as the index adapter's selected position on every resume.
    this.chmIndex.setSelectedPosition(this.chapterIndex);
  }

  @Override
  protected final Bundle getBookmarkArgs()
  {
    // Always type 1, with details copied from the intent extras; missing strings go in as null and
    // a missing chapterIndex goes in as -1.
    Bundle args = new Bundle();
    args.putInt("type", 1);
    args.putString("bookName", getIntent().getStringExtra("filepath"));
    args.putString("bookID", getIntent().getStringExtra("markBookId"));
    args.putString("url", getIntent().getStringExtra("key_primeval_url"));
    args.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
    args.putString("chapterName", getIntent().getStringExtra("chapterName"));
    return args;
  }

  @Override
  public ActivityType getActivityType()
  {
    return ActivityType.chm_index2;
  }

  @Override
  protected final Bundle getNoteArgs()
  {
    Bundle args = new Bundle();
    String filePath = getIntent().getStringExtra("filepath");
    String bookId = getIntent().getStringExtra("markBookId");
    String url = getIntent().getStringExtra("key_primeval_url");
    int index = getIntent().getIntExtra("chapterIndex", -1);
    String chapterName = getIntent().getStringExtra("chapterName");
    // With a file path the notes are keyed like bookmarks under type 1; without one, type 0 puts
    // the booknoteids extra under bookName.
    if (!TextUtils.isEmpty(filePath))
    {
      args.putInt("type", 1);
      args.putString("bookName", filePath);
      args.putString("bookID", bookId);
      args.putString("url", url);
      args.putInt("chapterIndex", index);
      args.putString("chapterName", chapterName);
    }
    else
    {
      args.putInt("type", 0);
      args.putString("bookName", getIntent().getStringExtra("booknoteids"));
    }
    return args;
  }

  @Override
  protected final void onJumpTo(String content)
  {
    super.onJumpTo(content);
    int page;
    // content is a 1-based page number, so 3 means page index 2; non-numeric text picks pageCount,
    // which clamps to the last page, and 0 or a negative number clamps to the first. Empty text is
    // ignored, and nothing moves when the target page is already showing.
    if (!content.equals(""))
    {
      this.adapter.getPageIndex();
      try
      {
        page = Integer.parseInt(content) - 1;
      }
      catch (NumberFormatException e)
      {
        page = this.adapter.getPageCount();
        LogUtils.debug(e);
      }
      if (page < 0)
        page = 0;
      else if (page >= this.adapter.getPageCount())
          page = -1 + this.adapter.getPageCount();
      if (page != this.adapter.getPageIndex())
        goToPage(page);
    }
  }

  @Override
  protected final void onListItemClick(AdapterView parent, View view, int position, long id)
  {
	  super.onListItemClick(parent, view, position, id);
	  
    if (this.adapter != null)
    {
      // The highlight uses the page-relative row, so it is set before position is converted.
      this.adapter.setSelectedPosition(position);
      this.adapter.notifyDataSetChanged();
    }
    
    if (this.adapter != null)
        position = this.adapter.toAbsolutePosition(position);	
      // When the screen was opened from outside, the chapter opens straight in TextViewerActivity;
      // otherwise it goes back to the caller as RESULT_OK data. Both paths then finish this
      // screen.
      if (getIntent().getBooleanExtra("isFromExternal", false))
      {
        Intent viewerIntent = new Intent(this, TextViewerActivity.class);
        viewerIntent.putExtra("absolutePath", this.absolutePath);
        viewerIntent.putExtra("chapterIndex", position);
        viewerIntent.putExtra("from", "filebrowser");
        viewerIntent.putExtra("sectOffset", 0);
        startActivity(viewerIntent);
    
    }
    else
    {
    Intent result = new Intent();
    result.putExtra("absolutePath", this.absolutePath);
    result.putExtra("chapterIndex", position);
    setResult(RESULT_OK, result);
    }
    finish();
  }

  @Override
  protected final void onListLongClick()
  {
  }

  @Override
  protected final void onNextPageClick(View view)
  {
    super.onNextPageClick(view);
    // On the last page nextPage refuses, and the list wraps to the first page.
    if (!this.adapter.nextPage())
    {
      goToPage(0);
      return;
    }
    this.contentList.setSelection(0);
    this.adapter.notifyDataSetInvalidated();
    this.prevPageButton.setEnabled(true);
    updatePageIndicator(1 + this.adapter.getPageIndex(), this.adapter.getPageCount());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.absolutePath = getIntent().getStringExtra("absolutePath");
    this.chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
    // Reads the CHM bytes and looks up the cached index on the main thread; a null index or one
    // with at most one entry ends the screen with the unzip_fail message.
    this.chmIndex = ChmCacheManager.getCache(ChmBytes.read(this.absolutePath));
    if ((this.chmIndex == null) || (this.chmIndex.getCount() <= 1))
    {
      Toast.makeText(this, R.string.unzip_fail, Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    onPanelReset();
  }

  @Override
  protected final void onPanelReset()
  {
    super.onPanelReset();
    // Each panel reset rebuilds the adapter through LoadThread and LoadHandler.
    new LoadThread(this).start();
  }

  @Override
  public void onSkinChanged(boolean reLoadLayout)
  {
    super.onSkinChanged(reLoadLayout);
  }

  @Override
  protected final void onTabSelected(int index)
  {
    super.onTabSelected(index);
  }

  @Override
  protected final void onPrevPageClick(View view)
  {
    super.onPrevPageClick(view);
      // On the first page previousPage refuses and the list wraps to the last page, because
      // goToPage clamps pageCount down to pageCount - 1.
      if (!adapter.previousPage())
      {
        goToPage(adapter.getPageCount());
        return;
      }
      contentList.setSelection(0);
      adapter.notifyDataSetInvalidated();
      nextPageButton.setEnabled(true);
      updatePageIndicator(1 + adapter.getPageIndex(), adapter.getPageCount());
  }

  @Override
  protected final void onListScrollStateChanged(AbsListView view, int scrollState)
  {
    super.onListScrollStateChanged(view, scrollState);
  }
}
