/*
 * Handles focus changes on an input field: losing focus hides the soft keyboard, and gaining focus
 * while the field is empty removes the hint from the stored input.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;

final class EditFocusChangeListener implements View.OnFocusChangeListener {
    EditFocusChangeListener(TicketActivity activity, EditText input) {
        activity_ = activity;

        input_ = input;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (!focused) {
            ReaderUtils.hideSoftKeyboard(view);            
        }
        else {
            // The cast assumes the listener sits on an EditText; emptiness is read from that view,
            // but the hint cleared is input_'s.
            if (TextUtils.isEmpty(((EditText) view).getText().toString())) {
                input_.setHint(null);
            }
        }
    }
    
    final TicketActivity activity_;
    
    private final EditText input_;
}
