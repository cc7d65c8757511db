package com.nd.android.pandareader.common.widget.PagedView;

public interface OnPageChangeListener {
}
