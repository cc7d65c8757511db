/*
 * Runs the viewer's loadContent on a new background thread, which ViewerHandler starts for message
 * 2.
 */
package com.nd.android.pandareader.bookread.text;

final class LoadContentThread extends Thread {

	final ViewerHandler handler;

	LoadContentThread(ViewerHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.viewer.loadContent();
	}
}
