package com.nd.android.pandareader.common;

final class PanelClickListener implements android.view.View.OnClickListener {
}
