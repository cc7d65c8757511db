/*
 * Opens a tapped favorite: the row view's tag must be a FavoriteViewHolder holding an entry, whose
 * actionUrl goes to FavoriteMetaDetail.metaAction with the owner's activity.
 */
package com.nd.android.pandareader.zone.personal;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.zone.personal.adapter.FavoriteAdapter.FavoriteViewHolder;

class FavoriteMetaDetailItemClickListener implements AdapterView.OnItemClickListener {

	final FavoriteMetaDetail owner;
	
	FavoriteMetaDetailItemClickListener(FavoriteMetaDetail owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position and id arguments are ignored, so the entry comes from whatever holder the
		// adapter attached to the view.
		Object object = view.getTag();
		if (object != null && object instanceof FavoriteViewHolder) {
			FavoriteViewHolder holder = (FavoriteViewHolder) object;
			if(holder != null && holder.entry != null)
			{
				FavoriteMetaDetail.metaAction(owner.activity, holder.entry.actionUrl, true);
			}
		}
	}

}
