/*
 * Performs one POST request on behalf of a DownloadManager. It opens the connection through the
 * manager, writes an optional body, and registers the connection under its request id. It then
 * passes the status, headers and response back to the manager. Failures are reported through the
 * manager with negative codes, and the manager's closeConnection runs whether or not the request
 * succeeded.
 */
package com.nd.download.task;

import android.content.Context;

import com.nd.httpclient.Payload;
import com.nd.httpclient.ResultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;

final class RequestTask implements Runnable {
    private Context context;
    private String url;
    private HashMap headers;
    private int requestId;
    private byte[] body;
    private ResultHandler handler;
    private Payload resultData;
    private DownloadManager requester;

    RequestTask(DownloadManager request, Context context, String url, HashMap headers, int requestId, ResultHandler handler, byte[] body, Payload data) {
        this.requester = request;
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.requestId = requestId;
        this.handler = handler;
        this.body = body;
        this.resultData = data;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        try {
            connection = requester.openConnection(context, url, headers, requestId, handler);
            // On a null connection nothing is sent, but the finally block still calls
            // closeConnection, with null.
            if (connection == null) return;

            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // A null or empty body skips output entirely, so neither Content-Length nor doOutput
            // is set.
            if (body != null && body.length > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(body);
                long size = body.length;
                connection.setRequestProperty("CONTENT-LENGTH", String.valueOf(size));
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                requester.writeBody(out, bais, requestId, size, handler);
            }

            // The connection is registered under its id only after the body is written and before
            // the response is read.
            DownloadManager.connections.put(requestId, connection);
            int responseCode = connection.getResponseCode();

            requester.saveHeaders(requestId, connection.getHeaderFields());
            // Type 1 is the message ResultHandler dispatches to onHttpStatus.
            requester.sendMessage(1, requestId, responseCode, null, handler);
            long serverFileSize = connection.getContentLength();
            requester.handleResponse(responseCode, connection, requestId, resultData, serverFileSize, handler);
        } catch (ProtocolException e) {
            requester.sendError(requestId, e, -2, handler);
        } catch (IOException e) {
            requester.sendError(requestId, e, -1, handler);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            requester.sendMessage(-1, requestId, -3, e, handler);
        } catch (Exception e) {
            requester.sendError(requestId, e, -100, handler);
        } finally {
            requester.closeConnection(connection, requestId);
        }
    }
}
