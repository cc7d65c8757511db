/*
 * Single shared holder for one import run's settings. Callers set the action, directory, index,
 * items and keyword, call markFinished, and then call execute, which hands the manager to a new
 * ImportTask. The task reads the package-private fields in the background and calls reset
 * afterwards, which clears all of them.
 */
package com.nd.android.pandareader.bookread.scan;

import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareaderlib.parser.ndb.element.Attributes;

import java.util.ArrayList;

public class ImportManager
{
  private static ImportManager instance;
  boolean finished;
  NdActionLink action;
  private String keyword = "";
  ArrayList items;
  String directory;
  Attributes index;
  private boolean running = false;

  private ImportManager()
  {
  }

  /**
   * Created lazily, using double-checked locking on the class.
   */
  public static ImportManager getInstance()
  {
    if (instance == null)
    {
      synchronized (ImportManager.class)
      {
        if (instance == null)
          instance = new ImportManager();
      }
    }
    return instance;
  }

  public final void execute(ImportListener importListener)
  {
      // AsyncTask.execute must be called on the main thread; it starts a new task without checking
      // isRunning.
      new ImportTask(this, importListener).execute(new String[0]);
  }

public final void setAction(NdActionLink action)
  {
    this.action = action;
  }

  public final void setIndex(Attributes index)
  {
    this.index = index;
  }

  public final void setKeyword(String keyword){
	  this.keyword = keyword;
  }
  public final void setItems(ArrayList items)
  {
    this.items = items;
  }

  /**
   * Called by ImportTask after every run, so settings must be set again before the next execute.
   */
  public final void reset()
  {
    this.running = false;
    this.keyword = "";
    this.finished = false;
    this.directory = "";
    this.index = null;
    this.action = null;
    this.items = null;
  }

  public final void setDirectory(String directory)
  {
    this.directory = directory;
  }

  public final boolean isRunning()
  {
    return this.running;
  }

  public final void setRunning()
  {
    // Only reset clears this flag again.
    this.running = true;
  }

  public final String getKeyword()
  {
    return this.keyword;
  }

  public final boolean isFinished()
  {
    return this.finished;
  }

  public final void markFinished()
  {
    this.finished = true;
  }

public final Attributes getIndex() {
	return index;
}
}
