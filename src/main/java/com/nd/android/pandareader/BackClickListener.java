package com.nd.android.pandareader;

final class BackClickListener implements android.view.View.OnClickListener {
}
