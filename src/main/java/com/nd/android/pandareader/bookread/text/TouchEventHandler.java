/*
 * Turns a MotionEvent carried in msg.obj into a raw screen point and passes it to the activity's
 * autoScrollHelper.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

final class TouchEventHandler extends Handler
{
    final TextViewerActivity activity;

    TouchEventHandler(final TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        if (activity.autoScrollHelper != null)
        {
            PointF p = null;
            // When msg.obj is not a MotionEvent, null is passed, so handleTouch must accept a
            // missing point. Nothing happens when the helper is null.
            if (msg.obj != null && msg.obj instanceof MotionEvent)
            {
                MotionEvent me = (MotionEvent)msg.obj;
                p = new PointF(me.getRawX(), me.getRawY());
            }
            activity.autoScrollHelper.handleTouch(p);
        }
    }
}
