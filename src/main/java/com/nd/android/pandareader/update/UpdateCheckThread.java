/*
 * Runs on a background thread, asks UpdateChecker.requestUpdate for update info on the checker's
 * current version, and branches on the reply. Code 0 with a file URL goes through UpdateManager
 * when it accepts the activity; otherwise the info goes straight to postResult with no response.
 * Code 0 without a URL reports the already-latest message, and anything else reports failure.
 * Every path except the UpdateManager one calls postCheckFinished with the checker's silent flag;
 * on that path UpdateResponseListener calls it instead.
 */
package com.nd.android.pandareader.update;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.smartupdate.UpdateManager;

final class UpdateCheckThread extends Thread {

	final UpdateChecker owner;

	private final boolean checkSmartUpdate;
	
	UpdateCheckThread(UpdateChecker owner) {
		
		this.owner = owner;
		this.checkSmartUpdate = true;
	}
	
	public final void run() {
		
		super.run();
		
		UpdateResult info = UpdateChecker.requestUpdate(owner, owner.currentVersion);
		
		// A null result and any nonzero code are treated alike, as a failed check.
		if (info != null && info.getCode() == 0) {
			if (!TextUtils.isEmpty(info.getFileUrl())) {
				if (this.checkSmartUpdate) {
					boolean ret = UpdateManager.a()
							.a(owner.activity, "136");
					if (ret) {
						UpdateManager.a().b();
						UpdateManager.a().c();
						// The listener carries this thread and the info, so the later callback can
						// end the check and post the result.
						UpdateResponseListener listener = new UpdateResponseListener(this, info);
						UpdateManager.a().a(owner.activity, listener);
					} else {
						// It's invalid
						LogUtils.error("SmartUpdate is not valid!");
						UpdateChecker.postCheckFinished(owner, owner.silent);
						UpdateChecker.postResult(owner, info, null);
					}
					
				} else {
					UpdateChecker.postCheckFinished(owner, owner.silent);
					UpdateChecker.postResult(owner, info, null);
				}
				
			} else {
				// already the last version
				UpdateChecker.postCheckFinished(owner, owner.silent);
				String sv = ApplicationInit.appContext.getString(R.string.version);
				// The version string resource is filled into the already-latest message format.
				String msg = ApplicationInit.appContext.getString(R.string.softUpdate_label_alreadyLast, sv);
				UpdateChecker.showMessage(msg, owner.silent);
			}
			
		} else {
			UpdateChecker.postCheckFinished(owner, owner.silent);
			UpdateChecker.showMessage(
					ApplicationInit.appContext.getString(R.string.softUpdate_label_UpdateFail), 
					owner.silent);
		}
		
	}
}
