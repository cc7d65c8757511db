/*
 * Wraps AlertDialog so the body can be swapped for any view: DialogBuilder makes it, LoadingDialog
 * extends it, and setCustomView only passes the view on to AlertDialog.setView.
 */
package com.nd.android.pandareader.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The dialog that DialogBuilder makes: an alert dialog whose content view can be replaced.
 */
public class CustomDialog extends AlertDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/** Puts view in place of the dialog's message area. */
	public void setCustomView(View view) {
		setView(view);
	}
}
