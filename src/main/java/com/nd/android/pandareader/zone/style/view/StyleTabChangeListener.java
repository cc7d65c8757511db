/*
 * Tab listener attached to a StyleView whose callback for clicking an already selected tab does
 * nothing.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabGroup;

final class StyleTabChangeListener implements OnTabClickAgainListener {

    final StyleView owner;

    StyleTabChangeListener(StyleView owner) {
        this.owner = owner;
    }

    /**
     * Clicking the current tab again has no effect here.
     */
    @Override
    public final void onTabClickAgain(TabGroup group, int position) {
    }

}
