/*
 * Adapts the user's conversation entries to the shared entry list: each row shows the other
 * party's picture and name above the message text, plus a count of unread messages. The signed-in
 * user's id, given at construction, decides which side of a conversation is "the other party".
 * createHolder binds each row's holder to its entry, and extraOf later reads that entry to build
 * the unread badge.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.widget.ImageView;
import com.nd.netprotocol.NdMessageData;

/**
 * The conversations of the user; the other party's name and picture show.
 */
public final class MessageAdapter extends EntryAdapter {
	/**
	 * The signed-in user's id, compared with each entry's sender id; when null, every entry is
	 * treated as sent by someone else.
	 */
	private final String userId;

	public MessageAdapter(Activity activity, String userId) {
		super(activity);
		this.userId = userId;
	}

	public static class MessageViewHolder extends ViewHolder {
		/**
		 * The conversation this row shows; extraOf reads its unread count from here.
		 */
		public NdMessageData.Entry entry;
		/**
		 * The unread badge built by extraOf, kept so the row can reach it later.
		 */
		public android.view.View num;
		MessageViewHolder(ImageView imageView, NdMessageData.Entry entry) {
			super(imageView, false, null);
			this.entry = entry;
		}
	}

	@Override
	ViewHolder createHolder(ImageView imageView, Object entry) {
		return new MessageViewHolder(imageView, (NdMessageData.Entry) entry);
	}

	@Override
	String imageOf(Object item) {
		NdMessageData.Entry entry = (NdMessageData.Entry) item;
		// When the user sent the last message the picture is the receiver's, otherwise the
		// sender's: with userId "42" and sendId "42" this gives recHeadImg.
		return (userId != null && userId.equals(entry.sendId)) ? entry.recHeadImg : entry.sendHeadImg;
	}

	@Override
	String textOf(Object item) {
		NdMessageData.Entry entry = (NdMessageData.Entry) item;
		// The name follows the same choice as imageOf, so the picture and name always belong to
		// the same person; the message content goes on the second line.
		return ((userId != null && userId.equals(entry.sendId)) ? entry.recNickName : entry.sendNickName) + "\n" + entry.content;
	}

	/** The count of unread messages of the conversation; hidden when there are none. */
	@Override
	android.view.View extraOf(ViewHolder holder) {
		MessageViewHolder messageHolder = (MessageViewHolder) holder;
		// A new TextView is made on every call and replaces any badge kept earlier.
		android.widget.TextView num = new android.widget.TextView(activity);
		num.setText(String.valueOf(messageHolder.entry.noReadCount));
		// A count of 0 hides the badge and takes no space (GONE); a count of 3 shows "3".
		num.setVisibility(messageHolder.entry.noReadCount > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
		messageHolder.num = num;
		return num;
	}
}
