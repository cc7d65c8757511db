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

/**
 * Chapter index of a CHM book, shown 20 entries per page through PagedChmAdapter.
 */
public class CHMIndex2Activity extends ContentActivity
{
  private String absolutePath;
  PagedChmAdapter adapter;
  int chapterIndex = -1;
  ChmIndexAdapter chmIndex;
  Handler handler = new LoadHandler(this);
  int pageCount = 0;

  // Lets LoadHandler reach the protected ContentActivity methods.
  static void showFirstTab(CHMIndex2Activity activity)
  {
    activity.showTab(0);
  }

  /**
   * Clamps into 0..pageCount-1; e.g. 45 entries give 3 pages, so 7 becomes 2.
   */
  private void goToPage(int paramInt)
  {
    if (paramInt < 0)
      paramInt = 0;
    else if (paramInt >= this.adapter.getPageCount())
      paramInt = -1 + this.adapter.getPageCount();
    this.adapter.goToPage(paramInt);
    this.contentList.setSelection(0);
    this.adapter.notifyDataSetInvalidated();
    // The indicator is one-based, e.g. page index 2 shows "3/3".
    updatePageIndicator(1 + this.adapter.getPageIndex(), this.adapter.getPageCount());
  }

  static void resetStatus(CHMIndex2Activity activity)
  {
    activity.setStatus(0);
  }

  @Override
  protected final boolean handleBackKey()
  {
    // The result code is taken from the launching intent's extra, defaulting to 0.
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
    this.chmIndex.setSelectedPosition(this.chapterIndex);
  }

  @Override
  protected final Bundle getBookmarkArgs()
  {
    Bundle localBundle = new Bundle();
    localBundle.putInt("type", 1);
    localBundle.putString("bookName", getIntent().getStringExtra("filepath"));
    localBundle.putString("bookID", getIntent().getStringExtra("markBookId"));
    localBundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
    localBundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
    localBundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
    return localBundle;
  }

  @Override
  public ActivityType getActivityType()
  {
    return ActivityType.chm_index2;
  }

  @Override
  protected final Bundle getNoteArgs()
  {
    Bundle localBundle = new Bundle();
    String str1 = getIntent().getStringExtra("filepath");
    String str2 = getIntent().getStringExtra("markBookId");
    String str3 = getIntent().getStringExtra("key_primeval_url");
    int i = getIntent().getIntExtra("chapterIndex", -1);
    String str4 = getIntent().getStringExtra("chapterName");
    if (!TextUtils.isEmpty(str1))
    {
      localBundle.putInt("type", 1);
      localBundle.putString("bookName", str1);
      localBundle.putString("bookID", str2);
      localBundle.putString("url", str3);
      localBundle.putInt("chapterIndex", i);
      localBundle.putString("chapterName", str4);
    }
    else
    {
      localBundle.putInt("type", 0);
      localBundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
    }
    return localBundle;
  }

  @Override
  protected final void onJumpTo(String paramString)
  {
    super.onJumpTo(paramString);
    int i;
    // Input is a one-based page number; text that does not parse becomes the page count and is
    // clamped to the last page.
    if (!paramString.equals(""))
    {
      this.adapter.getPageIndex();
      try
      {
        i = Integer.parseInt(paramString) - 1;
      }
      catch (NumberFormatException localNumberFormatException)
      {
        i = this.adapter.getPageCount();
        LogUtils.debug(localNumberFormatException);
      }
      if (i < 0)
        i = 0;
      else if (i >= this.adapter.getPageCount())
          i = -1 + this.adapter.getPageCount();
      // Skips reloading when the target is already the current page.
      if (i != this.adapter.getPageIndex())
        goToPage(i);
    }
  }

  @Override
  protected final void onListItemClick(AdapterView paramAdapterView, View paramView, int position, long paramLong)
  {
	  super.onListItemClick(paramAdapterView, paramView, position, paramLong);
	  
    if (this.adapter != null)
    {
      this.adapter.setSelectedPosition(position);
      this.adapter.notifyDataSetChanged();
    }
    
    if (this.adapter != null)
        position = this.adapter.toAbsolutePosition(position);	
      // Opened from outside, the viewer is launched directly; otherwise the chapter goes back to
      // the caller as RESULT_OK.
      if (getIntent().getBooleanExtra("isFromExternal", false))
      {
        Intent localIntent2 = new Intent(this, TextViewerActivity.class);
        localIntent2.putExtra("absolutePath", this.absolutePath);
        localIntent2.putExtra("chapterIndex", position);
        localIntent2.putExtra("from", "filebrowser");
        localIntent2.putExtra("sectOffset", 0);
        startActivity(localIntent2);
    
    }
    else
    {
    Intent localIntent1 = new Intent();
    localIntent1.putExtra("absolutePath", this.absolutePath);
    localIntent1.putExtra("chapterIndex", position);
    setResult(-1, localIntent1);
    }
    finish();
  }

  @Override
  protected final void onListLongClick()
  {
  }

  @Override
  protected final void onNextPageClick(View paramView)
  {
    super.onNextPageClick(paramView);
    // Past the last page it wraps to the first.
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
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.absolutePath = getIntent().getStringExtra("absolutePath");
    this.chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
    this.chmIndex = ChmCacheManager.getCache(ChmBytes.read(this.absolutePath));
    // An index with one entry or none is treated as a failed unpack and closes the screen.
    if ((this.chmIndex == null) || (this.chmIndex.getCount() <= 1))
    {
      Toast.makeText(this, R.string.unzip_fail, 1).show();
      finish();
      return;
    }
    onPanelReset();
  }

  @Override
  protected final void onPanelReset()
  {
    super.onPanelReset();
    // The thread only posts a message; building the adapter happens on the UI thread in
    // LoadHandler.
    new LoadThread(this).start();
  }

  @Override
  public void onSkinChanged(boolean paramBoolean)
  {
    super.onSkinChanged(paramBoolean);
  }

  @Override
  protected final void onTabSelected(int paramInt)
  {
    super.onTabSelected(paramInt);
  }

  @Override
  protected final void onPrevPageClick(View paramView)
  {
    super.onPrevPageClick(paramView);
      if (!adapter.previousPage())
      {
        // Past the first page it wraps; goToPage clamps the page count down to the last page.
        goToPage(adapter.getPageCount());
        return;
      }
      contentList.setSelection(0);
      adapter.notifyDataSetInvalidated();
      nextPageButton.setEnabled(true);
      updatePageIndicator(1 + adapter.getPageIndex(), adapter.getPageCount());
  }

  @Override
  protected final void onListScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    super.onListScrollStateChanged(paramAbsListView, paramInt);
  }
}
