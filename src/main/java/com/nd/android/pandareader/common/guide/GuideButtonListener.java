package com.nd.android.pandareader.common.guide;

final class GuideButtonListener implements android.view.View.OnClickListener {
}
