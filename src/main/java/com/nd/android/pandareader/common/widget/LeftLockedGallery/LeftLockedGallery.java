package com.nd.android.pandareader.common.widget.LeftLockedGallery;

public class LeftLockedGallery extends android.widget.Gallery {
}
