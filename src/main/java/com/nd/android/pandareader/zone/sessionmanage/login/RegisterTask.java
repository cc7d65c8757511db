/*
 * Sends the chosen account and password to the registration service in the background. The
 * password is encrypted before it is sent, and the plain one is kept for the next step. When the
 * server confirms, the new account is either signed in on the spot through the registration
 * screen, or returned to the caller as "GetResult" and "GetPassword" with RESULT_OK. A failure
 * shows the retry toast and leaves the screen open.
 */
package com.nd.android.pandareader.zone.sessionmanage.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.UserRegisterActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.CryptoUtil;
import com.nd.netprotocol.NdResultData;

/**
 * Registers the account with its password at the server. On success the new account is signed in
 * at once when asked to, or else handed back to the caller (GetResult, GetPassword).
 */
public final class RegisterTask extends AsyncTask
{
	private final UserRegisterActivity activity;

	private final String account;

	private final String password;

	private final boolean loginAtRegister;

	public RegisterTask(UserRegisterActivity activity, String account, String password, boolean loginAtRegister)
	{
		this.activity = activity;
		this.account = account;
		this.password = password;
		this.loginAtRegister = loginAtRegister;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		String encrypted = CryptoUtil.getInstance().encrypt("n7=7=7d", password);
		// Both values are URL-encoded, so characters such as '&' or '=' in them cannot break the
		// query string.
		byte[] data = UserLogin.request(ApplicationInit.serviceUrl + UserLogin.REGISTER_URL + "?account=" + UserLogin.encode(account)
				+ "&password=" + UserLogin.encode(encrypted));
		// Null when no answer arrived; onPostExecute treats that the same as a refusal.
		return data == null ? null : new NdResultData(data);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		NdResultData resultData = (NdResultData) result;
		if (resultData != null && resultData.result)
		{
			if (loginAtRegister)
			{
				// Gets the plain password, not the encrypted one.
				activity.registerUser(account, password);
			}
			else
			{
				Intent data = new Intent();
				data.putExtra("GetResult", account);
				// The caller receives the plain password, so it can sign in with it.
				data.putExtra("GetPassword", password);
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
