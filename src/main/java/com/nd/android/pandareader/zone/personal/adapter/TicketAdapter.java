/*
 * Adapts the user's monthly-ticket records to the shared entry list: each row shows the resource's
 * picture with its name, the number of tickets and the time they were added. Each row's holder
 * keeps its ticket entry.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.widget.ImageView;
import com.nd.netprotocol.NdMonthTicketData;

/**
 * The monthly tickets the user gave.
 */
public final class TicketAdapter extends EntryAdapter {

	public TicketAdapter(Activity activity) {
		super(activity);

	}

	public static class TicketViewHolder extends ViewHolder {
		public NdMonthTicketData.Entry entry;

		TicketViewHolder(ImageView imageView, NdMonthTicketData.Entry entry) {
			super(imageView, false, null);
			this.entry = entry;
		}
	}

	@Override
	ViewHolder createHolder(ImageView imageView, Object entry) {
		return new TicketViewHolder(imageView, (NdMonthTicketData.Entry) entry);
	}

	@Override
	String imageOf(Object item) {
		NdMonthTicketData.Entry entry = (NdMonthTicketData.Entry) item;
		return entry.resImg;
	}

	@Override
	String textOf(Object item) {
		NdMonthTicketData.Entry entry = (NdMonthTicketData.Entry) item;
		// Three lines: the resource name, the ticket count, then the time it was added.
		return entry.resName + "\n" + entry.ticketCount + "\n" + entry.addTime;
	}
}
