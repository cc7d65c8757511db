/*
 * Opens the item menu when a favorite row is long-pressed. It stores the row's FavoriteViewHolder
 * in metaDetail.holder, converts metaDetail.tab to a category code, and passes the row view and
 * that code to FavoriteItemMenuListener.
 */
package com.nd.android.pandareader.zone.personal;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.personal.adapter.FavoriteAdapter.FavoriteViewHolder;
import com.nd.android.pandareader_ssj.R;

class FavoriteItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final FavoriteMetaDetail metaDetail;
	
	FavoriteItemLongClickListener(FavoriteMetaDetail metaDetail) {
		this.metaDetail = metaDetail;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, final View view, int position,
			long id) {

		Object viewTag = view.getTag();
		// A view without a FavoriteViewHolder tag leaves the holder from an earlier long press in
		// place.
		if(null != viewTag && viewTag instanceof FavoriteViewHolder){
			metaDetail.holder = (FavoriteViewHolder) viewTag;
		}
		
		int resType;
		// Tab 2 gives 8, tab 3 gives 11 and tab 4 gives 6; any other tab, for example 1, gives 5.
		switch (metaDetail.tab) {
		case 2:
			resType = 8;
			break;
		case 3:
			resType = 11;
			break;
		case 4:
			resType = 6;
			break;
		default:
			resType = 5;
			break;
		}
		// No dialog is shown unless a holder with an entry exists.
		if(metaDetail.holder != null && metaDetail.holder.entry != null){
			DialogBuilder builder = new DialogBuilder(metaDetail.activity);
			builder.setTitle(R.string.fileoperationtitle);
			builder.setItems(ApplicationInit.appContext.getResources()
					.getStringArray(R.array.history_operation_2), new FavoriteItemMenuListener(this, view, resType))
					.setNegativeButton(R.string.cancel, new FavoriteItemCancelListener(this));
			builder.show();
		}
		// The long click is reported as not consumed.
		return false;
	}
	
}
