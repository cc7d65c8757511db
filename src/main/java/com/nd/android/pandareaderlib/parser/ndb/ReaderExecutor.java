/*
 * Keeps one single-thread executor and one shared file reader for the page tasks, so tasks run one
 * at a time in submission order. Each entry point recreates the executor if it is missing or shut
 * down. openReader must have set the reader before tasks run, and shutdown stops the executor and
 * closes the reader.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReaderExecutor {
  private static ExecutorService executor;
  static SimpleFileReader        reader;

  public static void shutdown() {
    if (executor != null) {
      executor.shutdown();
      executor = null;
    }
    if (reader != null) {
      try {
        reader.close();
        // The reader is cleared only when close succeeds.
        reader = null;
      } catch (IOException e) {
      }
    }
  }

  public static void submitLoad(ContainerElement page, Callback callback) {
    if (executor == null || executor.isShutdown()) {
      executor = Executors.newSingleThreadExecutor();
    }

    executor.execute(new LoadPageTask(page, callback));
  }

  public static synchronized void openReader(String path) {
    if (executor == null || executor.isShutdown()) {
      executor = Executors.newSingleThreadExecutor();
    }

    // The file is reopened only when no reader exists or the path differs, and the old reader is
    // closed first.
    if (reader == null || !path.equals(reader.getPath())) {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
      reader = SimpleFileReader.open(path);
    }
  }

  public static void submitPageLayers(ContainerElement page, Callback callback) {
    if (executor == null || executor.isShutdown()) {
      executor = Executors.newSingleThreadExecutor();
    }

    executor.execute(new LayerTask(page, callback));
  }
}
