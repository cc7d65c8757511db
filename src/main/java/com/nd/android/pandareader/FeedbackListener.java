package com.nd.android.pandareader;

final class FeedbackListener implements android.view.View.OnClickListener {
}
