package com.nd.android.pandareader;

final class CheckUpdateListener implements android.view.View.OnClickListener {
}
