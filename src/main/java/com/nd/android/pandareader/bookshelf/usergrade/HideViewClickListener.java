/*
 * Click handler that hides the activity's wizard view with GONE, so it also stops taking layout
 * space.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;

final class HideViewClickListener implements View.OnClickListener {
    final UserGradeActivity activity;

    HideViewClickListener(final UserGradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.wizardView.setVisibility(View.GONE);
    }
}
