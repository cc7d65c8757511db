/*
 * Opens the theme panel when the host's theme-assist label is clicked. The panel is made visible
 * and then slides in. ThemeInAnimationListener reloads the grid as the slide starts and hides the
 * host's original layout when it ends.
 */
package com.nd.android.pandareader.setting.theme;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class AssistClickListener implements View.OnClickListener {
    final ThemeFragment fragment;

    AssistClickListener(final ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // Any other view id falls through to the empty default and does nothing.
        switch (v.getId()) {
            case R.id.label_theme_assist:
                if (this.fragment.themeLayout != null) {
                    this.fragment.themeLayout.clearAnimation();
                    this.fragment.themeLayout.setVisibility(View.VISIBLE);
                    // Clearing the previous animation first lets a half-finished slide-out be
                    // replaced by the slide-in.
                    this.fragment.themeLayout.startAnimation(this.fragment.inAnimation);
                }

            default:
        }
    }
}
