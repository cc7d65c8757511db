/*
 * Keeps a reference to the SecurePayer that created it; it declares no callback methods of its
 * own.
 */
package com.nd.android.pandareader.alipay;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * The callback SecurePayer registers with the payment service while a payment runs.
 */
final class PayServiceCallback implements IRemoteServiceCallback
{
	final SecurePayer payer;

	PayServiceCallback(SecurePayer payer)
	{
		this.payer = payer;
	}
}
