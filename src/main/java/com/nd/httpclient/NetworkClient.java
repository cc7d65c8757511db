/*
 * Static facade over one DownloadManager created at class load. Each send and control method
 * forwards straight to it, and request-specific calls identify a request by an int id. getInstance
 * lazily creates an instance that has no fields, so calling through it behaves exactly like
 * calling the static methods.
 */
package com.nd.httpclient;

import android.content.Context;

import com.nd.download.task.DownloadManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public final class NetworkClient {

    /**
     * Created when the class is loaded, so every static method can be used before getInstance.
     */
    private static DownloadManager requester = new DownloadManager();

    private static NetworkClient instance = null;

    private NetworkClient() {
    }

    /**
     * The five send variants differ only in the body form and extra argument they hand to the
     * manager. All of them return the manager's int result unchanged.
     */
    public static int sendRequest(String url, Payload data, HashMap headers,
                                  ResultHandler handler, Context context) {
        return requester.sendRequest(url, data, headers, handler, context);
    }

    public static int sendRequestWithBody(String url, String body,
                                          Payload data, HashMap headers, ResultHandler handler,
                                          Context context) {
        return requester.sendRequestWithBody(url, body, data, headers, handler, context);
    }

    public static int sendRequestWithFlag(String url, String body,
                                          boolean needServerCheck, HashMap headers,
                                          ResultHandler handler, Context context) {
        return requester.sendRequestWithFlag(url, body, needServerCheck, headers, handler, context);
    }

    public static int sendRequestWithBytes(String url, byte[] body,
                                           Payload data, HashMap headers, ResultHandler handler,
                                           Context context) {
        return requester.sendRequestWithBytes(url, body, data, headers, handler, context);
    }

    public static int sendRequestWithBytesAndType(String url, byte[] body,
                                                  String type, HashMap headers, ResultHandler handler,
                                                  Context context) {
        return requester.sendRequestWithBytesAndType(url, body, type, headers, handler, context);
    }

    public static NetworkClient getInstance() {
        // The instance holds no state. ResultHandler uses it only to reach getConnection.
        if (instance == null) instance = new NetworkClient();
        return instance;
    }

    public static void setConnectTimeout(int time) {
        // Connect and read timeouts are static fields on Timeouts, so they apply process-wide,
        // unlike setTimeout which goes to the manager.
        Timeouts.connectTimeout = time;
    }

    /**
     * Replaces the handler that the manager holds for the given request id.
     */
    public static void setResultHandler(int requestId, ResultHandler resultHandler) {
        requester.setResultHandler(requestId, resultHandler);
    }

    public static void setTimeout(long time) {
        requester.setTimeout(time);
    }

    public static void setCacheEnabled(boolean enabled) {
        requester.setCacheEnabled(enabled);
    }

    public static void clearAll() {
        requester.clearAll();
    }

    public static void setReadTimeout(int time) {
        Timeouts.readTimeout = time;
    }

    /**
     * ResultHandler calls this to drop connect and byte-progress messages for requests that no
     * longer have a connection.
     */
    public static HttpURLConnection getConnection(int requestId) {
        return requester.getConnection(requestId);
    }

    public static void release() {
        requester.release();
    }

    public static Map getHeaders(int requestId) {
        return requester.getHeaders(requestId);
    }

    public static void removeConnection(int requestId) {
        requester.removeConnection(requestId);
    }
}
