/*
 * Shows a message prompt with enter and exit transitions turned off. It reads a DownloadData from
 * the "code_download_data" intent extra and shows text built from its title and retry count, or a
 * fallback string plus a toast when the extra is absent. Yes and no clicks go to listener objects
 * built around this activity, and each start posts a delayed message to this activity's
 * MessageHandler.
 */
package com.nd.android.pandareader.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader_ssj.R;

public class DownloadDialogActivity extends BaseActivity {
	private Button noButton;
	private Handler handler = new MessageHandler(this);

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	DownloadData downloadData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_download_message);
		activity = this;
		final Intent i = getIntent();
		downloadData = i.getParcelableExtra("code_download_data");
		fileBrowser = FileBrowserHelper.getInstance(activity);
		messageView = (TextView) findViewById(R.id.message_content);
		// downloadData stays null when the intent carries no such extra, so the built message is
		// skipped in favour of the fixed string.
		if (downloadData != null) {
			messageView.setText(DownloadClient.buildMessage(downloadData.getTitle(), downloadData.getRetryCount()));
		} else {
			messageView.setText(R.string.title_download_end);
			Toast.makeText(this, R.string.title_download_end, Toast.LENGTH_SHORT).show();
		}
		yesButton = (Button) findViewById(R.id.btn_yes_download_end);
		yesButton.setOnClickListener(yesListener);
		noButton = (Button) findViewById(R.id.btn_no_download_end);
		noButton.setOnClickListener(noListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posts an empty message with what code 1000 after 200 ms; onStart runs on every return to
		// the foreground, so the message is posted again each time.
		handler.sendEmptyMessageDelayed(1000, 200L);
	}

	private TextView messageView;
	Button yesButton;
	FileBrowserHelper fileBrowser;

	BaseActivity activity;
	private View.OnClickListener yesListener = new YesClickListener(this);
	private View.OnClickListener noListener = new NoClickListener(this);
}
