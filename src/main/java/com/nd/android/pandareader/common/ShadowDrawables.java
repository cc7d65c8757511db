/*
 * Builds the eight linear shadow gradients used by the page curl, picking one colour pair per
 * family for the current day/night mode. The light, dark and fold pairs each feed a forward and a
 * reversed horizontal gradient, and the fold pair also feeds the two vertical ones. PageCurlUtils
 * caches one instance per mode and hands out these package fields through its getters.
 */
package com.nd.android.pandareader.common;

import android.graphics.drawable.GradientDrawable;

import com.nd.android.pandareader.setting.AppSettings;

/**
 * 阴影资源，根据不同的模式进行初始化
 */
class ShadowDrawables
{
	/**
	 * Row index is the day/night mode, so only 0 and 1 are valid; each pair is start and end
	 * colour. Light pairs rise from zero alpha to 0xb0, dark pairs fall from opaque to zero alpha
	 * and fold pairs fall from 0x80 to zero, all over one grey per mode.
	 */
	private static final int[][] lightColors = new int[][] {  { 0x454545, 0xb0454545 }, { 0x151515, 0xb0151515 } };
	private static final int[][] darkColors = new int[][] {  { 0xff454545, 0x454545}, { 0xff151515, 0x151515} };
	private static final int[][] foldColors = new int[][] {  {0x80454545, 0x454545}, {0x80151515, 0x151515} };
	
	GradientDrawable reverseLightGradient;
	GradientDrawable lightGradient;
	GradientDrawable reverseDarkGradient;
	GradientDrawable darkGradient;
	GradientDrawable lightFoldGradient;
	GradientDrawable reverseFoldGradient;
	GradientDrawable bottomTopGradient;
	GradientDrawable topBottomGradient;
	
	ShadowDrawables()
	{
		// Reads the mode itself rather than taking it from the caller.
		int cacheIndex = AppSettings.getInstance().getDayNightMode();
		
		reverseLightGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lightColors[cacheIndex]);
		reverseLightGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		lightGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
						lightColors[cacheIndex]);
		lightGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		reverseDarkGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, darkColors[cacheIndex]);
		reverseDarkGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		darkGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
						darkColors[cacheIndex]);
		darkGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		lightFoldGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, foldColors[cacheIndex]);
		lightFoldGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		reverseFoldGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				foldColors[cacheIndex]);
		reverseFoldGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		topBottomGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				foldColors[cacheIndex]);
		topBottomGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bottomTopGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, foldColors[cacheIndex]);
		bottomTopGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}
}
