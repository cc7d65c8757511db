/*
 * Runs on the handler's thread once RandomAddThread posts its result. It hides the waiting
 * indicator, downloads the books in msg.obj, unticks each one and then refreshes the add button so
 * it matches the cleared selection; the null check lets an empty result pass.
 */
package com.nd.android.pandareader.shakeshare;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Message;

/**
 * Downloads the books RandomAddThread collected, then clears their selection.
 */
final class AddHandler extends Handler {
	final ShakeShareActivity activity;

	AddHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.isWaiting()) {
			activity.hideWaiting();
		}
		ArrayList books = (ArrayList) msg.obj;
		ShakeShareActivity.downloadBooks(activity, books);
		for (int i = 0; books != null && i < books.size(); i++) {
			((ShareItem) books.get(i)).setSelected(false);
		}
		activity.updateAddButton();
	}
}
