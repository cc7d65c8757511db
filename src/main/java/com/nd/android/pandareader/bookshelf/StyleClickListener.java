package com.nd.android.pandareader.bookshelf;

import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.netprotocol.NdDataConst;

/**
 * Routes a clicked link by its prefix after zone-mark replacement: readbyte actions open a style
 * page, other actions go to the action handler, anything else opens the browser.
 */
final class StyleClickListener implements com.nd.android.pandareader.zone.style.view.StyleClickListener {
    final StylePanel panel;

    StyleClickListener(StylePanel stylePanel) {
        this.panel = stylePanel;
    }

    @Override
    public final void onStyleClicked(NdDataConst.FormStyle formStyle, String str, View view, Bundle bundle) {
        // Clicks before the panel's view is built are ignored.
        if (this.panel.styleBuilder != null && this.panel.activity != null) {
            String replaceZoneMark = FormViewPool.replaceZoneMark(str);
            // Checked before the general "ndaction:" prefix, which would also match readbyte
            // links.
            if (replaceZoneMark.indexOf("ndaction:readbyte") == 0) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("code_visit_url", replaceZoneMark);
                bundle2.putBoolean("param_key_from_usergrade", false);
                if (bundle != null) {
                    // Caller extras are added last, so they override the defaults set above.
                    bundle2.putAll(bundle);
                }
                StylePanel stylePanel = this.panel;
                bundle2.putString("activity_name", ActivityGroupHelper.startChildActivity(this.panel.activity, StyleActivity.class, bundle2, 268435456));
            } else if (replaceZoneMark.indexOf("ndaction:") == 0) {
                NdActionHelper.create(this.panel.activity).handleUrl(null, replaceZoneMark, null, null, true);
            } else {
                Bundle bundle3 = new Bundle();
                // Only plain links are normalized; action links are passed as they stand.
                bundle3.putString("code_visit_url", UrlUtils.normalizeUrl(replaceZoneMark));
                bundle3.putBoolean("param_key_from_usergrade", false);
                if (bundle != null) {
                    bundle3.putAll(bundle);
                }
                StylePanel stylePanel = this.panel;
                ActivityGroupHelper.startChildActivity(this.panel.activity, ShowInfoBrowserActivity.class, bundle3, 268435456);
            }
        }
    }
}
