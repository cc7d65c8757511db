/*
 * XOR-decrypts byte buffers, using the native xor from encypt.so when it works and a Java loop
 * otherwise. loadNativeLibrary first tests the native call. If that fails, it loads a copy in the
 * app's files directory, and when that copy is missing or still fails, it copies jni/encypt.so
 * from the assets there and loads it. Failures are logged rather than thrown, so decrypt still
 * works through the fallback.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.content.Context;
import android.util.Log;

import com.nd.android.pandareaderlib.file.ByteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Encypt {
  private static final String TAG = ImageUtils.getLogTag( Encypt.class );

  public static void loadNativeLibrary(Context context) {
    boolean available = false;
    try {
      // Fails when the native method is not linked yet, because the resulting error is caught and
      // reported as false.
      available = isLibraryValid();
      if (!available) {
        File dir = context.getFilesDir();
        if (!dir.exists()) {
          dir.mkdirs();
        }

        String soFullPath = dir.getAbsolutePath() + File.separator + "encypt.so";
        File destFile = new File(soFullPath);
        if (destFile.exists()) {
          loadLibrary(soFullPath);
          available = isLibraryValid();
          if (available) {
            return;
          }
        }

        String soLoc = "jni" + File.separator + "encypt.so";
        InputStream in = null;
        OutputStream out = null;
        try {
          in = context.getAssets().open(soLoc);
          out = new FileOutputStream(destFile);
          ImageUtils.copyStream(in, out);
          loadLibrary(soFullPath);
          Log.i(TAG, "[loadLibrary]" + soFullPath);
        } finally {
          if (in != null) {
            in.close();
          }
          if (out != null) {
            out.close();
          }
        }
      }
    } catch (Throwable e) {
      Log.e(TAG, "fail to load encypt library.", e);
    }
  }

  private static void loadLibrary(String path) {
    try {
      System.load(path);
    } catch (Throwable t) {
      Log.e(TAG, "[load]", t);
    }
  }

  private static boolean isLibraryValid() {
    byte[] b = ByteUtil.intToBytes(12345678);
    try {
      // The native result must match the Java fallback byte for byte on the same sample, not
      // merely run.
      byte[] d1 = xor(b, b.length, 987654);
      byte[] d2 = xorFallback(b, 987654);

      if (d1.length != d2.length) {
        return false;
      }

      for (int i = 0; i < d1.length; i++) {
        if (d1[i] != d2[i]) {
          return false;
        }
      }

      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Native XOR of the buffer with the key, provided by encypt.so.
   */
  private static native byte[] xor(byte[] buff, int buff_length, int key_int_value);

  public static byte[] decrypt(byte[] buf, int key) {
    return decrypt(buf, key, (buf == null) ? 0 : buf.length);
  }

  public static byte[] decrypt(byte[] buf, int key, int len) {
    // A zero key, a null buffer or a zero length returns the input as is.
    if (key == 0 || buf == null || len == 0) {
      return buf;
    }

    try {
      return xor(buf, len, key);
    } catch (Throwable t) {
    }

    // Reached when the native call throws; the fallback ignores len and covers the whole buffer.
    return xorFallback(buf, key);
  }

  private static byte[] xorFallback(byte[] buf, int key) {
    byte[] b = ByteUtil.intToBytes(key);
    // Only whole 4-byte groups are XORed, so a 10-byte buffer has bytes 0–7 changed and 8–9 left
    // as they were.
    int end = buf.length - buf.length % 4;

    for (int i = 0; i < end; i += 4) {
      // Each group takes the key bytes in reverse array order, and the buffer is changed in place
      // and returned.
      buf[i] ^= b[3];
      buf[i + 1] ^= b[2];
      buf[i + 2] ^= b[1];
      buf[i + 3] ^= b[0];
    }

    return buf;
  }

}
