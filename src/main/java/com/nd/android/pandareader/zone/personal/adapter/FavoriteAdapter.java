/*
 * Shows favorite books (NdFavoriteData.Entry) in EntryAdapter rows. Each row has a hidden reminder
 * text at the end, which the holder keeps next to an isDelete flag that starts false.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.widget.ImageView;
import com.nd.netprotocol.NdFavoriteData;

/**
 * The favorite books of the user; a row's reminder shows while it is marked for deletion.
 */
public final class FavoriteAdapter extends EntryAdapter {

	public FavoriteAdapter(Activity activity) {
		super(activity);

	}

	public static class FavoriteViewHolder extends ViewHolder {
		public NdFavoriteData.Entry entry;
		public android.view.View remind;
		public boolean isDelete;
		FavoriteViewHolder(ImageView imageView, NdFavoriteData.Entry entry) {
			super(imageView, false, null);
			this.entry = entry;
		}
	}

	@Override
	ViewHolder createHolder(ImageView imageView, Object entry) {
		return new FavoriteViewHolder(imageView, (NdFavoriteData.Entry) entry);
	}

	@Override
	String imageOf(Object item) {
		NdFavoriteData.Entry entry = (NdFavoriteData.Entry) item;
		return entry.imageUrl;
	}

	@Override
	String textOf(Object item) {
		NdFavoriteData.Entry entry = (NdFavoriteData.Entry) item;
		// Three lines: book name, author, then cname; a null field shows as "null".
		return entry.bookName + "\n" + entry.authorName + "\n" + entry.cname;
	}

	/** The reminder of a row marked for deletion; hidden until then. */
	@Override
	android.view.View extraOf(ViewHolder holder) {
		android.widget.TextView remind = new android.widget.TextView(activity);
		remind.setText(com.nd.android.pandareader_ssj.R.string.delete_hint);
		// GONE means the reminder takes no room in the row until something makes it visible
		// through the holder.
		remind.setVisibility(android.view.View.GONE);
		((FavoriteViewHolder) holder).remind = remind;
		return remind;
	}
}
