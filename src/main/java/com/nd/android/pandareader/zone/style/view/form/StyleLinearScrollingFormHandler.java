/*
 * Drives the auto-scroll of a linear scrolling form. On message 100 it builds a
 * StyleLinearScrollingStep, which reads and advances pageIndex, then jumps the content layout to
 * the step's start and starts the view's scroller over the step. The scroll is horizontal for
 * TO_LEFT and TO_RIGHT and vertical otherwise, and it lasts animateOneScreenInterval seconds.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.netprotocol.NdDataConst;

final class StyleLinearScrollingFormHandler extends Handler {
    int pageIndex;
    final StyleLinearScrollingFormView view;

    StyleLinearScrollingFormHandler(StyleLinearScrollingFormView styleLinearScrollingFormView) {
        super();
        view = styleLinearScrollingFormView;
    }

    /**
     * Horizontal modes use itemWidths when it covers the position, and otherwise the measured
     * width of that child; a position out of both ranges gives 0. Other modes return the fixed
     * itemHeight for any position.
     */
    public final int getPageWidth(int position) {
        int width = 0;
        if (view.animateType == NdDataConst.AnimateType.TO_LEFT || view.animateType == NdDataConst.AnimateType.TO_RIGHT) {
            if (view.itemWidths != null && position >= 0 && position < view.itemWidths.length)
                width = view.itemWidths[position];
            else if (view.contentLayout != null && position >= 0 && view.contentLayout.getChildCount() > position) {
                View child = view.contentLayout.getChildAt(position);
                if (child != null)
                    width = child.getWidth();
            }
        } else {
            width = view.itemHeight;
        }

        return width;
    }

    @Override
    public final void handleMessage(Message message) {
        StyleLinearScrollingStep linearScrollingStep = new StyleLinearScrollingStep(this);
        if (message.what == 100 && view.scroller != null && view.contentLayout != null) {
            if (view.animateType == NdDataConst.AnimateType.TO_LEFT || view.animateType == NdDataConst.AnimateType.TO_RIGHT) {
                // scrollTo takes the negated start offset, while startScroll takes it as is.
                // Horizontally, endOffset is passed as the distance; vertically, the distance is
                // end minus start. For example, TO_TOP with a 50 px height at page 2 scrolls from
                // -100 by -50.
                view.contentLayout.scrollTo(-linearScrollingStep.startOffset, 0);
                view.scroller.startScroll(linearScrollingStep.startOffset, 0, linearScrollingStep.endOffset, 0, view.animateOneScreenInterval * 1000);
            } else {
                view.contentLayout.scrollTo(0, -linearScrollingStep.startOffset);
                view.scroller.startScroll(0, linearScrollingStep.startOffset, 0, linearScrollingStep.endOffset - linearScrollingStep.startOffset, view.animateOneScreenInterval * 1000);
            }
            view.postInvalidate();
        }
    }

}
