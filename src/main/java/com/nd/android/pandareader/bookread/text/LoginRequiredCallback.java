/*
 * When the async result is Boolean true, opens UserLoginActivity for a result, carrying this
 * callback's auto-scroll flag, playbook and jump state as extras, under the given request code.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;

import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class LoginRequiredCallback extends Callback {
	LoginRequiredCallback(TextViewerActivity activity,
			boolean autoScroll, int playbook, int jumpState, int requestCode) {
		this.activity = activity;
		this.autoScroll = autoScroll;
		this.playbook = playbook;
		this.jumpState = jumpState;
		this.requestCode = requestCode;
	}

	public final void onSuccess(Object result) {
		// The result is cast directly, so it must be a Boolean or null; null and false both return
		// without doing anything.
		Boolean needLogin = (Boolean) result;
		if ((needLogin == null) || (!needLogin.booleanValue()))
			return;

		Intent intent = new Intent(this.activity, UserLoginActivity.class);
		intent.putExtra("request", "ro");
		intent.putExtra("key_auto_scroll", this.autoScroll);
		intent.putExtra("key_auto_playbook", this.playbook);
		intent.putExtra("key_jump_state", this.jumpState);
		this.activity.startActivityForResult(intent, this.requestCode);
	}

	final TextViewerActivity activity;
	private final boolean autoScroll;
	private final int jumpState;
	private final int playbook;
	private final int requestCode;
}
