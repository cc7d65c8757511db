/*
 * Relays each tab selection from the TabGroup to Setting.showTab with the tapped index, so taps
 * and the launch extra take one path.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

/**
 * 切换设置的标签页
 */
final class SettingTabListener extends TabChangeListener {

	final Setting setting;

	SettingTabListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onTabChanged(TabGroup tabGroup, int index) {
		setting.showTab(index);
	}
}
