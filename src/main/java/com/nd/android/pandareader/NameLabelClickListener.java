package com.nd.android.pandareader;

final class NameLabelClickListener implements android.view.View.OnClickListener {
}
