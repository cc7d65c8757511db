/*
 * Confirms a jump from the jump panel: a click moves the activity to its pending jumpPage and then
 * hides the panel.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class GoToPageClickListener implements View.OnClickListener {
    final MagazineActivity activity;

   GoToPageClickListener(MagazineActivity magazineActivity) {
        activity = magazineActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.goToPage(activity.jumpPage);
        activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
    }
}
