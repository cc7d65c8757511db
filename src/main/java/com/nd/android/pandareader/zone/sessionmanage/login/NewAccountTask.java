/*
 * Starts a registration in two steps. The background step asks the server for a new account, using
 * the shared GET helper, and reads the account text from the answer. The UI step then opens the
 * registration screen with that text under "GetResult", along with whether the screen should sign
 * in by itself. The screen is opened with request code 1, so the caller's onActivityResult gets
 * back what it returns.
 */
package com.nd.android.pandareader.zone.sessionmanage.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.UserRegisterActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdResultData;

/**
 * Starts a registration: asks the server for a new account id, then opens the registration screen
 * with it (request code 1), which returns the account and password chosen.
 */
public final class NewAccountTask extends AsyncTask
{
	private final Activity activity;

	private final boolean loginAtRegister;

	public NewAccountTask(Activity activity, boolean loginAtRegister)
	{
		this.activity = activity;
		this.loginAtRegister = loginAtRegister;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		byte[] data = UserLogin.request(ApplicationInit.serviceUrl + UserLogin.NEW_ACCOUNT_URL);
		if (data == null)
		{
			// No answer (network error or a non-200 status) leads to the retry toast below.
			return null;
		}
		NdResultData resultData = new NdResultData(data);
		// The result must be a String, because onPostExecute casts it to one.
		return resultData.resultMessage;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		// Also reached when the answer holds no message, so the registration screen is never
		// opened without an account.
		if (result == null)
		{
			ToastUtil.show(R.string.login_again);
			return;
		}
		Intent intent = new Intent(activity, UserRegisterActivity.class);
		intent.putExtra("GetResult", (String) result);
		intent.putExtra("loginAtRegister", loginAtRegister);
		activity.startActivityForResult(intent, 1);
	}
}
