package com.nd.android.pandareader.common.image;

public final class ImageLoader {
}
