/*
 * Captures the adapter, the row holder and the Entry when it is built. On a tap it forwards the
 * holder and Entry to the adapter's footer EntryActionListener, and if footer is null at that
 * moment the tap does nothing.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;

import com.nd.netprotocol.NdMessageData;

/**
 * The resend button of a message that failed: sends it again.
 */
final class ResendClickListener implements View.OnClickListener {
	final SmsDetailAdapter adapter;
	private final MessageViewHolder holder;
	private final NdMessageData.Entry entry;

	ResendClickListener(SmsDetailAdapter adapter, MessageViewHolder holder, NdMessageData.Entry entry) {
		this.adapter = adapter;
		this.holder = holder;
		this.entry = entry;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.footer != null) {
			adapter.footer.onAction(holder, entry);
		}
	}
}
