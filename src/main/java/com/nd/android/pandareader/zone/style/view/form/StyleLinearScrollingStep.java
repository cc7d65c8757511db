/*
 * Computes one auto-scroll step of a linear scrolling form as a start offset and an end value for
 * the handler's scroller, and advances the handler's pageIndex as a side effect of construction.
 * In every direction, a pageIndex of 0 or itemCount restarts at the first step and sets pageIndex
 * to 1, so the carousel wraps around. Horizontal steps use per-item widths, while vertical steps
 * multiply the single height returned by getPageWidth.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.netprotocol.NdDataConst;

final class StyleLinearScrollingStep {
    final StyleLinearScrollingFormHandler handler;
    /**
     * The horizontal branch of the handler uses endOffset as a scroll distance, while the vertical
     * branch treats it as the target position.
     */
    public int startOffset;
    public int endOffset;

    public StyleLinearScrollingStep(StyleLinearScrollingFormHandler handler) {
        super();
        this.handler = handler;
        // With widths [100, 120, 80], page 0 scrolls from 0 by -100, page 1 from -100 by -120, and
        // page 2 from -220 by -80; page 3 equals itemCount and restarts.
        if (handler.view.animateType == NdDataConst.AnimateType.TO_LEFT) {
            if (handler.pageIndex == 0 || handler.pageIndex == handler.view.itemCount) {
                startOffset = 0;
                endOffset = -handler.getPageWidth(0);
                handler.pageIndex = 1;
            } else {
                startOffset = -sumItemWidths(handler, handler.pageIndex);
                endOffset = -handler.getPageWidth(handler.pageIndex);
                handler.pageIndex = 1 + handler.pageIndex;
            }
        } else if (handler.view.animateType == NdDataConst.AnimateType.TO_TOP) {
            // With height 50, page 2 gives start -100 and end -150, one item further than the
            // previous step.
            int pageWidth = handler.getPageWidth(handler.pageIndex);
            if (handler.pageIndex == 0 || handler.pageIndex == handler.view.itemCount) {
                startOffset = 0;
                endOffset = -pageWidth;
                handler.pageIndex = 1;
            } else {
                startOffset = -pageWidth * handler.pageIndex;
                endOffset = -pageWidth * (1 + handler.pageIndex);
                handler.pageIndex = 1 + handler.pageIndex;
            }
        } else if (handler.view.animateType == NdDataConst.AnimateType.TO_RIGHT) {
            // TO_RIGHT walks from the last item back to the first. With widths [100, 120, 80] and
            // itemCount 3, page 1 starts at -220 and moves by +120, and page 2 starts at -100 and
            // moves by +100 to reach 0.
            if (handler.pageIndex == 0 || handler.pageIndex == handler.view.itemCount) {
                startOffset = -sumItemWidths(handler, handler.view.itemCount);
                endOffset = handler.getPageWidth(-1 + handler.view.itemCount);
                handler.pageIndex = 1;
            } else {
                startOffset = -sumItemWidths(handler, handler.view.itemCount - handler.pageIndex);
                endOffset = handler.getPageWidth(-1 + (handler.view.itemCount - handler.pageIndex));
                handler.pageIndex = 1 + handler.pageIndex;
            }
        } else if (handler.view.animateType == NdDataConst.AnimateType.TO_BOTTOM) {
            // Mirrors TO_TOP from the bottom. With height 50 and 3 items, page 1 gives start -100
            // and end -50.
            int i = handler.getPageWidth(handler.pageIndex);
            if (handler.pageIndex == 0 || handler.pageIndex == handler.view.itemCount) {
                startOffset = -i * handler.view.itemCount;
                endOffset = -i * (-1 + handler.view.itemCount);
                handler.pageIndex = 1;
            } else {
                startOffset = -i * (handler.view.itemCount - handler.pageIndex);
                endOffset = -i * (-(1 + handler.pageIndex) + handler.view.itemCount);
                handler.pageIndex = 1 + handler.pageIndex;
            }
        }
    }

    // Sum of the widths of the items before the given position
    private static int sumItemWidths(StyleLinearScrollingFormHandler handler, int position) {
        int width = 0;
        // A null itemWidths, or one with no more entries than position, yields 0 rather than a
        // partial sum.
        if (handler.view.itemWidths != null && handler.view.itemWidths.length > position) {
            for (int i = 0; i < position; i++) {
                width = handler.view.itemWidths[i] + width;
            }
        }
        return width;
    }

}
