package com.nd.android.pandareader.favorite;

public class RightViewClickListener {
}
