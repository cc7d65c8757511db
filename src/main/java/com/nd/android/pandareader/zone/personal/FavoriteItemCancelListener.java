package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;

/**
 * Cancel button of the long-click operations menu, which only cancels the menu.
 */
class FavoriteItemCancelListener implements DialogInterface.OnClickListener
{
	final FavoriteItemLongClickListener longClickListener;
	
	FavoriteItemCancelListener(FavoriteItemLongClickListener param){
		longClickListener = param;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
	}

}
