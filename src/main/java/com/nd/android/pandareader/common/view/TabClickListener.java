package com.nd.android.pandareader.common.view;

final class TabClickListener implements android.view.View.OnClickListener {
}
