/*
 * Receives the outcome of the PaymentDownloadTask started by runPurchaseTask. onResult stores the
 * message under code_result_message and maps its code to the owner's next state. onItemReady packs
 * the file details into a DownloadData and posts it to the owner as message 6800.
 */
package com.nd.android.pandareader.payment;

import android.os.Message;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPurchaseData;

final class DownloadCallback implements PurchaseCallback {
    final PaymentHandler owner;

    DownloadCallback(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(ResultMessage rm) {
        owner.resultExtras.putParcelable("code_result_message", rm);
        int messageType;
        // Example: code -12 goes to 6300 (REFRESH_TOKEN), code 5 to 5500, and an unlisted code
        // such as 3 to 6500 (FAIL).
        switch (rm.getCode()) {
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
                messageType = 6500;
        }
        owner.setState(messageType);
    }

    @Override
    public final void onItemReady(String filename, String url, int drmType) {
        DownloadData ddo = new DownloadData();
        // For version 4 with state 12 the URL comes from purchase data stored under the payment's
        // directory, and if none is found the URL stays unset; otherwise the filename is used as
        // the URL.
        if (owner.payment.getVersion() == 4 && owner.payment.getState() == 12) {
            NdPurchaseData data = NdDataHelper.getPurchaseData(owner.payment.getDirectory());
            if (data != null)
                ddo.setUrl(data.getDownloadUrl());
        } else {
            ddo.setUrl(filename);
        }
        ddo.setCookie(owner.payment.getTitle());
        ddo.setReferer(url);
        ddo.setFlags(drmType);
        Message message = owner.obtainMessage(6800, ddo);
        owner.sendMessage(message);
    }
}
