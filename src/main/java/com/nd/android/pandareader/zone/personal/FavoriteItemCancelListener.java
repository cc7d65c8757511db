/*
 * Negative-button handler of the long-click item menu; it only cancels the dialog, leaving
 * metaDetail.holder and whichDelete untouched.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;

class FavoriteItemCancelListener implements DialogInterface.OnClickListener
{
	final FavoriteItemLongClickListener longClickListener;
	
	FavoriteItemCancelListener(FavoriteItemLongClickListener longClickListener){
		this.longClickListener = longClickListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
