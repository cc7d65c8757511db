/*
 * Shows urge-to-update entries (NdUrgeUpdateData.Entry) in EntryAdapter rows, with the picture
 * from resImg and no trailing view.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.widget.ImageView;
import com.nd.netprotocol.NdUrgeUpdateData;

/**
 * The books the user urged to update.
 */
public final class HastenAdapter extends EntryAdapter {

	public HastenAdapter(Activity activity) {
		super(activity);

	}

	public static class HastenViewHolder extends ViewHolder {
		public NdUrgeUpdateData.Entry entry;

		HastenViewHolder(ImageView imageView, NdUrgeUpdateData.Entry entry) {
			super(imageView, false, null);
			this.entry = entry;
		}
	}

	@Override
	ViewHolder createHolder(ImageView imageView, Object entry) {
		return new HastenViewHolder(imageView, (NdUrgeUpdateData.Entry) entry);
	}

	@Override
	String imageOf(Object item) {
		NdUrgeUpdateData.Entry entry = (NdUrgeUpdateData.Entry) item;
		return entry.resImg;
	}

	@Override
	String textOf(Object item) {
		NdUrgeUpdateData.Entry entry = (NdUrgeUpdateData.Entry) item;
		// Three lines: resName, content, then addTime as it stands in the entry; a null field
		// shows as "null".
		return entry.resName + "\n" + entry.content + "\n" + entry.addTime;
	}
}
