/*
 * One static slot holds the current login dialog and the activity that opened it. The owning
 * activity calls release when it goes away, which closes the dialog only if that activity still
 * owns it.
 */
package com.nd.android.pandareader.share.tencent;

import android.app.Activity;
import android.app.Dialog;

/**
 * Keeps the Tencent login dialog open over an activity, so that it is closed with it.
 */
public final class TencentLoginHelper {
	private static Dialog loginDialog;
	private static Activity owner;

	public static void show(Activity activity, Dialog dialog) {
		// owner is compared with itself here, so any earlier dialog is dismissed whichever
		// activity opened it.
		release(owner);
		owner = activity;
		loginDialog = dialog;
		dialog.show();
	}

	public static void release(Activity activity) {
		if (activity != null && activity == owner) {
			if (loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			loginDialog = null;
			owner = null;
		}
	}
}
