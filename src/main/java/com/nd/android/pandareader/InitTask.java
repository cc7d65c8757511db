/*
 * Background task that keeps the application object; its work method does nothing and returns
 * null.
 */
package com.nd.android.pandareader;

import android.os.AsyncTask;

final class InitTask extends AsyncTask<Object, Object, Object> {

	final ApplicationInit app;

	InitTask(ApplicationInit init) {
		this.app = init;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return null;
	}
}
