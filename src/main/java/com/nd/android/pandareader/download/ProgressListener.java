/*
 * Callback that receives one integer progress value; no range is set for it here.
 */
package com.nd.android.pandareader.download;

public interface ProgressListener {

	void onProgress(int progress);

}
