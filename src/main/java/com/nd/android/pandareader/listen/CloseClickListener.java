/*
 * Click handler for a view that leaves listening by handing control straight to the controller's
 * onReadStop.
 */
package com.nd.android.pandareader.listen;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final ListenModeController controller;

	CloseClickListener(ListenModeController controller) {
		this.controller = controller;
	}

	public final void onClick(View v) {
		controller.onReadStop();// 停止朗读
	}
}
