package com.nd.android.pandareader;

final class BackListener implements android.view.View.OnClickListener {
}
