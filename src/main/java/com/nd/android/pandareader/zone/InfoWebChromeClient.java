/*
 * Chrome client for the info browser that shows page alerts as short toasts instead of dialogs.
 * After the two comment-posting endpoints it also clears the web view's history.
 */
package com.nd.android.pandareader.zone;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public final class InfoWebChromeClient extends WebChromeClient {

	final ShowInfoBrowserActivity activity;
	public InfoWebChromeClient(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Clearing history after these posts empties the back list, so Back cannot return to pages
		// before the post.
		if(url.endsWith("NewResComment.ashx?action=postquestion") 
		    || url.endsWith("action=postrewardcomment")) {
		    activity.webView.clearHistory();
		}
		
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // The alert is confirmed right away so the page script continues; returning true
        // suppresses WebView's own alert dialog.
        result.confirm();
        return true;
	}
	
	@Override
	public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);        
	}
}
