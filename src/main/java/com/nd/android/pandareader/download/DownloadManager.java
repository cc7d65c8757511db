/*
 * Lists stored downloads in a ListView backed by DownloadListAdapter and keeps a count label in
 * step with the list. The list is loaded from DownloadTaskStore on create and reloaded on resume
 * when the store raises its refresh flag. On create the activity binds to DownloadManagerService
 * through ServiceBinder, and on destroy it unbinds with the same connection object. Static helpers
 * build the operation choice dialog and the delete confirmation, and they remove the entry at
 * selectedPosition from the list and, through updateBinder when it is set, from the service.
 */
package com.nd.android.pandareader.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;

public class DownloadManager extends BaseActivity {

	/**
	 * Shows 0 when downloadList is null, otherwise the current list size.
	 */
	final void updateDownloadCount() {
		final TextView t = (TextView) findViewById(R.id.download_num);
		t.setText(getString(R.string.label_download_number, downloadList == null ? 0 : downloadList.size()));
	}

	/**
	 * The delete dialog is built on first use and kept in deleteDialog, so later calls only show
	 * it again.
	 */
	static void showDeleteDialog(DownloadManager manager) {
		if (manager.deleteDialog == null) {
			manager.deleteDialog = new DialogBuilder(manager)
					.setMessage(manager.getString(R.string.common_dialog_delMsg))
					.setPositiveButton(manager.getString(R.string.common_button_confirm),
							new DeleteConfirmListener(manager))
					.setNegativeButton(manager.getString(R.string.common_button_cancel),
							new DeleteCancelListener(manager))
					.create();
		}
		manager.deleteDialog.show();
	}

	/** Removes the selected download from the service and from the list. */
	static void deleteSelectedTask(DownloadManager manager) {
		// A null list or an index outside 0..size-1 returns with nothing changed; for example,
		// position 3 in a list of 3 items is rejected.
		if (manager.downloadList == null || manager.selectedPosition < 0
				|| manager.selectedPosition >= manager.downloadList.size()) {
			return;
		}
		// The entry leaves the local list first, so the removal stands even when updateBinder is
		// null or the remote call fails; the removed entry supplies the retry count and checksum
		// passed on.
		DownloadData data = (DownloadData) manager.downloadList.remove(manager.selectedPosition);
		if (manager.updateBinder != null) {
			try {
				// A RemoteException is only logged, after which the adapter refresh and count
				// update still run.
				manager.updateBinder.onTaskRemoved(data.getRetryCount(), data.getChecksum());
			} catch (android.os.RemoteException e) {
				com.nd.android.pandareaderlib.util.LogUtils.error(e);
			}
		}
		((DownloadListAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
		manager.updateDownloadCount();
	}

	/**
	 * A new operation dialog is built on every call, replacing operationDialog, with no item
	 * preselected (-1).
	 */
	static void showOperationDialog(DownloadManager manager) {
		manager.operationDialog = new DialogBuilder(manager).setTitle(R.string.fileoperationtitle)
				.setSingleChoiceItems(R.array.magazineoperation, -1, new OperationSelectListener(manager)).create();
		manager.operationDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manager);

		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		settings = AppSettings.getInstance();
		listView = (ListView) findViewById(R.id.list);
		Drawable drawable = this.getResources().getDrawable(R.drawable.dotted_line_repeat);
		listView.setDivider(drawable);
		listView.setCacheColorHint(0);
		downloadList = DownloadTaskStore.loadDownloads(this);
		final DownloadListAdapter adapter = new DownloadListAdapter(this, (byte) 0);
		adapter.setItems(downloadList);

		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new DownloadItemClickListener(this));
		updateDownloadCount();
		// The connection is kept in a field because onDestroy must hand the same object to unbind.
		this.serviceCallback = new DownloadServiceBinder(this);
		ServiceBinder.getInstance().bind(this.getApplicationContext(), DownloadManagerService.class, this.serviceCallback);

	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// The last argument is true when DownloadTaskStore reports no active downloads.
		ServiceBinder.getInstance().unbind(this.getApplicationContext(), DownloadManagerService.class, this.serviceCallback,
				!DownloadTaskStore.hasActiveDownloads());
		super.onDestroy();
	}

	ListView listView = null;
	ArrayList downloadList = null;
	LayoutInflater inflater = null;
	int selectedPosition = 0;
	Dialog operationDialog = null;
	private AppSettings settings = null;
	CustomDialog deleteDialog = null;
	DownloadHelper updateBinder = null;

	boolean destroyed = false;

	DownloadListener downloadListener = new DownloadViewUpdater(this);

	View.OnClickListener clickListener = new DownloadStateClickListener(this);
	private DownloadServiceConnection serviceCallback;

	public void onResume() {
		super.onResume();
		// Reloads only when the store's flag is set, then clears the flag so later resumes skip
		// the reload.
		if (DownloadTaskStore.needsRefresh()) {
			final DownloadListAdapter adapter = (DownloadListAdapter) listView.getAdapter();
			downloadList = DownloadTaskStore.loadDownloads(this);
			adapter.setItems(downloadList);
			((DownloadListAdapter) listView.getAdapter()).notifyDataSetChanged();
			DownloadTaskStore.setNeedsRefresh(false);
		}
	}

	public void onSkinChanged(boolean byShake) {
		// The background colour comes from the skin's "list_background" entry before the base
		// class handles the change.
		findViewById(R.id.download_manager_id).setBackgroundColor(SkinDrawableManager.getColor("list_background"));
		super.onSkinChanged(byShake);
	}
}
