package com.nd.android.pandareader.common.widget.PagedView;

public abstract class PagedViewAdapter {
}
