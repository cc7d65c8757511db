/*
 * Opens the store's search panel when the search hint is tapped; other views are ignored.
 */
package com.nd.android.pandareader.zone;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class StoreHintClickListener implements View.OnClickListener {
    
    final BookStoreActivity activity;

    StoreHintClickListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_hint:
                BookStoreActivity.showSearchPanel(activity);
                break;
                
            // Clicks on any other view id do nothing.
            default:
                break;
        }
    }
}
