/*
 * Routes a click on a style form item by its URL after FormViewPool.replaceZoneMark has processed
 * it. Readbyte action URLs open StyleActivity, other ndaction URLs go to NdActionHelper, and any
 * other URL is normalized and opened in ShowInfoBrowserActivity. Nothing happens until the panel
 * has both a style builder and an activity.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.netprotocol.NdDataConst;

final class StyleClickListener implements com.nd.android.pandareader.zone.style.view.StyleClickListener {
    final StylePanel panel;

    StyleClickListener(StylePanel stylePanel) {
        this.panel = stylePanel;
    }

    @Override
    public final void onStyleClicked(NdDataConst.FormStyle formStyle, String url, View view, Bundle bundle) {
        if (this.panel.styleBuilder != null && this.panel.activity != null) {
            String replaceZoneMark = FormViewPool.replaceZoneMark(url);
            // indexOf(...) == 0 is a prefix test. The readbyte test must come first, because its
            // prefix would also match the general ndaction branch.
            if (replaceZoneMark.indexOf("ndaction:readbyte") == 0) {
                Bundle extras = new Bundle();
                extras.putString("code_visit_url", replaceZoneMark);
                extras.putBoolean("param_key_from_usergrade", false);
                // The caller's bundle is added last, so its keys override the two defaults set
                // just above.
                if (bundle != null) {
                    extras.putAll(bundle);
                }
                // The name returned by startChildActivity is written into extras only after the
                // activity has been started.
                extras.putString("activity_name", ActivityGroupHelper.startChildActivity(this.panel.activity, StyleActivity.class, extras, Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (replaceZoneMark.indexOf("ndaction:") == 0) {
                NdActionHelper.create(this.panel.activity).handleUrl(null, replaceZoneMark, null, null, true);
            } else {
                Bundle extras = new Bundle();
                // Only this branch normalizes the URL before passing it on.
                extras.putString("code_visit_url", UrlUtils.normalizeUrl(replaceZoneMark));
                extras.putBoolean("param_key_from_usergrade", false);
                if (bundle != null) {
                    extras.putAll(bundle);
                }
                ActivityGroupHelper.startChildActivity(this.panel.activity, ShowInfoBrowserActivity.class, extras, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }
}
