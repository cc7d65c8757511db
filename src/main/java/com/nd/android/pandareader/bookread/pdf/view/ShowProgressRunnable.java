/*
 * Makes the task's loading indicator visible after its delay, unless the render has already
 * finished and cleared the indicator.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.view.View;

final class ShowProgressRunnable implements Runnable {
	final PageRenderTask task;

	ShowProgressRunnable(PageRenderTask task) {
		super();
		this.task = task;
	}

	public final void run() {
		if (task.view.loadingIndicator != null)
			task.view.loadingIndicator.setVisibility(View.VISIBLE);
	}
}
