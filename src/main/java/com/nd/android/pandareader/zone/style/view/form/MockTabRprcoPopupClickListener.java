/*
 * Handles a tap on the reward comment guide's popup: GuideManager first records the reward_comment
 * step as shown, then the PopupWindow given at construction is dismissed.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;

/**
 * A tap on the reward comment guide closes it; the guide counts as seen.
 */
final class MockTabRprcoPopupClickListener implements View.OnClickListener {
    final MockTabRprcoFormView formView;
    private final PopupWindow window;

    MockTabRprcoPopupClickListener(MockTabRprcoFormView formView, PopupWindow window) {
        this.formView = formView;
        this.window = window;
    }

    @Override
    public final void onClick(View v) {
        GuideManager.markShown(GuideStep.reward_comment);
        window.dismiss();
    }
}
