/*
 * Keeps touch gestures for a view inside the reward scroll view. Every touch clears the input's
 * focus; a press stops the ScrollView from intercepting the gesture, and a release hands
 * interception back.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.nd.android.pandareader_ssj.R;

final class ScrollTouchListener implements View.OnTouchListener {
    ScrollTouchListener(TicketActivity activity, EditText input) {
        activity_ = activity;
        
        input_ = input;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Masking drops the pointer index bits, so a second finger's ACTION_POINTER_DOWN (0x0105)
        // becomes 5 and matches neither branch.
        int m = action & MotionEvent.ACTION_MASK;
                
        input_.clearFocus();
        
        if (m == MotionEvent.ACTION_DOWN) {
            ((ScrollView) activity_.ticketView.findViewById(R.id.panel_reward_scroll)).requestDisallowInterceptTouchEvent(true);
        }
        else if (m == MotionEvent.ACTION_UP) {
            ((ScrollView) activity_.ticketView.findViewById(R.id.panel_reward_scroll)).requestDisallowInterceptTouchEvent(false);          
        }
        
        return false;
    }
    
    final TicketActivity activity_;
    
    private final EditText input_;    
}
