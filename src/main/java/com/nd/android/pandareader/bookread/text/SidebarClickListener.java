/*
 * Routes the sidebar header clicks by view id: back finishes the activity, search opens the search
 * through SidebarActivity.showSearch, and any other id is ignored.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class SidebarClickListener implements View.OnClickListener {

    SidebarClickListener(SidebarActivity activity) {
        this.activity = activity;
    }

    final SidebarActivity activity;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            activity.finish();
            break;
        case R.id.search:
            SidebarActivity.showSearch(activity);
            break;
        }
    }

}
