/*
 * Waits for the first layout of the activity's bgScroll view, records its height as pagerHeight,
 * and then sets its gravity and a top margin from computeHeaderOffset(activity, 0).
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class UserGradeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    UserGradeLayoutListener(UserGradeActivity userGradeActivity) {
        this.activity = userGradeActivity;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.activity.bgScroll != null) {
            // The listener removes itself on its first call, so the height is read once, before
            // the margin change triggers another layout.
            this.activity.bgScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            this.activity.pagerHeight = this.activity.bgScroll.getHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.activity.bgScroll.getLayoutParams();
            layoutParams.gravity = 48;
            layoutParams.topMargin = UserGradeActivity.computeHeaderOffset(this.activity, 0);
            this.activity.bgScroll.setLayoutParams(layoutParams);
        }
    }

    final UserGradeActivity activity;
}
