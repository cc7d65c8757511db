/*
 * Receives the reply to a share request. A parsed XML Document goes to the activity for
 * processing; anything else shows a share-failed toast.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

import org.w3c.dom.Document;

final class ShakeResultHandler extends Handler {
    final ShakeShareActivity activity;

    ShakeResultHandler(ShakeShareActivity activity) {
        this.activity = activity;
    }

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.obj != null && msg.obj instanceof Document)
			ShakeShareActivity.parseShareOutResult(this.activity,(Document) msg.obj);
		else
			ToastUtil.show(R.string.shakeshare_fail);
	}
}
