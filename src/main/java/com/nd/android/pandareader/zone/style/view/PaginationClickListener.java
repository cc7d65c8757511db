/*
 * Handles taps on a style view's pagination control. A pagination marked as specified passes its
 * list button action to the style click listener. Any other pagination first shows the loading bar
 * and hides the load-more text, then asks the style cache for the next page.
 */
package com.nd.android.pandareader.zone.style.view;

import android.view.View;

import com.nd.netprotocol.BaseNdData;

final class PaginationClickListener implements View.OnClickListener
{

	final StyleView styleView;

	PaginationClickListener(StyleView styleView)
	{
		this.styleView = styleView;
	}

	@Override
	public final void onClick(View view)
	{
		BaseNdData.ExtendPagination extendPagination = this.styleView.pagination;
		if (extendPagination != null)
		{
			if (extendPagination.isSpecify)
			{
				String listButtonAction = extendPagination.listButtonAction;
				if (this.styleView.onStyleClickListener != null)
				{
					this.styleView.onStyleClickListener.onStyleClicked(null, listButtonAction, view, null);
				}
			}
			else
			{
				if (this.styleView.loadMoreBar != null)
				{
					this.styleView.loadMoreBar.setVisibility(View.VISIBLE);
				}
				if (this.styleView.loadMoreText != null)
				{
					this.styleView.loadMoreText.setVisibility(View.INVISIBLE);
				}
				// Stops when every record is already loaded, e.g. page 3 of size 10 covers 30 of
				// 30 records; the loading bar made visible just above stays visible.
				if (extendPagination.pageIndex * extendPagination.pageSize >= extendPagination.recordNum)
				{
					return;
				}
				if (this.styleView.styleCache != null)
				{
					this.styleView.styleCache.loadNextPage(this.styleView.dataPullover, extendPagination, this.styleView.styleLoadListener);
				}
			}
		}
	}
}
