/*
 * Callback for a user action started from the mixed form. A successful result refreshes the host
 * form's style layout, and errors are ignored.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.netprotocol.NdActionData;
import com.nd.android.pandareader.zone.ndaction.NdActionCallback;

final class MixFormActionCallback implements NdActionCallback {
    
    final MixFormClickListener parent;

    MixFormActionCallback(MixFormClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onActionError(NdActionData data) {
    }

    @Override
    public void onActionResult(NdActionData data) {
        // The host is reached through the click listener that started the action.
        StyleWinMixFormView.refreshStyleLayout(parent.host);
    }
    
}
