/*
 * POSTs an in-memory byte array to a URL and saves the server's reply into a local file. When a
 * body is present, it is written through the manager with its exact length declared. The
 * connection is then registered under the task id, the response code and headers are reported, and
 * the manager prepares and opens the target file before streaming the response into it from offset
 * 0. Failures map to -2, -1, -3 for memory exhaustion, or -100, and the connection is released in
 * finally.
 */
package com.nd.download.task;

import android.content.Context;

import com.nd.httpclient.ResultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;

final class UploadBytesTask implements Runnable {
    private Context context;
    private String url;
    private int taskId;
    private ResultHandler listener;
    private byte[] body;
    private String fileName;
    private HashMap headers;
    private DownloadManager manager;

    UploadBytesTask(
            DownloadManager manager,
            Context context, String url, HashMap headers, int taskId,
            ResultHandler listener, byte[] bytes, String fileName) {

        this.manager = manager;
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.taskId = taskId;
        this.listener = listener;
        this.body = bytes;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        try {
            conn = DownloadManager.openConnection(context, url, headers, taskId, listener);
            if (conn == null) {
                return;
            }

            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // A null or empty array sends no body: output is not enabled and the request goes out
            // with only its headers.
            if (body != null && body.length > 0) {
                ByteArrayInputStream bis = new ByteArrayInputStream(body);
                long fileLength = body.length;
                // The exact size is declared, so a 2048-byte array sends CONTENT-LENGTH 2048, and
                // the same total is passed to writeBytesBody.
                conn.setRequestProperty("CONTENT-LENGTH", String.valueOf(fileLength));
                conn.setDoOutput(true);

                OutputStream out = conn.getOutputStream();
                manager.writeBytesBody(out, bis, taskId, fileLength, listener);
            }

            // The connection was registered when it was opened; it is put again after the body.
            manager.connections.put(taskId, conn);

            // getResponseCode completes the request and waits for the reply; the state
            // notification with first argument 1 carries the code to the listener.
            int responseCode = conn.getResponseCode();
            manager.notifyHeaders(taskId, conn.getHeaderFields());
            manager.notifyState(1, taskId, responseCode, null, listener);

            String filename = manager.fileName(url, fileName);
            // Unlike RangeDownloadTask, resume is fixed to true here, yet the stream below is
            // written from offset 0 whatever size is returned.
            long localFileSize = manager.prepareLocalFile(filename, true, taskId, listener);
            if (localFileSize == -1) {
                return;
            }

            RandomAccessFile raf = manager.openLocalFile(filename, taskId, listener);
            if (raf == null) {
                return;
            }

            manager.notifyStream(filename, raf, conn, 0L, taskId, listener);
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
            manager.closeConnection(conn, taskId);
        }
    }
}
