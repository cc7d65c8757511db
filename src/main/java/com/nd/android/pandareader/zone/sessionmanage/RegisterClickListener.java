/*
 * Validates the registration form and, if it passes, starts RegisterTask with the account, the
 * plain password and the activity's loginAtRegister flag. A failed check shows a toast and returns
 * focus to the password field.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.login.RegisterTask;
import com.nd.android.pandareader_ssj.R;

final class RegisterClickListener implements View.OnClickListener
{
	final UserRegisterActivity activity;
	
	RegisterClickListener(UserRegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (activity.mUsername != null && activity.mPwd != null && activity.mConfirm != null)
		{
			String id = activity.mUsername.getText().toString();

			String pwd = activity.mPwd.getText().toString();

			String confirm = activity.mConfirm.getText().toString();

			// The length check comes before the comparison, so a six-character password fails even
			// when both fields match.
			if (pwd.length() < 7)
			{
				ToastUtil.showToast(R.string.session_message_passwordError);
				activity.mPwd.requestFocus();
			}
			else if (!pwd.equals(confirm))
			{
				ToastUtil.showToast(R.string.session_message_passwordRepeatError);
				activity.mPwd.requestFocus();
			}
			else
			{
				// 提交注册请求
				RegisterTask l = new RegisterTask(activity, id, pwd, activity.loginAtRegister);
				// The account field is passed as typed.
				l.execute();
			}
		}
	}
}
