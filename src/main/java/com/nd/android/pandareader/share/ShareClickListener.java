/*
 * Handles ShareActivity's two buttons: back cancels, and complete validates the text and passes it
 * to the sender that matches shareType. Each path that closes the activity first hides the soft
 * keyboard and sets a result. It then posts message 1200 to the activity's handler after 150 ms,
 * which hides the waiting dialog and finishes.
 */
package com.nd.android.pandareader.share;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.share.platform.SinaShareManager;
import com.nd.android.pandareader.share.platform.SohuShareManager;
import com.nd.android.pandareader.share.platform.TencentShare;
import com.nd.android.pandareader.share.platform.TencentShareManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.wxapi.WXShareHelper;
import com.nd.android.pandareader_ssj.R;

final class ShareClickListener implements View.OnClickListener {
	final ShareActivity activity;

	ShareClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_note_back:
			ReaderUtils.hideSoftKeyboard(activity.editText);
			activity.setResult(Activity.RESULT_CANCELED);
			activity.handler.sendEmptyMessageDelayed(1200, 150);
			break;
		// 完成
		case R.id.btn_note_complete:
			activity.showWaiting(1);
			String sendContent = ShareActivity.getValidContent(activity);
			// 如果分享文字为空，提示框消失
			if (TextUtils.isEmpty(sendContent)) {
				activity.hideWaiting();
			} else {
				// The edited text replaces the summary first, because the qq path reads it from
				// shareData rather than from sendContent.
				activity.shareData.setSummary(sendContent);
				if ("sina".equals(activity.shareType)) {
					SinaShareManager.postStatus(activity, sendContent);
				} else if ("tengxun".equals(activity.shareType)) {
					TencentShareManager.fetchTencentInfo(activity, sendContent);
				} else if ("souhu".equals(activity.shareType)) {
					SohuShareManager.postStatus(activity, sendContent);
				} else if ("weixin".equals(activity.shareType)) {
					// The second argument is 0 for weixin and 1 for weixinCircle.
					WXShareHelper.newInstance(activity).sendText(sendContent, 0);
				} else if ("weixinCircle".equals(activity.shareType)) {
					WXShareHelper.newInstance(activity).sendText(sendContent, 1);
				} else if ("qq".equals(activity.shareType)) {
					TencentShare.shareToTencent(activity, activity.shareData);
				}

				// For weixinCircle the activity stays open with its waiting dialog. Every other
				// source closes with RESULT_OK, including one that matched no branch.
				if (!"weixinCircle".equals(activity.shareType)) {
					// 关闭键盘并退出
					ReaderUtils.hideSoftKeyboard(activity.editText);
					activity.setResult(Activity.RESULT_OK, null);
					activity.handler.sendEmptyMessageDelayed(1200, 150);
				}
			}
			break;
		}
	}
}
