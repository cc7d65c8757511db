/*
 * Horizontal strip that lays out the three page views side by side, each as wide as the strip,
 * with a 20-pixel padding view between them. It scrolls by following a Scroller. When a layout
 * pass reports a change, it runs the registered listener once the new sizes are known.
 */
package com.nd.android.pandareader.bookread.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

class ViewImage$ScrollHandler extends LinearLayout {

	private Runnable layoutListener = null;
	private Scroller scroller;
	private int scrollTarget = -1;

	public ViewImage$ScrollHandler(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public ViewImage$ScrollHandler(Context context, AttributeSet atts) {
		super(context, atts);
		scroller = new Scroller(context);
	}

	public final void setLayoutListener(Runnable listener) {
		this.layoutListener = listener;
	}

	@Override
	public void computeScroll() {
		// On each frame while the scroller is animating, moves to the scroller's current offset
		// and requests another redraw.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: width 480 puts image1 at 0–480, padding1 at 480–500, image2 at 500–980,
		// padding2 at 980–1000 and image3 at 1000–1480.
		int width = r - l;
		int x = 0;
		View iv1 = findViewById(R.id.image1);
		View iv2 = findViewById(R.id.image2);
		View iv3 = findViewById(R.id.image3);
		iv1.layout(x, 0, x + width, b);
		x += width + 20;

		iv2.layout(x, 0, x + width, b);
		x += width + 20;

		iv3.layout(x, 0, x + width, b);
		View pad1 = findViewById(R.id.padding1);
		pad1.layout(width, 0, width + 20, b);
		View pad2 = findViewById(R.id.padding2);
		pad2.layout(width + 20 + width, 0, width + 20 + width + 20, b);
		if (changed) {
			LogUtils.debug("-- ViewImage onLayout --");
			if (layoutListener != null) {
				layoutListener.run();
			}

		}
	}

}
