/*
 * Runs the logout off the main thread. doInBackground clears the login flags of the stored
 * SessionInfo, saves it and logs out through SessionManager. onPostExecute then runs back on the
 * main thread, hands the text and action id to the callback as extras and reports the result.
 */
package com.nd.android.pandareader.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.nd.android.pandareader.zone.sessionmanage.SessionDatabase;
import com.nd.android.pandareader.zone.sessionmanage.SessionInfo;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * Logs the user out once the logout was confirmed, in memory and in the stored session, then tells
 * the callback whether a session was ended (Boolean).
 */
final class ConfirmTask extends AsyncTask<String, Void, Boolean> {

	final ConfirmClickListener owner;
	private final Activity activity;
	private final String text;
	private final int actionId;
	private final Callback callback;

	ConfirmTask(ConfirmClickListener owner, Activity activity, String text, int actionId, Callback callback) {
		this.owner = owner;
		this.activity = activity;
		this.text = text;
		this.actionId = actionId;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The login state is read before the logout, so the result reports whether a session was
		// active rather than the state afterwards.
		boolean loggedIn = SessionManager.isLoggedIn();
		SessionInfo info = SessionManager.getSessionInfo();
		if (info != null) {
			// the stored session stays in the account list but no longer signs in at the next start
			info.setLogin(0);
			info.setAutoLogin(0);
			SessionDatabase.save(info, activity);
		}
		// This runs even when there is no SessionInfo, so memory is cleared whether or not
		// anything was saved.
		SessionManager.logout(null, null);
		return Boolean.valueOf(loggedIn);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			// The extras are set before onSuccess so the callback can read them while handling the
			// result.
			callback.addExtra("text", text).addExtra("actionId", Integer.valueOf(actionId));
			callback.onSuccess(result);
		}
	}
}
