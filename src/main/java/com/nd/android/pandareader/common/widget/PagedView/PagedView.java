package com.nd.android.pandareader.common.widget.PagedView;

public class PagedView extends android.view.ViewGroup {
}
