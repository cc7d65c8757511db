/*
 * Payment hooks for one typeface purchase, created anew by TypefaceActivity.purchaseTypeface.
 * isPayable picks the path and records it in activity.paymentState, and onPaySuccess later reads
 * that state to tell onPaymentFinished whether to apply the typeface or reload the list. A payment
 * result with code 5 fetches the list again for this entity and applies it through message 1100.
 */
package com.nd.android.pandareader.setting.color;

import android.app.Activity;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareaderlib.util.LogUtils;

final class TypefacePaymentHandler extends PaymentHandler
{

    TypefacePaymentHandler(TypefaceActivity typefaceactivity, Activity activity, PaymentEntity paymententity)
    {
        super(activity, paymententity);
        this.activity = typefaceactivity;
    }

    @Override
    public final boolean isPayable(PaymentEntity paymententity)
    {
        activity.paymentState = 0;
        // A download type of 0 or an installed file gives state 1, meaning apply directly.
        // Otherwise version 1 starts a download with 12 retries and gives state 2, while any other
        // version shows waiting and leaves state 0, so this returns false.
        if(((TypefaceEntity)paymententity).getDownloadType() != 0 && !TypefaceManager.isInstalled(paymententity.getFileName())) {
            if(paymententity.getVersion() == 1) {
                DownloadData data = new DownloadData();
                data.setUrl(paymententity.getUrl());
                // The file name is passed as the download's referer.
                data.setReferer(paymententity.getFileName());
                data.setRetryCount(12);
                NdActionHelper.startDownloadAction(activity, data);
                activity.paymentState = 2;
            }else {
                activity.showWaiting(0);
            }
        }else {
            activity.paymentState = 1;
        }
        
        return activity.paymentState != 0;
    }

    @Override
    public final void onPayResult(ResultMessage resultmessage)
    {
        activity.hideWaiting();
    }

    @Override
    public final void onPaymentResult(ResultMessage resultmessage, PaymentEntity paymententity)
    {
        activity.hideWaiting();
        if(resultmessage != null) {
          if(resultmessage.getCode() == 5) {
              try {
                  activity.handler.sendEmptyMessage(1300);
                  // The entity is cast to TypefaceEntity, and the fetch uses the activity's
                  // current row limit.
                  TypefaceManager.fetchTypefaces((TypefaceEntity)paymententity, activity.loadedCount, new TypefacePaymentListCallback(this));
              } catch (Exception e) {
                  LogUtils.debug(e);
              }
          }
        }
    }

    @Override
    public final void onPaySuccess(PaymentEntity paymententity)
    {
        // State is checked before version; with state 0, onPaymentFinished is reached only when
        // the version is 4, and then as a reload.
        if(activity.paymentState == 1) {
            TypefaceActivity.onPaymentFinished(activity, paymententity, false);
        }else if(activity.paymentState == 2) {
            TypefaceActivity.onPaymentFinished(activity, paymententity, true);
        }else if(paymententity.getVersion() == 4) {
            TypefaceActivity.onPaymentFinished(activity, paymententity, true);
        }
    }

    final TypefaceActivity activity;
}
