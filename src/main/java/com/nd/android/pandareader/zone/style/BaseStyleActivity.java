/*
 * Gives style screens a reload that can be put off. markNeedRefresh records the flags, and the
 * next onResume replays them through onRefresh. onRefresh clears the mark, so each marked reload
 * runs only once.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader.BaseActivity;

/**
 * Base of the screens that show style pages. A page that must be reloaded while it is not shown
 * (after a payment, say) is marked, and reloads when it comes back.
 */
public class BaseStyleActivity extends BaseActivity {

	/**
	 * Set by markNeedRefresh and cleared by onRefresh, whichever way onRefresh is reached.
	 */
	private boolean needRefresh;

	private boolean refreshManual;

	private boolean refreshRetry;

	/**
	 * Reloads the page: manually or not, and after an error or not.
	 */
	public void onRefresh(boolean isManual, boolean retryFromError) {
		// Subclasses that override this must call super, or the mark stays set and the page
		// reloads on every resume.
		needRefresh = false;
	}

	public final void refresh(boolean isManual, boolean retryFromError) {
		onRefresh(isManual, retryFromError);
	}

	public final void refreshData(boolean isManual, boolean retryFromError) {
		onRefresh(isManual, retryFromError);
	}

	/**
	 * Marks the page to be reloaded with these flags when it is resumed.
	 */
	public final void markNeedRefresh(boolean isManual, boolean retryFromError) {
		needRefresh = true;
		// A second mark before resuming overwrites the first one's flags, so only the latest
		// request is replayed.
		refreshManual = isManual;
		refreshRetry = retryFromError;
	}

	public final void setRefreshFlags(boolean isManual, boolean retryFromError) {
		markNeedRefresh(isManual, retryFromError);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads with the flags of the latest mark, then onRefresh clears the mark.
		if (needRefresh) {
			onRefresh(refreshManual, refreshRetry);
		}
	}
}
