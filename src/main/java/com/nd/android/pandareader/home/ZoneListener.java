/*
 * Runs the share action for the home activity on any menu tap, whatever item position or id is
 * reported.
 */
package com.nd.android.pandareader.home;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

final class ZoneListener implements AdapterView.OnItemClickListener {
	
	final Pandareader activity;
	
	ZoneListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {
		NdActionHelper.share(activity);
	}
}
