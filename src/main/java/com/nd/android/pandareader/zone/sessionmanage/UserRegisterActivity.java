/*
 * Registration screen. It prefills the account from the GetResult extra and lets
 * RegisterClickListener validate and submit the form through RegisterTask. Through registerUser it
 * can also log in right after, with the same credentials. Listeners reach the input fields,
 * loginAtRegister and handler through package-private fields.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.zone.sessionmanage.login.LoginTask;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.CryptoUtil;

public class UserRegisterActivity extends BaseActivity
{
	private TextView mTitle;

	private TextView mBack;

	TextView mUsername;

	EditText mPwd;
	
	/**
	 * Read from the loginAtRegister extra in onCreate and passed to RegisterTask; it stays false
	 * when the intent has no extras.
	 */
	boolean loginAtRegister = false;

	EditText mConfirm;

	private Button mRegister;

	@Override
	public void onSkinChanged(boolean byShake)
	{
		super.onSkinChanged(byShake);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.session_user_register);

		// 注册界面
		mTitle = (TextView) findViewById(R.id.name_label);
		mTitle.setText(R.string.register);

		mBack = (TextView) findViewById(R.id.common_back);
		mBack.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		mBack.setText("");
		mBack.setOnClickListener(mBackListener);

		mUsername = (TextView) findViewById(R.id.input_user);
		// Shows the account passed by the caller; with no GetResult extra the field is left empty.
		mUsername.setText(getIntent().getStringExtra("GetResult"));

		mPwd = (EditText) findViewById(R.id.input_pwd);
		mPwd.setOnEditorActionListener(mInputActionListener);

		mConfirm = (EditText) findViewById(R.id.confirm_pwd);

		mRegister = (Button) findViewById(R.id.register);
		mRegister.setOnClickListener(mRegisterListener);

		if (getIntent() != null && getIntent().getExtras() != null)
		{
			loginAtRegister = getIntent().getExtras().getBoolean("loginAtRegister", false);
		}
	}

    @Override
	protected void onResume()
    {
		super.onResume();
	}

	private TextView.OnEditorActionListener mInputActionListener = new RegisterEditorActionListener(this);

	private View.OnClickListener mBackListener = new RegisterBackClickListener(this);

	/**
	 * Target of the message 1000 that RegisterBackClickListener posts.
	 */
	Handler handler = new RegisterHandler(this);
	
	
	/**
	 * Builds a SessionInfo as LoginClickListener does, but with auto-login forced to 1. It hands
	 * this to LoginTask with the flag true instead of a result Intent. An encryption exception
	 * here is not caught and reaches the caller.
	 */
	public final void registerUser(String userName, String passWord)
	{

		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.setAccount(userName);
		sessionInfo.setPassword(CryptoUtil.getInstance().encrypt("n7=7=7d", passWord));
		sessionInfo.setAutoLogin(1);
		sessionInfo.setRemember(1);
		sessionInfo.setLogin(1);
		LoginTask l = new LoginTask(UserRegisterActivity.this, sessionInfo, true);
		l.execute();		
	}

	// 注册
	private View.OnClickListener mRegisterListener = new RegisterClickListener(this);
}
