/*
 * Confirm-button listener that keeps the values ConfirmDialogs gives it. On each click it hands
 * them to a new ConfirmTask, which it runs with an empty argument array; msgId is kept as the
 * action id.
 */
package com.nd.android.pandareader.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener
{

	private final Activity activity;
	private final String text;
	private final int actionId;
	private final Callback listener;

	ConfirmClickListener(Activity activity,
			String text, int msgId, Callback callback) {
		this.activity = activity;
		this.text = text;
		this.actionId = msgId;
		this.listener = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		( new ConfirmTask(this, activity, text, actionId, listener))
				.execute(new String[0]);
	}
}
