/*
 * Both methods use the same scale, so an implementer subtracts one to index a zero-based list.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * Told when a row of the upload list is picked or removed (positions are one-based).
 */
interface UploadListCallback {
	void onItemSelected(int position);

	void onItemRemoved(int position);
}
