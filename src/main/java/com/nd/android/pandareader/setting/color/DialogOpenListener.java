/*
 * Opens the ColorSetting managed dialog whose id it was built with; the same class serves the text
 * size, spacing and font labels.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;

/**
 * 点击设置项时打开它的选择对话框
 */
final class DialogOpenListener implements View.OnClickListener {

	final ColorSetting setting;

	private final int dialogId;

	DialogOpenListener(ColorSetting setting, int dialogId) {
		this.setting = setting;
		this.dialogId = dialogId;
	}

	@Override
	public final void onClick(View v) {
		setting.showDialog(dialogId);
	}
}
