/*
 * Feeds PDF pages to an adapter view. The count comes from the parser, and each position gets a
 * PdfPageView. Page sizes are cached per index in a SparseArray that PageSizeTask also fills. With
 * a cached size getView sets the page at once; otherwise it prepares the view and loads the size
 * asynchronously.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.bookread.pdf.PdfParser;
import com.nd.android.pandareader.common.PageSize;

public final class PdfPageAdapter extends BaseAdapter {
	private final Context context;
	final SparseArray pageSizes = new SparseArray();
	final PdfParser parser;

	public PdfPageAdapter(Context context, PdfParser parser) {
		this.context = context;
		this.parser = parser;
	}

	public final void clearPageSizes() {
		this.pageSizes.clear();
	}

	public final int getCount() {
		return this.parser.countPages();
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0L;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		PdfPageView pageView;
		PageSize prePageSize;
		if (convertView == null) {
			// New views start at the parent's current width and height; recycled views keep their
			// own.
			PageSize pageSize = new PageSize(parent.getWidth(),
					parent.getHeight());
			pageView = new PdfPageView(context, parser, pageSize);
		} else {
			pageView = (PdfPageView) convertView;
		}
		prePageSize = (PageSize) this.pageSizes.get(position);
		if (prePageSize != null)
			pageView.setPage(position, prePageSize);
		else {
			pageView.preparePage(position);
			PageSizeTask task = new PageSizeTask(this, position,
					pageView);
			try {
				task.execute(new Void[0]);
			} catch (Exception e) {
				prePageSize = this.parser.getPageSize(position);
				if ((prePageSize != null)
						&& ((prePageSize.width < 0) || (prePageSize.height < 0)))
					prePageSize = PageSize.defaultSize();
				this.pageSizes.put(position, prePageSize);
				if (pageView.getPageIndex() == position)
					pageView.setPage(position, prePageSize);
			}

		}
		return pageView;
	}
}
