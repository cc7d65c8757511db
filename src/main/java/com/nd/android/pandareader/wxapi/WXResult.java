/*
 * Carries one task's outcome from its background step to its UI step. It holds an error code,
 * which starts at ERRORCODE_UNKNOWN, and an optional payload with the SDK request or response that
 * was built.
 */
package com.nd.android.pandareader.wxapi;

public final class WXResult {

    public static final int ERRORCODE_UNKNOWN = -1;

    /**
     * Set only after the SDK accepts a send; it shows no toast.
     */
    public static final int ERRORCODE_SUCCESS = 0;

    public static final int ERRORCODE_USER_CANCEL = 1;

    // 消息已构建，等待发送
    public static final int ERRORCODE_READY = 10;

    public static final int ERRORCODE_INVALID_URL = 12;

    public static final int ERRORCODE_NETWORK_ERROR = 13;

    public static final int ERRORCODE_INVALID_PARAM = 14;

    public static final int ERRORCODE_INVALID_FILE = 15;

    public static final int ERRORCODE_MISC_ERROR = 16;

    private Object payload;

    /**
     * With this default, a result that no step ever set shows the unknown-error toast.
     */
    private int errCode = ERRORCODE_UNKNOWN;

    public final int getErrCode() {
        return errCode;
    }

    public final void setErrCode(int val) {
        errCode = val;
    }

    public final void setPayload(Object val) {
        payload = val;
    }

    public final Object getPayload() {
        return payload;
    }

}
