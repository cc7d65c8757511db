/*
 * When a row of the mixed form is reported selected while the host's right panel was hit, it
 * clears the pressed look of that row's right info and right icon views.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.android.pandareader.common.view.PressedDispatchListener;
import com.nd.android.pandareader_ssj.R;

final class MixFormViewListener implements PressedDispatchListener {
    
    final StyleWinMixFormView host;

    MixFormViewListener(StyleWinMixFormView host) {
        this.host = host;
    }

    @Override
    public void onViewSelected(View view) {
        // A null view is skipped.
        if (host.hitRightPanel && view != null) {
            StyleWinMixFormView.clearPressedState(view.findViewById(R.id.rightInfo));
            StyleWinMixFormView.clearPressedState(view.findViewById(R.id.rightIcon));
        }
    }
    
}
