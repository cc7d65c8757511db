/*
 * Maps the three title-bar button ids to actions. Other ids do nothing.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * The title bar: back leaves, the contents button goes to the contents page (3), the bookmark
 * button adds a bookmark (21).
 */
final class PageButtonClickListener implements View.OnClickListener {
    final MagazineViewActivity activity;

    PageButtonClickListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            activity.finish();
            break;
        case R.id.txt_content:
            // clearNightMode runs only before the contents jump; the bookmark and back paths skip
            // it.
            activity.clearNightMode();
            activity.handleResultCode(3);
            break;
        case R.id.txt_bookmark:
            activity.handleResultCode(21);
            break;
        }
    }
}
