/*
 * Coordinates starting a download from a browser page. getActionHandler routes action results into
 * DownloadActionCallback, which stores the data and binds the download service through
 * DownloadConnection. It then calls showDownloadAnim, which reveals the overlay and posts to
 * AnimationHandler. The fields are package-private because those helper classes read and write
 * them.
 */
package com.nd.android.pandareader.zone;

import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookshelf.BookShelfImageView;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.zone.ndaction.ActionHandler;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

public final class InfoBrowserHelper {
	private ActionHandler actionHandler = null;
	DownloadData downloadData = null;
	BaseActivity activity = null;
	/**
	 * True between the service bind in DownloadActionCallback and the unbind in
	 * DownloadConnection.onBound; while true, new download results are ignored.
	 */
	boolean bindPending;
	ServiceConnection serviceConnection = new DownloadConnection(this);
	Handler handler = new AnimationHandler(this);
    
	public InfoBrowserHelper(BaseActivity activity) {
		this.activity = activity;
	}

	void showDownloadAnim(DownloadData downloadData) {
		if (AppSettings.getInstance().isDownloadAnimEnabled()) {
			// The overlay lives in a ViewStub; making the stub visible inflates it the first time,
			// and later calls find the inflated layout directly.
			if (activity.findViewById(R.id.download_anim_layout) == null) {
				ViewStub stub = (ViewStub)activity.findViewById(R.id.stub_download_anim);
				stub.setVisibility(View.VISIBLE);
			}
			
			//设置bookCover背景txt
	 	    BookShelfImageView bookcover = (BookShelfImageView) activity.findViewById(R.id.img_bookcover);
		    // The cover shows the download's MIME type as its text.
		    bookcover.setText(downloadData.getMimeType());
		    
			activity.findViewById(R.id.download_anim_layout).setVisibility(View.VISIBLE);
			// The animation itself runs in AnimationHandler, which also plays the sound, so the
			// sound is not played on this branch.
			handler.sendEmptyMessage(0);
		}
		else {
			// Without animation, the sound is the only feedback besides the toast.
			if (AppSettings.getInstance().isDownloadSoundEnabled()) {
				playDownloadSound();
			}
		}
	
		// The toast is shown in every case, whatever the animation and sound settings.
		ToastUtil.show(R.string.download_in_bookshelf);
	}

    /**
     * 播放下载音效
     */
    final void playDownloadSound() {
        try {
            // Any exception here, for example when the player cannot be created, is logged and the
            // sound is skipped.
            MediaPlayer mp = MediaPlayer.create(activity.getApplicationContext(), R.raw.down_sound);
            mp.start();
            mp.setOnCompletionListener(new PlayerCompletionListener(this));
        } 
        catch (Exception e) {
            LogUtils.error(e);
        }
    }
	
	public final ActionHandler getActionHandler() {
		// Created on first use and reused afterwards, so every action result from it goes to the
		// same DownloadActionCallback.
		if (actionHandler == null) {
			actionHandler = new ActionHandler();
			actionHandler.setListener(new DownloadActionCallback(this));
		}
		return actionHandler;
	}

	public final void hideDownloadAnim() {
		if (activity.findViewById(R.id.download_anim_layout) != null) {
			activity.findViewById(R.id.download_anim_layout).setVisibility(View.GONE);
		}
	}
}
