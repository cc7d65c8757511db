/*
 * Opens the right screen for a tapped plug-in row, reading the PlugInData that the adapter stored
 * as the row view's tag.
 */
package com.nd.android.pandareader.plugin;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.setting.color.TypefaceActivity;
import com.nd.netprotocol.NdPlugInData.PlugInData;

final class PlugInItemClickListener implements AdapterView.OnItemClickListener {
	final PlugInCenterActivity activity;

	PlugInItemClickListener(PlugInCenterActivity plugInCenterActivity) {
		activity = plugInCenterActivity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		PlugInData plugIn = (PlugInData) view.getTag();

		Intent intent;
		// Type 2 opens TypefaceActivity. Types 1 and 3 open the detail screen with the data
		// attached, so it skips loading and does not install automatically. Other types do
		// nothing.
		switch (plugIn.getType()) {
		case 2:
			intent = new Intent(activity, TypefaceActivity.class);
			intent.putExtra("need_show_wifibtn", false);
			intent.putExtra("need_finish_at_once", false);
			activity.startActivity(intent);
			break;

		case 1:
		case 3:
			intent = new Intent(activity, PlugInDetailActivity.class);
			intent.putExtra("data", plugIn);
			intent.putExtra("install_at_once", false);
			intent.putExtra("need_get_info", false);
			// Request code 2000; the list's onActivityResult only forwards to the superclass, and
			// the list refreshes its state in onResume instead.
			activity.startActivityForResult(intent, 2000);
			break;
		}
	}

}
