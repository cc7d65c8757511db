/*
 * Shows the found paths as a plain one-line list. addResult appends to the same list that the
 * adapter built in onCreate wraps, so paths added before or after creation both appear.
 */
package com.nd.android.pandareader;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paths a file search finds, as FileSearchHandler hands them in.
 */
public class FileSearchResults extends BaseActivity {

	Context context;

	private final ArrayList<String> results = new ArrayList<String>();

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
		list.setAdapter(adapter);
		setContentView(list);
	}

	/**
	 * Before onCreate the adapter is still null, so the path is only stored; it appears once
	 * onCreate builds the adapter over this same list.
	 */
	void addResult(String path) {
		results.add(path);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
