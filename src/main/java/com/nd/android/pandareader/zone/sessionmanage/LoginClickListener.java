/*
 * Submits the login form. It reads the account and password from the activity's fields and checks
 * that neither is empty. It then hands a SessionInfo holding the encrypted password to LoginTask,
 * together with a result Intent. Empty input only shows a toast and refocuses that field, and
 * nothing is sent.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.login.LoginTask;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.CryptoUtil;
import com.nd.android.pandareaderlib.util.LogUtils;

final class LoginClickListener implements View.OnClickListener
{
	final UserLoginActivity activity;
	
	LoginClickListener(UserLoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Does nothing until onCreate has bound all three views.
		if (activity.mUsername != null && activity.mPwd != null && activity.mAutoPwd != null)
		{
			String id = activity.mUsername.getText().toString();

			String pwd = activity.mPwd.getText().toString();

			String encryptedPwd = null;
			
			try
			{
				// Encryption runs before validation; an exception is only logged and leaves
				// encryptedPwd null.
				encryptedPwd = CryptoUtil.getInstance().encrypt("n7=7=7d", pwd);
			}
			catch (Exception e)
			{
				LogUtils.error(e);
			}

			boolean autoLogin = activity.mAutoPwd.isSelected();
			
			if (id.length() == 0)
			{
				ToastUtil.showToast(R.string.session_message_91AcountError);
				activity.mUsername.requestFocus();
			}
			else if (pwd.length() == 0)
			{
				ToastUtil.showToast(R.string.session_message_passwordError);
				activity.mPwd.requestFocus();
			}
			else
			{
				SessionInfo sessionInfo = new SessionInfo();
				sessionInfo.setAccount(id);
				sessionInfo.setPassword(encryptedPwd);
				// A selected auto-login box maps to 1 and an unselected one to 0; remember and
				// login are always 1 for a submitted login.
				sessionInfo.setAutoLogin(autoLogin?1:0);
				sessionInfo.setRemember(1);
				sessionInfo.setLogin(1);
				
				Intent data = new Intent();
				// Passes the caller's auto-scroll and auto-playbook flags on to the result, each
				// defaulting to false.
				data.putExtra("key_auto_scroll", activity.getIntent().getBooleanExtra("key_auto_scroll", false));
				data.putExtra("key_auto_playbook", activity.getIntent().getBooleanExtra("key_auto_playbook", false));
				
				// randomShareBook is copied only when the caller supplied it, so the result can
				// tell an absent value from false.
				if (activity.getIntent() != null && activity.getIntent().getExtras() != null && activity.getIntent().getExtras().containsKey("randomShareBook"))
				{
					data.putExtra("randomShareBook", activity.getIntent().getBooleanExtra("randomShareBook", false));
				}
				
				LoginTask l = new LoginTask(activity, sessionInfo, data);
				l.execute();
			}
		}
	}
}
