/*
 * Wraps one lazily built spinning ProgressDialog. The message and cancelable values are kept in
 * fields and copied onto the dialog at each show, so setters called after show take effect only at
 * the next show. close and hide are aliases of dismiss, and isVisible is an alias of isShowing.
 * runWithWaiting shows the dialog, runs the work on a new thread and posts the dismiss back to the
 * main looper.
 */
package com.nd.android.pandareader.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/**
 * The "please wait" dialog of an activity: a spinning progress dialog made on first use whose
 * setters chain. show(id) and display(id) show it with the text of the string id, or with the
 * text it already has when id names no string.
 */
public class LoadingDialog {

	private final Context context;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ProgressDialog dialog;

	private CharSequence message;

	private boolean cancelable = true;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	private ProgressDialog dialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setIndeterminate(true);
		}
		return dialog;
	}

	public LoadingDialog setMessage(int strid) {
		try {
			message = context.getText(strid);
		} catch (Resources.NotFoundException e) {
			// No such string: the text stays as it was.
		}
		return this;
	}

	public LoadingDialog setMessage(CharSequence text) {
		message = text;
		return this;
	}

	public LoadingDialog setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public LoadingDialog cancelable(boolean cancelable) {
		return setCancelable(cancelable);
	}

	public void show(int strid) {
		// An id of 0 keeps the current message, which is how runWithWaiting shows the dialog with
		// whatever text was already set.
		if (strid != 0) {
			setMessage(strid);
		}
		ProgressDialog d = dialog();
		d.setMessage(message);
		d.setCancelable(cancelable);
		d.show();
	}

	public void display(int strid) {
		show(strid);
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public boolean isVisible() {
		return isShowing();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void close() {
		dismiss();
	}

	public void hide() {
		dismiss();
	}

	/** Shows the dialog while run runs on a worker thread, and closes it when run is done. */
	public void runWithWaiting(final Runnable run) {
		show(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					run.run();
				} finally {
					// The dismiss is posted from finally so the dialog closes even when run
					// throws, and it runs on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			}
		}).start();
	}
}
