/*
 * Finishes its activity on message code 2; other codes go to Handler's default handling, which
 * does nothing.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class TicketCloseHandler extends Handler {
    /**
     * The no-argument Handler constructor binds this handler to the creating thread's Looper, so
     * finish runs on that thread.
     */
    TicketCloseHandler(TicketActivity activity) {
        activity_ = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {        
            case 2: {
                activity_.finish();
            }
            break;
            
            default:
                super.handleMessage(msg);
        }
    }
    
    final TicketActivity activity_;
}
