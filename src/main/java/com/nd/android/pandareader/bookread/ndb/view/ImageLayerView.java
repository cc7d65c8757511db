/*
 * Shows one image element inside a scroll container, with a zoom button bar, and lets the user
 * zoom in steps of 1.4 and drag the zoomed image within bounds. The inherited pageIndex counts
 * zoom steps and zoom holds the matching scale: onShow steps in, onReset steps out, and resetZoom
 * returns to step 0 and scale 1. At step 0, touches act as page gestures (4, 5, 0 and 11 for
 * taps), and at higher steps they drag-scroll. Each touch and zoom shows the buttons again and
 * posts message 1, which handleMessage turns into a fade that hides them.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.nd.android.pandareader.bookread.ndb.AdConstants;
import com.nd.android.pandareader.bookread.ndb.effect.geometry.Point2;
import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.element.ImageElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

public class ImageLayerView extends BaseLayerView implements View.OnTouchListener {
    public ImageLayerView(Context context) {
        super(context);
    }

    public ImageLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the 300 ms fade from opaque to transparent used to hide the zoom buttons; with
     * fillAfter off, the fade is not kept once it ends.
     */
    private static Animation init() {
        AlphaAnimation an = new AlphaAnimation(1, 0);
        an.setDuration(300);
        an.setFillAfter(false);
        return an;
    }

    private void dragScroll(Point2 touchPoint) {
        // Finger movement is divided by zoom so the scroll is in unscaled content units; a
        // 28-pixel drag at zoom 1.4 scrolls 20.
        final int dx = (int) ((touchLast.x - touchPoint.x) / zoom);
        final int dy = (int) ((touchLast.y - touchPoint.y) / zoom);

        // The scroll limit is half the width hidden by the zoom: screenWidth 480 at zoom 1.96
        // gives 480 * 0.96 / 1.96 / 2 = 117, so the scroll is kept within -117 to 117.
        final int maxdx = (int) (AdConstants.screenWidth * (zoom - 1) / zoom / 2);
        final int maxdy = (int) (AdConstants.screenHeight * (zoom - 1) / zoom / 2);

        int x = scrollContainer.getScrollX();
        int y = scrollContainer.getScrollY();

        // x and y are reused as the step to scroll by; a step that would pass the limit is cut to
        // land on it, so scrollX 100 with dx 30 and limit 117 scrolls by 17.
        if (x + dx > maxdx) {
            x = maxdx - scrollContainer.getScrollX();
        } else {
            x = dx;
        }

        if (y + dy > maxdy) {
            y = maxdy - scrollContainer.getScrollY();
        } else {
            y = dy;
        }

        // The same cut is applied at the negative limit.
        if (scrollContainer.getScrollX() + x < -maxdx) {
            x = -maxdx - scrollContainer.getScrollX();
        }

        if (scrollContainer.getScrollY() + y < -maxdy) {
            y = -maxdy - scrollContainer.getScrollY();
        }

        scrollContainer.scrollBy(x, y);
    }

    /**
     * The last action that started or moved a drag; while it is still ACTION_DOWN, a move must
     * first pass the 20-pixel threshold.
     */
    private int touchAction;

    /**
     * Where the current drag began; set to null when a drag ends or is cancelled.
     */
    private Point2 touchStart;

    /**
     * The point of the last applied scroll; dragScroll measures each step from it.
     */
    private Point2 touchLast;

    private void showControls(int timeout) {
        // Cancels any fade that is running, so the bar shows at once.
        zoomButtons.clearAnimation();
        zoomButtons.setVisibility(View.VISIBLE);
        // Schedules message 1 after timeout milliseconds, and handleMessage fades the bar out
        // then.
        this.postDelayed(1, timeout);
    }

    private void resetZoom(boolean aminate) {
        // Acts only when zoomed in; the scroll is moved back to the origin before the scale is
        // undone.
        if (pageIndex != 0) {
            scrollContainer.scrollTo(0, 0);
            if (aminate) {
                Animation anim = createScaleAnimation(zoom, 1.0d);
                scrollContainer.startAnimation(anim);
            } else {
                // Dropping the kept scale animation and laying out again shows the image at its
                // natural size without a transition.
                scrollContainer.clearAnimation();
                scrollContainer.requestLayout();
            }
            pageIndex = 0;
            zoom = 1.0f;
        }
    }

    @Override
    public final Animation createScaleAnimation(double factorFrom, double factorTo) {
        final int w = scrollContainer.getWidth();
        final int h = scrollContainer.getHeight();
        // The scale pivots on the container's center, and fillAfter keeps the scaled look after
        // the 300 ms, since zoom exists only as this animation and not as a layout size.
        Animation anim = new ScaleAnimation((float) factorFrom, (float) factorTo, (float) factorFrom,
                (float) factorTo, w / 2, h / 2);

        anim.setFillAfter(true);
        anim.setDuration(300);
        return anim;
    }

    @Override
    protected final void handleMessage(Message msg) {
        // Message 1 is the delayed request to hide the zoom buttons.
        if (msg.what == 1) {
            init();
            Animation anim = init();
            anim.setAnimationListener(new FadeListener(this));
            zoomButtons.startAnimation(anim);
        }
    }

    @Override
    protected final void setupView(final ViewGroup view) {
        view.setPadding(10, 10, 10, 10);
        // The layout must nest the ImageView as the first child of the scroll container, with the
        // button bar as the second child of the root (zoom in first, zoom out second).
        scrollContainer = (ViewGroup) view.getChildAt(0);
        imageView = (ImageView) scrollContainer.getChildAt(0);

        zoomButtons = (ViewGroup) view.getChildAt(1);
        zoomButtons.getChildAt(0).setOnClickListener(new ZoomInListener(this));
        zoomButtons.getChildAt(1).setOnClickListener(new ZoomOutListener(this));
        scrollContainer.setOnTouchListener(this);
    }

    @Override
    protected final int getLayoutIdValue() {
        return R.layout.image_layer;
    }

    @Override
    public final void onHide() {
        imageView.setImageDrawable(null);
    }

    @Override
    public final void onShow() {
        showControls(3000);
        if (canTurnPage(true)) {
            // Each step multiplies by 1.4: 1 becomes 1.4, then 1.96.
            final float zoom2 = (float) (zoom * 1.4f);
            Animation anim = createScaleAnimation(zoom, zoom2);
            pageIndex++;
            zoom = zoom2;
            scrollContainer.startAnimation(anim);
        }
    }

    @Override
    public final void onReset() {
        showControls(3000);
        if (canTurnPage(false)) {
            // Stepping out of the first level goes through resetZoom, which also scrolls back to
            // the origin and sets zoom to exactly 1 rather than dividing.
            if (pageIndex == 1) {
                resetZoom(true);
            } else {
                final float zoom2 = (float) (zoom / 1.4f);
                Animation anim = createScaleAnimation(zoom, zoom2);
                pageIndex--;
                zoom = zoom2;
                scrollContainer.startAnimation(anim);
            }
        }
    }

    @Override
    public final View getView() {
        return this.scrollContainer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the drawable and cancels a pending hide message once the view leaves the
        // window.
        onHide();
        removeMessages(1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        GestureTracker.track(event);

        Point2 touchPoint = new Point2(event.getX(), event.getY());

        if (pageIndex == 0) {
            switch (action) {
                case MotionEvent.ACTION_MOVE :
                    if (GestureTracker.isLongSwipe()) {
                        if (GestureTracker.isSwipeOf(View.FOCUS_LEFT)) {
                            GestureTracker.reset();
                            notifySuccess(4);
                        } else if (GestureTracker.isSwipeOf(View.FOCUS_RIGHT)) {
                            GestureTracker.reset();
                            notifySuccess(5);
                        }
                    } else {
                        notifySuccess(0);
                    }
                    break;

                case MotionEvent.ACTION_UP :
                    // Taps within 5 pixels above the button bar, or lower, are not reported.
                    if (GestureTracker.isTap() && event.getY() < zoomButtons.getTop() - 5) {
                        notifySuccess(11);
                    }
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN :
                    touchStart = touchPoint;
                    touchLast = touchPoint;

                    touchAction = event.getAction();
                    break;

                case MotionEvent.ACTION_CANCEL :
                    touchAction = event.getAction();
                    touchLast = null;
                    touchStart = null;
                    break;

                case MotionEvent.ACTION_MOVE :
                    if (touchStart != null && touchLast != null) {
                        // A drag starts only after the finger moves 20 pixels from where it went
                        // down; once touchAction turns into a move, each later move scrolls at any
                        // distance.
                        if (!(touchAction == MotionEvent.ACTION_DOWN && touchStart.distanceTo(touchPoint) < 20)) {

                            touchAction = event.getAction();
                            dragScroll(touchPoint);
                            touchLast = touchPoint;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP :
                    if (touchStart != null && touchLast != null) {
                        if (GestureTracker.isTap() && event.getY() < zoomButtons.getTop() - 5) {
                            notifySuccess(11);

                            touchAction = event.getAction();
                            touchLast = null;
                            touchStart = null;
                        } else {
                            // A release that is not a tap applies the last bit of movement before
                            // the drag state is cleared.
                            dragScroll(touchPoint);
                            touchAction = event.getAction();
                            touchLast = null;
                            touchStart = null;
                        }
                    }
                    break;
            }
        }
        // Returning true claims the touch, so the moves and release that follow keep arriving
        // here.
        showControls(3000);
        return true;
    }

    private ViewGroup scrollContainer;

    private ImageView imageView;

    ViewGroup zoomButtons;

    @Override
    public void setBaseLayer(Layer baseLayer, Object... params) {
        if (baseLayer instanceof ImageElement) {
            ImageElement imageElement = (ImageElement) baseLayer;

            onHide();

            if (imageElement != null) {
                // A new image always starts unscaled, with no animation.
                resetZoom(false);

                Drawable drawable = imageElement.getDrawable();
                imageView.setImageDrawable(drawable);

                // The buttons stay visible for 4 seconds after a new image, longer than the 3
                // seconds after a touch.
                showControls(4000);
            }
        }
    }
}
