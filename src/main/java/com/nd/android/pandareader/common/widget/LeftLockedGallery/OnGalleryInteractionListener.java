package com.nd.android.pandareader.common.widget.LeftLockedGallery;

/**
 * Told when the user moves a LeftLockedGallery's selection.
 */
public interface OnGalleryInteractionListener {

	void onInteraction();
}
