/*
 * Handles messages for the viewer activity on the thread this handler was created on. Message 2
 * starts content loading on a background thread, message 1 checks how loading turned out, and
 * every other code goes to the viewer's own handleMessage with its obj and data.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;

final class ViewerHandler extends Handler {

	final ViewerActivity viewer;

	private ViewerHandler(ViewerActivity viewer) {
		this.viewer = viewer;
	}

	/**
	 * The byte argument is ignored; it only selects this constructor.
	 */
	ViewerHandler(ViewerActivity viewer, byte marker) {
		this(viewer);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			new LoadContentThread(this).start();
			break;
		case 1:
			try {
				// When scrolling is not allowed and realPath is empty or the file is missing, the
				// viewer shows a parse error naming filePath and finishes. If the file exists,
				// hideWaiting is not called on this branch.
				if (!viewer.allowsScroll()) {
					if (TextUtils.isEmpty(viewer.realPath)
							|| !new File(viewer.realPath).exists()) {
						viewer.hideWaiting();
						String error = String.format(
								viewer.getString(R.string.parse_error),
								viewer.filePath);
						Toast.makeText(viewer, error, Toast.LENGTH_LONG).show();
						viewer.finish();
					}
				} else {
					viewer.hideWaiting();
				}
			} catch (Exception e) {
				LogUtils.error(e);
				viewer.hideWaiting();
				// This branch names realPath in the error, while the check above names filePath.
				String error = String.format(
						viewer.getString(R.string.parse_error),
						viewer.realPath);
				Toast.makeText(viewer, error, Toast.LENGTH_LONG).show();
				viewer.finish();
			}
			break;
		default:
			viewer.handleMessage(msg.what, msg.obj, msg.getData());
			break;
		}
	}
}
