/*
 * Fetches one page's size from the adapter's parser off the UI thread, replacing negative
 * dimensions with PageSize.defaultSize(). On completion it caches the size in the adapter's
 * pageSizes, so later getView calls for that page skip the task. It applies the size to the view
 * only if the view still shows that page.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.os.AsyncTask;

import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareaderlib.util.LogUtils;

final class PageSizeTask extends AsyncTask{
	private final int pageIndex;
	  private final PdfPageView view;
	  final PdfPageAdapter adapter;
	  
	 PageSizeTask(PdfPageAdapter pdfPageAdapter, int pageIndex, PdfPageView pdfPageView)
	  {
	    super();
	    this.pageIndex = pageIndex;
	    this.view = pdfPageView;
		this.adapter = pdfPageAdapter;
	  }

	 protected final Object doInBackground(Object... params)
	  {
	    PageSize pageSize = adapter.parser.getPageSize(this.pageIndex);
	    // A null size passes through unchanged and is still cached.
	    if ((pageSize != null) && ((pageSize.width < 0) || (pageSize.height < 0)))
	    {
	      LogUtils.error("** revise pdf shape: " + this.pageIndex + " **");
	      pageSize = PageSize.defaultSize();
	    }
	    return pageSize;
	  }

	 protected final void onPostExecute(Object result)
	  {
	    PageSize pageSize = (PageSize)result;
	    super.onPostExecute(pageSize);
	    adapter.pageSizes.put(this.pageIndex, pageSize);
	    if (this.view.getPageIndex() == this.pageIndex)// skip if the view now shows another page
	    	this.view.setPage(this.pageIndex, pageSize);
	  }
}
