/*
 * Consumes a touch-down while auto scroll is on and textDraw exists, posting a copy of the event
 * to adjustScrollHandler. Every other touch is left to the view.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;

final class TouchDownListener implements android.view.View.OnTouchListener
{
	final TextViewerActivity activity;

	TouchDownListener(TextViewerActivity textviewer)
	{
		super();
		this.activity = textviewer;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent touch)
	{
        // Masking with 0xff drops the pointer-index bits, so only the action itself is compared.
        switch(touch.getAction() & 0xff) {
		case MotionEvent.ACTION_DOWN:
			if(activity.textDraw != null && activity.autoScroll)
			{
				// MotionEvent.obtain copies the event, because the framework may recycle the
				// original after dispatch.
				activity.adjustScrollHandler.sendMessage(activity.adjustScrollHandler.obtainMessage(0, MotionEvent.obtain(touch)));
				return true;
			}
			break;
		}
		return false;
	}

}
