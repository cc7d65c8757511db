/*
 * Dialog-style activity for one download's progress, with transitions turned off. It takes a
 * DownloadData from the "download_data" extra, narrows its window to 85% of the screen width, and
 * sends the download and exit buttons to one click listener. It binds to DownloadManagerService
 * when it resumes and unbinds when it pauses, and the bound flag keeps each bind matched by
 * exactly one unbind. listener is the DownloadListener object built for this panel.
 */
package com.nd.android.pandareader.download;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader_ssj.R;

public class DownloadPanel extends BaseActivity {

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
		return ActivityType.download_panel;
	}

	DownloadData downloadData = null;
	DownloadHelper binder = null;

	ProgressBar progressBar;
	TextView progressText;

	private View.OnClickListener clickListener = new DownloadPanelClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);

		final Display d = getWindowManager().getDefaultDisplay();
		final WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, a 720-pixel-wide display gives a 612-pixel window.
		p.width = (int) (d.getWidth() * 0.85f);
		getWindow().setAttributes(p);

		Intent intent = getIntent();
		downloadData = intent.getParcelableExtra("download_data");
		progressBar = (ProgressBar) findViewById(R.id.downloadprogress);
		// Progress values run from 0 to 1000 and start at 0.
		progressBar.setMax(1000);
		progressBar.setProgress(0);
		progressText = (TextView) findViewById(R.id.progresstext);
		findViewById(R.id.download_button).setOnClickListener(clickListener);
		findViewById(R.id.exit_button).setOnClickListener(clickListener);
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

	private ServiceConnection serviceConnection = new DownloadPanelServiceConnection(this);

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

	DownloadListener listener = new DownloadPanelListener(this);
}
