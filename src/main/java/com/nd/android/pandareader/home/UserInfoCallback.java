/*
 * Stores the user info that arrives in the session, then, when the home activity and its tab group
 * exist, gives the tab at index 2 the message icon if the user is signed in with a message count
 * above 0.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.bookshelf.UserInfo;
import com.nd.android.pandareader.common.view.DrawablePosition;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareader_ssj.R;

final class UserInfoCallback extends Callback {
	
	public final void onSuccess(Object data) {
		final UserInfo newUserInfo = (UserInfo) data;

		// A null result is stored too; only the tab update checks for null.
		SessionManager.setUserInfo(newUserInfo);

		// 刷新标签页账户图标
		if (newUserInfo != null && Pandareader.instance != null
				&& Pandareader.instance.tabGroup != null) {
			Pandareader.instance.tabGroup.setTabCompoundDrawable(
					2, DrawablePosition.TOP,
					((SessionManager.isLoggedIn() && newUserInfo.messageCount > 0) ? R.drawable.tab_accout_message_selector : R.drawable.tab_accout_selector));
		}
	}
}
