/*
 * Updates the owner's batch-download button from messages. Code 1200 shows the total stored in
 * PurchaseUtil, 1300 resets the button to its plain menu look, and 1400 takes a percentage in
 * arg1. Each change to the button's text or background is followed by the skin being applied
 * again.
 */
package com.nd.android.pandareader.zone.chapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

final class ChapterHandler extends Handler {
	
	final BatchDownloadButton owner;
	
	ChapterHandler(BatchDownloadButton button) {
		super();
		owner = button;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			
			case 1200:
				if (owner.downloadButton != null) {
					int total = PurchaseUtil.getTotal();
					owner.downloadButton.setText(BatchDownloadButton.getProgressText(total));
					owner.downloadButton.setBackgroundResource(BatchDownloadButton.getWaitingIcon(total));
					SkinManager.getInstance().applySkin(owner.downloadButton, false);
				}
				break;
			case 1300:
				if (owner.downloadButton != null) {
					owner.downloadButton.setText("");
					owner.downloadButton.setBackgroundResource(R.drawable.shelf_menu_selector);
					SkinManager.getInstance().applySkin(owner.downloadButton, false);
				}
				break;
			case 1400:
				int total = msg.arg1;
				// At 0 or below the owner posts its start message and at 100 or above its stop
				// message. Values in between, e.g. 42, update the text and waiting icon directly.
				if (total <= 0) {
					owner.postStartMessage();
				} else if (total >= 100) {
					owner.postStopMessage();
				} else {
					if (owner.downloadButton != null) {
						owner.downloadButton.setText(BatchDownloadButton.getProgressText(total));
						owner.downloadButton.setBackgroundResource(BatchDownloadButton.getWaitingIcon(total));
						SkinManager.getInstance().applySkin(owner.downloadButton, false);
						
						// The button is made visible only when the owner's activity is a
						// ContentActivity showing its content.
						if (owner.activity instanceof ContentActivity && (((ContentActivity)owner.activity).isContentVisible())) {
							owner.downloadButton.setVisibility(View.VISIBLE);
                        }
                    }
					
				}
				break;
			default:
				break;
		}
		super.handleMessage(msg);
	}
}
