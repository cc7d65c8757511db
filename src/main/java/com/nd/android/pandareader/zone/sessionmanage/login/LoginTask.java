/*
 * Signs in in the background while the screen shows a waiting indicator. The first constructor
 * always finishes the screen with the given result data. The second one finishes it, with null
 * data, only when finishOnLogin is true. The sign-in itself is UserLogin.login, whose Boolean
 * result decides the toast and whether the screen closes.
 */
package com.nd.android.pandareader.zone.sessionmanage.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.SessionInfo;
import com.nd.android.pandareader_ssj.R;

/**
 * Signs in in the background. On success the activity returns RESULT_OK with the given data and
 * finishes, or finishes when asked to; on failure it stays for another try.
 */
public final class LoginTask extends AsyncTask
{
	private final Activity activity;

	private final SessionInfo sessionInfo;

	/**
	 * Returned with RESULT_OK; always null for tasks made with the second constructor.
	 */
	private final Intent data;

	private final boolean finishOnLogin;

	public LoginTask(Activity activity, SessionInfo sessionInfo, Intent data)
	{
		this.activity = activity;
		this.sessionInfo = sessionInfo;
		this.data = data;
		this.finishOnLogin = true;
	}

	public LoginTask(Activity activity, SessionInfo sessionInfo, boolean finishOnLogin)
	{
		this.activity = activity;
		this.sessionInfo = sessionInfo;
		this.data = null;
		this.finishOnLogin = finishOnLogin;
	}

	/**
	 * Sends a request to the score service (the url carries the session id); the answer is not
	 * read.
	 */
	public static void requestScoreService(String url)
	{
		UserLogin.request(url);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Only screens based on BaseActivity have a waiting indicator; other activities sign in
		// without one.
		if (activity instanceof BaseActivity)
		{
			((BaseActivity) activity).showWaiting(false, 0);
		}
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// Autoboxed to a Boolean; a failed request or a rejected sign-in gives FALSE.
		return UserLogin.getInstance().login(sessionInfo);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		// The indicator is hidden before the result is examined, so it goes away on both success
		// and failure.
		if (activity instanceof BaseActivity)
		{
			((BaseActivity) activity).hideWaiting();
		}
		// Boolean.TRUE.equals also treats a null result as a failure.
		if (Boolean.TRUE.equals(result))
		{
			ToastUtil.show(R.string.login_successed);
			if (finishOnLogin)
			{
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		}
		else
		{
			ToastUtil.show(R.string.login_again);
		}
	}
}
