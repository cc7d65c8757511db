/*
 * Uploads a file from disk as a POST body and lets the manager parse the reply through the
 * supplied Payload. The file is opened and sized first, outside the network try block, so a
 * missing or unreadable file is reported with code -4 and no connection is made. The request is
 * then configured, registered under the task id, streamed in chunks via writeFileBody, and its
 * response code, headers and body are reported in that order. The finally block closes the file
 * stream and releases the connection.
 */
package com.nd.download.task;

import android.content.Context;

import com.nd.httpclient.Payload;
import com.nd.httpclient.ResultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;

final class UploadFileTask implements Runnable {
    private Payload callback;
    private String filePath;
    private int taskId;
    private ResultHandler listener;
    private Context context;
    private String url;
    private HashMap headers;
    private DownloadManager manager;

    UploadFileTask(
            DownloadManager manager,
            String filePath, int taskId,
            ResultHandler listener,
            Context context, String url, HashMap headers, Payload callback) {

        this.manager = manager;
        this.filePath = filePath;
        this.taskId = taskId;
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public final void run() {
        FileInputStream bis;
        long fileSize = 0;
        try {
            File file = new File(filePath);
            bis = new FileInputStream(file);
            // Passing the length through a String leaves the value unchanged; a file that cannot
            // be opened has already failed at the FileInputStream above.
            fileSize = Long.parseLong(String.valueOf(file.length()));
        } catch (IOException e) {
            e.printStackTrace();
            manager.notifyState(-1, taskId, -4, e, listener);
            return;
        }

        int responseCode = -1;
        HttpURLConnection httpConn = null;
        try {
            // open connection
            httpConn = DownloadManager.openConnection(context, url, headers, taskId, listener);

            if (httpConn == null) {
                return;
            }

            httpConn.setRequestMethod("POST");
            long fileLength = fileSize;
            httpConn.setRequestProperty("CONTENT-LENGTH", String.valueOf(fileLength));
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);

            manager.connections.put(taskId, httpConn);

            OutputStream out;

            // The 1024-byte chunked mode must be set before getOutputStream, because the
            // connection rejects streaming-mode changes after its output stream is obtained.
            httpConn.setChunkedStreamingMode(1024);
            out = httpConn.getOutputStream();

            manager.writeFileBody(out, bis, taskId, fileLength, listener);
            responseCode = httpConn.getResponseCode();
            manager.notifyHeaders(taskId, httpConn.getHeaderFields());
            manager.notifyState(1, taskId, responseCode, null, listener);
            // A content length of -1 is passed, whereas the GET task passes the length taken from
            // the reply's headers.
            manager.handleResponse(responseCode, httpConn, taskId, callback, -1L, listener);
        } catch (ProtocolException e) {
            manager.notifyError(taskId, e, -2, listener);
        } catch (IOException e) {
            manager.notifyError(taskId, e, -1, listener);
        } catch (Exception e) {
            manager.notifyError(taskId, e, -100, listener);
        } finally {
            // bis is always open here, since run returns before this try block if opening the file
            // fails.
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            manager.closeConnection(httpConn, taskId);
        }
    }
}
