/*
 * When the sign-in animation ends, switches the sign-in form to its signed state. It shows the
 * imgv_right image of the signed item, hides the sign button, raises the accumulated day count in
 * the label by one and shows the signed panel. It then runs the reward action with
 * StyleSignInActionListener as its callback and asks the view's handler to hide the animation at
 * once and reset the button a second later. Animation start and repeat are ignored.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader_ssj.R;

final class StyleSignInAnimationListener implements Animation.AnimationListener {
    final StyleSignInView view;

    StyleSignInAnimationListener(StyleSignInView styleSignInView) {
        super();
        view = styleSignInView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Without a root view, only the reward action and the handler messages below run.
        if (view.rootView != null) {
            Button button;
            if (view.signedItemView != null) {
                ImageView imageView = (ImageView) view.signedItemView.findViewById(R.id.imgv_right);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            button = (Button) view.rootView.findViewById(R.id.btn_sign);
            if (button != null) {
                button.setVisibility(View.GONE);
                button.setClickable(true);
            }
            TextView textView = (TextView) view.rootView.findViewById(R.id.tv_sign);
            if (textView != null) {
                // Reads the digits starting at index 7 of userRewardMessageInfo and adds 1. If there
                // are none, the text is left as it is.
                String info = view.signForm.userRewardMessageInfo;
                // For example, a message with "12" starting at index 7 yields 12 + 1 = 13 in the
                // comment_sign_accumulate_day text. A message of 7 characters or fewer also leaves
                // the text unchanged.
                int end = 7;
                while (end < info.length() && Character.isDigit(info.charAt(end))) {
                    end++;
                }
                if (end > 7) {
                    int days = 1 + Integer.parseInt(info.substring(7, end));
                    String s = view.getContext().getString(R.string.comment_sign_accumulate_day, (new Object[]{Integer.valueOf(days)}));
                    textView.setText(s);
                }
            }

            View signPanel = view.rootView.findViewById(R.id.panel_signed);
            if (signPanel != null) {
                signPanel.setVisibility(View.VISIBLE);
            }
        }

        // This runs whether or not the root view exists, and the view's context must be an
        // Activity for the cast.
        NdActionHelper.doUserAction((Activity) view.getContext(), view.signForm.userRewardActionUrl, null, new StyleSignInActionListener(this));

        // 1100: hide the sign animation, 1400: reset the sign button
        view.handler.sendEmptyMessage(1100);
        // The hide message is queued first, and the reset follows 1000 ms later.
        view.handler.sendEmptyMessageDelayed(1400, 1000L);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
