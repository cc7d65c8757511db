package com.nd.android.pandareader;

final class VersionPanelListener implements android.view.View.OnClickListener {
}
