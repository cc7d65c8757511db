/*
 * Sliding-panel callbacks that write the shell's package-visible menuOpen field: true when the
 * panel reports it opened, false when it reports it closed.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.common.view.MenuPanelListener;

/**
 * Keeps the shell's menuOpen flag in step with the sliding panel once its animation ends.
 */
final class PanelListener implements MenuPanelListener {

	final Pandareader activity;

	PanelListener(Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public final void onMenuOpened() {
		activity.menuOpen = true;
	}

	@Override
	public final void onMenuClosed() {
		activity.menuOpen = false;
	}
}
