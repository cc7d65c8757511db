/*
 * Registered as the service's callback by DownloadPanelServiceConnection, it acts only on reports
 * whose id matches the window's task checksum: it draws progress and closes the window when the
 * task is removed. The other callbacks do nothing.
 */
package com.nd.android.pandareader.download;

import android.os.IBinder;

/**
 * Shows the progress of the window's download; the window closes when the task is removed.
 */
final class DownloadPanelListener implements DownloadListener {
	final DownloadPanel panel;

	DownloadPanelListener(DownloadPanel panel) {
		this.panel = panel;
	}

	private boolean isMine(String id) {
		return panel.downloadData != null && id != null && id.equals(panel.downloadData.getChecksum());
	}

	@Override
	public final IBinder asBinder() {
		return null;
	}

	@Override
	public final void onPausedUpdate(int type, String id) {
	}

	@Override
	public final void onPaused(int type, String id) {
	}

	@Override
	public final void onStarted(int type, String id) {
	}

	@Override
	public final void onWaiting(int type, String id) {
	}

	@Override
	public final void refreshList() {
	}

	/** Progress in tenths of a percent, as the bar counts to 1000. */
	@Override
	public final void updateProgress(int type, final String id, final int progress) {
		// Posted to the main thread because the service may call from another thread, and views
		// can be touched only there.
		panel.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isMine(id)) {
					panel.progressBar.setProgress(progress);
					// Integer division, e.g. 455 shows "45%".
					panel.progressText.setText((progress / 10) + "%");
				}
			}
		});
	}

	@Override
	public final void updateRate(int type, String id, long rate) {
	}

	@Override
	public final void updateSize(int type, String id, long sizeCompleted, long sizeTotal) {
	}

	@Override
	public final void removeTask(int type, String id) {
		if (isMine(id)) {
			panel.finish();
		}
	}
}
