/*
 * One listener serves every bottom menu item, switching on the clicked view's id; an id not listed
 * does nothing. Most items call straight into the activity or its static helpers, and several
 * first close the menu with hideMenuImmediately before opening what comes next.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.setting.ReaderSchemeLoader;
import com.nd.android.pandareader_ssj.R;

/**
 * The items of the reader's bottom menu (text_menu_item_1 to _10, text_menu_brightness): contents,
 * progress jump, settings, day or night mode, scroll style, reading aloud, search, chapter
 * identification, closing the menu, the side bar and the brightness panel.
 */
final class ShareClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	ShareClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_menu_item_1:
			activity.openContents();
			break;
		case R.id.text_menu_item_2:
			TextViewerActivity.showJumpPanel(activity);
			break;
		case R.id.text_menu_item_3:
			activity.openSettings();
			break;
		case R.id.text_menu_item_4:
			// as the theme panel switches: the mode with its colour scheme, then the text is laid out again
			activity.settings.setDayMode(!activity.settings.isDayMode());
			// The mode change is flagged in the settings before the scheme for the new mode is
			// restored.
			activity.settings.setModeChanged(true);
			// The scheme name is read after the flip, so switching from day to night loads
			// getNightSchemeName.
			ReaderSchemeLoader.restoreScheme(activity.settings.isDayMode() ? activity.settings.getDaySchemeName()
					: activity.settings.getNightSchemeName());
			activity.notifySkinChanged();
			TextViewerActivity.hideMenuImmediately(activity);
			// reloadText comes last, once the scheme, skin and menu have all changed.
			TextViewerActivity.reloadText(activity);
			break;
		case R.id.text_menu_item_5:
			TextViewerActivity.hideMenuImmediately(activity);
			TextViewerActivity.showScrollStyleDialog(activity);
			break;
		case R.id.text_menu_item_6:
			activity.showListenSetting();
			break;
		case R.id.text_menu_item_7:
			// onSearchRequested is the standard Activity entry point for search.
			activity.onSearchRequested();
			break;
		case R.id.text_menu_item_8:
			TextViewerActivity.openChapterIdentify(activity);
			break;
		case R.id.text_menu_item_9:
			TextViewerActivity.hideMenuImmediately(activity);
			break;
		case R.id.text_menu_item_10:
			TextViewerActivity.openSidebar(activity);
			break;
		case R.id.text_menu_brightness:
			// the menu gives way to the brightness panel the reader builds (BrightnessRegulator)
			TextViewerActivity.hideMenuImmediately(activity);
			activity.loadingHelper.show();
			break;
		default:
			break;
		}
	}
}
