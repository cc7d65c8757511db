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
	public final void onCancel() {

	}

	@Override
	public final void onError(int category, String name) {

	}

	@Override
	public final void onFinish(int category, String name) {

	}

	@Override
	public final void onProgress(int category, String name, int percentage) {
		if (activity.plugIn != null
				&& category == 14
				&& (name.equals(activity.getString(R.string.label_plugin) + "_" + activity.plugIn.getName()))) {
			activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_install).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);

			((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress((int) (percentage / 10f));

			SkinManager.getInstance().applyTint(activity.findViewById(R.id.pgb_installing), false);
		}
	}

	@Override
	public final void onResume(int category, String name) {

	}

	@Override
	public final void onPause(int category, String name) {

	}

	@Override
	public final IBinder asBinder() {
		return null;
	}

	@Override
	public final void onSizeChanged(int category, String name, long length, long current) {

	}

	@Override
	public final void onSpeedChanged(int category, String name, long speed) {

	}

	@Override
	public final void onStart(int category, String name) {

	}

}
