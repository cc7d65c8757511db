/*
 * Timer job that asks AdManager to check for ad updates each time it runs, on the Timer's own
 * thread.
 */
package com.nd.android.pandareader.zone;

import java.util.TimerTask;

final class AdUpdateTask extends TimerTask {
	@Override
	public final void run() {
		AdManager.checkUpdate();
	}
}
