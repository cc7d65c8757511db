/*
 * Waits until layout, when the shelf sort label's line count is known, removes itself, then sets
 * the label's size.
 */
package com.nd.android.pandareader.setting;

import android.util.TypedValue;
import android.view.ViewTreeObserver;

// 书架排序的文字行数多于1时，使用略小的字体
final class TextSizeLayoutListener implements
		ViewTreeObserver.OnGlobalLayoutListener {
	TextSizeLayoutListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onGlobalLayout(){
		// Because it removes itself first, later layouts, including the one caused by setTextSize,
		// do not call it again.
		settingOther.shelfSortText.getViewTreeObserver()
				.removeGlobalOnLayoutListener(this);
		if (settingOther.shelfSortText.getLineCount() > 1)
			settingOther.shelfSortText
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
	}
	final SettingOther settingOther;
}
