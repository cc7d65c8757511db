/*
 * Applies the plug-in list screen's UI updates on the main thread in response to messages from the
 * loader. Message 1000 shows the list, 1100 shows the error page, and 1200 and 1300 show and hide
 * the waiting indicator. Cases 1000 and 1100 end by posting 1300 to this same handler. As a
 * result, the indicator started by 1200 is hidden only after the result is on screen.
 */
package com.nd.android.pandareader.plugin;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.pandareader_ssj.R;

final class PlugInCenterHandler extends Handler {
	/**
	 * 加载信息
	 */
	final static int HANDLE_MESSAGE_1000 = 1000;

	/**
	 * 加载失败
	 */
	final static int HANDLE_MESSAGE_1100 = 1100;

	/**
	 * 显示进度条
	 */
	final static int HANDLE_MESSAGE_1200 = 1200;

	/**
	 * 隐藏进度条
	 */
	final static int HANDLE_MESSAGE_1300 = 1300;

	final PlugInCenterActivity activity;

	PlugInCenterHandler(PlugInCenterActivity plugInCenterActivity) {
		super();
		activity = plugInCenterActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_MESSAGE_1100:
			// Queued rather than handled inline, so the indicator is hidden on a later pass of the
			// message loop.
			activity.handler.sendEmptyMessage(HANDLE_MESSAGE_1300);

			activity.findViewById(R.id.lv_more).setVisibility(View.GONE);

			LinearLayout panel = (LinearLayout) activity.findViewById(R.id.panel_error);
			panel.setVisibility(View.VISIBLE);

			// The panel is a view from the activity's layout, so create does not return null here
			// and show() can be called directly.
			activity.errorPage = ErrorPageView.create(activity, panel, activity.errorRetryListener);
			activity.errorPage.show();
			break;
		case HANDLE_MESSAGE_1200:
			if (!activity.isWaiting())
				activity.showWaiting(false, 1);
			break;
		case HANDLE_MESSAGE_1300:
			if (activity.isWaiting())
				activity.hideWaiting();
			break;

		case HANDLE_MESSAGE_1000:
			// A fresh adapter is built on each success message, bound to the plugInList the loader
			// has just set.
			activity.adapter = new PlugInListAdapter(activity);
			activity.adapter.setPlugIns(activity.plugInList);

			activity.findViewById(R.id.panel_error).setVisibility(View.GONE);

			activity.listView = (ListView) activity.findViewById(R.id.lv_more);
			activity.listView.setVisibility(View.VISIBLE);
			activity.listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
			activity.listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
			activity.listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
			activity.listView.setDividerHeight(0);
			activity.listView.setFooterDividersEnabled(true);
			activity.listView.setFadingEdgeLength(0);
			activity.listView.setOnItemClickListener(activity.itemClickListener);
			activity.listView.setAdapter(activity.adapter);

			activity.handler.sendEmptyMessage(HANDLE_MESSAGE_1300);
			break;
		}

		// Every message, including unknown ones, is also passed to the base Handler.
		super.handleMessage(msg);
	}

}
