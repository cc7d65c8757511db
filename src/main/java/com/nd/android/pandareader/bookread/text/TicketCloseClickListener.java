/*
 * Hides the soft keyboard, then posts message code 2 to the activity's rechargeHandler with a 200
 * ms delay instead of closing at once.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class TicketCloseClickListener implements View.OnClickListener {
    TicketCloseClickListener(TicketActivity activity) {
        activity_ = activity;
    }

    @Override
    public void onClick(View view) {        
        ReaderUtils.hideSoftKeyboard(view);
        activity_.rechargeHandler.sendEmptyMessageDelayed(2, 200);
    }
    
    final TicketActivity activity_;
}
