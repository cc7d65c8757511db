/*
 * Its only reaction to completion is a debug log line. It changes no state, so callers get no
 * further signal from it once the folder is cleared.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.util.file.FileProgressListener;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Told by FileNameUtil.deleteFile when the folder of a magazine/comic whose
 * purchase just went through has been cleared (on the deleting thread), so
 * that the bought copy is downloaded afresh.
 */
public class FileCleanupCallback implements FileProgressListener {

	@Override
	public void onFinished() {
		LogUtils.debug("payment: old download folder cleared");
	}
}
