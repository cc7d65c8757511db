/*
 * Opens the login screen when a link span in a hero area form is clicked, starting it for a result
 * from the form view's context so that activity receives the login outcome.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.zone.personal.SimpleUrlSpan;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

final class HeroAreaFormLoginClickListener implements SimpleUrlSpan.OnUrlClickListener {
    final HeroAreaFormView view;

    HeroAreaFormLoginClickListener(HeroAreaFormView heroAreaFormView) {
        super();
        view = heroAreaFormView;
    }

    @Override
    public final void onClick(String url, View clickedView) {
        Context context = view.getContext();
        // Only an Activity can start another activity for a result, so any other context makes the
        // click do nothing.
        if (context != null && (context instanceof Activity)) {
            // 59768: request code of the login screen
            ((Activity) context).startActivityForResult(new Intent(context, UserLoginActivity.class),
                    59768);
        }
    }
}
