/*
 * Does nothing on cancel: the stored timeout index is left unchanged, and the next dialog reseeds
 * the static choice.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

final class ScreenWaitCancelListener implements DialogInterface.OnClickListener {
	final PowerSetting owner ;
	ScreenWaitCancelListener(PowerSetting owner ){this.owner = owner ;}
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
