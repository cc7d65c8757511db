/*
 * Payment callbacks for the purchase screen, created by BuyNowClickListener. Each callback ends by
 * setting a result on PurchaseHintActivity and closing it through finishBySuper: canceled (0) from
 * onPayResult, OK (-1) from onPaymentResult and onPaySuccess, and OK from isPayable when the file
 * already exists.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.bookread.text.SidebarActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.zone.style.BaseStyleActivity;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

final class BuyNowPaymentTask extends PaymentHandler {

    final BuyNowClickListener listener;

    BuyNowPaymentTask(BuyNowClickListener l, Activity activity,
                      PaymentEntity entity) {
        super(activity, entity);
        this.listener = l;
    }

    /**
     * Closes with a canceled result (0) whatever the message holds; msg is not read.
     */
    @Override
    public final void onPayResult(ResultMessage msg) {
        listener.activity.setResult(0);
        listener.activity.finishBySuper();
    }

    @Override
    public final void onPaymentResult(ResultMessage msg, PaymentEntity entity) {
        // Before closing with OK, flags browser pages for reload and sets refresh flags on the
        // stack entry at position 2 when it is a BaseStyleActivity but not a SidebarActivity.
        BaseBrowserActivity.markReloadNeeded();
        PurchaseHintActivity activity = listener.activity;
        BaseActivity parentAct = ActivityStack.getInstance().getActivityAt(2);
        if ((parentAct != null) && (parentAct instanceof BaseStyleActivity)) {
            if (!(parentAct instanceof SidebarActivity)) {
                ((BaseStyleActivity) parentAct).setRefreshFlags(true, true);
                // Position 3 is checked, with the same test, only when the entry at position 2 is
                // a StyleActivity.
                if (parentAct instanceof StyleActivity) {
                    BaseActivity parentParentAct = ActivityStack.getInstance()
                            .getActivityAt(3);
                    if ((parentParentAct != null) && (parentParentAct instanceof BaseStyleActivity)
                            && !(parentParentAct instanceof SidebarActivity)) {
                        ((BaseStyleActivity) parentParentAct).setRefreshFlags(true, true);
                    }
                }
            }
        }

        listener.activity.setResult(-1);
        listener.activity.finishBySuper();
    }

    @Override
    public final boolean isPayable(PaymentEntity entity) {
        boolean payable = false;
        // If the entity's file already exists at its resolved write path, it is opened at once,
        // the screen closes with OK (-1) and true is returned; otherwise false and nothing else
        // happens.
        String path = StoragePaths.resolveWritePath(entity.getFilePath());
        File file = new File(path);
        if (file.exists()) {
            listener.activity.fileBrowser.openFile(file);
            payable = true;
            listener.activity.setResult(-1);
            listener.activity.finishBySuper();
        }
        return payable;
    }

    @Override
    public final void onPaySuccess(PaymentEntity entity) {
        listener.activity.setResult(-1);
        listener.activity.finishBySuper();
    }
}
