/*
 * Builds the sync settings screen in code: a title wired to SynchroBackClickListener, a switch for
 * automatic sync, a panel holding the last-sync time, and a switch for syncing books. onCreate
 * loads the SyncState from SynchroManager, and reloadShelf loads it again. refreshView copies it
 * onto the views, using setSelected as the switch state and hiding the panel while automatic sync
 * is off. The listeners are given the activity and live in its package, where syncSettings,
 * autoSyncPanel and refreshView are visible to them.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_ssj.R;

/**
 * The sync page of the shelf: switches for automatic sync and for syncing the books too, and when
 * the shelf was last synced.
 */
public class SynchroShelfActivity extends BaseActivity {

	SyncState syncSettings;

	View autoSyncPanel;

	private TextView autoSwitch;
	private TextView bookSwitch;
	private TextView lastSyncView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncSettings = SynchroManager.loadSynchroSettings();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(R.string.syn_label_setting);
		title.setOnClickListener(new SynchroBackClickListener(this));
		root.addView(title);

		autoSwitch = new TextView(this);
		// Both switches get their own SyncSwitchClickListener built the same way; the ids are what
		// tell them apart.
		autoSwitch.setId(R.id.chk_syn_auto);
		autoSwitch.setText(R.string.syn_label);
		autoSwitch.setOnClickListener(new SyncSwitchClickListener(this));
		root.addView(autoSwitch);

		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		lastSyncView = new TextView(this);
		panel.addView(lastSyncView);
		autoSyncPanel = panel;
		root.addView(panel);

		bookSwitch = new TextView(this);
		bookSwitch.setId(R.id.chk_syn_book);
		bookSwitch.setOnClickListener(new SyncSwitchClickListener(this));
		root.addView(bookSwitch);

		setContentView(root);
		refreshView();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.synchro_shelf;
	}

	/** Shows the settings and the time of the last sync. */
	final void refreshView() {
		// If loadSynchroSettings gave null, both switches stay unselected, the panel stays visible
		// and the last-sync text stays empty.
		if (syncSettings == null) {
			return;
		}
		autoSwitch.setSelected(syncSettings.isAutoSync());
		bookSwitch.setSelected(syncSettings.isSyncBook());
		autoSyncPanel.setVisibility(syncSettings.isAutoSync() ? View.VISIBLE : View.GONE);
		lastSyncView.setText(SynchroManager.getLastSyncText());
	}

	/** Reads the settings again, after a sync changed them. */
	final void reloadShelf() {
		syncSettings = SynchroManager.loadSynchroSettings();
		refreshView();
	}
}
