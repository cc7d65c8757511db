/*
 * Concrete pull-to-refresh list: the base class gets a plain ListView built from the same
 * attributes.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final AdapterView createAdapterView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// Gives the list the platform list id, so lookups by android.R.id.list find it.
		lv.setId(android.R.id.list);
		return lv;
	}
}
