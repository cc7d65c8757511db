/*
 * Shows the bind state of three share accounts (sina, tengxun, souhu) and gives each bind button
 * its own listener. onCreate gets each auth helper once, then sets the icon, user name and button
 * text from whether each account is authorized. The show...Bound methods update the views later.
 * The refresh requests post messages 0 and 1 to ShareSetHandler.
 */
package com.nd.android.pandareader.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.NetworkChecker;
import com.nd.android.pandareader.share.platform.ShareAccountHelper;
import com.nd.android.pandareader.share.platform.SinaShareManager;
import com.nd.android.pandareader.share.platform.TencentShareManager;
import com.nd.android.pandareader.share.sina.SinaAuthHelper;
import com.nd.android.pandareader.share.tencent.TencentAccountChecker;
import com.nd.android.pandareader.share.tencent.TencentAuthStore;
import com.nd.android.pandareader_ssj.R;

public class ShareSetActivity extends BaseActivity {

	/**
	 * 新浪图标
	 */
	ImageView sinaIcon;
	/**
	 * 新浪用户
	 */
	TextView sinaUser;
	/**
	 * 新浪操作
	 */
	Button sinaBindButton;
	/**
	 * 腾讯图标
	 */
	ImageView tencentIcon;
	/**
	 * 腾讯用户
	 */
	TextView tencentUser;
	/**
	 * 腾讯操作
	 */
	Button tencentBindButton;
	/**
	 * 搜狐图标
	 */
	ImageView sohuIcon;
	/**
	 * 搜狐用户
	 */
	TextView sohuUser;
	/**
	 * 搜狐操作
	 */
	Button sohuBindButton;

	/**
	 * 显示名称
	 */
	private TextView sinaName;
	/**
	 * 返回控件
	 */
	private TextView backButton;

	SinaAuthHelper sinaAuth;
	TencentAccountChecker tencentAuth;
	/**
	 * Also typed SinaAuthHelper, but obtained from ShareAccountHelper.getSohuAuth.
	 */
	SinaAuthHelper sohuAuth;

	private Handler handler = new ShareSetHandler(this);

	/**
	 * 检查网络，不可用时提示并隐藏等待框
	 */
	static boolean checkNetwork(ShareSetActivity activity) {
		// Returns false after showing a toast and hiding the waiting dialog when there is no
		// connection.
		boolean connected;
		if (!NetworkChecker.isConnected()) {
			ToastUtil.show(activity.getString(R.string.common_message_netConnectFail));
			activity.hideWaiting();
			connected = false;
		} else {
			connected = true;
		}
		return connected;
	}

	public final void showSohuBound() {
		// Views are null until onCreate assigns them; before that, these methods change nothing.
		if (sohuIcon != null) {
			sohuIcon.setImageResource(R.drawable.sohu_in_icon);
		}
		// Only the icon and the button change here; the souhu user label keeps its current text
		// and visibility.
		if (sohuBindButton != null) {
			sohuBindButton.setText(getString(R.string.unbind));
		}
	}

	public final void showSinaBound() {
		if (sinaIcon != null) {
			sinaIcon.setImageResource(R.drawable.sina_in_icon);
		}
		if (sinaBindButton != null) {
			sinaBindButton.setText(getString(R.string.unbind));
		}
	}

	public final void showTencentBound() {
		if (tencentIcon != null) {
			tencentIcon.setImageResource(R.drawable.tencent_in_icon);
		}
		if (tencentBindButton != null) {
			tencentBindButton.setText(getString(R.string.unbind));
		}
		// 绑定成功之后，显示绑定昵称
		if (tencentUser != null) {
			// Unlike the sina and souhu versions, this also fills the user label from the stored
			// "NAME" value and shows it.
			tencentUser.setText(TencentAuthStore.getValue(
					ShareSetActivity.this,
					"NAME"));
			tencentUser.setVisibility(View.VISIBLE);
		}
	}

	public final void requestSinaRefresh() {
		// Posts rather than refreshing directly, so the refresh runs later on the handler's
		// looper.
		handler.sendEmptyMessage(0);
	}

