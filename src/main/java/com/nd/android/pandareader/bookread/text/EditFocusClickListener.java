/*
 * On click, hides the soft keyboard tied to the input field, moves focus to the icon, then asks
 * the activity's ticketView to lay out again.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.android.pandareader.util.ReaderUtils;

final class EditFocusClickListener implements View.OnClickListener {
    EditFocusClickListener(
        TicketActivity activity,
        EditText input,
        ImageView icon) {

        activity_ = activity;

        input_ = input;
        icon_ = icon;
    }

    @Override
    public void onClick(View view) {        
        ReaderUtils.hideSoftKeyboard(input_);
        // Giving the icon focus takes it from the input, which triggers any focus listener set on
        // that input.
        icon_.requestFocus();
        icon_.setFocusableInTouchMode(true);
        activity_.ticketView.requestLayout();
    }
    
    final TicketActivity activity_;

    private final EditText input_;
    private final ImageView icon_;    
}
