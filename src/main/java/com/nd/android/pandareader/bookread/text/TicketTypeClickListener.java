/*
 * Selects ticket type index_ on click: stores it on the activity, refreshes the selection display,
 * empties the input and shows that type's hint.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;

final class TicketTypeClickListener implements View.OnClickListener {
    TicketTypeClickListener(TicketActivity activity, int index, EditText input) {
        activity_ = activity;
        
        index_ = index;
        input_ = input;
    }

    @Override
    public void onClick(View view) {
        activity_.selectedIndex = index_;
        TicketActivity.refreshSelection(activity_);
        // index_ must lie within itemHints, or the hint lookup throws.
        input_.setText("");
        input_.setHint(activity_.itemHints[index_]);
    }
    
    final TicketActivity activity_;

    private final int index_;
    private final EditText input_;
}
