package com.nd.android.pandareader.zone.style.view;

import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabGroup;

/**
 * A click on the tab already selected refreshes the style view's forms.
 */
final class TabClickAgainListener implements OnTabClickAgainListener {
    final StyleView view;

    TabClickAgainListener(StyleView view) {
        this.view = view;
    }

    @Override
    public final void onTabClickAgain(TabGroup tabGroup, int index) {
        view.refresh();
    }
}
