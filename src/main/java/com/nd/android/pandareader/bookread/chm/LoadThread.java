/*
 * Thread that just posts message 0 to the activity's handler, where the list is built.
 */
package com.nd.android.pandareader.bookread.chm;

final class LoadThread extends Thread
{
  final CHMIndex2Activity activity;

  LoadThread(CHMIndex2Activity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.handler.sendEmptyMessage(0);
  }
}
