/*
 * Handles the cancel button of the recharge dialog. It cancels the dialog and sets two
 * purchase-hint flags. It then closes the screen if it is a TRO chapter activity and notifies the
 * completion callback.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.novelzone.TROChapterActivity;

/**
 * 充值对话框取消按钮单击事件
 * 
 */
final class RechargeClickListener implements DialogInterface.OnClickListener {

	/**
	 * 所属Activity
	 */
	private final Activity activity;

	/**
	 * 回调接口
	 */
	private final CompletionCallback completionCallback;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            所属Activity
	 * @param completionCallback
	 *            回调接口
	 */
	RechargeClickListener(final Activity activity,
			final CompletionCallback completionCallback) {
		this.activity = activity;
		this.completionCallback = completionCallback;
	}

	/**
	 * 单击事件
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();

		// Both purchase-hint flags are set before the screen closes or the callback runs.
		ReaderUtils.setPurchaseHintTmp(true);
		ReaderUtils.setPurchaseHintHidden(true);

		// 如果当前是TRO界面，则关闭
		if (activity != null && activity instanceof TROChapterActivity) {
			activity.finish();
		}

		// The callback is optional, and a null callback is skipped.
		if (completionCallback != null) {
			completionCallback.onRecharged();
		}
	}

}
