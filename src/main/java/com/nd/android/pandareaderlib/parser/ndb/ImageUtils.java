/*
 * Static bitmap and stream helpers for the page parser that keep no state of their own. They turn
 * views and image bytes into Bitmaps, rotate or transform BitmapDrawables into new ones, copy
 * streams and pass decryption to Encypt.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtils {
  public static Bitmap captureView(View v) {
    Bitmap bitmap = null;
    if (v != null) {
      // The view's cache flag is saved and restored afterwards, and the cache is copied to a
      // mutable ARGB_4444 bitmap so the result stays valid after the cache is rebuilt.
      boolean b = v.isDrawingCacheEnabled();

      v.setDrawingCacheEnabled(true);
      v.buildDrawingCache();

      Bitmap cache = v.getDrawingCache();
      if (cache != null && !cache.isRecycled()) {
        bitmap = cache.copy(Bitmap.Config.ARGB_4444, true);
      }

      v.setDrawingCacheEnabled(b);
    }
    return bitmap;
  }

  /**
   * Decodes the image and scales it down to the given size when it is larger.
   */
  public static Bitmap decodeScaled(byte[] data, BitmapFactory.Options options, int scaleX, int scaleY) {
    if (options == null) {
     options = new BitmapFactory.Options();
    }
    // A full decode is forced. RGB_565 is tried first, then ARGB_4444 when that returns null; an
    // exception is logged and leaves the bitmap null.
    options.inJustDecodeBounds = false;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    
    Bitmap bitmap = null;
    try {
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      if (bitmap == null) {
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      }
    } catch (Exception e) {
      LogUtils.error(e);
    }

    // Scaling needs a decoded bitmap, a positive scaleX and a size different from the target, and
    // it only ever shrinks. An 800x600 image with a 400x400 target becomes exactly 400x400, with
    // the aspect ratio not kept.
    if ((options.outHeight != scaleY || options.outWidth != scaleX) && (bitmap != null) && (scaleX > 0)) {
      try {
        if (options.outWidth > scaleX || options.outHeight > scaleY) {
          bitmap = Bitmap.createScaledBitmap(bitmap, scaleX, scaleY, true);
        }
      } catch (Exception e) {
        LogUtils.error(e);
      }
    }

    return bitmap;
  }

  /**
   * Reads only the image bounds.
   */
  public static BitmapFactory.Options readBoundsFromStream(InputStream is) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only outWidth, outHeight and related fields are filled in; no pixels are kept.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(is, null, options);
    return options;
  }

  /**
   * Reads only the image bounds.
   */
  public static BitmapFactory.Options readBoundsFromBytes(byte[] data) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, options);
    return options;
  }

  public static Drawable rotateDrawable(Drawable d) {
    if (d != null && d instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
      if (bitmap != null) {
        Matrix m = new Matrix();
        m.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
      }
      d = new BitmapDrawable(bitmap);
    }
    return d;
  }

  public static Drawable transformDrawable(Drawable d, Matrix matrix) {
    if (d != null && matrix != null && d instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      d = new BitmapDrawable(bitmap);
    }
    return d;
  }

  public static String getLogTag(Class cls) {
    return "[" + cls.getSimpleName() + "]";
  }

  /**
   * A 1 KB buffer is copied until end of stream; neither stream is closed here.
   */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  public static byte[] decryptBytes(byte[] data, int flag) {
    int len = data == null ? 0 : data.length;
    // A zero flag or empty data is returned untouched; otherwise the flag is the XOR key.
    if (flag == 0 || data == null || len == 0) {
        return data;
    }

    return Encypt.decrypt(data, flag, len);
  }

}
