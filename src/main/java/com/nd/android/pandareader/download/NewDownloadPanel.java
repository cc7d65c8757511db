/*
 * Dialog-style activity for starting one download, with transitions turned off. It takes a
 * DownloadData from the "download_data" extra, shows its title in the dialog heading, narrows the
 * window to 85% of the screen width, and sends both buttons to one click listener. It binds to
 * DownloadManagerService on resume and unbinds on pause, and the bound flag pairs each bind with
 * one unbind. listener is the DownloadListener object built for this panel.
 */
package com.nd.android.pandareader.download;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.widget.DialogTitle;
import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader_ssj.R;

public class NewDownloadPanel extends BaseActivity {

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.new_download_panel;
	}

	DownloadData downloadData = null;
	DownloadHelper binder = null;

	ProgressBar progressBar;
	TextView progressText;

	private View.OnClickListener clickListener = new NewDownloadPanelClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_download);

		final Display d = getWindowManager().getDefaultDisplay();
		final WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, a 1080-pixel-wide display gives a 918-pixel window.
		p.width = (int) (d.getWidth() * 0.85f);
		getWindow().setAttributes(p);

		Intent intent = getIntent();
		downloadData = intent.getParcelableExtra("download_data");
		DialogTitle t = (DialogTitle) findViewById(R.id.alertTitle);
		// The extra is required here: the title is read from downloadData with no null check.
		t.setText(getString(R.string.new_download_title, downloadData.getTitle()));
		progressBar = (ProgressBar) findViewById(R.id.downloadprogress);
		progressText = (TextView) findViewById(R.id.progresstext);
		((Button) findViewById(R.id.btn_left)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.btn_right)).setOnClickListener(clickListener);
	}

	private boolean bound;

	protected void onResume() {
		super.onResume();

		// The flag stops a second bind when onResume runs again without an onPause in between.
		if (!bound) {
			ServiceBinder.getInstance().bind(this.getApplicationContext(), DownloadManagerService.class,
					serviceConnection);
			bound = true;
		}
	}

	private ServiceConnection serviceConnection = new NewDownloadPanelServiceConnection(this);

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	protected void onPause() {

		super.onPause();
		if (bound) {
			// The last argument is true when DownloadTaskStore reports no active downloads.
			ServiceBinder.getInstance().unbind(this.getApplication(), DownloadManagerService.class,
					serviceConnection,!DownloadTaskStore.hasActiveDownloads());
			bound = false;
		}
	}

	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}

	DownloadListener listener = new NewDownloadPanelListener(this);
}
