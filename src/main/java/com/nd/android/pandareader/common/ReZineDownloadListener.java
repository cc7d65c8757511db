/*
 * Download button for the ReZine dialog: it builds an action link naming the file in downloadUrl,
 * starts the download, and finishes the activity.
 */
package com.nd.android.pandareader.common;

import android.view.View;

import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;

final class ReZineDownloadListener implements View.OnClickListener
{
  final ReZineDialogActivity activity;

  ReZineDownloadListener(ReZineDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v)
  {
    NdActionLink action = new NdActionLink(null);
    action.putParameter(
        "software_name",
        FileNameUtil.getFileName(
            activity.downloadUrl,
            ""));
    action.putParameter(
        "software_url", activity.downloadUrl);
    DownloadClient.startDownload(activity, action, activity.updateRequired);
    if (activity.updateRequired) {
      TempLogWriter.appendLogLine(61);
    }
    activity.finish();    
  }
}
