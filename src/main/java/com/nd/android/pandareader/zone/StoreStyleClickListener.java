/*
 * Routes clicks on store layout elements by their click url. A searchbook action goes to the
 * activity. Urls starting with "ndaction:readbyte" open StyleActivity, and any other "ndaction:"
 * url is passed to NdActionHelper. Anything else gets the session id and opens in the info
 * browser. Clicks are ignored until the zone config has loaded or when the url is empty.
 */
package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.netprotocol.NdDataConst;

final class StoreStyleClickListener implements StyleClickListener {
	final BookStoreActivity activity;
	
	StoreStyleClickListener(BookStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStyleClicked(NdDataConst.FormStyle style, String clickUrl, View view, Bundle data) {
		// The config is needed for replaceMark below, so clicks before it loads are dropped.
		if (activity.zoneConfig != null && !TextUtils.isEmpty(clickUrl)) {
			// The action is parsed from the raw url, before replaceMark rewrites it; each later
			// check uses the rewritten url.
			NdActionLink action = NdActionLink.parse(clickUrl);
			clickUrl = activity.zoneConfig.replaceMark(clickUrl);
			
			if (action != null && "searchbook".equals(action.getAction())) {
			    BookStoreActivity.handleAction(activity, clickUrl);
			}
            else if (clickUrl.indexOf("ndaction:readbyte") == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("code_visit_url", clickUrl);
                ActivityGroupHelper.startChildActivity(activity, StyleActivity.class, bundle, 
                        Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else if (clickUrl.indexOf("ndaction:") == 0) {
                NdActionHelper helper = NdActionHelper.create(activity);
                helper.handleUrl(null, clickUrl, null, null, true);
            }
            else {
                // The session id is added here, so the flag below stops the browser from adding it
                // again.
                clickUrl = UrlUtils.appendSessionId(clickUrl);

                Bundle bundle = new Bundle();
                bundle.putString("code_visit_url", clickUrl);
                bundle.putBoolean("from_book_shop", true);
                // from_book_shop and this flag match what ShopWebClient sends when it opens links.
                bundle.putBoolean("need_to_append_sessionid", false);
                ActivityGroupHelper.startChildActivity(activity, ShowInfoBrowserActivity.class, bundle, 
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
		}
	}
}
