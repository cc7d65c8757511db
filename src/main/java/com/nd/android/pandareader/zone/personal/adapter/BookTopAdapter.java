/*
 * Shows book-ranking entries (NdBookTopData.Entry) in the shared EntryAdapter rows, with an extra
 * ImageView at the end that the holder keeps as pointlevel.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.widget.ImageView;
import com.nd.netprotocol.NdBookTopData;

/**
 * The book ranking of the personal page.
 */
public final class BookTopAdapter extends EntryAdapter {

	public BookTopAdapter(Activity activity) {
		super(activity);

	}

	public static class BookTopViewHolder extends ViewHolder {
		public NdBookTopData.Entry entry;
		/** The picture of the reader's hero level. */
		public ImageView pointlevel;

		BookTopViewHolder(ImageView imageView, NdBookTopData.Entry entry) {
			super(imageView, false, null);
			this.entry = entry;
		}
	}

	@Override
	ViewHolder createHolder(ImageView imageView, Object entry) {
		return new BookTopViewHolder(imageView, (NdBookTopData.Entry) entry);
	}

	@Override
	String imageOf(Object item) {
		NdBookTopData.Entry entry = (NdBookTopData.Entry) item;
		return entry.resImgUrl;
	}

	@Override
	String textOf(Object item) {
		NdBookTopData.Entry entry = (NdBookTopData.Entry) item;
		// For example, resName "A" with level 3 and count 120 gives "A" on one line and "3 / 120"
		// on the next.
		return entry.resName + "\n" + entry.readerHeroLevel + " / " + entry.readerHeroCount;
	}

	/** The hero level picture at the end of the row. */
	@Override
	android.view.View extraOf(ViewHolder holder) {
		// No image is set on the view here; it is only kept on the holder.
		ImageView pointlevel = new ImageView(activity);
		((BookTopViewHolder) holder).pointlevel = pointlevel;
		return pointlevel;
	}
}
