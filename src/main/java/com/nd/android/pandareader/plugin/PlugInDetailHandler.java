/*
 * Main-thread switch for the detail screen, fed by PlugInInfoLoader and the install threads of
 * this package.
 */
package com.nd.android.pandareader.plugin;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader_ssj.R;

/**
 * 增强器详情的消息：1100 加载失败，1200/1300 显示/隐藏进度并刷新状态，1400 立即安装，2000 显示详情
 */
final class PlugInDetailHandler extends Handler {

	final PlugInDetailActivity activity;

	PlugInDetailHandler(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case PlugInCenterHandler.HANDLE_MESSAGE_1100:
			if (activity.isWaiting())
				activity.hideWaiting();
			activity.showErrorPage();
			break;
		case PlugInCenterHandler.HANDLE_MESSAGE_1200:
			if (!activity.isWaiting())
				activity.showWaiting(false, 1);
			break;
		case PlugInCenterHandler.HANDLE_MESSAGE_1300:
			if (activity.isWaiting())
				activity.hideWaiting();
			activity.refreshState();
			break;
		case 1400:
			if (activity.plugIn != null && !activity.plugIn.isUsed())
				activity.findViewById(R.id.btn_install).performClick();
			break;
		case 2000:
			if (activity.isWaiting())
				activity.hideWaiting();
			// With no plugin after loading, the error page is shown instead of the details.
			if (activity.plugIn != null)
				activity.showPlugInInfo();
			else
				activity.showErrorPage();
			break;
		}
		// The base handler runs after the switch for every code, including codes not listed.
		super.handleMessage(msg);
	}
}
