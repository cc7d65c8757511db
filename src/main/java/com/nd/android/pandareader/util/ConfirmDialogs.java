/*
 * Builds a confirm dialog whose message is always the same fixed string resource. msgId, the
 * optional text and the callback reach only the confirm button's listener, and the cancel button
 * gets a CancelClickListener.
 */
package com.nd.android.pandareader.util;

import android.app.Activity;

import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

public final class ConfirmDialogs
{

	public static CustomDialog createConfirmDialog(Activity activity,
			int msgId, Callback callback) {
		// Delegates with a null text.
		return createConfirmDialogWithText(activity, msgId, null, callback);
	}

	public static CustomDialog createConfirmDialogWithText(
			Activity activity, int msgId, String text,
			Callback callback) {
		DialogBuilder builder = new DialogBuilder(activity);
		builder.setMessage(R.string.session_message_confirmLogout);
		builder.setPositiveButton(
				R.string.common_button_confirm,
				new ConfirmClickListener(activity, text, msgId, callback));
		builder.setNegativeButton(R.string.common_button_cancel, new CancelClickListener());
		return builder.create();
	}
}
