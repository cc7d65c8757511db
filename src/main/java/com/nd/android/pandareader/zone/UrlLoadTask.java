/*
 * Sends a score request for a url in the background. The loading indicator is shown before the
 * work and hidden after it, then the web view reloads to show the result.
 */
package com.nd.android.pandareader.zone;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.sessionmanage.login.LoginTask;

final class UrlLoadTask extends AsyncTask {
	final ShowInfoBrowserActivity activity;

	UrlLoadTask(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
	    // Only the first parameter is used; the array must hold Strings for this cast to pass.
	    return requestScore((String[]) params);
	}

    @Override
	protected final void onPostExecute(Object param) {
		super.onPostExecute((Boolean) param);
		// Runs on the UI thread after the request, even when it was skipped for a missing or empty
		// url.
		activity.hideZoneLoading();
		
		if (activity.webView != null) {
		    activity.webView.reload();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showZoneLoading();
	}

	private static Boolean requestScore(String... params) {
		// Null, an empty array or an empty first url skips the request, and the method then
		// returns null.
		if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
			LoginTask.requestScoreService(UrlUtils.appendSessionId(params[0]));
		}

		return null;
	}
}
