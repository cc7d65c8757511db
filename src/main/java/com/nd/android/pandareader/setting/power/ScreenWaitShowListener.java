/*
 * OK handler of the time error dialog: builds and shows a new day/night dialog so the user can
 * choose the hours again.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

final class ScreenWaitShowListener implements DialogInterface.OnClickListener {
	final PowerSetting owner ;
	ScreenWaitShowListener(PowerSetting owner ){this.owner = owner ;}
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		owner.createDayNightDialog().show();
	}
}
