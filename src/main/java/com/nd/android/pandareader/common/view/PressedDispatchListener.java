/*
 * Callback that receives the child view that was selected.
 */
package com.nd.android.pandareader.common.view;

import android.view.View;

public interface PressedDispatchListener {
	void onViewSelected(View subView);
}
