/*
 * Android Handler that turns posted messages into listener calls on its looper's thread.
 * message.what selects the listener, and arg1 is passed to every listener as its first argument.
 * For types 2 and 4, arg1 is also the request id looked up in NetworkClient. A listener left null
 * causes its messages to be dropped. Connect and byte-progress messages are delivered only while a
 * connection is still registered for that id.
 */
package com.nd.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//============================================================
// <T>回调函数</T>
//============================================================
public final class ResultHandler extends Handler {

    /**
     * 进度回调.
     */
    private ProgressListener progressListener;
    /**
     * 返回值是否有效回调.
     */
    private ResponseListener responseListener;
    /**
     * 请求是否被取消回调.
     */
    private CancelListener cancelListener;
    /**
     * usual NetWork connection call back interface.
     */
    private StatusListener statusListener;
    /**
     * 错误回调.
     */
    private ErrorListener errorListener;
    /**
     * 连接回调.
     */
    public ConnectListener connectListener;
    /**
     * 字节进度回调.
     */
    public ByteProgressListener byteProgressListener;
    /**
     * 返回String的回调.
     */
    public StringListener stringListener;

    /**
     * With no argument, the Handler binds to the calling thread's Looper, so it must be built on a
     * thread that has one, such as the main thread.
     */
    public ResultHandler() {
        super();
    }

    /**
     * Use this form to choose the thread that receives callbacks explicitly.
     */
    public ResultHandler(Looper looper) {
        super(looper);
    }

    /**
     * Set interface for {@link #handleMessage(Message)} to deal with download progress change.
     *
     * @param listener The ProgressListener implemented by user.
     */
    public final void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public final void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    public final void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public final void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public final void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public final void setConnectListener(ConnectListener listener) {
        this.connectListener = listener;
    }

    public final void setStringListener(StringListener listener) {
        this.stringListener = listener;
    }

    public final void setByteProgressListener(ByteProgressListener listener) {
        this.byteProgressListener = listener;
    }

    @Override
    public final void handleMessage(Message message) {
        // Codes: -2 cancel, -1 error, 0 progress, 1 HTTP status, 2 connect, 3 status, 4 byte
        // progress, 5 string. Any other code is ignored.
        switch (message.what) {
            case -2:
                if (cancelListener != null) cancelListener.onCancel(message.arg1);
                break;
            case -1:
                if (errorListener != null) {
                    errorListener.onError(message.arg1, message.arg2, (Exception) message.obj);
                }
                break;
            case 0:
                if (progressListener != null) {
                    progressListener.onProgress(message.arg1, message.arg2);
                }
                break;
            case 1:
                if (responseListener != null) {
                    responseListener.onHttpStatus(message.arg1, message.arg2);
                }
                break;
            case 2:
                if (connectListener != null) {
                    // getInstance is used only to reach getConnection. Connect events for requests
                    // whose connection was already removed are dropped.
                    final NetworkClient instance = NetworkClient.getInstance();
                    boolean isConnected = instance.getConnection(message.arg1) != null;
                    if (isConnected) connectListener.onConnect(message.arg1, message.arg2);
                }
                break;
            case 3:
                if (statusListener != null) statusListener.onStatus(message.arg1, message.arg2);
                break;
            case 4:
                // Returning instead of breaking has the same effect, since nothing follows the
                // switch.
                if (byteProgressListener == null) return;
                final NetworkClient instance = NetworkClient.getInstance();
                boolean isConnected = instance.getConnection(message.arg1) != null;
                if (isConnected) {
                    // obj must be a Long array with at least two entries. They are passed after
                    // the request id as the two progress values.
                    Long[] data = (Long[]) message.obj;
                    byteProgressListener.onByteProgress(message.arg1, data[0], data[1]);
                }
                break;
            case 5:
                if (stringListener != null) {
                    // obj is cast to String, and a null obj reaches the listener as null.
                    String response = (String) message.obj;
                    stringListener.onString(message.arg1, response);
                }
                break;
        }
    }
}
