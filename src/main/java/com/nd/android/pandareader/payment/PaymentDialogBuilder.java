/*
 * Builds a payment prompt dialog from a server ResultMessage, with confirm and cancel buttons the
 * caller registers first. The setters only store a text resource and a listener, and buildDialog
 * reads them when called, so they must run before it for the buttons to appear.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

/**
 * 支付对话框生成
 */
public final class PaymentDialogBuilder {

    private Activity activity;
    
    private int confirmButtonText;
    private DialogInterface.OnClickListener confirmListener;
    private int cancelButtonText;
    private DialogInterface.OnClickListener cancelListener;
    
    public PaymentDialogBuilder(Activity activity){
        this.activity = activity;
    }
    
    /**
     * 生成支付对话框
     */
    public final DialogBuilder buildDialog(ResultMessage message, int defaultTextRes) {
        DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setTitle(R.string.hite_humoral);
        // The text comes from the message's own text, else its first item, else defaultTextRes; a
        // null message goes straight to the default.
        if (message != null && !TextUtils.isEmpty(message.getMessage())) {
            dialog.setMessage(message.getMessage());
        } else if (message != null && message.getItems() != null && message.getItems().size() > 0) {
            dialog.setMessage((CharSequence) message.getItems().get(0));
        } else {
            dialog.setMessage(defaultTextRes);
        }
        
        // A button is added only when its listener is set; its text resource stays 0 until the
        // matching setter runs.
        if (confirmListener != null) {
            dialog.setPositiveButton(confirmButtonText, confirmListener);
        }
        
        if (cancelListener != null) {
            dialog.setNegativeButton(cancelButtonText, cancelListener);
        }
        return dialog;
    }

    public final void setConfirmButton(int resourceId, DialogInterface.OnClickListener listener){
        confirmButtonText = resourceId;
        confirmListener = listener;
    }
    
    public final void setCancelButton(DialogInterface.OnClickListener listener){
        // The cancel label is fixed; only the listener varies.
        cancelButtonText = R.string.common_button_cancel_2;
        cancelListener = listener;
    }
}
