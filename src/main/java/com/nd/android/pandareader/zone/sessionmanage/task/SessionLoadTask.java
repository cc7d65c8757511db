/*
 * Restores the saved session when the app starts. It loads the session marked as logged in and
 * makes it current. When that session has automatic login on, it signs in again. The callback gets
 * TRUE only after a successful sign-in: FALSE when nothing was saved, when automatic login is off,
 * or when the sign-in fails.
 */
package com.nd.android.pandareader.zone.sessionmanage.task;

import android.content.Context;
import android.os.AsyncTask;

import com.nd.android.pandareader.zone.sessionmanage.SessionDatabase;
import com.nd.android.pandareader.zone.sessionmanage.SessionInfo;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.login.UserLogin;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * Loads the session stored as logged in when the app starts and, when it logs in automatically,
 * signs it in; the callback gets whether a session is now logged in.
 */
public final class SessionLoadTask extends AsyncTask
{
	private final Context context;

	private final Callback callback;

	public SessionLoadTask(Context context, Callback callback)
	{
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		SessionInfo info = SessionDatabase.findLoggedIn(context);
		if (info == null)
		{
			return Boolean.FALSE;
		}
		// The saved session becomes current even when automatic login is off, so the account is
		// known without signing in.
		SessionManager.setSession(info.getAccount(), info);
		// Only a value of exactly 1 triggers automatic login.
		if (info.getAutoLogin() == 1)
		{
			return UserLogin.getInstance().autoLogin();
		}
		return Boolean.FALSE;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		if (callback != null)
		{
			// Runs on the UI thread with a Boolean result.
			callback.onSuccess(result);
		}
	}
}
