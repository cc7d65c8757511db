/*
 * Lets the user edit a note that quotes a passage and choose whether to share it to the bookshop
 * and to Sina Weibo. The choices and a first-visit guide flag are stored as booleans in the
 * private "setting" preferences. onCreate reads the note, the quoted sign and the book name from
 * the intent, then wires the views to listener, watcher and handler objects that were built with
 * this activity. Those helpers reach back through package-level fields and static helpers.
 * Follow-up work is queued on the handler as numbered messages, so it runs after onCreate returns
 * or after a delay.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.view.LineEditText;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

public class NoteShareActivity extends BaseActivity {
	CheckBox bookshopCheck;
	CheckBox sinaCheck;
	LineEditText noteEditText;
	String bookName = null;
	ScrollView scrollView;
	private String editContent = null;
	private Context appContext;

	private String sign = null;
	/**
	 * Display form of sign, built in onCreate: anything longer than 38 characters becomes its
	 * first 35 characters plus "...".
	 */
	String shortSign = null;

	boolean performClickChoice = false; // 模拟按钮“分享选项”,
										// 在控件加载完毕之后，模拟点击一次

	boolean sinaInstalled = false;
	/**
	 * Makes sure only the first gain of window focus posts the delayed 1400 message; onCreate sets
	 * it to false.
	 */
	private boolean layoutFocusHandled;

	/**
	 * Set to true only through setGuideDismissed.
	 */
	boolean guideDismissed = false;

	private static final String SHARE_PREFERENCES_NAME = "setting";

	/**
	 * commit() writes synchronously, so an isBookshopShared call straight after reads the new
	 * value.
	 */
	final void setBookshopShared(boolean bookshopShared) {
		SharedPreferences.Editor editor = getSharedPreferences(SHARE_PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("share_bookshop", bookshopShared);
		editor.commit();
	}

	/**
	 * Defaults to true when the key is absent, so the guide counts as enabled on every visit until
	 * disableGuide stores false.
	 */
	final boolean isGuideEnabled() {

		SharedPreferences settings = getSharedPreferences(
				SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("share_guide", true);

	}

	final void setSinaShared(boolean sinaShared) {
		SharedPreferences.Editor editor = getSharedPreferences(SHARE_PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("share_sina", sinaShared);
		editor.commit();
	}

	/**
	 * Defaults to false when nothing has been stored.
	 */
	final boolean isBookshopShared() {

		SharedPreferences settings = getSharedPreferences(
				SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("share_bookshop", false);

	}

	final boolean isSinaShared() {

		SharedPreferences settings = getSharedPreferences(
				SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("share_sina", false);

	}

	// 分享选项面板相对于“分享选项”按钮居中时的横向偏移
	static int getChoicePanelOffset(NoteShareActivity activity) {
		// measure(0, 0) passes UNSPECIFIED specs, so the panel reports its natural width even
		// before layout; for example, a button at left 100 and 60 wide with a 200-wide panel gives
		// 100 + 30 - 100 = 30.
		activity.findViewById(R.id.layout_note_share).measure(0, 0);
		return activity.findViewById(R.id.btn_share_choice).getLeft()
				+ activity.findViewById(R.id.btn_share_choice).getWidth() / 2
				- activity.findViewById(R.id.layout_note_share).getMeasuredWidth() / 2;
	}

	/**
	 * Static helpers like this let the separate listener and handler classes change the activity's
	 * fields and preferences.
	 */
	static void clearPerformClickChoice(NoteShareActivity activity) {
		activity.performClickChoice = false;
	}

	static void disableGuide(NoteShareActivity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(SHARE_PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("share_guide", false);
		editor.commit();
	}

	static void setGuideDismissed(NoteShareActivity activity) {
		activity.guideDismissed = true;
	}

	/**
	 * These helpers are created at field initialisation, before onCreate runs, and each keeps this
	 * activity; the handler is bound to the thread that constructs the activity.
	 */
	private TextWatcher textWatcher = new NoteTextWatcher(this);
	View.OnClickListener clickListener = new NoteShareClickListener(this);

	CompoundButton.OnCheckedChangeListener checkedChangeListener = new ShareOptionCheckListener(this);

	Handler handler = new NoteShareHandler(this);


	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.note_share;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 9000 is handled; any result other than RESULT_OK turns bookshop
		// sharing back on, ticks its box, shows its button and posts message 1000.
		switch (requestCode) {
			case 9000: {
				if (resultCode != RESULT_OK) {
					setBookshopShared(true);
					bookshopCheck.setChecked(true);
					findViewById(R.id.btn_share_bookshop).setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(1000);
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.note_layout);
		appContext = this.getBaseContext();
		isNeedSkinSwitch = false;
		// The intent must carry note_sign, because its length is read a few lines below.
		sign = getIntent().getStringExtra("note_sign");
		editContent = getIntent().getStringExtra("note_edit");
		bookName = getIntent().getStringExtra("note_book_name");
		performClickChoice = getIntent().getBooleanExtra("btn_choice_performclick", false);

		// Either of the two package names counts as Sina Weibo being installed; the sina button is
		// shown only when this is true.
		sinaInstalled = ReaderUtils.isPackageInstalled(appContext, "com.sina.weibo") || ReaderUtils.isPackageInstalled(appContext, "com.sina.mfweibo");

		// A 40-character sign becomes 35 characters plus "..." (38 in all); a sign of exactly 38
		// characters is kept, so shortSign never exceeds 38 characters.
		shortSign = sign.length() > 38 ? sign.substring(0, 35) + "..." : sign;
		// While the guide flag is still on, these defaults overwrite any earlier choice each time
		// the screen opens.
		if (isGuideEnabled()) {
			// 如果是首次进入这个进度分享模块，默认分享到书城
			setBookshopShared(true);
			setSinaShared(false);
		}

		// The Throwable catch also covers errors such as running out of memory while decoding the
		// drawable, and falls back to a plain background colour.
		try {
			findViewById(R.id.panel_note_content).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.note_share_bg));
		} catch (Throwable t) {
			findViewById(R.id.panel_note_content).setBackgroundColor(
					Color.rgb(249, 244, 232));
			LogUtils.error(t);
		}
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		findViewById(R.id.note_layout).getViewTreeObserver().addOnGlobalLayoutListener(new NoteShareLayoutListener(this));

		noteEditText = (LineEditText) findViewById(R.id.edit_note);
		noteEditText.setText(editContent);
		noteEditText.addTextChangedListener(textWatcher);

		// Puts the cursor after the pre-filled text.
		if (noteEditText.getText() instanceof Spannable) {
			Selection.setSelection(noteEditText.getText(), noteEditText.getText()
					.length());
		}

		AutoTextView signTextView = (AutoTextView) findViewById(R.id.sign_note);
		signTextView.setMaxLines(2);

		signTextView.setText(sign);

		// The bookshop button needs both the stored choice and a logged-in session.
		findViewById(R.id.btn_share_bookshop).setVisibility(isBookshopShared() && SessionManager.isLoggedIn() ? View.VISIBLE : View.GONE);

		findViewById(R.id.btn_share_sina).setVisibility(
				isSinaShared() && sinaInstalled ? View.VISIBLE : View.GONE);

		// Queued rather than run now, so it is handled after onCreate finishes and the checkboxes
		// and click listeners below are already in place.
		handler.sendEmptyMessage(1100);

		findViewById(R.id.btn_note_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_note_complete).setOnClickListener(clickListener);
		findViewById(R.id.btn_share_choice).setOnClickListener(clickListener);
		findViewById(R.id.btn_share_bookshop).setOnClickListener(clickListener);
		findViewById(R.id.btn_share_sina).setOnClickListener(clickListener);

		findViewById(R.id.note_backgournd).setOnClickListener(clickListener);

		bookshopCheck = (CheckBox) findViewById(R.id.bookshop_chx);
		sinaCheck = (CheckBox) findViewById(R.id.sina_chx);

		// Landscape launches post message 1300 after 300 ms.
		if (getIntent().getBooleanExtra("is_landspace", false)) {
			handler.sendEmptyMessageDelayed(1300, 300);
		}

		layoutFocusHandled = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first back event closes the screen, not auto-repeats
		// from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean isNightMode) {
		super.onSkinChanged(isNightMode);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!layoutFocusHandled && hasFocus) {
			layoutFocusHandled = true;
			handler.sendEmptyMessageDelayed(1400, 200);
		}

	}

}
