/*
 * Builds a ScrollView holding one ImageView in code, fills it with a page layer drawn at screen
 * width, and watches every touch itself. Touches go either to the jump panel, when it is showing,
 * or to GestureTracker and then to the scroll view, so the picture still scrolls while swipes and
 * taps are read. Results leave through notifySuccess, and keys page through scrollByKey.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

import java.io.IOException;

/**
 * Shows a whole page as one picture the width of the screen, scrolled up and down. A long swipe
 * turns the page (4 left, 5 right) and a tap reports 11, as the other layer views do; while the
 * jump panel is open, touches go to it.
 */
public final class WholeModeView extends BaseLayerView {
    /**
     * Created in setupView; every other method assumes setupView has run first.
     */
    private ScrollView scrollView;
    private ImageView imageView;
    private View jumpView;

    public WholeModeView(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutIdValue() {
        // No layout resource is named here, because setupView builds the whole view tree in code.
        return 0;
    }

    @Override
    protected final void setupView(ViewGroup viewGroup) {
        scrollView = new ScrollView(getContext());
        imageView = new ImageView(getContext());
        // With adjustViewBounds and a width that matches the parent, the image height follows the
        // drawable's aspect ratio, so a tall page grows the scroll content.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        scrollView.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The panel that takes the touches while it shows; null when it closed */
    public final void setJumpView(View view) {
        this.jumpView = view;
    }

    /** Scrolls one screen down, or back to the top once the end is reached */
    public final void scrollByKey() {
        // canScrollVertically(1) is false only at the bottom, so a key press there wraps to the
        // top instead of doing nothing.
        if (!scrollView.canScrollVertically(1)) {
            scrollView.fullScroll(View.FOCUS_UP);
        } else {
            // Moves by exactly one view height, so consecutive presses show adjacent screens with
            // no overlap.
            scrollView.smoothScrollBy(0, scrollView.getHeight());
        }
    }

    /** Shows the page layer; the first parameter tells if a next page follows (not used here) */
    @Override
    public final void setBaseLayer(Layer layer, Object... params) throws IOException {
        // The width is read on each call, so a rotation between pages is honoured by the next
        // call.
        int width = getResources().getDisplayMetrics().widthPixels;
        // The cast throws ClassCastException if the layer is not a ContainerElement; the -1 is
        // passed through to renderDrawable as is.
        Drawable drawable = ((ContainerElement) layer).renderDrawable(NdbBookReader.getInstance().getBookReader(), width, -1);
        imageView.setImageDrawable(drawable);
        // Resets the scroll position so each new page starts at its top rather than where the
        // previous page was left.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public final void onHide() {
        // Drops the drawable while the view is hidden; setBaseLayer must run again before the page
        // shows.
        imageView.setImageDrawable(null);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // While the panel is visible the whole event goes to it and GestureTracker never sees it,
        // so a swipe cannot turn the page behind the panel.
        if (jumpView != null && jumpView.getVisibility() == View.VISIBLE) {
            return jumpView.dispatchTouchEvent(event);
        }
        // The gesture state is read before the event reaches the scroll view, so scrolling does
        // not change what this event is counted as.
        GestureTracker.track(event);
        boolean longSwipe = GestureTracker.isLongSwipe();
        boolean tap = GestureTracker.isTap();
        int direction = GestureTracker.getDirection();
        // Passing the event on keeps normal scrolling working alongside the gesture checks below.
        super.dispatchTouchEvent(event);
        // A long swipe is reported on a move, without waiting for the finger to lift; a left swipe
        // sends 4 and a right swipe 5, and other directions send nothing.
        if (event.getAction() == MotionEvent.ACTION_MOVE && longSwipe) {
            if (direction == View.FOCUS_LEFT) {
                // The tracker is reset before reporting, so it starts a fresh gesture after the
                // page turns.
                GestureTracker.reset();
                notifySuccess(4);
            } else if (direction == View.FOCUS_RIGHT) {
                GestureTracker.reset();
                notifySuccess(5);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && tap) {
            // A tap is reported only on ACTION_UP, once the tracker has judged the whole touch.
            notifySuccess(11);
        }
        // Always true, so this view claims every touch sequence, including the ones handed to the
        // jump panel.
        return true;
    }
}
