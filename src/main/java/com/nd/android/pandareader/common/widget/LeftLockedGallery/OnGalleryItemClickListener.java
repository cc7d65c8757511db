package com.nd.android.pandareader.common.widget.LeftLockedGallery;

/**
 * Told which item of a LeftLockedGallery was clicked.
 */
public interface OnGalleryItemClickListener {

	void onItemClick(int position);
}
