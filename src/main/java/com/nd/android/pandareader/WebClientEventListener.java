package com.nd.android.pandareader;

final class WebClientEventListener implements WebViewListener {
}
