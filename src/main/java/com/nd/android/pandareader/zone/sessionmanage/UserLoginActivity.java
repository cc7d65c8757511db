/*
 * Login screen. It fills an account drop-down from remembered rows in SessionDatabase and wires
 * its buttons to separate listener classes, with LoginClickListener submitting the form. Those
 * listeners reach the views and mHandler through package-private fields, which stay null until
 * onCreate binds them. A successful result from request 1 fills the fields and arms mRunTask, so
 * onResume clicks Login once automatically. Back, by key or by button, clears the session and
 * returns RESULT_OK with the caller's flags when nobody is signed in.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.Wait;
import com.nd.android.pandareader_ssj.R;

import java.util.List;

public class UserLoginActivity extends BaseActivity
{
	private TextView mTitle;

	private TextView mBack;

	private TextView mRegister;

	/**
	 * Package-private so LoginClickListener and LoginBackClickListener can read and focus the
	 * inputs.
	 */
	AutoCompleteTextView mUsername;

	EditText mPwd;
	
	/**
	 * Serves as the auto-login checkbox through its selected state, which LoginClickListener
	 * reads; it starts selected.
	 */
	TextView mAutoPwd;

	private Button mLogin;

	Context mContext;

	private TextView mFindPassword;
	
	/**
	 * Set by a successful request-1 result and consumed by onResume to trigger one automatic
	 * login.
	 */
	private boolean mRunTask=false;

	@Override
	public ActivityType getActivityType()
	{
		return ActivityType.user_login;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// Request code 1 returns the account in GetResult and the password in GetPassword, and
			// both replace the field contents.
			case 1:
				if (resultCode == RESULT_OK)
				{
					if (mUsername != null)
						mUsername.setText(data.getStringExtra("GetResult")); // 注册ID

					if (mPwd != null)
						mPwd.setText(data.getStringExtra("GetPassword")); // 密码
					
					if (mLogin != null)
					{
						// The click is deferred to onResume, which runs after onActivityResult,
						// rather than happening here.
						mRunTask = true;
					}
				}
				break;

			default:
				break;
		}
		
		// Runs for every result, whatever the request code or result code.
		Wait.disable();
	}

	@Override
	public void onSkinChanged(boolean byShake)
	{
		super.onSkinChanged(byShake);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		mRunTask = false;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.session_user_login);

		// 登录界面
		mContext = this.getBaseContext();

		SessionDatabase db = new SessionDatabase();
		
		List<SessionInfo> users = db.queryAll(mContext);
		
		// Drops accounts whose remember is 0 in place. The i-- re-checks the element that slid
		// into the freed slot: removing index 1 of [a,b,c] checks c at index 1 next.
		for ( int i = 0 ; i < users.size() ; i++) 
		{
			SessionInfo sessionInfo = users.get(i);
			if (sessionInfo.getRemember() == 0)
			{
				users.remove(i);
				i--;
			}
		}

		// The remaining accounts, in query order, become the suggestion list.
		String[] array = new String[users.size()];
		for (int i = 0; i < users.size(); i++)
		{
			array[i] = users.get(i).getAccount();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, array);

		mTitle = (TextView) findViewById(R.id.name_label);
		mTitle.setText(R.string.login);

		mBack = (TextView) findViewById(R.id.common_back);
		mBack.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		mBack.setText("");
		mBack.setOnClickListener(mBackListener);

		mRegister = (TextView) findViewById(R.id.right_view);
		mRegister.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
		mRegister.setText(R.string.register);
		mRegister.setVisibility(View.VISIBLE);
		mRegister.setOnClickListener(mRegisterListener);

		mUsername = (AutoCompleteTextView) findViewById(R.id.input_user);
		mUsername.setAdapter(adapter);
		mUsername.setThreshold(0);
		mUsername.setOnEditorActionListener(mInputActionListener);
		
		mPwd = (EditText) findViewById(R.id.input_pwd);
		
		mAutoPwd = (TextView) findViewById(R.id.check_auto);
		mAutoPwd.setOnClickListener(mAutoLoginClickListener);
		mAutoPwd.setSelected(true);
		
		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(mLoginListener);
		
		mFindPassword = (TextView)findViewById(R.id.searchId);
		mFindPassword.setOnClickListener(mSearchIdListener);
		
		// Defaults to the last remembered account; a logged-in row found below takes precedence.
		if ( array.length > 0 )
			mUsername.setText(array[array.length - 1]);
		
		// 存在默认会话时，使用其账号并将焦点移至密码框
		SessionInfo info = SessionDatabase.findLoggedIn(mContext);
		// findLoggedIn ignores remember, so its account can be filled in even when absent from the
		// suggestions; focus then moves to the password.
		if ( info != null )
		{
			mUsername.setText(info.getAccount());
			mPwd.requestFocus();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean ret = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Applies the same rule as LoginHandler, but finishes at once and consumes the key.
            // With a session, Back falls through to the base class.
            if ((SessionManager.getLoginUser()==null || !SessionManager.hasSession()))
            {
        		SessionManager.setSession(null, null);
        		
        		Intent data = new Intent();
        		data.putExtra("key_auto_scroll", getIntent().getBooleanExtra("key_auto_scroll", false));
        		data.putExtra("key_auto_playbook", getIntent().getBooleanExtra("key_auto_playbook", false));
        		setResult(RESULT_OK,data);        		
        		
        		this.finish();
            	ret = true;
            }
        }
    	return ret || super.onKeyDown(keyCode, event);
    }	

	/**
	 * Field initializers run when the object is built, before onCreate, so every listener exists
	 * when the views are wired. Each one holds this activity and reads its views only when
	 * clicked.
	 */
	Handler mHandler = new LoginHandler(this);
	
	private TextView.OnEditorActionListener mInputActionListener = new LoginEditorActionListener(this);

	private View.OnClickListener mBackListener = new LoginBackClickListener(this);
	
	private View.OnClickListener mAutoLoginClickListener = new AutoLoginClickListener(this);
	
	private View.OnClickListener mLoginListener = new LoginClickListener(this);

	private View.OnClickListener mSearchIdListener = new SearchIdClickListener(this);

	@Override
	protected void onResume()
	{
		// Runs the pending login once, before the base onResume. Clicking Login lets
		// LoginClickListener validate and submit the filled fields.
		if (mRunTask)
		{
			mRunTask  = false;
			mLogin.performClick();
		}

		super.onResume();
	}

	// 注册
	private View.OnClickListener mRegisterListener = new LoginRegisterClickListener(this);

}