	public final void requestTencentRefresh() {
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 授权回调
		if (SinaShareManager.sinaAuthorizer != null) {
			// The authorizer is static and shared, so any result reaches it while it exists.
			SinaShareManager.sinaAuthorizer.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_share_set);

		sinaName = (TextView) findViewById(R.id.name_label);
		sinaName.setText(R.string.share_setting);

		backButton = (TextView) findViewById(R.id.common_back);
		backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backButton.setOnClickListener(new ShareSetCloseListener(this));
		
		// Each auth helper is fetched only if still null.
		if (sinaAuth == null) {
			sinaAuth = ShareAccountHelper.getSinaAuth(this);
		}
		sinaIcon = (ImageView) findViewById(R.id.sina_img);
		sinaUser = (TextView) findViewById(R.id.sina_user);
		sinaBindButton = (Button) findViewById(R.id.sina_bind);
		sinaBindButton.setOnClickListener(new SinaUnbindListener(this));
		// A valid session shows the bound icon, the stored user name and an unbind label.
		// Otherwise the user label is emptied and hidden, and the button reads bind.
		if (sinaAuth.isSessionValid()) {
			sinaIcon.setImageResource(R.drawable.sina_in_icon);
			sinaUser.setText(ShareAccountHelper.getSinaUserName(this));
			sinaUser.setVisibility(View.VISIBLE);
			sinaBindButton.setText(getString(R.string.unbind));
		} else {
			sinaIcon.setImageResource(R.drawable.sina_out_icon);
			sinaUser.setText("");
			sinaUser.setVisibility(View.GONE);
			sinaBindButton.setText(getString(R.string.bind));
		}

		if (tencentAuth == null) {
			// The result is stored, but the state below is decided by
			// TencentAccountChecker.isNotAuthorized, not by this object.
			tencentAuth = TencentShareManager.initTencent(ShareSetActivity.this);
		}
		tencentIcon = (ImageView) findViewById(R.id.tengxun_img);
		tencentUser = (TextView) findViewById(R.id.tengxun_user);
		tencentBindButton = (Button) findViewById(R.id.tengxun_bind);
		tencentBindButton.setOnClickListener(new TencentUnbindListener(this));
		// The test is inverted compared with sina and souhu: the not-authorized branch comes
		// first.
		if (TencentAccountChecker.isNotAuthorized(ShareSetActivity.this)) {
			tencentIcon.setImageResource(R.drawable.tencent_out_icon);
			tencentUser.setText("");
			tencentUser.setVisibility(View.GONE);
			tencentBindButton.setText(getString(R.string.bind));
		} else {
			tencentIcon.setImageResource(R.drawable.tencent_in_icon);
			tencentUser.setText(TencentAuthStore.getValue(
					ShareSetActivity.this,
					"NAME"));
			tencentUser.setVisibility(View.VISIBLE);
			tencentBindButton.setText(getString(R.string.unbind));
		}

		if (sohuAuth == null) {
			sohuAuth = ShareAccountHelper.getSohuAuth(this);
		}
		sohuIcon = (ImageView) findViewById(R.id.souhu_img);
		sohuUser = (TextView) findViewById(R.id.souhu_user);
		sohuBindButton = (Button) findViewById(R.id.souhu_bind);
		sohuBindButton.setOnClickListener(new SohuUnbindListener(this));
		if (sohuAuth.isSessionValid()) {
			sohuIcon.setImageResource(R.drawable.sohu_in_icon);
			sohuUser.setText(ShareAccountHelper.getSohuUserName(this));
			sohuUser.setVisibility(View.VISIBLE);
			sohuBindButton.setText(getString(R.string.unbind));
		} else {
			sohuIcon.setImageResource(R.drawable.sohu_out_icon);
			sohuUser.setText("");
			sohuUser.setVisibility(View.GONE);
			sohuBindButton.setText(getString(R.string.bind));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only on the first key-down and only if canClickBack allows it. Returning
		// false reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (canClickBack()) {
				finish();
			}
		}
		return false;
	}
	
}
