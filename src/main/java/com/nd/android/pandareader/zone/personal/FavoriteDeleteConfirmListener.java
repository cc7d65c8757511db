/*
 * Runs when the user confirms the delete dialog and dispatches on metaDetail.whichDelete, which
 * FavoriteItemMenuListener set earlier. A value of 1 removes the single entry held by
 * metaDetail.holder, and 2 removes the whole category. Any other value does nothing.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;

import com.nd.netprotocol.NdFavoriteData;

class FavoriteDeleteConfirmListener implements DialogInterface.OnClickListener
{
	final FavoriteItemMenuListener menuListener;
	private final int resType;
	
	FavoriteDeleteConfirmListener(FavoriteItemMenuListener menuListener , int resType){
		this.menuListener = menuListener;
		this.resType = resType;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (menuListener.longClickListener.metaDetail.whichDelete == 1){
			// The entry supplies the bookID for the request and is also passed to
			// FavoriteDeletePullListener for handling the reply.
			final NdFavoriteData.Entry entry = menuListener.longClickListener.metaDetail.holder.entry;
			
			MetaDetailHelper.removeFavorite(menuListener.longClickListener.metaDetail.mMetaDetailPullover, entry.bookID, resType, new FavoriteFlag(menuListener.longClickListener.metaDetail, resType), new FavoriteDeletePullListener(this,resType,entry));
		}else if (menuListener.longClickListener.metaDetail.whichDelete == 2) {
			MetaDetailHelper.removeAllFavorite(menuListener.longClickListener.metaDetail.mMetaDetailPullover, resType, new FavoriteFlag(menuListener.longClickListener.metaDetail, resType), new FavoriteClearAllPullListener(this,resType));
		}
	}
}
