/*
 * Runs off the main thread and asks the bound download service for a task named from the plugin
 * label and plugin name. When that task exists, it switches to the progress panel on the UI
 * thread.
 */
package com.nd.android.pandareader.plugin;

import android.view.View;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 查询下载服务中是否已有该增强器的下载任务，有则显示下载进度而不是安装按钮
 */
final class EntryActionListener extends Thread {

	final PlugInDetailActivity activity;

	EntryActionListener(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Returns quietly when the service is not bound yet or no plugin is loaded, leaving the
		// buttons as they are.
		if (activity.downloadService == null || activity.plugIn == null)
			return;
		try {
			// Label and plugin name joined by an underscore; the check finds a task only when the
			// download was queued under exactly this name.
			String taskName = activity.getString(R.string.label_plugin) + "_" + activity.plugIn.getName();
			if (activity.downloadService.hasTask(taskName)) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
						activity.findViewById(R.id.btn_install).setVisibility(View.GONE);
						activity.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
					}
				});
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}
}
