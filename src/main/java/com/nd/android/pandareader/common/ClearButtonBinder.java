package com.nd.android.pandareader.common;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

public final class ClearButtonBinder {

	/**
	 * Binds the clear button that empties the edit view.
	 * @param parent The parent view. 
	 */
	public static void bindClearButton(View parent) {
		// The parent must contain R.id.clean_btn; if findViewById finds none, setOnClickListener
		// throws a NullPointerException.
		View cleanBtn = parent.findViewById(R.id.clean_btn);
		cleanBtn.setOnClickListener(new ClearTextListener());
	}
	
}
