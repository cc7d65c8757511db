/*
 * Receives the update manager's reply for UpdateCheckThread. It first ends the check through
 * postCheckFinished, then posts the stored info, attaching the response only when response.a is 1
 * or 2.
 */
package com.nd.android.pandareader.update;

import com.nd.android.smartupdate.CallbackListener;
import com.nd.android.smartupdate.Response;

final class UpdateResponseListener implements CallbackListener {

	final UpdateCheckThread thread;

	private final UpdateResult info;
	
	UpdateResponseListener(UpdateCheckThread thread, UpdateResult info) {
		
		this.thread = thread;
		this.info = info;
	}
	
	public final void a(Response response) {
		
		UpdateChecker.postCheckFinished(thread.owner, thread.owner.silent);
		switch (response.a) {
		case 1:
		case 2:
			UpdateChecker.postResult(thread.owner, info, response);
			break;
		default:
			// Any other status continues without the SmartUpdate response
			UpdateChecker.postResult(thread.owner, info, null);
			break;
		}
	}
}
