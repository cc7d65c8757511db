/*
 * Opens the in-app browser screen on a menu tap and hands it, as the code_visit_url extra, the
 * show-info address built by UrlUtils from the app context.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

final class ShowInfoListener implements AdapterView.OnItemClickListener {
	
	final Pandareader activity;

	ShowInfoListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {	
		Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
		// The address is built afresh on every tap rather than once at construction.
		intent.putExtra("code_visit_url", UrlUtils.buildVisitUrl(ApplicationInit.appContext, AppConfig.showInfoUrl));
		activity.startActivity(intent);
	}
	
}
