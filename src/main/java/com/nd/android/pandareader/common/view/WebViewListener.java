package com.nd.android.pandareader.common.view;

/**
 * Listens to a browser's web view for the activity that shows it.
 */
public interface WebViewListener {
}
