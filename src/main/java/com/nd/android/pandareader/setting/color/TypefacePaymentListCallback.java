/*
 * Fetch callback reached through a TypefacePaymentHandler. The fetched list replaces the
 * activity's entities, and message 1100 refreshes the adapter and hides waiting.
 */
package com.nd.android.pandareader.setting.color;

import java.util.ArrayList;

final class TypefacePaymentListCallback implements TypefaceListCallback
{

    TypefacePaymentListCallback(TypefacePaymentHandler typefacepaymenthandler)
    {
        super();
        paymentHandler = typefacepaymenthandler;
    }

    @Override
    public final void onLoaded(ArrayList alist)
    {
        paymentHandler.activity.entities = alist;
        paymentHandler.activity.handler.sendEmptyMessage(1100);
    }

    final TypefacePaymentHandler paymentHandler;
}
