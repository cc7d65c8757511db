/*
 * Dialog button handler whose action, fixed at construction, chooses between starting listen mode
 * (457) and pausing it (458); whatever the action, the dialog is dismissed.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.listen.ListenModeController;

final class ReadModeClickListener implements DialogInterface.OnClickListener
{
	private final int action;
	final TextViewerActivity activity;
	ReadModeClickListener(TextViewerActivity activity, int action)
	{
		this.activity = activity;
		this.action = action;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		switch (this.action)
		{
		case 457:
			// Only the controller creation is guarded by this null check; the alignment step and
			// startListen below run on every 457 press.
			if (this.activity.listenController == null)
				this.activity.listenController = new ListenModeController(this.activity, this.activity.textDraw, this.activity.readListener);
				// In turn-page mode 0, a page that is not aligned is first set to its start
				// offset, cast to int, before listening begins.
				if ((activity.settings.getTurnPageMode() == 0) && (!activity.textDraw.isPageAligned()))
					this.activity.textDraw.setPageStart((int)this.activity.textDraw.getPageStartOffset());
					this.activity.listenController.startListen(false, false);
					this.activity.setScreen(0);
					this.activity.hideListenSetting();
					break;
		// For 458, pausing happens only if a controller exists, but the listen settings are hidden
		// either way.
		case 458:
			if (this.activity.listenController != null)
				this.activity.listenController.setPausedState();
			this.activity.hideListenSetting();
		}
		dialog.dismiss();
	}
}
