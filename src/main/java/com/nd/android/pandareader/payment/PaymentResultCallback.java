/*
 * Receives the reply of the PaymentCheckTask started in state 5300. It copies reply details into
 * the payment, stores the message under code_result_message and turns its code into the owner's
 * next state.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadData;

final class PaymentResultCallback implements PurchaseCallback {
    final PaymentHandler owner;

    PaymentResultCallback(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(ResultMessage rm) {
        // Only a payment whose state is still 0 takes its state from the reply flags, and the same
        // flags pick the download directory.
        if (rm != null && owner.payment.getState() == 0) {
            int flags = rm.getFlags();
            owner.payment.setState(flags);
            owner.downloadUrl = DownloadData.getTypeDirectory(flags);
        }
        // A null rm leaves the author unset and is reported as a failure.
        if (rm != null) {
            owner.payment.setAuthor(rm.getExtra());
        }
        owner.resultExtras.putParcelable("code_result_message", rm);
        int messageType;
        // A null reply counts as code -1 and so goes to FAIL; e.g. code 5 goes to 5500 and code 0
        // to SUCCESS.
        switch (rm == null ? -1 : rm.getCode()) {
            case -14:
                messageType = 6600;
                break;
            case -12:
                messageType = 6300;
                break;
            case 0:// 付费成功
                messageType = PaymentHandler.SUCCESS;
                break;
            case 5:
                messageType = 5500;
                break;
            case -90:
                messageType = 4900;
                break;
            default:// 失败
                messageType = PaymentHandler.FAIL;
        }
        owner.setState(messageType);
        ((BaseActivity) owner.activity).hideWaiting();
    }

    public void onItemReady(String filename, String url, int drmType) {

    }
}
