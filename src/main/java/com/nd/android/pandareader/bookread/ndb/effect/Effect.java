/*
 * Implemented by the flip and scroll effects, which play from prepared bitmaps and report through
 * an EffectCallback.
 */
package com.nd.android.pandareader.bookread.ndb.effect;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A page-turn effect played by EffectView: prepared from the page bitmaps of a buffer, then
 * drawn frame by frame until draw reports the end.
 */
public interface Effect {
	/**
	 * False means the effect cannot run; the shown effects return it for an unknown direction or a
	 * missing bitmap.
	 */
	boolean prepare(EffectBuffer buffer);

	/** Draws one frame; true once the effect is over */
	boolean draw(Canvas canvas);

	/**
	 * True when the effect takes the event; flip and scroll never do.
	 */
	boolean handleTouch(MotionEvent event);

	/** Asks the effect to end soon */
	void requestStop();

	void setSpeed(EffectSpeed speed);

	/** Tells the callback the effect is over */
	void finish();

	void setCallback(EffectCallback callback);
}
