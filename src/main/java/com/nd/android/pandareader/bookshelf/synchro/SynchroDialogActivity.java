/*
 * Builds a one-TextView screen from the optional UpdateInfo extra "tag_upload_data". With no extra
 * it shows the waiting text. A successful update shows the success text, and a failed one shows
 * its own message. The whole view is tappable and finishes the activity.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.backup.UpdateInfo;
import com.nd.android.pandareader_ssj.R;

/**
 * The small window about a sync: the result of the upload it was started with ("tag_upload_data"),
 * or that a sync runs. A tap closes it.
 */
public class SynchroDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		UpdateInfo info = (UpdateInfo) getIntent().getSerializableExtra("tag_upload_data");
		if (info == null) {
			message.setText(R.string.syn_waitting);
		} else if (info.success) {
			message.setText(R.string.syn_success);
		} else {
			// A null or empty failure message falls back to the syn_fail string, so a failure the
			// server gave no text for still gets one.
			message.setText(TextUtils.isEmpty(info.message) ? getString(R.string.syn_fail) : info.message);
		}
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setContentView(message);
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.synchro_dialog;
	}
}
