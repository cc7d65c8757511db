package com.nd.android.pandareader.bookread.pdf.view;

import android.os.AsyncTask;

import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Loads one page size off the UI thread and stores it in the adapter cache.
 */
final class PageSizeTask extends AsyncTask{
	private final int pageIndex;
	  private final PdfPageView view;
	  final PdfPageAdapter adapter;
	  
	 PageSizeTask(PdfPageAdapter pdfPageAdapter, int paramInt, PdfPageView pdfPageView)
	  {
	    super();
	    this.pageIndex = paramInt;
	    this.view = pdfPageView;
		this.adapter = pdfPageAdapter;
	  }

	 protected final Object doInBackground(Object... paramAnonymousVarArgs)
	  {
	    PageSize localPageSize = adapter.parser.getPageSize(this.pageIndex);
	    // A negative dimension is logged and replaced by the default size. A null size is passed
	    // through unchanged.
	    if ((localPageSize != null) && ((localPageSize.width < 0) || (localPageSize.height < 0)))
	    {
	      LogUtils.error("** revise pdf shape: " + this.pageIndex + " **");
	      localPageSize = PageSize.defaultSize();
	    }
	    return localPageSize;
	  }

	 protected final void onPostExecute(Object paramAnonymousObject)
	  {
	    PageSize localPageSize = (PageSize)paramAnonymousObject;
	    super.onPostExecute(localPageSize);
	    // A null result is stored as well, and SparseArray.get returns it as absent, so that page
	    // is queried again next time.
	    adapter.pageSizes.put(this.pageIndex, localPageSize);
	    if (this.view.getPageIndex() == this.pageIndex)// skip if the view now shows another page
	    	this.view.setPage(this.pageIndex, localPageSize);
	  }
}
