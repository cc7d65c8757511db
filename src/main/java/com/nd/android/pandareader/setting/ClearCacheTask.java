/*
 * Background job that empties the cache directories returned by ClearCacheActivity.getCachePath
 * one at a time, reports to the activity's progress listener, and calls onFinished once the list
 * is drained.
 */
package com.nd.android.pandareader.setting;

import com.nd.netprotocol.NdDataHelper;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.util.file.FileProgressListener;

import java.io.File;
import java.util.LinkedList;

final class ClearCacheTask
  implements Runnable
{
  final ClearCacheClickListener request;

  ClearCacheTask(ClearCacheClickListener listener)
  {
    this.request = listener;
  }

  public final void run()
  {
    if (this.request.activity.progressListener != null)
    {
      FileProgressListener listener = this.request.activity.progressListener;
    }
    ClearCacheActivity.resetProgress();
    NdDataHelper.clearPlugInTmp();
    LinkedList<String> paths = ClearCacheActivity.getCachePath();
    // Paths are taken from the front of the list. A null entry is skipped without calling
    // prepareClear or finishClear, so each prepare is paired with a finish.
    while (!paths.isEmpty()) {
      String path = paths.removeFirst();
      if (path != null) {
    	ClearCacheActivity.prepareClear();
    	File dir = new File(path);
    	// The filter is built from the path and the activity's book and image cache flags, so the
    	// files to delete are chosen separately for each directory.
    	FileNameUtil.deleteFiles(dir,
    			ClearCacheActivity.getCacheFilter(path,
    			      this.request.activity.clearBookCache, this.request.activity.clearImageCache),
    			 this.request.activity.progressListener);

    	ClearCacheActivity.finishClear();
      }
    }
    // onFinished runs only after every queued path is processed, and only when a listener exists.
    if (this.request.activity.progressListener != null)
      this.request.activity.progressListener.onFinished();
  }
}
