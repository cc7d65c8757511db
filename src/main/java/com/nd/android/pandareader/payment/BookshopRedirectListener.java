/*
 * Handles the confirm button of the purchase-success dialog. It dismisses the dialog and marks the
 * shared ZoneTaskManager busy when a bookshop activity sits at stack index 1, or at index 2 behind
 * a magazine_online activity. It then starts the purchase download through the owner's
 * runPurchaseTask(true).
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.zone.ZoneTaskManager;

final class BookshopRedirectListener implements DialogInterface.OnClickListener {
    final PaymentHandler owner;

    BookshopRedirectListener(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        ActivityStack.getInstance();
        BaseActivity b2=ActivityStack.getActivityAt(1);
        // The busy flag makes the later 6800 message pass the download data to ZoneTaskManager
        // instead of starting the download in this activity.
        if (b2 != null && b2.getActivityType().equals(ActivityType.bookshop)) {
            ZoneTaskManager.getInstance().setBusy(true);
        }
        else
        {
            if(b2!=null && b2.getActivityType().equals(ActivityType.magazine_online))
            {
                ActivityStack.getInstance();
                b2=ActivityStack.getActivityAt(2);
                if(b2!=null && b2.getActivityType().equals(ActivityType.bookshop))
                {
                    ZoneTaskManager.getInstance().setBusy(true);
                }
            }
        }
        owner.runPurchaseTask(true);
    }
}
