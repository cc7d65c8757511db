/*
 * Activity for urging a book's update. onCreate reads the action URL, book id and type from the
 * intent, shows a waiting state and starts UrgeInfoFetchThread. onHastenSuccess then fills in the
 * panel from urgeInfo and builds the option grid, and requestHasten posts the text of the message
 * box to the action URL through NdDataLoader. optionTexts, optionButtons and selectedIndex are
 * shared state kept aligned by index, and refreshHastenOptions reapplies the selection to the
 * buttons.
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
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.backup.FormPart;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdActionData;
import com.nd.netprotocol.RequestUrgeInfoNdData;
import java.util.ArrayList;

/**
 * Screen for asking the author of a book to update it: loads the user's urge info in a background
 * thread, then lets the user pick or write a message and send it.
 */
public class HastenActivity extends BaseActivity {

	/**
	 * Comes from the intent extra ndAction_url; requestHasten builds the post URL from it.
	 */
	String actionUrl;

	/**
	 * resId and resType come from the intent extras bookId and resType, and are null when an extra
	 * is missing.
	 */
	String resId;

	String resType;

	View rootView;

	/** The preset messages, one per option, in the order of the option views. */
	String[] optionTexts;

	/**
	 * Index of the chosen option. It starts at 0, which matches the first option written into the
	 * message box.
	 */
	int selectedIndex = 0;

	/** The option buttons in the order of optionTexts, so list index equals selectedIndex. */
	ArrayList optionButtons = new ArrayList();

	/**
	 * onHastenSuccess reads this without a null check, so it must be set before that call.
	 */
	RequestUrgeInfoNdData urgeInfo;

	/** The time of the last hasten request, initially 0. */
	long lastHastenTime = 0;

	Handler urgeInfoHandler = new HastenResultHandler(this);

	Handler hastenHandler = new HastenMessageHandler(this);

	Handler finishHandler = new FinishHandler(this);

