/*
 * Lets the user write a reply to a comment and posts it to the action URL passed in the intent. A
 * non-empty username is turned into an "@name:" prefix in the editor. The send button starts
 * disabled, and the back button and Back key both route through closeOrConfirm. Empty content
 * closes the screen after a short delay; other content asks for confirmation first. sendReply
 * checks that the content is not blank and at most 5000 characters, then posts it as a multipart
 * body.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.view.Gravity;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.backup.FormPart;
import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdActionData;

public class ReplyCommentActivity extends BaseActivity {
	private String username = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reply_comment);

		Intent intent = getIntent();
		url = intent.getStringExtra("ndAction_url");
		username = intent.getStringExtra("ndAction_username");

		mainView = findViewById(R.id.reply_comment_main);
		/*
		 * 按钮绑定事件
		 */
		findViewById(R.id.tv_back).setOnClickListener(new ReplyBackClickListener(this));
		// Starts disabled; its listener is attached anyway, so it is ready once the button is
		// enabled.
		findViewById(R.id.tv_send).setEnabled(false);
		findViewById(R.id.tv_send).setOnClickListener(new NetCheckClickListener(this));

		EditText editText = (EditText) findViewById(R.id.editText_content);

		if (!TextUtils.isEmpty(username)) {
			// For example, "abc" becomes "@abc:" and the cursor is placed at 5, after the colon.
			username = "@" + username + ":";
			editText.setText(username);
			editText.setSelection(username.length());
		}

		editText.setOnFocusChangeListener(new FocusChangeListener(this));

		editText.addTextChangedListener(new ContentTextWatcher(this));
		// Focus moves from the editor to the send button, so the editor does not hold focus when
		// the screen opens.
		editText.clearFocus();

		findViewById(R.id.tv_send).requestFocus();
	}

	Handler replyHandler = new ReplyResultHandler(this);
	Handler checkHandler = new ReplyFinishHandler(this);

	/**
	 * Set from the intent in onCreate; sendReply adds the common params and posts to it.
	 */
	String url;
	View mainView;

	final void closeOrConfirm() {
		EditText editText = (EditText) findViewById(R.id.editText_content);

		String content = editText.getText().toString();

		// Only truly empty text skips the dialog; a pre-filled "@name:" prefix alone still asks
		// for confirmation.
		if (StringUtils.isEmpty(content)) {
			// 如果没有评论内容，需要隐藏键盘，延迟关闭
			ReaderUtils.hideSoftKeyboard(mainView);
			// The 200 ms delay gives the keyboard time to hide before message 2 is handled.
			checkHandler.sendEmptyMessageDelayed(2, 200);
		} else {
			// Activity-managed dialog: onCreateDialog builds it the first time id 0 is shown.
			showDialog(0);
		}
	}

	/**
	 * 发送回复
	 */
	static void sendReply(ReplyCommentActivity activity) {
		// The waiting indicator is shown before validation, so both rejection branches below hide
		// it again.
		if (!activity.isWaiting()) {
			activity.showWaiting(false, 1, true);
		}
		String content = ((EditText) activity.mainView.findViewById(R.id.editText_content)).getText().toString();
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
			// The limit counts Java chars, so 5001 chars is rejected with a toast.
			if (content.length() > 5000) {
				ToastUtil.show(R.string.reply_comment_content_max_hint, Gravity.CENTER);
				activity.hideWaiting();
			} else {
				byte[] postBody = null;
				// If encoding throws, postBody stays null and the request is still sent.
				try {
					postBody = MultipartEncoder.encodeMultipart(new FormPart[]{new FormPart("content", content)});
				} catch (Exception err) {
					err.printStackTrace();
				}
				String requestUrl = UrlUtils.appendParams(activity.url);
				new NdDataLoader().submitPost(RequestType.ACT, requestUrl, NdActionData.class,
						new ReplyActionCallback(activity), postBody);
			}
		} else {
			ToastUtil.show(R.string.reply_comment_content_empty, Gravity.CENTER);
			activity.hideWaiting();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The id is not checked, so every dialog id gets this discard confirmation.
		Dialog dialog = new DialogBuilder(this).setTitle(R.string.hite_humoral).setMessage(R.string.reply_content_back)
				// 返回
				.setPositiveButton(R.string.common_button_confirm, new DismissOkListener(this))
				.setNegativeButton(R.string.cancel, new EmptyDialogListener(this)).create();
		
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through closeOrConfirm, so the user either leaves straight away or is
		// asked to confirm first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeOrConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
