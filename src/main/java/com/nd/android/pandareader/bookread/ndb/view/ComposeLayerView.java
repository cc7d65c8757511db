/*
 * Shows a group layer as a fixed page of image and text children, each placed at its own hit
 * rectangle inside a padded absolute layout, and turns touches on it into numeric callbacks.
 * setBaseLayer first clears the old content through onHide and keeps the group for hit testing. It
 * then adds all image children before all text children, and colors the background from the group
 * id. dispatchTouchEvent passes each event to GestureTracker, reports long left and right swipes
 * as 4 and 5 and other moves as 0, and resolves taps against the stored group.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.nd.android.pandareader.bookread.ndb.AdConstants;
import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.file.ByteUtil;
import com.nd.android.pandareaderlib.parser.ndb.element.CompressedTextElement;
import com.nd.android.pandareaderlib.parser.ndb.element.GroupLayer;
import com.nd.android.pandareaderlib.parser.ndb.element.ImageElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

import java.util.List;

public class ComposeLayerView extends BaseLayerView {
    public ComposeLayerView(Context context) {
        super(context);
    }

    public ComposeLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposeLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void setupView(final ViewGroup view) {
        // The 10-pixel padding on every side is why setBaseLayer asks for hit rectangles in a
        // space 20 pixels smaller than the screen in each direction.
        view.setPadding(10, 10, 10, 10);
        // The first child of the inflated compose_layer layout must be the AbsoluteLayout that
        // receives every child view, or the cast fails.
        contentLayout = (AbsoluteLayout) view.getChildAt(0);
    }

    @Override
    protected final int getLayoutIdValue() {
        return R.layout.compose_layer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The event is tracked before the switch, so the swipe and tap checks below already
        // include it.
        GestureTracker.track(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE :
                // A long swipe to the left reports 4 and one to the right reports 5, and the
                // tracker is reset right after so the next moves start from fresh gesture state.
                if (GestureTracker.isLongSwipe()) {
                    if (GestureTracker.isSwipeOf(View.FOCUS_LEFT)) {
                        GestureTracker.reset();
                        notifySuccess(4);
                    } else if (GestureTracker.isSwipeOf(View.FOCUS_RIGHT)) {
                        GestureTracker.reset();
                        notifySuccess(5);
                    }
                } else {
                    // Any move that is not yet a long swipe reports 0.
                    notifySuccess(0);
                }
                break;
            case MotionEvent.ACTION_UP :
                if (GestureTracker.isTap()) {
                    Layer layer = composeLayer.findLayerAt(x, y);
                    // A tap on a containable layer that is not an image goes to the open-layer
                    // callback. A tap on empty space or on an image reports 11. A tap on text
                    // reports nothing here, which leaves it to the text view's click listener.
                    if (layer != null && !(layer instanceof ImageElement) && GroupLayer.isContainable(layer)) {
                        notifyOpenLayer(layer);
                    } else if (layer == null || !(layer instanceof CompressedTextElement)) {
                        notifySuccess(11);
                    }
                }
        }
        // The event still goes to the children, so text views can receive their clicks, and
        // returning true keeps the whole gesture coming to this view.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public final void onHide() {
        // Both hiding and loading a new group start here, so children from the previous group
        // never pile up.
        contentLayout.removeAllViews();
        composeLayer = null;
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final View getView() {
        return this.contentLayout;
    }

    /**
     * The group currently shown; taps are hit-tested against it with findLayerAt, and onHide sets
     * it back to null.
     */
    private GroupLayer composeLayer;

    @Override
    public void setBaseLayer(final Layer baseLayer, Object... params) {
        if (baseLayer instanceof GroupLayer) {
            final GroupLayer layer = (GroupLayer) baseLayer;

            onHide();

            if (layer != null) {
                this.composeLayer = layer;

                final List<Layer> layers = layer.getChildren();
                // The rectangles are expected to match the children by index, so rects.get(i) is
                // the area for layers.get(i).
                final List<Rect> rects = layer.getHitRects(AdConstants.screenWidth - 20, AdConstants.screenHeight - 20);
                int size = layers.size();
                Drawable drawable;
                Rect rect;

                // First pass: only images are added here.
                for (int i = 0; i < size; i++) {
                    Layer element = layers.get(i);
                    if (element instanceof ImageElement) {
                        ImageElement imageElement = (ImageElement) element;
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        drawable = imageElement.getDrawable();
                        imageView.setImageDrawable(drawable);

                        rect = rects.get(i);
                        // AbsoluteLayout places each child at rect.left and rect.top, relative to
                        // the padded content area, and gives it the rectangle's size.
                        AbsoluteLayout.LayoutParams params2 =
                                new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top);
                        params2.width = rect.width();
                        params2.height = rect.height();
                        contentLayout.addView(imageView, params2);
                    }
                }

                // One click listener is shared by every text view in the group.
                final LayerClickListener clickListener = new LayerClickListener(this);
                // Text children get a second pass after all the images, and AbsoluteLayout draws
                // later children on top, so text always lies above any image.
                for (int i = 0, size2 = layers.size(); i < size2; i++) {
                    Layer element = layers.get(i);
                    if (element instanceof CompressedTextElement) {
                        CompressedTextElement textElement = (CompressedTextElement) element;
                        rect = rects.get(i);
                        AbsoluteLayout.LayoutParams params2 =
                                new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top);
                        params2.width = rect.width();
                        params2.height = rect.height();

                        ScrollTextView textView = new ScrollTextView(getContext());
                        contentLayout.addView(textView, params2);
                        textView.setTextLayer(textElement, false, false);
                        textView.setOnClickListener(clickListener);
                    }
                }
                // The group id is turned into an ARGB value by ByteUtil and used as the background
                // color.
                contentLayout.setBackgroundColor(ByteUtil.toArgbColor(layer.getGroupId()));
            }
        }
    }

    private AbsoluteLayout contentLayout;

}
