/*
 * Opens the plug-in center on a menu tap; the tapped position and id play no part, and the home
 * activity given at construction serves as context.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.plugin.PlugInCenterActivity;

final class PlugInListener implements AdapterView.OnItemClickListener {
	
	final Pandareader activity;

	PlugInListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {		
		Intent intent = new Intent(activity, PlugInCenterActivity.class);
		activity.startActivity(intent);
	}
}
