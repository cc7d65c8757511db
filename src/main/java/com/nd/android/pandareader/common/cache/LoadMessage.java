/*
 * Message payload NdDataLoader posts to its handler for one result or failure. errorCode is set
 * only on error messages, and data holds the constructed response object.
 */
package com.nd.android.pandareader.common.cache;

public final class LoadMessage {
    public LoadMessage(RequestType requestType, int requestCode, Object data, RequestFlag flag, PullListener listener) {
        this.requestId      = requestCode;
        this.requestType    = requestType;
        this.data           = data;
        this.flag           = flag;
        this.listener       = listener;
    }

    public int          requestId;

    public RequestType   requestType;

    public int          errorCode;

    public Object       data;

    public PullListener listener;

    public RequestFlag  flag;
}
