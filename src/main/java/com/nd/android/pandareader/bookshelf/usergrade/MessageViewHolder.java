/*
 * A plain holder with package-visible fields for the views of a message row: a panel, avatar,
 * content and content panel for each side, plus the time and the resend button.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.netprotocol.NdMessageData;

/**
 * The views of a message row, the other side's and mine, and the message shown in it.
 */
final class MessageViewHolder {
	/**
	 * position and entry record which message the row's views are currently bound to.
	 */
	int position;
	NdMessageData.Entry entry;
	View otherPanel;
	ImageView otherAvatar;
	boolean otherAvatarLoaded;
	TextView otherContent;
	View otherContentPanel;
	View minePanel;
	ImageView mineAvatar;
	boolean mineAvatarLoaded;
	TextView mineContent;
	View mineContentPanel;
	TextView timeView;
	Button sendButton;
}
