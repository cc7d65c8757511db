// Stand-in for the callback interface of the Alipay payment service (com.alipay.android.app SDK).
// The payment service is a billing service outside this project; nothing is called on it here.
package com.alipay.android.app;

public interface IRemoteServiceCallback {
}
