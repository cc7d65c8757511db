/*
 * A stateless lazily made singleton that looks up the InputMethodManager from the field's context
 * on each call and either focuses the field and asks for the keyboard, or hides it for the field's
 * window.
 */
package com.nd.android.pandareader.util.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an edit field.
 */
public final class KeyboardHelper {

	private static KeyboardHelper instance;

	public static synchronized KeyboardHelper getInstance() {
		if (instance == null) {
			instance = new KeyboardHelper();
		}
		return instance;
	}

	/** Shows the keyboard for the field (show) or hides it. */
	public void setSoftInput(EditText editText, boolean show) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (show) {
			// The field takes focus first because the input method shows the keyboard for the
			// focused view.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding goes by the window token, so the field must be attached to a window for this
			// to have any effect.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
