/*
 * Relays color picks from a picker view to the color picker activity, which keeps one color, point
 * and size per tag.
 */
package com.nd.android.pandareader.setting.color;

import android.graphics.PointF;

import com.nd.android.pandareader.common.view.OnColorPickListener;

final class ColorPickerChangeListener implements OnColorPickListener {

	private final ColorPickerActivity activity;

	ColorPickerChangeListener(ColorPickerActivity colorPickerActivity) {
		activity = colorPickerActivity;
	}

	@Override
	public void onColorPicked(int tag, int color, float size, PointF pointf) {
		ColorPickerActivity.updateColor(activity, tag, color);
		// The tag indexes both arrays, so it must lie within the bounds of each.
		activity.points[tag] = pointf;
		activity.sizes[tag] = size;
	}
}
