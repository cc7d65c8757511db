/*
 * A plain View with a setColorFilter hook for skins. The base version does nothing, so a tint only
 * works in subclasses that override it.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View that skins can tint with a colour filter.
 */
public class SuperView extends View {

	public SuperView(Context context) {
		super(context);
	}

	public SuperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Tints what the view draws; nothing by default. */
	public void setColorFilter(ColorFilter cf) {
	}
}
