/*
 * Routes clicks on the rows and buttons of the other-settings screen. Some open a dialog on
 * SettingOther by a numeric id; others start the typeset, share or clear-cache screens. Each row
 * shares a case with its button, so tapping either does the same thing.
 */
package com.nd.android.pandareader.setting;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.ShareSetActivity;
import com.nd.android.pandareader_ssj.R;

//主界面各选项点击事件
final class MainPanelClickListener implements View.OnClickListener {
	MainPanelClickListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onClick(final View v){
		switch (v.getId()){

		case R.id.panel_eye_strain :
		case R.id.button_eye_strain :
			settingOther.showDialog(6);
			break;
		case R.id.panel_page_setting :
			settingOther.showDialog(9);
			break;

		case R.id.panel_screen_orientation :
		case R.id.button_screen_orientation :
			settingOther.showDialog(5);
			break;
		case R.id.shelf_sort_setting_layout :
			settingOther.showDialog(8);
			break;

		case R.id.typeset_setting_layout:
			Intent typeset = new Intent(settingOther, SettingTypeSet.class);
			settingOther.startActivity(typeset);
			break;
		case R.id.btn_clear_cache :
		case R.id.layout_clear_cache :
			// The view cannot be clicked while calculateCacheSize runs inside this call. It is
			// made clickable again whichever branch follows.
			v.setClickable(false);
			ClearCacheActivity.calculateCacheSize(settingOther.getIntent().getStringExtra("absolutePath"),
					settingOther.getIntent().getStringExtra("real_path"));
			// calculateCacheSize has just filled the static cacheSize for the two paths taken from
			// this activity's intent. Zero shows a toast instead of opening the cache screen.
			// Otherwise the cache screen gets the same two extras.
			if (ClearCacheActivity.cacheSize == 0)
				ToastUtil.show(R.string.tv_cache_empty);
			else {
				Intent clearCache = new Intent(settingOther, ClearCacheActivity.class);
				clearCache.putExtra("absolutePath", settingOther.getIntent().getStringExtra("absolutePath"));
				clearCache.putExtra("real_path", settingOther.getIntent().getStringExtra("real_path"));
				settingOther.startActivity(clearCache);
			}
			v.setClickable(true);
			break;
		// 分享设置
		case  R.id.share_setting_layout :
			Intent set = new Intent(settingOther, ShareSetActivity.class);
			settingOther.startActivity(set);
			break;
		}
	}
	final SettingOther settingOther;
}
