/*
 * Dialog click handler that starts the download of one shared book: it reads the item at the
 * stored position from the owning activity's list, builds a download request from its URL and
 * name, passes it to the download action, then closes the dialog.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

final class BookDownloadClickListener implements DialogInterface.OnClickListener {
	final ObtainedItemClickListener owner;
	
	private final int position;
	
	BookDownloadClickListener(ObtainedItemClickListener owner, int position) {
		super();
		
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ShareItem item = (ShareItem)this.owner.activity.items.get(position);
		
		DownloadData data = new DownloadData();
		data.setUrl(item.getDownloadUrl());
		data.setReferer(item.getName());
		data.setFlags(13);
		
		NdActionHelper.startDownloadAction(owner.activity, data);
		
		dialog.dismiss();
	}
}
