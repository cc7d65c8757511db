/*
 * Opens the settings screen on a menu tap, ignoring which item position or id was reported, with
 * the home activity as context.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.setting.Setting;

final class SettingListener implements AdapterView.OnItemClickListener {
	
	final Pandareader activity;

	SettingListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {	
		Intent intent = new Intent(activity, Setting.class);
		activity.startActivity(intent);
	}
}
