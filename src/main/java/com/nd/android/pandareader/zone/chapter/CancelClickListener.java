/*
 * Cancels the dialog whose button was clicked and keeps a reference to the batch download button
 * passed in at construction.
 */
package com.nd.android.pandareader.zone.chapter;

import android.content.DialogInterface;

/**
 * 充值对话框取消按钮单击事件
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

	/**
	 * 所属批量下载按钮
	 */
	final BatchDownloadButton owner;

	/**
	 * 构造函数
	 * 
	 * @param owner
	 *            所属批量下载按钮
	 */
	CancelClickListener(final BatchDownloadButton owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
