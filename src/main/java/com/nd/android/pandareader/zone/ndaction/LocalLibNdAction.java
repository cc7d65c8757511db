/*
 * Handles the "locallib" action by calling TempLogWriter.appendLogLine with 4 and then starting
 * FileBrowser from the current activity; the link is not read.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.log.TempLogWriter;

public class LocalLibNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		TempLogWriter.appendLogLine(4);

		Intent intent = new Intent(getActivity(), FileBrowser.class);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "locallib";
	}

}
