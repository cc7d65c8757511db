/*
 * Relays upload events from the fetcher to the activity's upload handler as messages whose bundle
 * holds the item position. The codes are what 0 for progress, 1 for completion, 4 for finish and 5
 * for failure, and each message is skipped when the handler is null. onResult stores the priority
 * and result handler on the first share-out file.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Bundle;

import com.nd.android.pandareader.download.FetchListener;
import com.nd.httpclient.ResultHandler;

final class UploadCallback
  implements FetchListener
{
  final UploadThread task;
  private final int position;
  private final int flag;

  UploadCallback(UploadThread task, int position, int flag)
  {
    this.task = task;
    this.position = position;
    this.flag = flag;
  }

  @Override
  public final void onFinish()
  {
    Bundle bundle = new Bundle();
    bundle.putInt("upload_flag", this.flag);
    bundle.putInt("upload_position", this.position);
    // With a null handler the message is dropped, so no update reaches the list.
    if (this.task.activity.uploadHandler != null)
      this.task.activity.uploadHandler.sendMessage(this.task.activity.uploadHandler.obtainMessage(4, bundle));
  }

  @Override
  public final void onFailure()
  {
    Bundle bundle = new Bundle();
    bundle.putInt("upload_flag", this.flag);
    bundle.putInt("upload_position", this.position);
    if (this.task.activity.uploadHandler != null)
      this.task.activity.uploadHandler.sendMessage(this.task.activity.uploadHandler.obtainMessage(5, bundle));
  }

  @Override
  public final void onStatus(int progress)
  {
    // Progress messages carry only the value and position, with no flag.
    Bundle bundle = new Bundle();
    bundle.putInt("upload_progress", progress);
    bundle.putInt("upload_position", this.position);
    if (this.task.activity.uploadHandler != null)
      this.task.activity.uploadHandler.sendMessage(this.task.activity.uploadHandler.obtainMessage(0, bundle));
  }

  @Override
  public final void onResult(int priority, ResultHandler uploader)
  {
    // This writes to the first entry whatever the position is; a null or empty list is skipped.
    if ((this.task.activity.shareOutFiles != null) && (this.task.activity.shareOutFiles.size() > 0))
    {
      this.task.activity.shareOutFiles.get(0).setPriority(priority);
      this.task.activity.shareOutFiles.get(0).setUploader(uploader);
    }
  }

  @Override
  public final void onComplete()
  {
    Bundle bundle = new Bundle();
    bundle.putInt("upload_flag", this.flag);
    bundle.putInt("upload_position", this.position);
    if (this.task.activity.uploadHandler != null)
      this.task.activity.uploadHandler.sendMessage(this.task.activity.uploadHandler.obtainMessage(1, bundle));
  }
}
