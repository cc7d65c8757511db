package com.nd.android.pandareader.shakeshare;

/**
 * Told when a row of the upload list is picked or removed (positions are one-based).
 */
interface UploadCallback2 {
	void onItemSelected(int position);

	void onItemRemoved(int position);
}
