package com.nd.android.pandareader;

final class SideClickListener implements android.view.View.OnClickListener {
}
