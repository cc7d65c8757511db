/*
 * Updates the collect button of a web detail form from the outcome of a collect action. A result
 * shows the del_collect text with the book_uncollect icon and sets collectState to 1, while an
 * error restores the add_collect text with the book_collect icon and state 0. In both cases the
 * skin is reapplied to the text view.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.graphics.drawable.Drawable;

import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdActionData;

final class StyleDetailWebFormCollectListener implements NdActionCallback {
    final StyleDetailWebFormView view;

    StyleDetailWebFormCollectListener(StyleDetailWebFormView formView) {
        super();
        view = formView;
    }

    @Override
    public final void onActionResult(NdActionData data) {
        view.collectText.setText(R.string.del_collect);
        Drawable drawable = view.getResources().getDrawable(R.drawable.book_uncollect);
        view.collectText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        view.collectState = 1;
        // Runs after the text and drawable are set, so the skin is applied to the updated view.
        SkinManager.getInstance().applySkin(view.collectText, false);
    }

    @Override
    public final void onActionError(NdActionData data) {
        view.collectText.setText(R.string.add_collect);
        Drawable drawable = view.getResources().getDrawable(R.drawable.book_collect);
        view.collectText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        view.collectState = 0;
        SkinManager.getInstance().applySkin(view.collectText, false);
    }
}
