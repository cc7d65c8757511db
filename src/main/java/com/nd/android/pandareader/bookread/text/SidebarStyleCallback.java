/*
 * Sets the sidebar activity's title from the loaded style form. An empty result shows the error
 * title string, and a null form in onDataLoaded leaves the current title as it was.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.zone.style.view.StyleFormCallback;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdStyleFormData;

final class SidebarStyleCallback implements StyleFormCallback {

    SidebarStyleCallback(SidebarActivity activity) {
        this.activity = activity;
    }

    final SidebarActivity activity;

    @Override
    public final void onEmpty() {
        String errorTitle = activity.getResources().getString(R.string.error_title);
        activity.setTitle(errorTitle);
    }

    @Override
    public final void onDataLoaded(NdStyleFormData formData) {
        if (formData != null) {
            activity.setTitle(formData.title);
        }
    }

}
