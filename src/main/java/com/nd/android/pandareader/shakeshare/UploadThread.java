/*
 * Uploads one share-out file in the background and reports back only through messages to the
 * activity's upload handler. If the item's key is already in md5List, it skips the transfer, sends
 * full progress and then success 500 ms later. Otherwise it builds the upload URL, marks the item
 * uploading and fetches a response document while UploadCallback relays progress. A code of 0 in
 * the response sends success, otherwise the error text is sent, and any exception sends failure.
 * Every bundle carries flag and position; the what codes used here are 0 progress, 2 error, 3
 * success and 5 failure.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Bundle;

import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.UrlFetcher;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

final class UploadThread extends Thread
{
  final ShakeShareActivity activity;
  private final int position;
  private final int flag;

  UploadThread(ShakeShareActivity activity, int position, int flag)
  {
    super();
    this.activity = activity;
    this.position = position;
    this.flag = flag;
  }

  @Override
  public final void run()
  {
    try
    {
      // Position must be a valid index into shareOutFiles; an out-of-range index throws and ends
      // in the failure message.
      String path = this.activity.shareOutFiles.get(this.position).getPath();
      File file = new File(path);
      // A missing file ends the run with no message at all.
      if (file.exists())
      {
        UploadItem item = this.activity.shareOutFiles.get(this.position);
        // already known to the server: report full progress, then completion
        if (this.activity.md5List.contains(item.getKey()))
        {
          Bundle progressBundle = new Bundle();
          // 1000 is sent as the finished progress value.
          progressBundle.putInt("upload_progress", 1000);
          progressBundle.putInt("upload_flag", this.flag);
          progressBundle.putInt("upload_position", this.position);
          if (this.activity.uploadHandler != null)
          {
            this.activity.uploadHandler.sendMessage(this.activity.uploadHandler.obtainMessage(0, progressBundle));
            // Success follows 500 ms after the progress message and reuses the same bundle.
            this.activity.uploadHandler.sendMessageDelayed(this.activity.uploadHandler.obtainMessage(3, progressBundle), 500L);
          }
        }
        else
        {
          // The URL is built from the file name, the item key and the file length in bytes.
          String url = ShakeShareActivity.buildUploadUrl(file.getName(), this.activity.shareOutFiles.get(this.position).getKey(), file.length());
          UrlFetcher fetcher = DownloadClient.getInstance();
          // The default multipart headers go on the shared fetcher before the request is made.
          fetcher.setHeaders(MultipartEncoder.getDefaultHeaders());
          this.activity.shareOutFiles.get(this.position).setStatus(UploadItem.STATUS_UPLOADING);
          // This call blocks until the response arrives while the callback reports progress; a
          // null document ends the run without a message.
          Document document = fetcher.fetchDocument(url, path, new UploadCallback(this, this.position, this.flag));
          if (document != null)
          {
            // If the response has no code element, item(0) returns null, so this call throws and
            // reaches the failure path.
            Node codeNode = document.getElementsByTagName("code").item(0).getFirstChild();
            // A non-numeric code throws NumberFormatException and also ends in failure. For
            // example, "0" counts as success, while "3" leads to the error branch.
            if ((codeNode != null) && (Integer.valueOf(codeNode.getNodeValue()).intValue() == 0))
            {
              Bundle successBundle = new Bundle();
              successBundle.putInt("upload_flag", this.flag);
              successBundle.putInt("upload_position", this.position);
              if (this.activity.uploadHandler != null)
                this.activity.uploadHandler.sendMessage(this.activity.uploadHandler.obtainMessage(3, successBundle));
            }
            else
            {
              Node errorNode = document.getElementsByTagName("error").item(0).getFirstChild();
              // An error element with no text sends no message.
              if (errorNode != null)
              {
                Bundle errorBundle = new Bundle();
                errorBundle.putString("upload_errmsg", errorNode.getNodeValue().trim());
                errorBundle.putInt("upload_flag", this.flag);
                errorBundle.putInt("upload_position", this.position);
                if (this.activity.uploadHandler != null)
                  this.activity.uploadHandler.sendMessage(this.activity.uploadHandler.obtainMessage(2, errorBundle));
                return;
              }
            }
          }
        }
      }
      return;
    }
    catch (Exception e)
    {
      LogUtils.debug(e);
      // Sending the failure report is itself guarded, so a second exception is only logged.
      try
      {
        Bundle failBundle = new Bundle();
        failBundle.putInt("upload_flag", this.flag);
        failBundle.putInt("upload_position", this.position);
        if (this.activity.uploadHandler != null)
        {
          this.activity.uploadHandler.sendMessage(this.activity.uploadHandler.obtainMessage(5, failBundle));
          return;
        }
      }
      catch (Exception e2)
      {
        LogUtils.debug(e2);
      }
    }
  }
}
