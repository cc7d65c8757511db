/*
 * Reads a page's content with the shared reader from position 0 and reports the page to onSuccess,
 * or calls onFailure on any throwable.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;

final class LoadPageTask implements Runnable {
  private final ContainerElement page;
  private final Callback         callback;
  private final boolean          flag;

  LoadPageTask(ContainerElement page, Callback callback) {
    this.page = page;
    this.flag = true;
    this.callback = callback;
  }

  public final void run() {
    try {
      page.readContent(ReaderExecutor.reader, 0, flag);
      callback.onSuccess(page);
    } catch (Throwable t) {
      callback.onFailure();
    }
  }
}
