/*
 * Downloads a URL into a local file, resuming from the bytes already on disk when the server
 * honours a Range request. The manager derives the file name, prepares the file with resume
 * controlling how existing data is treated, and opens it for random access. A GET is then sent,
 * registered under the task id and passed through the redirect step, and its body is streamed into
 * the file from the computed offset. Errors become -2, -1 or -100 for the listener, and the
 * finally block closes the file and releases the connection.
 */
package com.nd.download.task;

import android.content.Context;

import com.nd.httpclient.ResultHandler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles URL connections that support the Range header.
 */
final class RangeDownloadTask implements Runnable {

    private Context context;
    private String url;
    private int taskId;
    private ResultHandler listener;
    private String fileName;
    private boolean resume;
    private HashMap headers;
    private DownloadManager manager;

    RangeDownloadTask(
            DownloadManager manager,
            Context context, String url, HashMap headers, int taskId,
            ResultHandler listener,
            String fileName, boolean resume) {

        this.manager = manager;
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.taskId = taskId;
        this.listener = listener;
        this.fileName = fileName;
        this.resume = resume;
    }

    @Override
    public final void run() {
        RandomAccessFile raf = null;
        int responseCode = -1;
        HttpURLConnection conn = null;
        try {
            conn = DownloadManager.openConnection(context, url, headers, taskId, listener);
            if (conn == null) {
                return;
            }

            conn.setInstanceFollowRedirects(false);

            String filename = manager.fileName(url, fileName);
            long localFileSize = manager.prepareLocalFile(filename, resume, taskId, listener);
            // A value of -1 from prepareLocalFile ends the task before any request is sent, and
            // the finally block still releases the connection.
            if (localFileSize == -1) {
                return;
            }

            raf = manager.openLocalFile(filename, taskId, listener);
            if (raf == null) {
                return;
            }
            conn.setRequestMethod("GET");
            // A size of 0 means a fresh download, so no Range header is sent and streaming starts
            // at offset 0.
            if (localFileSize > 0) {
                // continue from the data already stored locally
                localFileSize -= 1;
                conn.setRequestProperty("RANGE", "bytes=" + localFileSize + "-");
            }
            manager.connections.put(taskId, conn);
            // The headers, including any RANGE value, are captured before connecting, because
            // request properties cannot be read once the response code has been requested.
            Map<String, List<String>> requestHeaders = conn.getRequestProperties();
            responseCode = manager.readResponseCode(taskId, conn, listener);
            // reopen connection
            conn = DownloadManager.handleRedirect(context, url, conn, responseCode, taskId, listener, "GET", requestHeaders);
            manager.notifyHeaders(taskId, conn.getHeaderFields());
            manager.notifyStream(filename, raf, conn, localFileSize, taskId, listener);
        } catch (ProtocolException e) {
            manager.notifyError(taskId, e, -2, listener);
        } catch (IOException e) {
            manager.notifyError(taskId, e, -1, listener);
        } catch (Exception e) {
            manager.notifyError(taskId, e, -100, listener);
        } finally {
            // raf is still null here if run returned before openLocalFile or if that call failed.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            manager.closeConnection(conn, taskId);
        }
    }
}
