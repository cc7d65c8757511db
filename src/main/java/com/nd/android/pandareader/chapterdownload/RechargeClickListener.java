/*
 * Handles the recharge prompt's positive button. With a session id it asks the downloader's action
 * helper to open recharge; without one it shows a short toast. In both cases it then dismisses the
 * dialog.
 */
package com.nd.android.pandareader.chapterdownload;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

final class RechargeClickListener implements DialogInterface.OnClickListener {
	final ChapterDownloader chapterDownloader;

	RechargeClickListener(ChapterDownloader cd) {
		this.chapterDownloader = cd;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String sessionId = SessionManager.getSessionId();
	    
        if (TextUtils.isEmpty(sessionId)){
            Toast.makeText(chapterDownloader.activity, "", Toast.LENGTH_SHORT).show();
        }else{
            if( chapterDownloader.actionHandler != null )
                chapterDownloader.actionHandler.goToRecharge();
        }

		dialog.dismiss();
	}

}
