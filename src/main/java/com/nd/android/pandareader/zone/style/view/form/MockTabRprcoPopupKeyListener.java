/*
 * Lets Back dismiss the reward comment guide's PopupWindow, recording the reward_comment step as
 * shown first, just as a tap does in MockTabRprcoPopupClickListener.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;

/**
 * Back closes the reward comment guide; the guide counts as seen.
 */
final class MockTabRprcoPopupKeyListener implements View.OnKeyListener {
    final MockTabRprcoFormView formView;
    private final PopupWindow window;

    MockTabRprcoPopupKeyListener(MockTabRprcoFormView formView, PopupWindow window) {
        this.formView = formView;
        this.window = window;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Back acts and returns true; its press and every other key return
        // false, so they pass on to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            GuideManager.markShown(GuideStep.reward_comment);
            window.dismiss();
            return true;
        }
        return false;
    }
}
