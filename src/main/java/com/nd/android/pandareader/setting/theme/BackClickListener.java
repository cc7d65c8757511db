/*
 * Closes the theme panel from its own Back button. It hides the panel, plays the slide-out
 * animation, shows the host's original settings layout again and refreshes the shown skin name.
 */
package com.nd.android.pandareader.setting.theme;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class BackClickListener implements View.OnClickListener {
    final ThemeFragment fragment;

    BackClickListener(final ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                if (this.fragment.themeLayout != null) {
                    this.fragment.themeLayout.clearAnimation();
                    this.fragment.themeLayout.setVisibility(View.GONE);
                    this.fragment.themeLayout.startAnimation(this.fragment.outAnimation);
                    // This closing sequence is the same one ThemeFragment.onKeyDown runs for the
                    // hardware back key, so the two paths leave the host in the same state.
                    this.fragment.setOriginLayoutVisible(true);
                    this.fragment.updateAssistValue();
                }

            default:
        }
    }
}
