/*
 * Handles a tap on the sign-in button. For a logged-in user, the button is made unclickable and
 * relabelled before the sign-in starts, so further taps do nothing until it is re-enabled. A guest
 * is sent to the login screen for a result through the view's activity.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_ssj.R;

final class StyleSignInClickListener implements View.OnClickListener {
    final StyleSignInView view;
    private final Button button;

    StyleSignInClickListener(StyleSignInView styleSignInView, Button button) {
        super();
        view = styleSignInView;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        if (SessionManager.isLoggedIn()) {
            button.setClickable(false);
            button.setText(R.string.style_sign_time);
            StyleSignInView.startSignIn(view);
        } else {
            Activity activity = view.getActivity();
            // With no activity, a guest's tap does nothing.
            if (activity != null) {
                // 59768: request code of the login screen
                activity.startActivityForResult(new Intent(view.getContext(), UserLoginActivity.class),
                        59768);
            }
        }
    }

}
