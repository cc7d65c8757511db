/*
 * Runs one import for ImportManager as an AsyncTask: the listener's onStart on the main thread,
 * PageBuffer.process in the background, then reset and the listener's onFinish.
 */
package com.nd.android.pandareader.bookread.scan;

import android.os.AsyncTask;

final class ImportTask extends AsyncTask
{
  private final ImportListener listener;
  final ImportManager manager;

  ImportTask(ImportManager manager, ImportListener listener)
  {
    this.manager = manager;
	this.listener = listener;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    // Processing happens only if markFinished() was called before execute; otherwise the task
    // just resets.
    if (this.manager.finished)
      PageBuffer.process(this.manager.action, this.manager.directory, this.manager.index, this.manager.items);
    return null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    super.onPostExecute((Integer)result);
    // reset runs before onFinish, so the listener already sees the cleared settings.
    this.manager.reset();
    if (listener != null)
    	listener.onFinish();
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    if (listener != null)
    	listener.onStart();
  }
}
