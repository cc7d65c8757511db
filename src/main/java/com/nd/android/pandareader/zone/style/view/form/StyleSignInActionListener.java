/*
 * Callback for the reward action started when the sign-in animation ends. Its result handler reads
 * isActionNewStatus from non-null data without changing any state, and its error handler is empty.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.netprotocol.NdActionData;

final class StyleSignInActionListener implements NdActionCallback {
    final StyleSignInAnimationListener parent;

    StyleSignInActionListener(StyleSignInAnimationListener styleSignInAnimationListener) {
        super();
        parent = styleSignInAnimationListener;
    }

    @Override
    public final void onActionResult(NdActionData data) {
        if (data != null) {
            boolean isActionNewStatus = data.isActionNewStatus;
        }
    }

    @Override
    public final void onActionError(NdActionData data) {
    }
}
