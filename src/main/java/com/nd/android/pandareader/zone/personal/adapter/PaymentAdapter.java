/*
 * Adapts the user's purchase records to the shared entry list, one text block per purchase with no
 * picture. Each row's holder keeps its payment entry.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.widget.ImageView;
import com.nd.netprotocol.NdPaymentData;

/**
 * The purchases of the user.
 */
public final class PaymentAdapter extends EntryAdapter {

	public PaymentAdapter(Activity activity) {
		super(activity);

	}

	public static class PaymentViewHolder extends ViewHolder {
		public NdPaymentData.Entry entry;

		PaymentViewHolder(ImageView imageView, NdPaymentData.Entry entry) {
			super(imageView, false, null);
			this.entry = entry;
		}
	}

	@Override
	ViewHolder createHolder(ImageView imageView, Object entry) {
		return new PaymentViewHolder(imageView, (NdPaymentData.Entry) entry);
	}

	@Override
	String imageOf(Object item) {
		NdPaymentData.Entry entry = (NdPaymentData.Entry) item;
		// Purchase rows carry no image url, so this always gives null.
		return null;
	}

	@Override
	String textOf(Object item) {
		NdPaymentData.Entry entry = (NdPaymentData.Entry) item;
		// Three lines: the book name, then the chapter name and price separated by two spaces,
		// then the time of payment.
		return entry.bookName + "\n" + entry.subName + "  " + entry.orderPrice + "\n" + entry.payTime;
	}
}
