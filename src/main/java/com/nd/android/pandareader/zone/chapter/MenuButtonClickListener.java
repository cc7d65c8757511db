/*
 * Handles clicks on the batch download button. Only a view with id right_view2 logs eventCode40005
 * under the catalog menu and then opens its owner's menu; other ids are ignored.
 */
package com.nd.android.pandareader.zone.chapter;

import android.view.View;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader_ssj.R;

final class MenuButtonClickListener implements View.OnClickListener {
	final BatchDownloadButton owner;
	
	MenuButtonClickListener(BatchDownloadButton owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_view2:
			AnalyticsHelper.logEvent(owner.activity, AnalyticsHelper.eventCode40005, AnalyticsHelper.catalogMenu);
			owner.showMenu();
			break;
		}
	}
}
