/*
 * Click handler that passes the URL and title captured at construction to
 * NdActionHelper.updateAvatar, using the form view's context as the activity.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

final class StyleCommentFormClickListener implements View.OnClickListener {
    final StyleCommentFormView formView;
    private final String actionUrl;
    private final String actionTitle;

    StyleCommentFormClickListener(StyleCommentFormView formView, String url, String title) {
        super();
        this.formView = formView;
        actionUrl = url;
        actionTitle = title;
    }

    @Override
    public final void onClick(View view) {
        // The form view's context must be an Activity for this cast to succeed.
        NdActionHelper.updateAvatar((Activity) formView.getContext(), actionUrl, actionTitle);
    }
}
