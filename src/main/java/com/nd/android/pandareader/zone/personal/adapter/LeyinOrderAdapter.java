/*
 * Shows order entries (NdLeyinOrderData.Entry) in EntryAdapter rows and lets the owner set one
 * click listener for every row.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.widget.ImageView;
import com.nd.netprotocol.NdLeyinOrderData;

/**
 * The orders of the user.
 */
public final class LeyinOrderAdapter extends EntryAdapter {

	public LeyinOrderAdapter(Activity activity) {
		super(activity);

	}

	public static class LeyinOrderViewHolder extends ViewHolder {
		public NdLeyinOrderData.Entry entry;

		LeyinOrderViewHolder(ImageView imageView, NdLeyinOrderData.Entry entry) {
			super(imageView, false, null);
			this.entry = entry;
		}
	}

	@Override
	ViewHolder createHolder(ImageView imageView, Object entry) {
		return new LeyinOrderViewHolder(imageView, (NdLeyinOrderData.Entry) entry);
	}

	@Override
	String imageOf(Object item) {
		NdLeyinOrderData.Entry entry = (NdLeyinOrderData.Entry) item;
		return entry.resImg;
	}

	@Override
	String textOf(Object item) {
		NdLeyinOrderData.Entry entry = (NdLeyinOrderData.Entry) item;
		// The second line joins orderNumber and OrderPrice with two spaces, and orderStatus goes
		// on the third line.
		return entry.resName + "\n" + entry.orderNumber + "  " + entry.OrderPrice + "\n" + entry.orderStatus;
	}

	/** The listener of a tap on an order row (its tag is the row's holder). */
	public void setOnClickListener(android.view.View.OnClickListener listener) {
		// getView reads this field for each row it builds, so rows built before the call have no
		// listener until they are built again.
		this.rowClickListener = listener;
	}
}
