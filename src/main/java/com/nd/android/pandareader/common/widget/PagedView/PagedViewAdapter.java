package com.nd.android.pandareader.common.widget.PagedView;

import android.widget.BaseAdapter;

/**
 * Hands a PagedView its pages, as an adapter hands a list its rows.
 */
public abstract class PagedViewAdapter extends BaseAdapter {
}
