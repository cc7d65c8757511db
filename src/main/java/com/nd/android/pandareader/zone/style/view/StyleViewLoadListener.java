/*
 * Handles the two callbacks of a StyleView's extra-page loading. onPaginationLoaded restores the
 * load-more controls and appends the page. onPaginationRefreshed shows a network error toast and
 * restores the same controls without appending anything. The listener only reads and changes
 * fields of the StyleView it was built with.
 */
package com.nd.android.pandareader.zone.style.view;

import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.style.ExtendPaginationListener;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;

final class StyleViewLoadListener implements ExtendPaginationListener
{

	final StyleView styleView;

	StyleViewLoadListener(StyleView styleView)
	{
		this.styleView = styleView;
	}

	@Override
	public final void onPaginationLoaded(BaseNdData.ExtendPagination extendPagination)
	{
		// Results for a pagination other than the current one are ignored, so a late reply after
		// the view was rebound changes nothing.
		if (extendPagination == this.styleView.pagination)
		{
			// Either control may be null, so each is checked; the bar is made INVISIBLE, which
			// keeps its space, and the text is shown again.
			if (this.styleView.loadMoreBar != null)
			{
				this.styleView.loadMoreBar.setVisibility(View.INVISIBLE);
			}
			if (this.styleView.loadMoreText != null)
			{
				this.styleView.loadMoreText.setVisibility(View.VISIBLE);
			}
			this.styleView.appendPagination(extendPagination);
		}
	}

	@Override
	public final void onPaginationRefreshed(BaseNdData.ExtendPagination extendPagination)
	{
		// The toast is shown even when the refresh belongs to a stale pagination.
		ToastUtil.show(R.string.network_error);
		if (extendPagination == this.styleView.pagination)
		{
			if (this.styleView.loadMoreBar != null)
			{
				this.styleView.loadMoreBar.setVisibility(View.INVISIBLE);
			}
			if (this.styleView.loadMoreText != null)
			{
				this.styleView.loadMoreText.setVisibility(View.VISIBLE);
			}
		}
	}
}
