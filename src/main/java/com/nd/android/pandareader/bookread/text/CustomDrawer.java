/*
 * SlidingDrawer whose closeDrawer closes it and then queues a relayout instead of doing it at
 * once, so the layout pass runs after close has returned.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The reward screen's sliding drawer. Closing it also asks for a fresh layout, which DrawerHandler
 * carries out on the UI thread as message 1000.
 */
public class CustomDrawer extends SlidingDrawer {

	private final DrawerHandler handler = new DrawerHandler(this, (byte) 0);

	public CustomDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void closeDrawer() {
		close();
		handler.sendEmptyMessage(1000);
	}

	/**
	 * Asks the given drawer for a new measure and layout and then a redraw; like any view change,
	 * it must run on the UI thread.
	 */
	static void refreshDrawer(CustomDrawer drawer) {
		drawer.requestLayout();
		drawer.invalidate();
	}
}
