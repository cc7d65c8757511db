/*
 * Shows a ticket panel for a book. onCreate reads the action URL, book id and resource type from
 * the intent, shows a waiting indicator and starts TicketInfoLoadThread. showTicketView then fills
 * the panel from ticketInfo and parses ticketDesc into ticket choices with hint texts, laid out
 * two per row. selectedIndex and selectorButtons track the choice, and refreshSelection keeps the
 * button states in step with it. sendTicket posts the message and the chosen count as a multipart
 * form to actionUrl through NdDataLoader, and TicketRequestCallback receives the response.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.backup.FormPart;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdActionData;
import com.nd.netprotocol.RequestMonthTicketInfoNdData;

import java.util.ArrayList;

public class TicketActivity extends BaseActivity {
	
	/**
	 * itemNames and itemHints are parallel arrays filled from ticketDesc; selectedIndex indexes
	 * both.
	 */
	String[] itemNames;

	String[] itemHints;

	String actionUrl;
	
	String bookId;
	
	String resType;
	
	View ticketView;
	
	int selectedIndex = 0;
	
	/**
	 * Holds the selector buttons in item order, so a list position equals the item index.
	 */
	ArrayList selectorButtons = new ArrayList();
	
	RequestMonthTicketInfoNdData ticketInfo;
	
	long lastRequestTime = 0;
	
	Handler ticketHandler = new TicketResultHandler(this);

	Handler submitHandler = new TicketLoadHandler(this);

	Handler rechargeHandler = new TicketCloseHandler(this);

	// Fills the ticket panel with the loaded ticket info and builds the ticket choice grid
	static void showTicketView(TicketActivity activity) {
		// Must run after ticketInfo is set, because every value shown below is read from it.
		activity.ticketView = activity.findViewById(R.id.ticket_main);
		activity.ticketView.findViewById(R.id.tv_back).setOnClickListener(new TicketCloseClickListener(activity));
		activity.ticketView.findViewById(R.id.tv_send).setOnClickListener(new TicketSubmitClickListener(activity));
		activity.ticketView.findViewById(R.id.btn_recharge).setOnClickListener(new TicketHelpClickListener(activity));
		ImageView avatarView = (ImageView) activity.ticketView.findViewById(R.id.img_user);
		PageSize avatarInfo = BitmapUtils.getResourceSize(R.drawable.default_avatar);
		ReaderUtils.loadImage(activity.ticketInfo.userImgSrc, avatarView, avatarInfo.width, avatarInfo.height);
		((TextView) activity.ticketView.findViewById(R.id.tv_userName)).setText(activity.ticketInfo.username);
		((TextView) activity.ticketView.findViewById(R.id.tv_balance))
				.setText(activity.getString(R.string.over_hasten_ticket, activity.ticketInfo.ticketCount));
		((TextView) activity.ticketView.findViewById(R.id.ticket_title))
				.setText(activity.getString(R.string.ticket_title, activity.ticketInfo.resname));
		// A resType of "6" labels the author line as the publisher; any other value, including
		// null, uses the author label.
		if (activity.resType != null && activity.resType.equals(String.valueOf(6))) {
			((TextView) activity.ticketView.findViewById(R.id.ticket_author))
					.setText(activity.getString(R.string.ticket_publisher, activity.ticketInfo.author));
		} else {
			((TextView) activity.ticketView.findViewById(R.id.ticket_author))
					.setText(activity.getString(R.string.ticket_author, activity.ticketInfo.author));
		}
		((TextView) activity.ticketView.findViewById(R.id.ticket_currentCount)).setText(activity.ticketInfo.currentCount);
		((TextView) activity.ticketView.findViewById(R.id.ticket_monthRank)).setText(activity.ticketInfo.monthRank);
		((TextView) activity.ticketView.findViewById(R.id.ticket_monthLeave)).setText(activity.ticketInfo.monthLeave);
		EditText contentView = (EditText) activity.ticketView.findViewById(R.id.ticket_content);
		contentView.setOnFocusChangeListener(new EditFocusChangeListener(activity, contentView));
		contentView.setOnTouchListener(new ScrollTouchListener(activity, contentView));
		activity.ticketView.findViewById(R.id.panel_content)
				.setOnClickListener(new EditFocusClickListener(activity, contentView, avatarView));
		if (activity.ticketInfo.ticketDesc != null) {
			// Each entry has the form "count#hint", entries are separated by '|'
			String[] items = activity.ticketInfo.ticketDesc.split("\\|");
			int length = items.length;
			activity.itemNames = new String[length];
			activity.itemHints = new String[length];
			for (int i = 0; i < length; i++) {
				// For example, "5#a|10#b" gives item names 5 and 10 and hints a and b.
				String[] parts = items[i].split("#");
				activity.itemNames[i] = parts[0];
				activity.itemHints[i] = parts[1];
			}
			boolean highDensity;
			// Above 240 dpi, the selector panel loses its right padding, and the flag is passed on
			// to ScaleLayoutListener.
			if (activity.getResources().getDisplayMetrics().densityDpi > 240) {
				highDensity = true;
			} else {
				highDensity = false;
			}
			int offset = ReaderUtils.dpToPixels(-5.0F);
			// For 5 items lastRow is 1, so rows 0 and 1 get a bottom divider and the single item
			// in row 2 does not. For 4 items, rows 0 and 1 both get one.
			int lastRow = length / 2 - 1;
			LinearLayout itemLayout = (LinearLayout) activity.ticketView.findViewById(R.id.layout_coin_item);
			LinearLayout rowLayout = null;
			// Two items per row
			for (int index = 0; index < length; index++) {
				// column is index % 2, so line_right shows on every item and line_left only on the
				// first item of each row.
				int column = index % 2;
				int row = index / 2;
				// A new row starts at each even index; with an odd count, the last row holds one
				// item, which fills the row through its weight.
				if (column == 0) {
					rowLayout = new LinearLayout(activity);
					itemLayout.addView(rowLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				LinearLayout itemView = (LinearLayout) View.inflate(activity, R.layout.meta_hasten_item_1, null);
				itemView.findViewById(R.id.line_right).setVisibility(column <= 1 ? View.VISIBLE : View.GONE);
				itemView.findViewById(R.id.line_bottom).setVisibility(row <= lastRow ? View.VISIBLE : View.GONE);
				itemView.findViewById(R.id.line_left).setVisibility(column == 0 ? View.VISIBLE : View.GONE);
				itemView.findViewById(R.id.line_top).setVisibility(row == 0 ? View.VISIBLE : View.GONE);
				if (highDensity) {
					View selectorPanel = itemView.findViewById(R.id.panel_selector);
					selectorPanel.setPadding(selectorPanel.getPaddingLeft(), selectorPanel.getPaddingTop(), 0,
							selectorPanel.getPaddingBottom());
				}
				Button button = (Button) itemView.findViewById(R.id.selector);
				activity.selectorButtons.add(button);
				// The first item starts selected and its hint fills the message box, matching the
				// initial selectedIndex of 0.
				if (index == 0) {
					button.setSelected(true);
					contentView.setHint(activity.itemHints[0]);
				}
				SkinManager.getInstance().applyButtonSkin(button, false);
				button.setOnClickListener(new TicketTypeClickListener(activity, index, contentView));
				itemView.setOnClickListener(new TicketTypeOptionClickListener(activity, index, contentView));
				TextView scaleView = (TextView) itemView.findViewById(R.id.scale);
				scaleView.setText(activity.getString(R.string.ticket_urge_type, activity.itemNames[index]));
				scaleView.getViewTreeObserver()
						.addOnGlobalLayoutListener(new ScaleLayoutListener(activity, scaleView, highDensity, offset));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1.0F;
				rowLayout.addView(itemView, params);
			}
		}
		activity.ticketView.setVisibility(View.VISIBLE);
	}

	// Sends the ticket with the entered message, or the hint when nothing was entered
	static void sendTicket(TicketActivity activity) {
		// The waiting indicator is shown only if one is not already showing; the same check is
		// made in onCreate.
		if (!activity.isWaiting()) {
			activity.showWaiting(false, 1, true);
		}
		EditText contentView = (EditText) activity.ticketView.findViewById(R.id.ticket_content);
		String content = contentView.getText().toString();
		// The typed text is sent when it has non-whitespace characters or when there is no hint;
		// otherwise the hint is sent. For example, "   " with hint "Go" sends "Go".
		String message = !TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())
				|| TextUtils.isEmpty(contentView.getHint()) ? content : contentView.getHint().toString();
		byte[] postData = null;
		// If encoding throws, the trace is printed and the request is still sent, with null post
		// data.
		try {
			postData = MultipartEncoder.encodeMultipart(new FormPart("content", message),
					new FormPart("ticketCount", activity.itemNames[activity.selectedIndex]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = UrlUtils.buildUrl(activity.actionUrl);
		new NdDataLoader().request(RequestType.ACT, url, NdActionData.class, new TicketRequestCallback(activity), postData);
	}

	static void refreshSelection(TicketActivity activity) {
		if (activity.selectorButtons != null && activity.selectorButtons.size() > 0) {
			int size = activity.selectorButtons.size();
			for (int i = 0; i < size; i++) {
				View view = (View) activity.selectorButtons.get(i);
				if (view != null) {
					// Each stored view is the selector button itself, so findViewById returns that
					// button; only the entry at selectedIndex ends up selected.
					view.findViewById(R.id.selector).setSelected(i == activity.selectedIndex);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_ticket);
		
		Intent intent = getIntent();
		actionUrl = intent.getStringExtra("ndAction_url");
		bookId = intent.getStringExtra("bookId");
		resType = intent.getStringExtra("resType");

		TicketInfoLoadThread thread = new TicketInfoLoadThread(this);
		
		// The waiting indicator is shown before the load thread starts.
		if (!isWaiting()) {
			showWaiting(false, 1);
		}
		
		thread.start();

	}	
}
