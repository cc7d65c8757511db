package com.nd.android.pandareader;

final class WebViewEventListener implements WebViewListener {
}
