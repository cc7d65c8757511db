/*
 * Maps the ids of the tool bar buttons to handleResultCode codes. clearNightMode is called before
 * the switch on every click, even when the id matches none of the four cases, and such a click
 * does nothing more.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * The four buttons of the magazine tool bar: 1 the page list (8), 2 the page-turn effect (10),
 * 3 the magazine settings (12), 4 whole or focus mode (9). The tool bar closes first.
 */
final class MenuItemClickListener implements View.OnClickListener {
    final MagazineViewActivity activity;

    MenuItemClickListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.clearNightMode();
        switch (v.getId()) {
        case R.id.text_menu_item_1:
            activity.handleResultCode(8);
            break;
        case R.id.text_menu_item_2:
            activity.handleResultCode(10);
            break;
        case R.id.text_menu_item_3:
            activity.handleResultCode(12);
            break;
        case R.id.text_menu_item_4:
            activity.handleResultCode(9);
            break;
        }
    }
}
