/*
 * Lets a caller take over InnerWebView.reload; returning true skips the default reload.
 */
package com.nd.android.pandareader.common.view;

public interface ReloadListener {
	boolean handleReload(WebGroup.InnerWebView inner);
}
