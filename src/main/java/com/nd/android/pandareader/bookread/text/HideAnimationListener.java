/*
 * When the hide animation ends, sets the sign table and its divider to GONE, so they no longer
 * take space in the layout.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements  Animation.AnimationListener {

    HideAnimationListener(RecommendSignPanel owerHolder) {
        this.owerHolder = owerHolder;
    }

    final RecommendSignPanel owerHolder;

    @Override
    public final void onAnimationEnd(Animation animation) {
        // signDriver is hidden in the same branch, so it is only changed when signTable exists.
        if (owerHolder.signTable != null) {
            owerHolder.signTable.setVisibility(View.GONE);
            owerHolder.signDriver.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
    }
        
}
