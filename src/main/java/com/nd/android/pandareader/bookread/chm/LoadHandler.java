/*
 * Builds the paged chapter list on the handler's thread when LoadThread's message arrives, and
 * fills the activity's adapter and pageCount fields. Both branches wrap the index in
 * PagedChmAdapter, select the requested chapter, show the first tab and clear the status; they
 * differ only in how the footer is set up.
 */
package com.nd.android.pandareader.bookread.chm;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class LoadHandler extends Handler
{
  final CHMIndex2Activity activity;

  LoadHandler(CHMIndex2Activity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    // With more than 20 entries the jump text shows the 1-based page over the page count; chapter
    // 45 of 60 entries gives 3/3.
    if (this.activity.chmIndex.getCount() > 20)
    {
      this.activity.adapter = new PagedChmAdapter(this.activity.chmIndex);
      this.activity.adapter.selectItem(this.activity.chapterIndex);
      this.activity.pageCount = this.activity.adapter.getPageCount();
      this.activity.contentList.setAdapter(this.activity.adapter);
      // setSelection uses the row computed in the constructor from the source's selected position,
      // not the row of chapterIndex.
      this.activity.contentList.setSelection(this.activity.adapter.getInitialPosition());
      this.activity.contentList.requestFocus();
      CHMIndex2Activity.showFirstTab(this.activity);
      CHMIndex2Activity.resetStatus(this.activity);
      this.activity.jumpText.setText(this.activity.adapter.getPageIndex() + 1 +"/" + this.activity.adapter.getPageCount() );
    }
    else
    {
      // Twenty entries or fewer make at most one page, so floorLayout is hidden and the index's
      // item height is set to 60dp.
      this.activity.chmIndex.itemHeight = ReaderUtils.dpToPixels(60.0F);
      this.activity.adapter = new PagedChmAdapter(this.activity.chmIndex);
      this.activity.adapter.selectItem(this.activity.chapterIndex);
      this.activity.pageCount = this.activity.adapter.getPageCount();
      this.activity.contentList.setAdapter(this.activity.adapter);
      this.activity.contentList.setSelection(this.activity.adapter.getInitialPosition());
      this.activity.contentList.requestFocus();
      CHMIndex2Activity.showFirstTab(this.activity);
      CHMIndex2Activity.resetStatus(this.activity);
      this.activity.floorLayout.setVisibility(View.GONE);
    }
    this.activity.updatePageIndicator(1 + this.activity.adapter.getPageIndex(), this.activity.adapter.getPageCount());
  }
}
