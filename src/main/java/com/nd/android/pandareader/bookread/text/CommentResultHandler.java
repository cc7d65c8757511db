/*
 * Handler, working on the activity's looper, that turns a send result into the reply on screen.
 * Both outcomes show a toast; success also sets the OK result, hides the keyboard and has
 * delayHandler close the screen later.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

/**
 * Handles comment results: what 0 is success and 1 is failure, with an optional text message in
 * obj.
 */
final class CommentResultHandler extends Handler {

	final CommentActivity activity;

	CommentResultHandler(CommentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The waiting indicator is hidden for every message, even for codes passed on to the base
		// Handler.
		activity.hideWaiting();
		switch (msg.what) {
		case 0:
			ToastUtil.show(R.string.comment_successed, Gravity.CENTER);
			ReaderUtils.hideSoftKeyboard(activity.mainView);
			activity.setResult(Activity.RESULT_OK);
			// The screen closes 200 ms later, once the keyboard is hidden.
			activity.delayHandler.sendEmptyMessageDelayed(2, 200);
			break;
		case 1:
			String message = null;
			if (msg.obj != null) {
				message = (String) msg.obj;
			}
			// A null or empty text falls back to the stock failure string. When obj is set it must
			// be a String, since it is cast.
			if (TextUtils.isEmpty(message)) {
				ToastUtil.show(R.string.comment_failed, Gravity.CENTER);
			} else {
				ToastUtil.show(message, Gravity.CENTER);
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
