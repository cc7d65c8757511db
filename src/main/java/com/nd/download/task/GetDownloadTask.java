/*
 * Runs one GET request on a worker thread and hands the reply to the shared DownloadManager, which
 * parses the body through the supplied Payload. The connection is opened with redirects turned
 * off, registered in the manager's connection map under the task id, then passed through the
 * manager's redirect step before headers and body are reported. Failures are mapped to numeric
 * codes for the listener, and the finally block returns the connection to the manager however run
 * ends.
 */
package com.nd.download.task;

import android.content.Context;

import com.nd.httpclient.Payload;
import com.nd.httpclient.ResultHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GetDownloadTask implements Runnable {
    private String url;
    private int taskId;
    private ResultHandler listener;
    private Payload callback;
    private HashMap headers;
    private Context context;
    private DownloadManager manager;

    GetDownloadTask(
            DownloadManager manager,
            Context context, String url, HashMap headers, int taskId,
            ResultHandler listener, Payload callback) {

        this.manager = manager;
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.taskId = taskId;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int responseCode = -1;
        HttpURLConnection con = null;
        try {
            // open down load connection
            con = DownloadManager.openConnection(context, url, headers, taskId, listener);
            // Turning off automatic redirects lets a 3xx reply reach readResponseCode and
            // handleRedirect instead of being followed inside the connection.
            con.setInstanceFollowRedirects(false);

            if (con == null) {
                return;
            }

            con.setRequestMethod("GET");

            manager.connections.put(taskId, con);
            // Request headers are copied before the response is read, because HttpURLConnection
            // refuses access to request properties once it has connected; handleRedirect receives
            // this copy.
            Map<String, List<String>> requestHeaders = con.getRequestProperties();
            responseCode = manager.readResponseCode(taskId, con, listener);
            con = DownloadManager.handleRedirect(context, url, con, responseCode, taskId, listener, "GET", requestHeaders);
            // The code is read again because handleRedirect may return a different connection from
            // the one first opened.
            responseCode = con.getResponseCode();

            long contentLength = con.getContentLength();
            manager.notifyHeaders(taskId, con.getHeaderFields());
            manager.handleResponse(responseCode, con, taskId, callback, contentLength, listener);
        } catch (ProtocolException e) {
            manager.notifyError(taskId, e, -2, listener);
        } catch (IOException e) {
            manager.notifyError(taskId, e, -1, listener);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            manager.notifyState(-1, taskId, -3, e, listener);
        } catch (Exception e) {
            manager.notifyError(taskId, e, -100, listener);
        } finally {
            manager.closeConnection(con, taskId);
        }
    }
}
