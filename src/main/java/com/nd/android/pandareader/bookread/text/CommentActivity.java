/*
 * Screen where the user writes a comment and a star score for a book, in one of two modes chosen
 * by the launching intent. With an ndAction_url extra, a title field is shown and the score is
 * appended to that URL; the title and content are then posted as a multipart body through
 * NdDataLoader. Without it, bookId and resType go into a query URL along with the URL-encoded
 * content, and a CommentSendThread sends it. Listener and handler classes take the activity as a
 * constructor argument, and sendComment is static and also takes the activity. The back key runs
 * validateContent, which asks for confirmation before discarding non-empty content.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.backup.FormPart;
import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.netprotocol.NdActionData;

import java.net.URLEncoder;

public class CommentActivity extends BaseActivity {

	/**
	 * onCreateDialog ignores the id and always builds the discard confirmation.
	 */
	private static final int DIALOG_ID_END = 0;

	/**
	 * Only used in action-URL mode; a new loader replaces it on each send.
	 */
	NdDataLoader netRequest;

	String actionUrl; // 打开评论页面的Action的Url，当为空时，使用bookId和resType参数。
	String bookId;
	/**
	 * Keeps -1 unless the intent has no action URL.
	 */
	int resType = -1;
	View mainView;

	/**
	 * Reads both fields from mainView and encodes them as parts named content and title. If
	 * encoding throws, null is returned and used as the post body.
	 */
	byte[] buildPostData() {

		String strContent = ((EditText) mainView.findViewById(R.id.editText_content)).getText()
				.toString();
		String strTitle = ((EditText) mainView.findViewById(R.id.editText_title)).getText()
				.toString();

		byte[] data = null;

		try {
			data = MultipartEncoder.encodeMultipart(new FormPart("content", strContent), new FormPart("title",
					strTitle));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// 确认放弃已填写的评论内容
		dialog = new DialogBuilder(this).setTitle(R.string.hite_humoral).setMessage(R.string.comment_content_back)
				.setPositiveButton(R.string.OK, new CommentDialogClickListener(this))
				.setNegativeButton(R.string.cancel, new CommentDialogCancelListener(this))
				.create();

		return dialog;
	}

	/**
	 * Non-empty content (as StringUtils.isEmpty judges it) brings up the confirmation dialog.
	 * Empty content hides the keyboard and posts message 2 to delayHandler after 200 ms.
	 */
	void validateContent() {
		Editable content = ((EditText) findViewById(R.id.editText_content)).getText();
		if (!StringUtils.isEmpty(content.toString()))
			CommentActivity.this.showDialog(DIALOG_ID_END);
		else {
			ReaderUtils.hideSoftKeyboard(mainView);
			// 收起键盘后延迟200ms再处理
			delayHandler.sendEmptyMessageDelayed(2, 200);
		}
	}

	/**
	 * Checks lengths on the trimmed content in order and returns after the first failing check's
	 * toast. Then it builds the URL for the mode, shows the waiting indicator, and starts the
	 * request.
	 */
	static void sendComment(CommentActivity activity) {
		String content = ((EditText) activity.mainView.findViewById(R.id.editText_content)).getText()
				.toString();
		// At least 12 characters after trimming: "  hello  " trims to 5 and is rejected.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim()) || content.trim().length() < 12) {
			ToastUtil.showToast(R.string.comment_content_min_hint, Gravity.CENTER);
			return;
		}
		if (StringUtils.isEmpty(activity.actionUrl)) {
			if (content.trim().length() > 140) {
				ToastUtil.showToast(R.string.comment_content_max_hint_read, Gravity.CENTER);
				return;
			}
		}
		else {
			if (content.trim().length() > 5000) {
				ToastUtil.showToast(R.string.comment_content_max_hint, Gravity.CENTER);
				return;
			}
			String title = ((EditText) activity.mainView.findViewById(R.id.editText_title)).getText()
					.toString();
			// A non-blank title is measured untrimmed, so 51 characters counting spaces is
			// rejected.
			if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim()) && title.length() > 50) {
				ToastUtil.showToast(R.string.comment_title_max_hint, Gravity.CENTER);
				return;
			}
		}

		RatingBar ratingBar = (RatingBar) activity.mainView.findViewById(R.id.ratingBar);
		String url;
		if (StringUtils.isEmpty(activity.actionUrl)) {
			// The score is cast to int, so a rating of 3.5 is sent as 3.
			url = new StringBuffer(UrlUtils.buildUrl(AppConfig.COMMENT_URL)).append("&resType=")
					.append(activity.resType).append("&resId=").append(activity.bookId)
					.append("&scoreValue=").append((int) ratingBar.getRating()).append("&content=")
					.append(URLEncoder.encode(content)).toString();
		}
		else {
			// Only the score goes into the URL here; title and content travel in the post body
			// built below.
			url = UrlUtils.buildUrl(new StringBuffer(activity.actionUrl).append("&score=")
					.append((int) ratingBar.getRating()).toString());
		}

		if (StringUtils.isEmpty(url)) {
			return;
		}
		// Skipping when already waiting avoids stacking a second indicator.
		if (!activity.isWaiting()) {
			activity.showWaiting(false, 1, true);
		}
		if (StringUtils.isEmpty(activity.actionUrl)) {
			new CommentSendThread(activity, url).start();
		}
		else {
			byte[] postData = activity.buildPostData();
			activity.netRequest = new NdDataLoader();
			activity.netRequest.request(RequestType.ACT, url, NdActionData.class,
					new CommentPullListener(activity), postData);
		}
	}

	/**
	 * Field initializers run before onCreate, so both handlers exist once the activity is
	 * constructed.
	 */
	Handler resultHandler = new CommentResultHandler(this);

	Handler delayHandler = new CommentDelayHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment);
		Intent intent = getIntent();
		// Presence of this extra fixes the mode for the activity's lifetime.
		actionUrl = intent.getStringExtra("ndAction_url");
		if (StringUtils.isEmpty(actionUrl)) {
			bookId = intent.getStringExtra("bookId");
			resType = intent.getIntExtra("resType", -1);
		}
		final String[] textArray = getResources().getStringArray(R.array.commentScore);

		mainView = findViewById(R.id.comment_main);

		findViewById(R.id.tv_back).setOnClickListener(new CommentBackClickListener(this));

		findViewById(R.id.tv_send).setOnClickListener(new CommentSendClickListener(this));
		findViewById(R.id.tv_send).setEnabled(false);// 开始时未写内容不能发送

		EditText editText = (EditText) findViewById(R.id.editText_content);
		editText.setOnFocusChangeListener(new CommentContentFocusListener(this));

		editText.addTextChangedListener(new CommentTextWatcher(this));
		editText.requestFocus();

		// The title row is shown only in action-URL mode, matching the title check in sendComment.
		if (!StringUtils.isEmpty(actionUrl)) {
			findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			findViewById(R.id.title).setVisibility(View.VISIBLE);

			EditText titleText = (EditText) findViewById(R.id.editText_title);
			titleText.setOnFocusChangeListener(new CommentEditFocusListener(this));
			titleText.clearFocus();
		}

		TextView ratingVw = (TextView) findViewById(R.id.tv_rating_str);
		// The label starts at the first commentScore entry; the rating listener receives the label
		// and the array.
		ratingVw.setText(textArray[0]);
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar
				.setOnRatingBarChangeListener(new CommentRatingListener(this, ratingVw, textArray));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the activity does not close by default;
		// validateContent decides what happens.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			validateContent();
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
