/*
 * Placeholder tab re-click listener for the mock form view: tapping a tab that is already selected
 * does nothing at all.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabGroup;

final class EmptyMockTabListener implements OnTabClickAgainListener {
    
    /**
     * Host view kept by the constructor; the empty handler never reads it.
     */
    final StyleWidgetMockFormView host;
    
    EmptyMockTabListener(StyleWidgetMockFormView host) {
        this.host = host;
    }

    @Override
    public void onTabClickAgain(TabGroup tabGroup, int position) {}
    
}
