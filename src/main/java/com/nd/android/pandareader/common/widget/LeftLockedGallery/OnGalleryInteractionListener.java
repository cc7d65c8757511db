package com.nd.android.pandareader.common.widget.LeftLockedGallery;

public interface OnGalleryInteractionListener {
}
