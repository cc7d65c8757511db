/*
 * Click listener that cancels its dialog whatever button index is passed.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
