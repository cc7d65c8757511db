/*
 * A grid that, while clickable, watches for quick horizontal flings on top of the normal grid
 * touch handling and turns the pages of an attached ViewFlipper. On a down event it records the
 * start point and time. Move events mark the gesture as moved past a 10px slop. On an up event it
 * compares horizontal distance and elapsed time against fixed limits and runs a sliding page
 * change. setViewFlipper must be called before any qualifying fling, since the flipper is used
 * without a null check.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.nd.android.pandareaderlib.util.LogUtils;

public class BookShelfGridView extends GridView {
    private ViewFlipper viewFlipper;
    private boolean moved = false;
    private float startX;
    private float startY;

    public BookShelfGridView(final Context context) {
        super(context);
    }

    public BookShelfGridView(final Context context, final AttributeSet attr) {
        super(context, attr);
    }

    public BookShelfGridView(final Context context, final AttributeSet attr, final int def) {
        super(context, attr, def);
    }

    float pressX;
    long pressTime;

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // The superclass runs first so grid scrolling and item clicks behave as usual; the fling
        // check only adds to them.
        final boolean event = super.onTouchEvent(e);
        if (!this.isClickable()) {
        } else {
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = e.getX();
                startY = e.getY();
                pressX = e.getX();
                pressTime = e.getEventTime();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, the flag stays true until the next down event; either axis beyond 10px
                // counts.
                moved |= Math.abs(e.getX() - startX) > 10 || Math.abs(e.getY() - startY) > 10;
                break;
            case MotionEvent.ACTION_UP:
                final float pressX2 = e.getX();
                final long pressTime2 = e.getEventTime();

                final float distance = Math.abs(pressX - pressX2);
                final long time = pressTime2 - pressTime;
                LogUtils.info("Touch Event:Distance: " + distance + "px Time: " + time + "ms");
                final long timeout = 220L;
                final float minDistance = 100F;
                // All three tests are strict, e.g. down at x=50 and up at x=200 after 150ms gives
                // distance 150 > 100 and time < 220, so the previous page slides in from the right
                // edge; a move of exactly 100px or 220ms does not count. Vertical travel is
                // ignored.
                if (pressX < pressX2 && distance > minDistance && time < timeout) {
                    viewFlipper.setInAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    // Each page change builds new animations of 1000ms with an accelerating curve.
                    viewFlipper.getInAnimation().setDuration(1000);
                    viewFlipper.getInAnimation().setInterpolator(new AccelerateInterpolator());
                    viewFlipper.setOutAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    viewFlipper.getOutAnimation().setDuration(1000);
                    viewFlipper.getOutAnimation().setInterpolator(new AccelerateInterpolator());
                    viewFlipper.showPrevious();
                }
                // Mirror case for a leftward fling: the next page enters from the left edge while
                // the current one leaves to the right.
                if (pressX > pressX2 && distance > minDistance && time < timeout) {
                    viewFlipper.setInAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    viewFlipper.getInAnimation().setDuration(1000);
                    viewFlipper.getInAnimation().setInterpolator(new AccelerateInterpolator());
                    viewFlipper.setOutAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    viewFlipper.getOutAnimation().setDuration(1000);
                    viewFlipper.getOutAnimation().setInterpolator(new AccelerateInterpolator());
                    viewFlipper.showNext();
                }
                break;
            default:
            }
        }
        // A clickable grid reports every event as consumed, even when the superclass did not
        // consume it.
        return event || this.isClickable();
    }

    public void setViewFlipper(final ViewFlipper viewFlipper) {
        this.viewFlipper = viewFlipper;
    }

}
