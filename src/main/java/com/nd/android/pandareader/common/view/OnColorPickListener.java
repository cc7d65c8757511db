/*
 * Receives the tag, colour, size and touch point of a colour picked in a ColorPickerView.
 */
package com.nd.android.pandareader.common.view;

/**
 * Told of the colour picked in a ColorPickerView.
 */
public interface OnColorPickListener {

	void onColorPicked(int tag, int color, float size, android.graphics.PointF point);
}
