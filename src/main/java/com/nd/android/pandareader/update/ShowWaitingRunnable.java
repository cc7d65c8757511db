/*
 * Shows the checker activity's waiting indicator with argument 0. It does so only when the
 * construction flag is true and the activity is a BaseActivity.
 */
package com.nd.android.pandareader.update;

import com.nd.android.pandareader.BaseActivity;

final class ShowWaitingRunnable implements Runnable {

	final UpdateChecker owner;

	private final boolean visible;
	
	ShowWaitingRunnable(UpdateChecker owner, boolean visible) {
		this.owner = owner;
		this.visible = visible;
	}
	
	public final void run() {
		
        if (owner.activity != null 
            	&& owner.activity instanceof BaseActivity
            	&& (visible)) {
			
			((BaseActivity)owner.activity).showWaiting(0);
		}
	}
}
