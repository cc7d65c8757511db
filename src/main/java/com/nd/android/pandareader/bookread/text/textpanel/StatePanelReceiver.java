/*
 * Repaints, on each broadcast it receives, only the area of its StatePanelView that holds the time
 * text, measured with that view's paint and placed by its leftPadding and baseline.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

final class StatePanelReceiver extends BroadcastReceiver {
    final StatePanelView view;

    StatePanelReceiver( StatePanelView psv ) {
        this.view = psv;
    }

    @Override
    public final void onReceive( Context context, Intent intent ) {
        // Null or empty time text skips the repaint.
        if (!TextUtils.isEmpty( this.view.timeText )) {
            int width = (int) this.view.paint.measureText( this.view.timeText );
            // The rectangle adds 2 pixels on each side, from one text size above the baseline down
            // to it.
            this.view.invalidate( this.view.leftPadding - 2, (int) (this.view.baseline - this.view.paint.getTextSize() - 2.0F),
                    this.view.leftPadding + width + 2, (int) this.view.baseline + 2 );
        }
    }
}
