/*
 * Empty base class; PaymentSmsSender extends it and inherits no members.
 */
package com.nd.android.pandareader.payment;

public class PaymentBase {
}
