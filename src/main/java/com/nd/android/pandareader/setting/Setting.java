/*
 * Builds a vertical layout of a two-tab strip above a frame that hosts the chosen child activity.
 * Tab taps and the intent's "tab_index" extra both go through showTab, which records the index
 * that getGroupId reports and opens ColorSetting for 0 or SettingOther otherwise.
 */
package com.nd.android.pandareader.setting;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nd.android.pandareader.AbstractActivityGroup;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.setting.color.ColorSetting;
import com.nd.android.pandareader.skin.SkinManager;

/**
 * 设置：两个标签页，阅读主题（ColorSetting）和其他设置（SettingOther），各作为子 Activity 显示
 */
public class Setting extends AbstractActivityGroup {

	FrameLayout container;
	TabGroup tabGroup;
	/**
	 * Last tab shown, returned as the group id.
	 */
	int tabIndex = 0;

	@Override
	public int getGroupId() {
		return tabIndex;
	}

	@Override
	protected ViewGroup createContainer() {
		return container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		tabGroup = new TabGroup(this);
		tabGroup.setTabs(new TabItem(getString(com.nd.android.pandareader_ssj.R.string.label_theme)),
				new TabItem(getString(com.nd.android.pandareader_ssj.R.string.label_other)));
		root.addView(tabGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		container = new FrameLayout(this);
		// Zero height with weight 1 lets the container take all the space left under the tab
		// strip.
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(root);
		tabGroup.setOnTabChangeListener(new SettingTabListener(this));
		// A missing extra opens the theme tab.
		showTab(getIntent().getIntExtra("tab_index", 0));
	}

	/**
	 * 0 阅读主题，1 其他设置
	 */
	final void showTab(int index) {
		tabIndex = index;
		// Any index other than 0, negatives included, opens SettingOther.
		if (index == 0)
			openActivity(ColorSetting.class, 0);
		else
			openActivity(SettingOther.class, 0);
	}

	@Override
	public void onSkinChanged(boolean needColor) {
		super.onSkinChanged(needColor);
		SkinManager.getInstance().applySkin(this);
	}
}
