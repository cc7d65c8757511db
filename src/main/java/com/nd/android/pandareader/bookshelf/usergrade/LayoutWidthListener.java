/*
 * Waits until the name panel has been laid out once. It then stores the panel's width in the
 * activity's headerHeight field and posts message 1000 to the UI handler.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.ViewTreeObserver;

/**
 * 布局大小改变事件监听器
 */
final class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final UserGradeActivity activity;

	LayoutWidthListener(UserGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout() {
		if (this.activity.namePanel != null) {
			// Removed before the width is read, so it runs only once. While namePanel is null
			// nothing happens and the listener is not removed.
			this.activity.namePanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			//得到面板的宽度
			this.activity.headerHeight = this.activity.namePanel.getWidth();
			if (this.activity.uiHandler != null) {
				this.activity.uiHandler.sendEmptyMessage(1000);
			}
		}
	}

}
