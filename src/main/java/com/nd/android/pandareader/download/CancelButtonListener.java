/*
 * Dialog button listener that cancels the dialog it belongs to, whichever button was pressed.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
