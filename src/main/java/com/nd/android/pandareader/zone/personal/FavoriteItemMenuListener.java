/*
 * Handles the choice made in the long-click item menu. Item 0 opens the row's actionUrl, item 1
 * prepares a single delete and item 2 a clear-all, each by writing metaDetail.whichDelete. For 1
 * and 2 it then shows a confirmation dialog whose OK button passes resType to
 * FavoriteDeleteConfirmListener, which reads whichDelete back.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.personal.adapter.FavoriteAdapter.FavoriteViewHolder;
import com.nd.android.pandareader_ssj.R;

class FavoriteItemMenuListener implements DialogInterface.OnClickListener
{
	final FavoriteItemLongClickListener longClickListener;
	private final int resType;
	private final View view;
	
	FavoriteItemMenuListener(FavoriteItemLongClickListener longClickListener , final View view , int resType) {
		this.longClickListener = longClickListener;
		this.view = view;
		this.resType = resType;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The menu is closed before any follow-up dialog.
		dialog.dismiss();
		switch (which) {
		case 0:
			longClickListener.metaDetail.whichDelete = 0;
			// The tag is read again from the stored view, and the action runs only for a non-empty
			// actionUrl.
			Object viewTag = view.getTag();
			if(null != viewTag && viewTag instanceof FavoriteViewHolder){
				FavoriteViewHolder holder = (FavoriteViewHolder) viewTag;
				if(holder != null && holder.entry != null && !TextUtils.isEmpty(holder.entry.actionUrl))
					FavoriteMetaDetail.metaAction(longClickListener.metaDetail.activity, holder.entry.actionUrl, true);
			}
			break;
		case 1:
			longClickListener.metaDetail.whichDelete = 1;
			break;
		case 2:
			longClickListener.metaDetail.whichDelete = 2;
			break;
		default:
			break;
		}
		
		// Needs a non-null activity; item 0 sets whichDelete to 0 and so never reaches this
		// dialog.
		if (longClickListener.metaDetail.activity != null && (longClickListener.metaDetail.whichDelete == 1 || longClickListener.metaDetail.whichDelete == 2))
		{
			// The title is common_dialog_delMsg for one entry and clear_favorite_hint for clearing
			// all.
			int resTitleId = R.string.common_dialog_delMsg;
			if (longClickListener.metaDetail.whichDelete == 1)
			{
				resTitleId = R.string.common_dialog_delMsg;
			} 
			else if (longClickListener.metaDetail.whichDelete == 2)
			{
				resTitleId = R.string.clear_favorite_hint;
			}
			DialogBuilder builder = new DialogBuilder(longClickListener.metaDetail.activity);
			builder.setTitle(resTitleId)
					.setPositiveButton(R.string.OK, new FavoriteDeleteConfirmListener(this, resType))
					.setNegativeButton(R.string.cancel, new FavoriteMenuCancelListener(this))
					.show();
		}
		
	}
}
