/*
 * Editor-action listener for the search input that lets the keyboard's search key trigger the
 * confirm button and swallows other common keyboard actions.
 */
package com.nd.android.pandareader.zone.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionHandler implements TextView.OnEditorActionListener {
	final SearchPanel owner;
	
	EditorActionHandler(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			// Returning true marks these actions as handled, so TextView's own default handling
			// for them (such as moving focus on NEXT) does not run.
			case EditorInfo.IME_ACTION_UNSPECIFIED:
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_NEXT:
			case EditorInfo.IME_ACTION_DONE:
				return true;
			case EditorInfo.IME_ACTION_SEARCH:
				// The confirm button carries whichever listener the text watcher last assigned:
				// searching when the input has text, closing the panel when it is empty.
				if (owner.confirmButton != null) {
					owner.confirmButton.performClick();
					return true;
				}
				return false;
		}
		return false;
	}
}
