/*
 * Repeats TicketTypeClickListener's steps: records index_ as the selected type, refreshes the
 * selection, clears the input and sets itemHints[index_], which must exist.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;

final class TicketTypeOptionClickListener implements View.OnClickListener {
	TicketTypeOptionClickListener(TicketActivity activity, int index, EditText input) {
		activity_ = activity;

		index_ = index;
		input_ = input;
	}

	@Override
	public void onClick(View view) {
		activity_.selectedIndex = index_;
		
		TicketActivity.refreshSelection(activity_);
		
		// Emptying the text lets the new hint appear.
		input_.setText("");
		input_.setHint(activity_.itemHints[index_]);
	}

	final TicketActivity activity_;

	private final int index_;
	private final EditText input_;	
}
