/*
 * Download callbacks for the detail screen. Only updateProgress does anything; the other callbacks
 * are empty and asBinder returns null. Progress is applied only for category 14 and a task name
 * made of the plug-in label string, "_" and the plug-in name, so other downloads leave the screen
 * alone.
 */
package com.nd.android.pandareader.plugin;

import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;

import com.nd.android.pandareader.download.DownloadListener;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

final class PlugInDownloadListener implements DownloadListener {

	final PlugInDetailActivity activity;
	PlugInDownloadListener(PlugInDetailActivity plugInDetailActivity) {
		activity = plugInDetailActivity;
	}

	@Override
	public final void refreshList() {

	}

	@Override
	public final void onPausedUpdate(int category, String name) {

	}

	@Override
	public final void removeTask(int category, String name) {

	}

	@Override
	public final void updateProgress(int category, String name, int percentage) {
		// Skipped while plugIn is still null, before the name comparison would dereference it.
		if (activity.plugIn != null
				&& category == 14
				&& (name.equals(activity.getString(R.string.label_plugin) + "_" + activity.plugIn.getName()))) {
			// Both buttons are hidden while the progress panel is shown.
			activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_install).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);

			((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress((int) (percentage / 10f));

			SkinManager.getInstance().applyTint(activity.findViewById(R.id.pgb_installing), false);
		}
	}

	@Override
	public final void onWaiting(int category, String name) {

	}

	@Override
	public final void onPaused(int category, String name) {

	}

	@Override
	public final IBinder asBinder() {
		return null;
	}

	@Override
	public final void updateSize(int category, String name, long length, long current) {

	}

	@Override
	public final void updateRate(int category, String name, long speed) {

	}

	@Override
	public final void onStarted(int category, String name) {

	}

}
