/*
 * Handles the download-menu entries via the clicked view's tag, an EntryActionListener. Actions 0,
 * 1 and 2 each log their own analytics event, dismiss the dialog, and, when the network is
 * available, call the owner's actionListener.onDowning with the same action code; without a
 * network they show a toast instead.
 */
package com.nd.android.pandareader.zone.chapter;

import android.view.View;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader_ssj.R;

final class ChapterMenuListener implements View.OnClickListener {
	
	final BatchDownloadButton owner;

	ChapterMenuListener(BatchDownloadButton button) {
		owner = button;
	}
	
	@Override
	public final void onClick(View view) {
		// Views without a tag, or with a tag of another type, and any other action code are
		// ignored.
		Object tag = view.getTag();
		if (tag != null) {
			if (tag instanceof EntryActionListener) {
				EntryActionListener listener = (EntryActionListener)tag;
				switch (listener.action) {
					case 0:
						AnalyticsHelper.logEvent(owner.activity, AnalyticsHelper.eventCode40006, 
								AnalyticsHelper.catalogMenuDownloadFree);
						owner.dismissDialog();
						// The dialog is dismissed before the network check, so it closes even when
						// the download cannot start.
						if (DownloadClient.isNetworkAvailable()) {
							if (owner.actionListener != null) {
								owner.actionListener.onDowning(0, null, null);
							}
						} else {
							ToastUtil.showToast(R.string.common_message_netConnectFail);
						}
						return;
					case 1:
						AnalyticsHelper.logEvent(owner.activity, AnalyticsHelper.eventCode40007, 
								AnalyticsHelper.catalogMenuDownload20);
						owner.dismissDialog();
						if (DownloadClient.isNetworkAvailable()) {
							if (owner.actionListener != null) {
								owner.actionListener.onDowning(1, null, null);
							}
						} else {
							ToastUtil.showToast(R.string.common_message_netConnectFail);
						}
						return;
					case 2:
						AnalyticsHelper.logEvent(owner.activity, AnalyticsHelper.eventCode40008, 
								AnalyticsHelper.catalogMenuDownloadAll);
						owner.dismissDialog();
						if (DownloadClient.isNetworkAvailable()) {
							if (owner.actionListener != null) {
								owner.actionListener.onDowning(2, null, null);
							}
						} else {
							ToastUtil.showToast(R.string.common_message_netConnectFail);
						}
						
						return;
				}
			}
		}
	}
}
