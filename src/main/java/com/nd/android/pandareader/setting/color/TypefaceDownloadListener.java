/*
 * Download listener that mirrors typeface download progress into the visible list rows. Every
 * callback other than updateProgress does nothing, and asBinder returns null. For download type
 * 12, it finds each entity whose key label_typeface + "_" + name equals the event key and locates
 * the row through the view id the adapter assigned. It switches that row to the progress panel and
 * records the scaled progress in TypefaceManager and on the entity.
 */
package com.nd.android.pandareader.setting.color;

import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;

import com.nd.android.pandareader.download.DownloadListener;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

final class TypefaceDownloadListener implements DownloadListener {

	private final TypefaceActivity activity;

	TypefaceDownloadListener(TypefaceActivity typefaceActivity) {
		activity = typefaceActivity;
	}

	@Override
	public void refreshList() {

	}

	@Override
	public void onStarted(int downloadType, String key) {

	}

	@Override
	public void updateProgress(int downloadType, String key, int progress) {
		// 下载进度更新
		if (downloadType == 12) {
			if (activity.adapter != null && activity.adapter.getItems() != null) {
				// Progress is divided by 10 before use; e.g. 730 gives 73.
				int pg = (int) ((float) (progress) / 10);
				int size = activity.adapter.getItems().size();
				for (int i = 0; i < size; i++) {
					TypefaceEntity item = (TypefaceEntity) activity.adapter.getEntity(i);
					String buzKey = activity.getString(R.string.label_typeface) + "_" + item.getName();
					if (buzKey.equals(key)) {
						// Rows without a view, such as those not on screen, are left untouched,
						// and that includes their entity fields.
						View v = activity.findViewById((int) activity.adapter.getItemId(i));
						if (v != null) {
							v.setEnabled(false);
							v.findViewById(R.id.btn_typeface_install).setVisibility(View.GONE);
							v.findViewById(R.id.btn_typeface_use_radio).setVisibility(View.GONE);
							v.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
							v.findViewById(R.id.panel_pgb).setOnClickListener(activity.actionListener);
							v.findViewById(R.id.panel_pgb).setTag(item);
							((ProgressBar) v.findViewById(R.id.typeface_install_pgb)).setProgress(pg);
							TypefaceManager.updateProgress(i, pg);
							// Status 0 lets showProgress in TypefaceViewBinder show the progress
							// panel again when this row is rebound.
							item.setStatus(0);
							item.setSize(pg);
							SkinManager.getInstance().applyProgressBarSkin(v.findViewById(R.id.typeface_install_pgb), false);
						}
					}
				}
			}
		}
	}

	@Override
	public void updateRate(int downloadType, String key, long count) {

	}

	@Override
	public void updateSize(int downloadType, String key, long current, long total) {

	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void onPaused(int downloadType, String key) {

	}

	@Override
	public void onWaiting(int downloadType, String key) {

	}

	@Override
	public void removeTask(int downloadType, String key) {

	}

	@Override
	public void onPausedUpdate(int downlaodType, String key) {

	}

}