	// Fills the panel with the loaded urge info and builds the option grid
	static void onHastenSuccess(HastenActivity activity) {
		// All views are looked up under hasten_main, which is made visible only at the end of this
		// method, once everything is filled in.
		activity.rootView = activity.findViewById(R.id.hasten_main);
		activity.rootView.findViewById(R.id.tv_back).setOnClickListener(new SendClickListener(activity));
		activity.rootView.findViewById(R.id.tv_send).setOnClickListener(new HastenClickListener(activity));
		activity.rootView.findViewById(R.id.btn_meta_detail).setOnClickListener(new MetaDetailClickListener(activity));
		ImageView avatarView = (ImageView) activity.rootView.findViewById(R.id.img_user);
		ReaderUtils.loadImageAsync(activity.urgeInfo.userImgSrc, avatarView, R.drawable.default_avatar, R.drawable.default_avatar);
		((TextView) activity.rootView.findViewById(R.id.tv_userName)).setText(activity.urgeInfo.userName);
		((TextView) activity.rootView.findViewById(R.id.tv_balance))
				.setText(activity.getString(R.string.over_hasten_ticket, activity.urgeInfo.ticketCount));
		((TextView) activity.rootView.findViewById(R.id.hasten_title)).setText(activity.urgeInfo.resName);
		EditText contentView = (EditText) activity.rootView.findViewById(R.id.hasten_content);
		contentView.setOnFocusChangeListener(new FocusLossListener(activity));
		contentView.setOnTouchListener(new RewardTouchListener(activity));
		activity.rootView.findViewById(R.id.panel_content)
				.setOnClickListener(new FocusRestoreClickListener(activity, contentView, avatarView));
		// The preset messages come as one string, separated by '|'.
		if (!TextUtils.isEmpty(activity.urgeInfo.urgeType)) {
			// Splitting on the pipe turns "a|b|c" into three options and drops trailing empties,
			// so "a|b|" gives two. An empty string skips the whole grid, leaving no option buttons
			// for selectedIndex to mark.
			activity.optionTexts = activity.urgeInfo.urgeType.split("\\|");
			int length = activity.optionTexts.length;
			// Above 240 dpi the option text layout is adjusted for the denser screen.
			boolean highDensity = activity.getResources().getDisplayMetrics().densityDpi > 240;
			// A -5 dp offset converted to pixels, passed with the density flag to each option's
			// layout listener.
			int offset = ReaderUtils.dpToPixels(-5.0F);
			LinearLayout itemLayout = (LinearLayout) activity.rootView.findViewById(R.id.layout_coin_item);
			LinearLayout rowLayout = null;
			// Two options per row
			for (int index = 0; index < length; index++) {
				// A new row starts at every even index, so 5 options make rows of 2, 2 and 1.
				if (index % 2 == 0) {
					rowLayout = new LinearLayout(activity);
					itemLayout.addView(rowLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				LinearLayout itemView = (LinearLayout) View.inflate(activity, R.layout.meta_hasten_item_1, null);
				Button button = (Button) itemView.findViewById(R.id.selector);
				activity.optionButtons.add(button);
				SkinManager.getInstance().applyButtonSkin(button, false);
				// The same index goes to both listeners, so a click on the button or on its item
				// refers to the same option.
				button.setOnClickListener(new HastenOptionClickListener(activity, contentView, index));
				itemView.setOnClickListener(new HastenOptionSelectListener(activity, contentView, index));
				TextView scaleView = (TextView) itemView.findViewById(R.id.scale);
				scaleView.setText(activity.optionTexts[index]);
				// A global layout listener fires after layout passes, so the text has been
				// measured when it runs.
				scaleView.getViewTreeObserver()
						.addOnGlobalLayoutListener(new LineCountLayoutListener(activity, scaleView, highDensity, offset));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1.0F;
				// With match-parent widths and equal weights, the two items of a row each get half
				// the row's width, and a lone last item gets the whole row.
				rowLayout.addView(itemView, params);
			}
			// The first option starts selected and fills the empty message box.
			contentView.setText(activity.optionTexts[0]);
			refreshHastenOptions(activity);
		}
		// The panel is shown whether or not any options were given.
		activity.rootView.setVisibility(View.VISIBLE);
	}

	// Sends the hasten request with the entered message
	static void requestHasten(HastenActivity activity) {
		// The check avoids a second waiting indicator when one is already up.
		if (!activity.isWaiting()) {
			activity.showWaiting(false, 1, true);
		}
		// The message is read from the box at send time, so any edits made after choosing an
		// option are what gets sent.
		EditText contentView = (EditText) activity.rootView.findViewById(R.id.hasten_content);
		byte[] postData = null;
		try {
			// When encoding fails the request is still posted with no body.
			postData = MultipartEncoder.encodeMultipart(new FormPart("content", contentView.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = UrlUtils.buildUrl(activity.actionUrl);
		// The encoded form holds a single content field with the text of the message box, even
		// when it is empty.
		new NdDataLoader().request(RequestType.ACT, url, NdActionData.class, new HastenDataCallback(activity), postData);
	}

	/**
	 * Marks only the option button at selectedIndex as selected and clears the rest.
	 */
	static void refreshHastenOptions(HastenActivity activity) {
		int size = activity.optionButtons.size();
		// For example, with three buttons and selectedIndex 1, only the second button is selected;
		// an index past the end leaves every button cleared.
		for (int i = 0; i < size; i++) {
			((View) activity.optionButtons.get(i)).setSelected(i == activity.selectedIndex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hasten);
		Intent intent = getIntent();
		// Nothing here checks the extras, so a missing one stays null in its field.
		actionUrl = intent.getStringExtra("ndAction_url");
		resId = intent.getStringExtra("bookId");
		resType = intent.getStringExtra("resType");
		// The screen waits until the urge info arrives.
		if (!isWaiting()) {
			showWaiting(false, 1);
		}
		// The thread starts only after the intent fields are filled in and the waiting state is
		// shown.
		new UrgeInfoFetchThread(this).start();
	}
}
