/*
 * Callback run after the network-use check for the book community action: on a true result it
 * starts ShowInfoBrowserActivity with the url stored on this callback.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;

import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * Once network use is confirmed, opens the book community page ("code_visit_url") in the browser.
 */
final class ResendCallback extends Callback {
	final GoBookSnsNdAction action;

	ResendCallback(GoBookSnsNdAction action) {
		this.action = action;
	}

	@Override
	public final void onSuccess(Object result) {
		Activity activity = action.getActivity();
		// Only an exact Boolean.TRUE opens the page; false, null or a non-Boolean result does
		// nothing, and so does an action whose activity is gone.
		if (Boolean.TRUE.equals(result) && activity != null) {
			Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
			// The url is read from this callback's own extra under the same key and passed on
			// unchanged.
			intent.putExtra("code_visit_url", (String) getExtra("code_visit_url"));
			activity.startActivity(intent);
		}
	}
}
