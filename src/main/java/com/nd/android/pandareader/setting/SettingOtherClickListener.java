/*
 * Click listener that shows the reset dialog for its SettingOther screen, via the static
 * showResetDialog, whichever view was clicked.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class SettingOtherClickListener implements View.OnClickListener {
    final SettingOther other;

    SettingOtherClickListener(final SettingOther other) {
        this.other = other;
    }

    @Override
    public final void onClick(final View v) {
        SettingOther.showResetDialog(this.other);
    }
}
