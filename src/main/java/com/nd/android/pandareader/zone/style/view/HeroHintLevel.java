/*
 * Maps hint level numbers to five levels, and each level to a color and a drawable resource.
 * fromValue turns the numbers -1 to 3 into levels and falls back to GRAY for any other number. The
 * two resource lookups switch on the level's value and return the gray resource unless the value
 * is 1, 2 or 3.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.android.pandareader_ssj.R;

/**
 * Hero型样式后面的提示等级
 */
public enum HeroHintLevel {
	NONE(-1),
	GRAY(0),
	ORANGE(1),
	BLUE(2),
	GREEN(3);

	public final int value;

	private HeroHintLevel(final int level) {
		this.value = level;
	}

	public static HeroHintLevel fromValue(final int level) {
		// GRAY is the fallback, not NONE: fromValue(7) matches no case and returns GRAY.
		HeroHintLevel hintLevel = HeroHintLevel.GRAY;
		switch (level) {
			case -1:
				hintLevel = HeroHintLevel.NONE;
				break;
			case 0:
				hintLevel = HeroHintLevel.GRAY;
				break;
			case 1:
				hintLevel = HeroHintLevel.ORANGE;
				break;
			case 2:
				hintLevel = HeroHintLevel.BLUE;
				break;
			case 3:
				hintLevel = HeroHintLevel.GREEN;
				break;
		}
		return hintLevel;
	}


	/**
	 * 获取等级对应的提示颜色
	 *
	 * @param level
	 * @return 颜色资源ID
	 */
	public static int getHintColor(final HeroHintLevel level) {
		// 默认为灰色
		int color = R.color.hero_hint_gray_color;
		// NONE and GRAY both keep the gray default; a null level throws NullPointerException when
		// its value is read.
		switch (level.value) {
			case 1:
				color = R.color.hero_hint_orange_color;
				break;
			case 2:
				color = R.color.hero_hint_blue_color;
				break;
			case 3:
				color = R.color.hero_hint_green_color;
				break;
		}
		return color;
	}

	/**
	 * 获取等级对应的提示图片
	 *
	 * @param level
	 * @return 图像资源ID
	 */
	public static int getHintDrawable(final HeroHintLevel level) {
		// 默认为灰色
		int drawable = R.drawable.hero_hint_gray;
		// Same mapping as getHintColor, so NONE also gets the gray drawable.
		switch (level.value) {
			case 1:
				drawable = R.drawable.hero_hint_orange;
				break;
			case 2:
				drawable = R.drawable.hero_hint_blue;
				break;
			case 3:
				drawable = R.drawable.hero_hint_green;
				break;
		}
		return drawable;
	}
}
