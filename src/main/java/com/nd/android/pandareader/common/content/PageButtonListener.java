/*
 * Handles the paging controls of the chapter view. Previous and next go straight to the activity's
 * hooks, while the page text and the jump button both open a dialog asking for a page number. The
 * dialog holds one centred numeric EditText, which the confirm and cancel listeners share; confirm
 * passes the entered text to onJumpTo.
 */
package com.nd.android.pandareader.common.content;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class PageButtonListener implements View.OnClickListener {
	final ContentActivity activity;

	PageButtonListener(ContentActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_page_pre:
			this.activity.onPrevPageClick(view);
			break;

		case R.id.btn_page_next:
			this.activity.onNextPageClick(view);
			break;

		case R.id.text_jump:
		case R.id.btn_jump:
			DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
			dialogBuilder.setTitle(R.string.common_label_jump_title);
			LinearLayout layout = new LinearLayout(this.activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			// 5 dp at the sides and 10 dp above and below, converted to pixels for the current
			// screen.
			layout.setPadding(ReaderUtils.dpToPixels(5.0F),
					ReaderUtils.dpToPixels(10.0F), ReaderUtils.dpToPixels(5.0F),
					ReaderUtils.dpToPixels(10.0F));
			EditText editText = new EditText(this.activity);
			editText.setBackgroundResource(R.drawable.search_word);
			editText.setText("");
			// Numeric input makes the soft keyboard offer digits.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setTextColor(this.activity
					.getResources().getColor(R.color.common_black));
			editText.setTextSize(18.0F);
			editText.setGravity(Gravity.CENTER);
			layout.addView(editText);
			dialogBuilder.setView(layout);
			dialogBuilder.setPositiveButton(R.string.common_label_jump,
					new JumpConfirmListener(this, editText));
			dialogBuilder.setNegativeButton(R.string.common_button_cancel, new JumpCancelListener(
					this, editText));
			dialogBuilder.show();
			// The keyboard is requested only after show, once the field sits in a displayed
			// dialog.
			ReaderUtils.showKeyboard(editText, 0L);
			break;
		}
	}
}
