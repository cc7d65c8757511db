/*
 * Payment listener for a pay action. A success and a payment result both refresh the web view
 * through PayPandaCoinNdAction.refreshAfterPayment, and onPayResult does nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;

final class PayPandaCoinCallback extends PaymentHandler
{
	/**
	 * The view passed to refreshAfterPayment together with the owning action.
	 */
	private final WebView view;
	final PayPandaCoinNdAction action;
	
	PayPandaCoinCallback(PayPandaCoinNdAction action, Activity activity, PaymentEntity paymentEntity, WebView view)
	{
		super(activity, paymentEntity);
		this.action = action;
		this.view = view;
	}
	
	/**
	 * Returns false for every entity.
	 */
	@Override
	public final boolean isPayable(PaymentEntity entity)
	{
		return false;
	}
	
	@Override
	public final void onPaySuccess(PaymentEntity paymentEntity)
	{
		PayPandaCoinNdAction.refreshAfterPayment(action, view);
	}
	
	@Override
	public final void onPaymentResult(ResultMessage message, PaymentEntity paymentEntity)
	{
		PayPandaCoinNdAction.refreshAfterPayment(action, view);
	}
	
	@Override
	public final void onPayResult(ResultMessage message)
	{
	}
}
