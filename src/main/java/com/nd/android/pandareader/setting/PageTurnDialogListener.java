/*
 * Confirms the shelf sort dialog. It always refreshes the sort label, then logs an analytics event
 * for the shelf folder mode and for the shelf sort mode, but only for each mode that now differs
 * from the value passed in at construction. It reads both modes back from AppSettings, so the
 * values in force when the button is pressed are compared.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

import com.nd.android.pandareader.AnalyticsHelper;

//阅读书架排序确定事件
final class PageTurnDialogListener implements DialogInterface.OnClickListener {
	/**
	 * turnMode and effectMode are the baseline folder and sort modes; they are only compared,
	 * never written back.
	 */
	PageTurnDialogListener(final SettingOther activity, final int turnMode, final int effectMode){
		settingOther = activity;
		initialTurnMode = turnMode;
		initialEffectMode = effectMode;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton){
		final AppSettings settings = AppSettings.getInstance();
		final int currentTurnMode = settings.getShelfFolderMode();
		final int currentEffectMode = settings.getShelfSortMode();
		settingOther.updateShelfSortText(currentEffectMode);
		// Folder modes 0 and 1 each log their own event; a changed mode with any other value logs
		// nothing.
		if (initialTurnMode != currentTurnMode)
			switch (currentTurnMode){
			case 0 :
				AnalyticsHelper.logEvent(settingOther,
						AnalyticsHelper.eventCode10018,
						AnalyticsHelper.shelfSortFolderFirst);
				break;

			case 1 :
				AnalyticsHelper.logEvent(settingOther,
						AnalyticsHelper.eventCode10019,
						AnalyticsHelper.shelfSortFolderLast);
				break;
			}
		// An unchanged sort mode returns here. Otherwise sort modes 0, 1 and 2 log the read-time,
		// name and add-time events.
		if (initialEffectMode == currentEffectMode)
			return;
		switch (currentEffectMode){
		case 0 :
			AnalyticsHelper.logEvent(settingOther,
					AnalyticsHelper.eventCode10022,
					AnalyticsHelper.shelfSortByReadTime);
			break;

		case 1 :
			AnalyticsHelper.logEvent(settingOther,
					AnalyticsHelper.eventCode10020,
					AnalyticsHelper.shelfSortByName);
			break;

		case 2 :
			AnalyticsHelper.logEvent(settingOther,
					AnalyticsHelper.eventCode10021,
					AnalyticsHelper.shelfSortByAddTime);
			break;
		}
	}
	private final int initialTurnMode;
	private final int initialEffectMode;
	final SettingOther settingOther;
}
