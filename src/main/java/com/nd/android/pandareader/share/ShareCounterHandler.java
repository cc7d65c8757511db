/*
 * Runs ShareActivity's UI messages on the handler's thread. 1300 shows the keyboard, 1200 hides
 * the waiting dialog and finishes, and 1100 redraws the remaining-character label. Other codes do
 * nothing.
 */
package com.nd.android.pandareader.share;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class ShareCounterHandler extends Handler {
	final ShareActivity activity;

	ShareCounterHandler(ShareActivity activity) {
		this.activity = activity;
	}

	/*
	 * 三种消息：一是打开键盘，二是关闭等待框并退出，三是显示当前还能输入多少字
	 **/
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1300:
			// 打开键盘
			ReaderUtils.showSoftKeyboard(activity.editText);
			break;
		case 1200:
			activity.hideWaiting();
			activity.finish();
			break;
		case 1100:
			// Remaining is maxWords minus the current length and can be negative; for example, 140
			// − 150 shows "-10" in red.
			int length = activity.editText.getText().toString().length();
			((TextView) activity.findViewById(R.id.tv_surplus_input)).setText(String.valueOf(activity.maxWords
					- length));

			// 超出字数时红色提醒
			if (activity.maxWords < length) {
				((TextView) activity.findViewById(R.id.tv_surplus_input)).setTextColor(activity.getResources()
						.getColorStateList(R.color.uniform_red));
			} else {
				((TextView) activity.findViewById(R.id.tv_surplus_input)).setTextColor(activity.getResources()
						.getColorStateList(R.color.session_color_loginFontColor));
			}
			// The label is still computed when counting is off, and then hidden.
			if (!activity.countWords) {
				((TextView) activity.findViewById(R.id.tv_surplus_input)).setVisibility(View.GONE);
			}
			break;
		}
	}
}
