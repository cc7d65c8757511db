/*
 * On what-code 1000, this handler gives focus to the confirm button of BookMarkAddDiaActivity;
 * other codes go to the base Handler.
 */
package com.nd.android.pandareader.favorite;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.nd.android.pandareader_ssj.R;

final class FocusAddButtonHandler extends Handler {

	private final BookMarkAddDiaActivity activity;
	
	FocusAddButtonHandler(BookMarkAddDiaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			Button addButton = (Button)activity.findViewById(R.id.btnBM_Add);
			if (addButton != null) {
				addButton.requestFocus();
				// The touch variant still gives focus when the screen is in touch mode.
				addButton.requestFocusFromTouch();
			}
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}
}
