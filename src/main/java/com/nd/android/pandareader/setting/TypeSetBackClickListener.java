/*
 * Finishes SettingTypeSet on a tap; this listener writes no settings itself, the other type-set
 * listeners do that as values change.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * 返回
 */
final class TypeSetBackClickListener implements View.OnClickListener {

	final SettingTypeSet activity;

	TypeSetBackClickListener(SettingTypeSet activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
