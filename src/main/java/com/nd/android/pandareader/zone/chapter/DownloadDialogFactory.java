/*
 * Builds CustomDialog instances in code, without layout xml: the purchase prompt, whose sale
 * offers arrive asynchronously from an NdDataLoader after the dialog exists, and the batch
 * download menu. Click handling is left to the caller's listeners, which find the chosen offer or
 * menu entry through each row's view tag.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdSaleData;

/**
 * Builds the purchase prompt of a paid chapter: its title, the auto purchase switch, the sale
 * offers loaded from the pay url (each row tagged with its SaleInfo) and the buy / later buttons.
 */
public final class DownloadDialogFactory {

	/**
	 * Delegates to create, mapping bookType to mediaType and title to create's last argument;
	 * create receives null for bookId, and loggedIn is not forwarded.
	 */
	public static CustomDialog createDialog(Activity activity, String payUrl, ZoneAutoPayCallback autoPayCallback,
			ZoneDialogCancelCallback buyCallback, ZoneNotifyCallback laterCallback, View.OnClickListener saleListener,
			NdDataLoader loader, String title, int bookType, boolean showAutoPay, boolean loggedIn) {
		// the payment's prompt is shown as it is made (the batch menu's caller shows its own)
		CustomDialog dialog = create(activity, payUrl, autoPayCallback, buyCallback, laterCallback, saleListener, loader,
				null, bookType, showAutoPay, title);
		dialog.show();
		return dialog;
	}

	/**
	 * Assembles the prompt top to bottom: optional title text, optional auto-pay checkbox, then an
	 * empty sale list that fills in later; bookId and mediaType are not read, and the dialog is
	 * returned unshown.
	 */
	public static CustomDialog create(Activity activity, String payUrl, final ZoneAutoPayCallback autoPayCallback,
			final ZoneDialogCancelCallback buyCallback, final ZoneNotifyCallback laterCallback,
			final View.OnClickListener saleListener, NdDataLoader loader, String bookId, int mediaType,
			boolean showAutoPay, String title) {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(R.string.purchase_tip);

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(activity);
			titleView.setText(title);
			content.addView(titleView);
		}
		if (showAutoPay) {
			CheckBox autoPay = new CheckBox(activity);
			autoPay.setText(R.string.payment_auto);
			// The box starts checked, but the callback fires only on later toggles, so the initial
			// true is never reported to it.
			autoPay.setChecked(true);
			autoPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (autoPayCallback != null) {
						autoPayCallback.onAutoPayChanged(isChecked);
					}
				}
			});
			content.addView(autoPay);
		}
		// The empty container is added before the request starts, so rows that arrive later appear
		// in the dialog that is already built.
		final LinearLayout saleList = new LinearLayout(activity);
		saleList.setOrientation(LinearLayout.VERTICAL);
		content.addView(saleList);
		dialog.setCustomView(content);

		// Buy-now calls buyCallback.onCancel and buy-later calls laterCallback.onNotify; either
		// callback may be null, and then its button calls nothing.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.btn_buy_now),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (buyCallback != null) {
							buyCallback.onCancel();
						}
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.btn_buy_later),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (laterCallback != null) {
							laterCallback.onNotify();
						}
					}
				});

		// Without a loader or with an empty pay url no request is made, and the offer list stays
		// empty.
		if (loader != null && !TextUtils.isEmpty(payUrl)) {
			// The pay url is fetched as NdSaleData under request id 7002; the listener below
			// receives the parsed result.
			loader.submitTask(RequestType.ACT, 7002, payUrl, NdSaleData.class, null, null, new PullListener() {
				@Override
				public void onPulled(int requestId, Object data, RequestFlag flag) {
					NdSaleData saleData = (NdSaleData) data;
					// A null result or list adds nothing, and onError is empty, so a failed load
					// leaves the prompt without offers.
					if (saleData == null || saleData.dataList == null) {
						return;
					}
					for (Object item : saleData.dataList) {
						NdSaleData.SaleInfo info = (NdSaleData.SaleInfo) item;
						TextView row = new TextView(saleList.getContext());
						// Each row shows the name and the discount separated by two spaces, e.g.
						// "VIP" and "8" give "VIP  8"; the SaleInfo tag lets a click listener get
						// the offer from the clicked view.
						row.setText(info.name + "  " + info.discount);
						row.setTag(info);
						row.setOnClickListener(saleListener);
						saleList.addView(row);
					}
				}

				@Override
				public void onError(int requestId, int errorCode, RequestFlag flag) {
				}
			}, true);
		}
		return dialog;
	}

	/**
	 * Builds the batch download menu of the chapter list: its entries (download the free chapters,
	 * the next 20, all the rest) go to the entry listener, each tagged with what it does.
	 */
	public static CustomDialog create(Activity activity, View.OnClickListener saleListener,
			View.OnClickListener entryListener, NdDataLoader loader, String title, int bookType, boolean isGuest,
			boolean loggedIn) {
		CustomDialog dialog = new CustomDialog(activity);
		// Without a title, the download string resource is used.
		dialog.setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.download) : title);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// The array order fixes each entry's action index, 0, 1 and 2 as listed, matching the
		// meanings in EntryActionListener.
		int[] labels = { R.string.batch_download_free, R.string.batch_download_next, R.string.batch_download_rest };
		for (int action = 0; action < labels.length; action++) {
			TextView entry = new TextView(activity);
			entry.setText(labels[action]);
			// All entries share entryListener, which tells them apart by their EntryActionListener
			// tag.
			entry.setTag(new EntryActionListener(action));
			entry.setOnClickListener(entryListener);
			content.addView(entry);
		}
		// saleListener, loader, bookType, isGuest and loggedIn are not read here, and the dialog
		// is returned without being shown.
		dialog.setCustomView(content);
		return dialog;
	}
}
