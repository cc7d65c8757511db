/*
 * Runs CustomDrawer.refreshDrawer for the held drawer when message 1000 arrives on this handler's
 * thread, and ignores all other messages.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler {
	
    final CustomDrawer drawer;

	private DrawerHandler(CustomDrawer drawer) {
		this.drawer = drawer;
	}

	DrawerHandler(CustomDrawer drawer, byte unused) {
		this(drawer);
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 1000:
			CustomDrawer.refreshDrawer(drawer);
			break;
		default:
			break;
		}
	}
}
