/*
 * Callback for the action a hasten form starts: a result reloads the style layout that holds the
 * form, and errors are ignored.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.netprotocol.NdActionData;

final class StyleDetailHastenFormActionListener implements NdActionCallback {
    final StyleDetailHastenFormView view;

    StyleDetailHastenFormActionListener(StyleDetailHastenFormView formView) {
        super();
        view = formView;
    }

    @Override
    public final void onActionResult(NdActionData data) {
        StyleLayout styleLayout = view.getStyleLayout();
        // With no style layout, a result triggers nothing.
        if (styleLayout != null)
            styleLayout.reload(true, true);
    }

    /**
     * An error leaves the layout as it is.
     */
    @Override
    public final void onActionError(NdActionData data) {
    }
}
