/*
 * Tracks the selected list row in contents.selectedView. It calls IconifiedTextView_list.tearDown
 * when a previous selection existed and warmUp for each new one.
 */
package com.nd.android.pandareader.bookread.unzip;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.browser.iconifiedText.IconifiedTextView_list;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final NDZContents contents;

    ItemSelectedListener(NDZContents contents) {
        super();
        this.contents = contents;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (contents.selectedView != null) {
            IconifiedTextView_list.tearDown();
        }
        IconifiedTextView_list.warmUp();
        contents.selectedView = view;
    }

    /**
     * Clearing the view means the next selection does not call tearDown again.
     */
    @Override
    public final void onNothingSelected(AdapterView parent) {
        if (contents.selectedView != null) {
            IconifiedTextView_list.tearDown();
        }
        contents.selectedView = null;
    }
}
