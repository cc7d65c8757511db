/*
 * Renders a GroupLayer as a vertical list inside a ScrollView. setBaseLayer clears the old
 * children, then adds an ImageView for each image that is not fixed-size and a styled TextView for
 * each compressed text element. dispatchTouchEvent passes every event to the children first, then
 * turns the gesture seen by GestureTracker into codes through notifySuccess: 4 and 5 for long left
 * and right swipes, 0 for other moves, and 11 for a tap inside the scroll view. selectedIndex
 * links the two: image clicks set it, and the touch handling reads and clears it.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.element.CompressedTextElement;
import com.nd.android.pandareaderlib.parser.ndb.element.GroupLayer;
import com.nd.android.pandareaderlib.parser.ndb.element.ImageElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

import java.util.List;

/**
 * A vertically scrolling version of the compose view: children are stacked in a container, and
 * image taps are tracked by child index.
 */
public class ScrollComposeLayerView extends BaseLayerView {
    public ScrollComposeLayerView(Context context) {
        super(context);
    }

    public ScrollComposeLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollComposeLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Finds the three views that setBaseLayer and dispatchTouchEvent use. Ten pixels of padding go
     * on every side of the inflated layout.
     */
    @Override
    protected final void setupView(final ViewGroup view) {
        view.setPadding(10, 10, 10, 10);
        container = (ViewGroup) view.findViewById(R.id.container);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        contentContainer = view.findViewById(R.id.contentContainer);

        // -1 means no image has been tapped. The item listener is expected to set the index before
        // ACTION_UP reaches the switch.
        selectedIndex = -1;
    }

