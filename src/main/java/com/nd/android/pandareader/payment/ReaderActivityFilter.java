/*
 * Matches stack activities of type magazine_online or text_view; PurchaseHintActivity.returnResult
 * uses it to pick the reader that receives the purchase result. Null is rejected, and the stored
 * activity is never read.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class ReaderActivityFilter implements ActivityFilter {

    final PurchaseHintActivity activity;
    
    ReaderActivityFilter(PurchaseHintActivity act) { this.activity = act; }
    
    @Override
    public final boolean accept(BaseActivity trans) {
        if (trans != null) {
            ActivityType type = trans.getActivityType();
            if ((type == ActivityType.magazine_online) || (type == ActivityType.text_view)) {
                return true;
            }
        }
        return false;
    }
}
