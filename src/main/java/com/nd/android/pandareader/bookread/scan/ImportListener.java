/*
 * Callbacks ImportTask calls before and after one import run.
 */
package com.nd.android.pandareader.bookread.scan;

public interface ImportListener
{
  void onFinish();

  void onStart();
}
