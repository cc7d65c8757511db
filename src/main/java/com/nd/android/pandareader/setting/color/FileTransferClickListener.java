/*
 * Click handler that starts FileTransferActivity from the typeface screen, passing a bundle whose
 * only entry is the boolean fromTypeFace set to true.
 */
package com.nd.android.pandareader.setting.color;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.miniserver.FileTransferActivity;

final class FileTransferClickListener implements View.OnClickListener {

	private final TypefaceActivity activity;

	FileTransferClickListener(TypefaceActivity typefaceActivity) {
		activity = typefaceActivity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity, FileTransferActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromTypeFace", true);
		i.putExtras(bundle);
		activity.startActivity(i);
	}
}
