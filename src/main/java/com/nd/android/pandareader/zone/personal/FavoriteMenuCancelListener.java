/*
 * Cancel button of the delete confirmation; it only cancels the dialog, so no request is sent and
 * whichDelete stays as set.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;

class FavoriteMenuCancelListener implements DialogInterface.OnClickListener
{
	final FavoriteItemMenuListener menuListener;
	
	FavoriteMenuCancelListener(FavoriteItemMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
