/*
 * Holds a reference to the cartoon activity and answers both skin-change callbacks, start and end,
 * by doing nothing.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareader.common.SkinChangeListener;

final class ActivityCallbackAdapter implements SkinChangeListener {
    final CartoonOnlineActivity activity;

    ActivityCallbackAdapter(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onChangeStart() {
    }

    @Override
    public final void onChangeEnd() {
    }
}
