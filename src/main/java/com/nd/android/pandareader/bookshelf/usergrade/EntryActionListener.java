/*
 * A callback given a row's holder and its Entry; ResendClickListener calls it through
 * adapter.footer.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.netprotocol.NdMessageData.Entry;

/**
 * Told when the resend button of a message row is tapped.
 */
interface EntryActionListener {
	void onAction(MessageViewHolder holder, Entry entry);
}
