/*
 * Routes a click on a styled form item by the URL it carries, after FormViewPool.replaceZoneMark
 * has rewritten that URL. A URL starting with ndaction:readbyte opens another StyleActivity on it.
 * Any other ndaction: URL goes to the activity's action handler through NdActionHelper. Anything
 * else opens ShowInfoBrowserActivity on the normalized URL. Inside the activity group, the new
 * screen starts as a child activity; otherwise a plain Intent starts it. Nothing happens while the
 * activity's styleBuilder is null.
 */
package com.nd.android.pandareader.zone.style;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndaction.ActionHandler;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.netprotocol.NdDataConst;

final class StyleClickHandler implements StyleClickListener {
    
    private final StyleActivity activity;
    
    StyleClickHandler(StyleActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onStyleClicked(NdDataConst.FormStyle style, String url, View view, Bundle bundle) {
        if (activity.styleBuilder != null) {
            String filterUrl = FormViewPool.replaceZoneMark(url);
            // indexOf returning 0 means a prefix match; the readbyte test must come before the
            // general ndaction: test, because that test would also match it.
            int index = filterUrl.indexOf("ndaction:readbyte"); //$NON-NLS-1$
            if (index == 0) {
                // The click's own bundle is copied in after the defaults, so any code_visit_url or
                // param_key_from_usergrade it carries overrides them.
                Bundle bundle2 = new Bundle();
                bundle2.putString("code_visit_url", filterUrl); //$NON-NLS-1$
                bundle2.putBoolean("param_key_from_usergrade", //$NON-NLS-1$
                        activity.fromUserGrade);
                if (bundle != null) {
                    bundle2.putAll(bundle);
                }

                if (activity.isInPandareaderActivityGroup()) {
                    String str = ActivityGroupHelper.startChildActivity(activity,
                            StyleActivity.class, bundle2, Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The name returned by startChildActivity goes into bundle2 only after the
                    // child has been started.
                    bundle2.putString("activity_name", str); //$NON-NLS-1$
                } else {
                    Intent intent = new Intent(activity, StyleActivity.class);
                    intent.putExtras(bundle2);
                    activity.startActivity(intent);
                }
            } else {
                index = filterUrl.indexOf("ndaction:"); //$NON-NLS-1$
                if (index == 0) {
                    ActionHandler ndActionHandler = activity.getNdActionHandler();
                    NdActionHelper.create(activity).handleUrl(null, filterUrl, 
                            null, ndActionHandler, true);
                } else {
                    Bundle bundle2 = new Bundle();
                    // Only this branch normalizes the URL; the readbyte branch passes the filtered
                    // URL as it is.
                    bundle2.putString("code_visit_url", UrlUtils.normalizeUrl(filterUrl)); //$NON-NLS-1$
                    bundle2.putBoolean("param_key_from_usergrade", //$NON-NLS-1$
                            activity.fromUserGrade);
                    if (bundle != null) {
                        bundle2.putAll(bundle);
                    }

                    if (activity.isInPandareaderActivityGroup()) {
                        // This uses the same group test as the readbyte branch, but the returned
                        // activity name is not kept.
                        ActivityGroupHelper.startChildActivity(activity,
                                ShowInfoBrowserActivity.class, bundle2,
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
                        intent.putExtras(bundle2);
                        activity.startActivity(intent);
                    }
                }
            }
        } 
    }

}
