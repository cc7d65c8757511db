/*
 * Finishes the sign-in animation by switching the panel to its signed state: it toasts the
 * message, shows the row's check mark, hides the sign button, fills in the accumulated-day text,
 * shows the signed panel, and asks the panel's handler for message 9111002 one second later. Each
 * view and the handler are null-checked, so a missing one is skipped without stopping the rest.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class SignAnimationListener implements Animation.AnimationListener {

    SignAnimationListener(RecommendSignPanel owerHolder, String message, View rowView) {
        this.owerHolder = owerHolder;
        this.message = message;
        this.rowView = rowView;
    }

    final RecommendSignPanel owerHolder;
    private final String message;
    private final View rowView;

    @Override
    public final void onAnimationEnd(Animation animation) {
        // A null or empty message only skips the toast; the rest of the update still runs.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showMessage(message);
        }
        // 显示列表的签到勾.
        if (rowView != null) {
            ImageView imgvRight = (ImageView) rowView.findViewById(R.id.imgv_right);
            if (imgvRight != null) {
                imgvRight.setVisibility(View.VISIBLE);
            }
        }
        if (owerHolder.signButton != null) {
            owerHolder.signButton.setVisibility(View.GONE);
        }
        // The day count is whatever signDay holds when the animation ends, formatted into
        // R.string.comment_sign_accumulate, and needs the activity to look up that string.
        if (owerHolder.signAccumulateText != null && owerHolder.activity != null) {
            owerHolder.signAccumulateText.setText(owerHolder.activity.getString(R.string.comment_sign_accumulate, owerHolder.signDay));
        }
        if (owerHolder.signedPanel != null) {
            owerHolder.signedPanel.setVisibility(View.VISIBLE);
        }
        if(owerHolder.handler != null){
            owerHolder.handler.sendEmptyMessageDelayed(9111002, 1000L);
        }
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
