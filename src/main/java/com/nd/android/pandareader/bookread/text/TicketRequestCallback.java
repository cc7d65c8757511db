/*
 * Receives the result of the ticket request and turns it into messages on the activity's
 * ticketHandler: code 0 on success, and code 1 otherwise, sometimes carrying text.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;

import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdActionData;

final class TicketRequestCallback implements PullListener {
    TicketRequestCallback(TicketActivity activity) {
        activity_ = activity;
    }

    @Override
    public void onError(final int pType, final int pId, final RequestFlag pData) {
    	// An error sends code 1 with no text attached.
    	activity_.ticketHandler.sendEmptyMessage(1);
    }

    @Override
    public void onPulled(final int pType, final Object pData, final RequestFlag pParameter) {
    	NdActionData data = (NdActionData) pData;
        // A null reply sends nothing. With resultState 10000, isActionNewStatus chooses success,
        // which also publishes the reply under "ticket_callback" with key "action_data"; otherwise
        // code 1 carries data.message. Any other state only shows data.errMsg as a toast.
        if (data != null) {
            if (data.resultState == 10000) {
            	if (data.isActionNewStatus) {
                    activity_.ticketHandler.sendEmptyMessage(0);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("action_data", data);
                    ResultCallbackManager.getInstance().takeResult("ticket_callback", bundle);
                }
            	else {
                    activity_.ticketHandler.obtainMessage(1, data.message);

                    Message ticketMsg = activity_.ticketHandler.obtainMessage(1, data.message);
                    activity_.ticketHandler.sendMessage(ticketMsg);
                }
            }
            else {
				ToastUtil.show(data.errMsg, Gravity.CENTER);
            }
        }
    }
    
    final TicketActivity activity_;    
}
