/*
 * Receives the result of a comment submission and reports it to the comment activity's
 * resultHandler, with what 0 for success and what 1 for failure.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;

import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdActionData;

final class CommentPullListener implements PullListener {

	final CommentActivity activity;

	CommentPullListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(int requestCode, int errorCode, RequestFlag param) {
		activity.resultHandler.sendEmptyMessage(1);
	}

	@Override
	public final void onPulled(int requestCode, Object result, RequestFlag param) {
		NdActionData data = (NdActionData) result;
		if (data != null) {
			// Only resultState 10000 goes through the handler. Any other state shows errMsg as a
			// toast, and a null result does nothing at all.
			if (data.resultState == 10000) {
				if (data.isActionNewStatus) {
					// On a new status the success message is sent, and the action data is also
					// published as "action_data" in a Bundle under the "comment_callback" key.
					activity.resultHandler.sendEmptyMessage(0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("action_data", data);
					ResultCallbackManager.getInstance().takeResult(
							"comment_callback", bundle);
				} else {
					activity.resultHandler.obtainMessage(1, data.message);
					// The server's message travels as obj on what 1, the same code that onError
					// sends without any obj.
					Message msg = activity.resultHandler.obtainMessage(1,
							data.message);
					activity.resultHandler.sendMessage(msg);
				}
			} else {
				ToastUtil.show(data.errMsg, Gravity.CENTER);
			}
		}
	}
}
