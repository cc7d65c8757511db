/*
 * Receives file-search messages on the handler's thread: what 1000 shows a search-finished toast,
 * and any other message carries a found file path to add to the results.
 */
package com.nd.android.pandareader;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_ssj.R;

final class FileSearchHandler extends Handler {
	final FileSearchResults fileSearchResults;

	FileSearchHandler(FileSearchResults fileSearchResults) {
		this.fileSearchResults = fileSearchResults;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 1000) {
			Toast.makeText(fileSearchResults, fileSearchResults.context.getString(R.string.fileSearchResults_label_searchOver), Toast.LENGTH_SHORT).show();
		} else {
			// obj must be a String here; anything else throws ClassCastException.
			String filePath = (String) msg.obj;
			fileSearchResults.addResult(filePath);
		}
	}
}
