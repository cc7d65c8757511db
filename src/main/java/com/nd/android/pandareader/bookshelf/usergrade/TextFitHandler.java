/*
 * On message 1000, sets the name label's layout weight: 1 when the measured name is as wide as the
 * room left in the header or wider, otherwise 0. Any other message goes to the base Handler.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.nd.android.pandareader.util.ReaderUtils;

final class TextFitHandler extends Handler {
    final UserGradeActivity activity;

    TextFitHandler(final UserGradeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
        case FIT_TEXT_ID:
            // Nothing happens until headerHeight and unusedCount are both nonzero and nameView
            // exists.
            if (this.activity.headerHeight != 0 && this.activity.unusedCount != 0
                    && this.activity.nameView != null) {
                final Paint paint = new Paint();
                paint.setTextSize(this.activity.nameView.getTextSize());
                final String name = this.activity.nameView.getText().toString();
                LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) this.activity.nameView
                        .getLayoutParams();
                // Measured text width plus 2dp, minus half a pixel; e.g. 178px of text with 2dp at
                // 4px gives 181.5.
                double width = paint.measureText(name) + ReaderUtils.dpToPixels(2) - 0.5;
                // With headerHeight 300 and unusedCount 120 the room is 180, so 181.5 gets weight
                // 1 and the label is held to the remaining space; shorter names keep weight 0.
                if (width >= this.activity.headerHeight - this.activity.unusedCount) {
                    lp.weight = 1f;
                } else {
                    lp.weight = 0;
                }
                this.activity.nameView.setLayoutParams(lp);
            }
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    private static final int FIT_TEXT_ID = 1000;
}
