/*
 * Pairs a view with a position number; both fields are public and mutable.
 */
package com.nd.android.pandareader.zone.style.view;

import android.view.View;

public final class ViewPosition {

	public View view;
	public int position;

	public ViewPosition(View v, int p) {
		this.view = v;
		this.position = p;
	}

}
