package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.bookread.pdf.PdfParser;
import com.nd.android.pandareader.common.PageSize;

/**
 * Supplies PdfPageView pages and caches each page size by index, so a size is fetched only once.
 */
public final class PdfPageAdapter extends BaseAdapter {
	private final Context context;
	final SparseArray pageSizes = new SparseArray();
	final PdfParser parser;

	public PdfPageAdapter(Context context, PdfParser paramPdfParser) {
		this.context = context;
		this.parser = paramPdfParser;
	}

	public final void clearPageSizes() {
		this.pageSizes.clear();
	}

	public final int getCount() {
		return this.parser.countPages();
	}

	public final Object getItem(int paramInt) {
		return null;
	}

	public final long getItemId(int paramInt) {
		return 0L;
	}

	/**
	 * A recycled view must be a PdfPageView. New views take the parent's current size.
	 */
	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		PdfPageView pageView;
		PageSize prePageSize;
		if (paramView == null) {
			PageSize localPageSize3 = new PageSize(paramViewGroup.getWidth(),
					paramViewGroup.getHeight());
			pageView = new PdfPageView(context, parser, localPageSize3);
		} else {
			pageView = (PdfPageView) paramView;
		}
		prePageSize = (PageSize) this.pageSizes.get(paramInt);
		if (prePageSize != null)
			pageView.setPage(paramInt, prePageSize);
		else {
			// The page is shown in a preparing state while its size loads in the background.
			pageView.preparePage(paramInt);
			PageSizeTask localPageSizeTask = new PageSizeTask(this, paramInt,
					pageView);
			try {
				// If the task cannot be started, the size is fetched synchronously on the UI
				// thread instead.
				localPageSizeTask.execute(new Void[0]);
			} catch (Exception localException) {
				prePageSize = this.parser.getPageSize(paramInt);
				// A negative width or height is replaced by the default page size.
				if ((prePageSize != null)
						&& ((prePageSize.width < 0) || (prePageSize.height < 0)))
					prePageSize = PageSize.defaultSize();
				this.pageSizes.put(paramInt, prePageSize);
				if (pageView.getPageIndex() == paramInt)
					pageView.setPage(paramInt, prePageSize);
			}

		}
		return pageView;
	}
}