    @Override
    protected final int getLayoutIdValue() {
        // The layout must hold the container, scrollView and contentContainer ids, or setupView
        // leaves those fields null.
        return R.layout.compose_layer2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        final float eventY0 = event.getY();

        // track must run before the three reads below, which take the tracker's state after this
        // event.
        GestureTracker.track(event);

        final int direction = GestureTracker.getDirection();
        final boolean isLongSwipe = GestureTracker.isLongSwipe();
        final boolean isTap = GestureTracker.isTap();

        // Children get the event before the switch, so a click listener can set selectedIndex
        // first.
        super.dispatchTouchEvent(event);

        // The offset of 10 makes eventY equal -10 for an unchanged event, so the "< 5" test below
        // passes unless getY grew by at least 5 across dispatch.
        final float eventY1 = event.getY() + 10;
        final float eventY = eventY0 - eventY1;

        final int y1 = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE :
                // On a long swipe only left and right count; other directions report nothing. The
                // tracker is reset before notifying, so the next swipe starts from a clean state.
                if (isLongSwipe) {
                    if (direction == View.FOCUS_LEFT) {
                        GestureTracker.reset();
                        notifySuccess(4);
                    } else if (direction == View.FOCUS_RIGHT) {
                        GestureTracker.reset();
                        notifySuccess(5);
                    }
                } else {
                    // Every move that is not a long swipe reports 0, once per ACTION_MOVE event.
                    notifySuccess(0);
                }
                break;

            case MotionEvent.ACTION_UP :
                if (isTap) {
                    // A tap on a containable non-image child opens it through the open-layer callback
                    // and skips the plain-tap report.
                    if (selectedIndex >= 0) {
                        // selectedIndex is a child index taken from the tags set in setBaseLayer,
                        // so it addresses this same list.
                        List<Layer> layers = composeLayer.getChildren();
                        Layer layer = layers.get(selectedIndex);
                        if (layer != null && !(layer instanceof ImageElement) && GroupLayer.isContainable(layer)) {
                            notifyOpenLayer(layer);
                            break;
                        }
                    }

                    // A plain tap counts only inside the scroll view's vertical bounds.
                    if (y1 > scrollView.getTop() && y1 < scrollView.getBottom() && eventY < 5) {
                        // With the scroll view spanning 40 to 760, a tap at y 400 whose y did not
                        // change during dispatch gives eventY -10 and reports 11. A tap at y 20
                        // reports nothing.
                        notifySuccess(11);
                    }
                }
                break;
        }
        // The selection survives only while the finger moves; any other action clears it.
        selectedIndex = action == MotionEvent.ACTION_MOVE ? selectedIndex : -1;
        // Always true, whatever the children returned, so this view keeps receiving the rest of
        // every gesture.
        return true;
    }

    @Override
    public final void onHide() {
        // Clearing the container drops every child view along with its click listener, and the
        // null layer drops the old children too.
        container.removeAllViews();
        composeLayer = null;
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final View getView() {
        // Callers get the inner container, not this view itself.
        return this.container;
    }

    /**
     * The group being shown; null after onHide. dispatchTouchEvent reads its children when an
     * image was selected.
     */
    private GroupLayer composeLayer;

    @Override
    public void setBaseLayer(final Layer baseLayer, Object... params) {
        // Any other layer type is ignored, and the current content stays on screen.
        if (baseLayer instanceof GroupLayer) {
            // Fewer than two params throws ArrayIndexOutOfBoundsException, a null one throws
            // NullPointerException, and a non-Boolean throws ClassCastException.
            final GroupLayer layer = (GroupLayer) baseLayer;
            // both flags must be present, but they are not used here
            ((Boolean) params[0]).booleanValue();
            ((Boolean) params[1]).booleanValue();

            // The old children are removed before new ones are added, so content never piles up
            // across calls.
            onHide();

            if (layer != null) {
                composeLayer = layer;

                // Scrolls back to the top, so new content does not open at the old scroll
                // position.
                scrollView.fullScroll(View.FOCUS_UP);

                final List<Layer> layers = layer.getChildren();

                // One listener is shared by all image views, which it tells apart by tag.
                final ItemClickListener itemListener = new ItemClickListener(this);

                int size = layers.size();
                // Children that are neither images nor compressed text add no view.
                for (int i = 0; i < size; i++) {
                    Layer element = layers.get(i);

                    // Fixed-size images are skipped in this layout. Other images are tagged with
                    // their child index so a click can map back to the layer.
                    if (element instanceof ImageElement && !((ImageElement) element).isFixedSize()) {
                        ImageElement imageElement = (ImageElement) element;
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Drawable drawable = imageElement.getDrawable();
                        imageView.setImageDrawable(drawable);
                        ViewGroup.LayoutParams params2 =
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageView.setPadding(0, 20, 0, 20);
                        container.addView(imageView, params2);

                        // The tag is the index in layer.getChildren, counting skipped children, so
                        // it indexes that list directly.
                        imageView.setTag(Integer.valueOf(i));
                        imageView.setOnClickListener(itemListener);

                    } else if (element instanceof CompressedTextElement) {
                        CompressedTextElement textElement = (CompressedTextElement) element;
                        ViewGroup.LayoutParams params2 =
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        TextView textView = new TextView(getContext());
                        textView.setPadding(3, 3, 3, 3);
                        textView.setText(textElement.getText());

                        // As used here, getColors gives the text color at 0, the text size at 1,
                        // the background at 2 and the typeface style at 3.
                        int[] colors = BaseLayerView.getColors(getContext(), textElement, false);
                        textView.setTextColor(colors[0]);
                        // Every text child sets the scroll view background, so the last text
                        // element's color wins.
                        scrollView.setBackgroundColor(colors[2]);
                        // With one argument, setTextSize takes scaled pixels.
                        textView.setTextSize(colors[1]);
                        textView.setTypeface(Typeface.DEFAULT, colors[3]);
                        container.addView(textView, params2);
                    }
                }

                // Keeps the content at least 300 pixels tall, or the view height minus the
                // 20-pixel padding if that is larger.
                contentContainer.setMinimumHeight(Math.max(getHeight() - 20, 300));
            }
        }
    }

    /**
     * Holds the added child views, and is what getView returns.
     */
    private ViewGroup container;

    private View contentContainer;

    private ScrollView scrollView;

    /**
     * Package-visible so ItemClickListener can write it.
     */
    int selectedIndex;

}
