/*
 * Keeps the StyleActivity title in step with form loading. An empty result sets the error_title
 * string, loaded data sets the data's own title, and updateTitle then shows the new value.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareader.zone.style.view.StyleFormCallback;
import com.nd.netprotocol.NdStyleFormData;

final class StyleTitleCallback implements StyleFormCallback {

    private final StyleActivity activity;
    
    StyleTitleCallback(StyleActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onEmpty() {
        activity.title = activity.getResources().getString(R.string.error_title);
        activity.updateTitle();
    }

    @Override
    public void onDataLoaded(NdStyleFormData data) {
        // Null data leaves the current title unchanged.
        if (data != null) {
            activity.title = data.title;
            activity.updateTitle();
        }
    }

}
