/*
 * Copies each checkbox change into the array shared with the confirm listener; with the dialog's
 * single item, which is 0.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

final class WirelessChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final PowerSetting owner;
	private final boolean[] checkedItems;
	WirelessChoiceListener(PowerSetting owner,boolean[] flags){this.owner = owner;checkedItems=flags;}
	@Override
	public final void onClick(DialogInterface dialog,
			int which, boolean isChecked) {
		checkedItems[which] = isChecked;
	}
}
