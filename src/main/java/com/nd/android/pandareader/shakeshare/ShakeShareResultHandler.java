/*
 * Handles the result of a shake lookup in ShakeShareActivity. Every message hides the waiting
 * dialog and the load view, then either shows the random books (with an optional sound) or shows a
 * network error toast. The message's contents are never read; the outcome depends only on
 * isLoadingOther and whether randomBookList has entries.
 */
package com.nd.android.pandareader.shakeshare;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

final class ShakeShareResultHandler extends Handler {
	final ShakeShareActivity activity;

	ShakeShareResultHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (activity.isWaiting()) {
			activity.hideWaiting();
		}
		View loadView = activity.findViewById(R.id.load);
		if (loadView != null) {
			loadView.setVisibility(View.GONE);
		}

		// Success needs both a pending load and at least one book. Both branches reset
		// isLoadingOther; shake processing is cleared on failure, and on success only when
		// sharein_main exists.
		if (activity.isLoadingOther && activity.randomBookList.size() > 0) {
			activity.isLoadingOther = false;
			if (ShakeShareGroup.isVoiceOn()) {
				// When canShake is false, the thread waits one second before the sound starts.
				if (!activity.canShake)
				{
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						LogUtils.debug(e);
					}
				}

				try {
					MediaPlayer mp = MediaPlayer.create(activity.getApplicationContext(), R.raw.shake_find);
					mp.start();
					mp.setOnCompletionListener(new ShakeFindCompletionListener(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The random books are filled in and shown only if the share-in layout is in the
			// current view.
			if (activity.findViewById(R.id.sharein_main) != null) {
				ScrollView sv = (ScrollView) activity.findViewById(R.id.sharein_random_book);
				ShakeShareActivity.showRandomBooks(activity, sv);

				sv.setVisibility(View.VISIBLE);

				ShakeShareActivity.clearShakeProcessing(activity);
			}
		} else {
			activity.isLoadingOther = false;
			ShakeShareActivity.clearShakeProcessing(activity);
			ToastUtil.show(R.string.network_error);
		}
	}
}
