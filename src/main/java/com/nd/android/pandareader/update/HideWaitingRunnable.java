/*
 * Hides the waiting indicator of the checker's activity. It does so only when the flag given at
 * construction is true and the activity is a BaseActivity.
 */
package com.nd.android.pandareader.update;

import com.nd.android.pandareader.BaseActivity;

final class HideWaitingRunnable implements Runnable {

	final UpdateChecker owner;

	private final boolean visible;
	
	HideWaitingRunnable(UpdateChecker owner, boolean visible) {
		this.owner = owner;
		this.visible = visible;
	}
	
	public final void run() {
		
		if (owner.activity != null 
				&& owner.activity instanceof BaseActivity
				&& visible) {
			((BaseActivity)owner.activity).hideWaiting();
		}
	}
}
