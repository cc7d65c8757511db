package com.nd.android.pandareader.favorite.ndview;

public class BookMarkAdapter {
}
