// Stand-in for the Alipay payment service interface (com.alipay.android.app SDK), a billing
// service outside this project. It answers every payment as not paid (cancelled); only a test may
// set another answer through Stub.setResult.
package com.alipay.android.app;

import android.os.IBinder;

public interface IAlixPay {

    /** Pays with the order text; gives the result text "resultStatus={code};memo={...};result={...}". */
    String a(String info);

    /** Registers the callback. */
    void a(IRemoteServiceCallback callback);

    /** Unregisters the callback. */
    void b(IRemoteServiceCallback callback);

    abstract class Stub implements IAlixPay {
        static final String UNPAID = "resultStatus={6001};memo={cancelled};result={}";

        private static String result = UNPAID;

        /** For tests only: the answer the service gives to the next payments. */
        public static void setResult(String answer) {
            result = answer;
        }

        /**
         * asInterface ignores the binder and answers in-process, unlike an AIDL-generated Stub,
         * whose proxy carries each call across the binder to the service.
         */
        public static IAlixPay asInterface(IBinder binder) {
            return new Stub() {
                @Override
                public String a(String info) {
                    return result;
                }

                @Override
                public void a(IRemoteServiceCallback callback) {
                }

                @Override
                public void b(IRemoteServiceCallback callback) {
                }
            };
        }
    }
}
