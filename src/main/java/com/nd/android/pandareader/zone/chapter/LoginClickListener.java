/*
 * Handles the confirm button of the recharge dialog. It dismisses the dialog, then checks whether
 * an account is stored. With no account, it clears any session and opens the login screen for a
 * result. Otherwise it opens recharge and closes the current screen if it is a TRO chapter
 * activity.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.novelzone.TROChapterActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

/**
 * 充值对话框确定按钮单击事件
 * 
 */
final class LoginClickListener implements DialogInterface.OnClickListener {

	/**
	 * 所属Activity
	 */
	private final Activity activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            所属Activity
	 */
	LoginClickListener(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * 单击事件
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();

		Activity activity = this.activity;

		// 未登录
		if (TextUtils.isEmpty(SessionManager.getAccount())) {
			// Both the account and the token are cleared so the login screen starts from an empty
			// session.
			SessionManager.setAccount(null, null);
			// 清除当前账号
			SessionManager.setToken(null);
			Intent i = new Intent(this.activity, UserLoginActivity.class);
			// Request code 4500 is the same one dispatchMessage uses for its login path.
			this.activity.startActivityForResult(i, 4500);
		} else {
			NdActionHelper actionHelper = NdActionHelper
					.create(this.activity);
			actionHelper.goToRecharge();
			// 充值时，如果当前是TRO界面，则关闭
			if (this.activity != null
					&& this.activity instanceof TROChapterActivity) {
				this.activity.finish();
			}
		}
	}

}
