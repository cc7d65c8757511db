/*
 * Posted to the activity's handler by LoadTypefacesThread to hide the waiting indicator and hand
 * the loaded entities and count limit to the adapter.
 */
package com.nd.android.pandareader.setting.color;

final class RefreshListRunnable implements Runnable {

	final LoadTypefacesThread task;

	RefreshListRunnable(LoadTypefacesThread loadTypefacesThread) {
		task = loadTypefacesThread;
	}

	@Override
	public void run() {
		task.task.activity.hideWaiting();
		task.task.activity.adapter.setLimit(task.task.activity.loadedCount);
		task.task.activity.adapter.setItems(task.task.activity.entities);
		task.task.activity.adapter.notifyDataSetChanged();
	}
}
