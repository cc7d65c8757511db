package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;

/**
 * Cancel button of the delete confirmation, which only cancels that dialog.
 */
class FavoriteMenuCancelListener implements DialogInterface.OnClickListener
{
	final FavoriteItemMenuListener menuListener;
	
	FavoriteMenuCancelListener(FavoriteItemMenuListener param) {
		menuListener = param;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
	}
}
