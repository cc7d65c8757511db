/*
 * Runs after the icon of a linear scrolling form is laid out. It computes scrollPosition from the
 * icon width plus the left padding counted twice, then resizes each content item to minItemWidth
 * minus that amount, with the same amount as its right margin. The listener removes itself from
 * the icon's tree observer once the computed value is non-zero, and keeps waiting while it is
 * zero.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class StyleLinearScrollingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final StyleLinearScrollingFormView view;

    StyleLinearScrollingLayoutListener(StyleLinearScrollingFormView styleLinearScrollingFormView) {
        super();
        view = styleLinearScrollingFormView;
    }

    @Override
    public final void onGlobalLayout() {
        // A non-zero scrollPosition means the items have already been resized.
        if (view.scrollPosition == 0) {
            // For example, paddingLeft 10 and an icon width of 40 give 60. Each item then becomes
            // minItemWidth - 60 wide with a 60 px right margin, so item plus margin still spans
            // minItemWidth.
            view.scrollPosition = view.paddingLeft + view.iconView.getWidth() + view.paddingLeft;
            if (view.scrollPosition != 0) {
                view.iconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (view.contentLayout != null) {
                    int i = view.contentLayout.getChildCount();
                    if (i > 0) {
                        for (int j = 0; j < i; j++) {
                            View item = view.contentLayout.getChildAt(j);
                            if (item != null) {
                                ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                                // Only LinearLayout params carry the margins set here; items with
                                // other params keep their size.
                                if (layoutParams != null && (layoutParams instanceof LinearLayout.LayoutParams)) {
                                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                                    linearLayoutParams.width = view.minItemWidth - view.scrollPosition;
                                    linearLayoutParams.rightMargin = view.scrollPosition;
                                }
                            }
                        }

                        // The params were changed in place, so a relayout is requested once after
                        // all items are updated.
                        view.contentLayout.requestLayout();
                    }
                }
            }
        }
    }
}
