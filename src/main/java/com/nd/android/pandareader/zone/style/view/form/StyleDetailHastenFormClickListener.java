/*
 * Click handler that runs the tab button action of the form entity captured at construction,
 * passing an empty string and the view's hastenListener, so the action's outcome is reported to
 * that listener.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.netprotocol.FormEntity;

final class StyleDetailHastenFormClickListener implements View.OnClickListener {
    final StyleDetailHastenFormView view;
    private final FormEntity entity;

    StyleDetailHastenFormClickListener(StyleDetailHastenFormView formView, FormEntity formEntity) {
        super();
        view = formView;
        entity = formEntity;
    }

    @Override
    public final void onClick(View clickedView) {
        // The form view's context must be an Activity for this cast to succeed.
        NdActionHelper.doUserAction((Activity) view.getContext(), entity.tabButtonAction, "", view.hastenListener);
    }
}
