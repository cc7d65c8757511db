/*
 * Touch listener that reports every touch as handled, so the row it is attached to never passes
 * touches on.
 */
package com.nd.android.pandareader.setting.color;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

	final TypefaceAdapter adapter;

	ConsumeTouchListener(TypefaceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
