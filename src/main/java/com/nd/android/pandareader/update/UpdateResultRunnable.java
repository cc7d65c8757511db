/*
 * Shows the update offer through UpdateChecker.showUpdate, using the info's file URL and content
 * plus the response, which may be null. A null info makes it do nothing.
 */
package com.nd.android.pandareader.update;

import com.nd.android.smartupdate.Response;

final class UpdateResultRunnable implements Runnable {

	final UpdateChecker owner;

	private final Response response;
	private final UpdateResult info;
	
	UpdateResultRunnable(UpdateChecker owner, UpdateResult info, Response response) {
		this.owner = owner;
		this.info = info;
		this.response = response;
	}
	
	public final void run() {
		
		if (info != null) {
			UpdateChecker.showUpdate(owner,
					info.getFileUrl(), info.getContent(), response);
		}
	}
}
