/*
 * Static helper with a private constructor that copies a list of source files flat into one
 * folder, each under its own file name. Files of the same name from different folders collide, and
 * only the first one is copied.
 */
package com.nd.android.pandareader.bookread.scan;

import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareaderlib.parser.ndb.element.Attributes;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Does the import that ImportManager holds: each item, a book file, is copied into the import
 * directory unless a file of that name is there already.
 */
final class PageBuffer {

  private PageBuffer() {
  }

  static void process(NdActionLink action, String directory, Attributes index, ArrayList items) {
    if (items == null || directory == null || directory.length() == 0) {
      return;
    }
    File dir = new File(directory);
    // The result of mkdirs is not checked; if the folder cannot be made, each copy throws and is
    // logged.
    dir.mkdirs();
    for (Object item : items) {
      // Items may be File objects or anything else, whose string form is used as a path; for
      // example, the String "books/a.txt" becomes that file.
      File source = item instanceof File ? (File) item : new File(String.valueOf(item));
      File target = new File(dir, source.getName());
      // An existing target is never overwritten, and missing sources and folders are skipped. A
      // failed copy is logged and the loop goes on with the next item.
      if (source.isFile() && !target.exists()) {
        try {
          Files.copy(source.toPath(), target.toPath());
        } catch (IOException e) {
          LogUtils.error(e);
        }
      }
    }
  }
}
