/*
 * Opens what a tapped style item links to, chosen by the prefix of its URL after
 * FormViewPool.replaceZoneMark: readbyte actions open StyleActivity, other ndaction: links go to
 * NdActionHelper, and anything else loads in ShowInfoBrowserActivity. The URL travels in the
 * code_visit_url extra along with any option extras.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.netprotocol.NdDataConst;

final class SidebarStyleClickListener implements StyleClickListener {

    SidebarStyleClickListener(SidebarActivity activity) {
        this.activity = activity;
    }

    final SidebarActivity activity;

    @Override
    public final void onStyleClicked(NdDataConst.FormStyle style, String nodeUrl, View v, Bundle option) {
        nodeUrl = FormViewPool.replaceZoneMark(nodeUrl);
        // indexOf == 0 tests for a prefix; the readbyte check must come before the general
        // ndaction: check, because such URLs match both.
        if (nodeUrl.indexOf("ndaction:readbyte") == 0) {
            final Bundle browseBundle = new Bundle();
            browseBundle.putString("code_visit_url", nodeUrl);
            if (option != null) {
                // option is added after code_visit_url, so an option key with that name would
                // replace the URL.
                browseBundle.putAll(option);
            }
            final Intent intent = new Intent(activity, StyleActivity.class);
            intent.putExtras(browseBundle);
            activity.startActivity(intent);
        } else if (nodeUrl.indexOf("ndaction:") == 0) {
            NdActionHelper.create(activity).handleUrl(null, nodeUrl, null, null, true);
        } else {
            final Bundle browseBundle = new Bundle();
            // Only this branch passes the URL through UrlUtils.buildUrl; the readbyte branch sends
            // it unchanged.
            browseBundle.putString("code_visit_url", UrlUtils.buildUrl(nodeUrl));
            if (option != null) {
                browseBundle.putAll(option);
            }
            ActivityGroupHelper.startChildActivity(activity, ShowInfoBrowserActivity.class, browseBundle, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

}
