/*
 * Loads, scales, draws and releases bitmaps for the reader. Page images go through loadBitmap,
 * which resolves an image reference against the chapter's folder or an extraction folder, extracts
 * the image from an epub, chm or other archive when the file is missing, and falls back to a
 * default image. drawScaledBitmap then fits that bitmap to the page and snaps its height to whole
 * text lines. Static state is shared across calls: viewHeight must be set through setViewHeight
 * before drawing, line spacing and density are read once when the class loads, and the last opened
 * archive stays cached. Other helpers convert between drawables and bitmaps, release them, and
 * build cover images.
 */
package com.nd.android.pandareader.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.URLUtil;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.epub.EpubFileHelper;
import com.nd.android.pandareader.bookread.text.textpanel.PageBitmap;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareader.browser.compressfile.CompressFileFactory;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.ReaderScheme;
import com.nd.android.pandareaderlib.parser.chm.ChmBytes;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils
{
  /**
   * Page height in pixels that drawScaledBitmap uses as its limit; it stays 0 until setViewHeight
   * is called.
   */
  private static int viewHeight;
  /**
   * Last archive opened for extraction, paired with the book path it came from; loadBitmap reuses
   * it while it sees the same bookPath.
   */
  private static CompressFile compressArchive = null;
  private static String compressArchivePath = null;
  private static AppSettings settings = null;
  /**
   * Line spacing, read from settings once when the class loads, so later changes to the setting do
   * not reach it.
   */
  private static int padding = 0;
  /**
   * Target density given to every bitmap that loadBitmap returns; it is also fixed at class load.
   */
  private static int density = 0;

  static
  {
    settings = AppSettings.getInstance();
    padding = settings.getLineSpacing();
    density = AppSettings.getTargetDensity();
  }

  public static boolean isBitmapInvalid(Bitmap bitmap)
  {
    return (bitmap == null) || (bitmap.isRecycled());
  }

  /**
   * A drawable that is not a BitmapDrawable counts as invalid here, because toBitmap gives null,
   * whereas isDrawableRecycled reports false for it.
   */
  public static boolean isDrawableInvalid(Drawable drawable)
  {
    return isBitmapInvalid(toBitmap(drawable));
  }

  public static boolean isDrawableRecycled(Drawable drawable)
  {
    Bitmap bitmap = toBitmap(drawable);
    return (bitmap != null) && (bitmap.isRecycled());
  }

  /**
   * Yields null for null and for any drawable that is not a BitmapDrawable, including layer and
   * state-list drawables.
   */
  public static Bitmap toBitmap(Drawable drawable)
  {
    return (drawable != null) && ((drawable instanceof BitmapDrawable)) ? ((BitmapDrawable)drawable).getBitmap() : null;
  }

  public static Drawable toDrawable(Bitmap bitmap)
  {
    return bitmap != null ? new BitmapDrawable(bitmap) : null;
  }

  /**
   * Masks source into a width by height rounded rectangle: the shape is drawn opaque first, then
   * SRC_IN keeps source pixels only where the shape is. The radius is half the smaller side, so a
   * square gives a circle. The same rect is used as source and destination, so only the top-left
   * width by height region of source is used, unscaled.
   */
  public static Bitmap roundBitmap(Bitmap source, int width, int height)
  {
    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(-12434878);
    Rect rect = new Rect(0, 0, width, height);
    RectF roundRect = new RectF(rect);
    int radius = height / 2;
    if (height > width)
      radius = width / 2;
    Canvas canvas = new Canvas(output);
    canvas.drawARGB(0, 0, 0, 0);
    canvas.drawRoundRect(roundRect, radius, radius, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, rect, rect, paint);
    canvas.save();
    return output;
  }

  public static void recycleBitmap(Bitmap bitmap)
  {
    if ((bitmap != null) && (!bitmap.isRecycled()))
      bitmap.recycle();
  }

  /**
   * Only detaches callbacks, walking into each layer of a LayerDrawable; unlike
   * recycleDrawableTree it never recycles a bitmap.
   */
  public static void recycleDrawable(Drawable drawable)
  {
    if (drawable != null)
    {
      if ((drawable instanceof LayerDrawable))
      {
        LayerDrawable layers = (LayerDrawable)drawable;
        int layerCount = layers.getNumberOfLayers();
        for (int j = 0; j < layerCount; j++)
          recycleDrawable(layers.getDrawable(j));
        return;
      }
      drawable.setCallback(null);
    }
  }

  /**
   * Ids of 0 or below are ignored.
   */
  public static void recycleResource(int resId)
  {
    if (resId > 0)
      recycleDrawableTree(ApplicationInit.appContext.getResources().getDrawable(resId));
  }

  public static void recycleDrawableTree(Drawable drawable)
  {
    if (drawable != null)
    {
      if ((drawable instanceof LayerDrawable))
      {
        LayerDrawable layers = (LayerDrawable)drawable;
        int layerCount = layers.getNumberOfLayers();
        for (int j = 0; j < layerCount; j++)
          recycleDrawableTree(layers.getDrawable(j));
        return;
      }
      // Only plain BitmapDrawables have their bitmap recycled; state lists and other drawables
      // just lose their callback.
      if (!(drawable instanceof StateListDrawable) && (drawable instanceof BitmapDrawable))
      {
        drawable.setCallback(null);
        Bitmap bitmap = toBitmap(drawable);
        if ((bitmap != null) && (!bitmap.isRecycled()))
          bitmap.recycle();
      }
      else
      {
        drawable.setCallback(null);
      }
    }
  }

  /**
   * Picks a bitmap from a state list. It tries firstState, tries secondState only when both are
   * given and the first matched nothing, and then falls back to the empty state. stateList is left
   * set to the last state tried, and the result is null if the match is not a BitmapDrawable.
   */
  public static Bitmap getStateBitmap(StateListDrawable stateList, int[] firstState, int[] secondState)
  {
    Drawable drawable = null;
    if (stateList != null)
    {
      if ((firstState != null) && (secondState != null))
      {
        stateList.setState(firstState);
        drawable = stateList.getCurrent();
        if (drawable == null)
        {
          stateList.setState(secondState);
          drawable = stateList.getCurrent();
        }
      }
      else if ((firstState != null) && (secondState == null))
      {
        stateList.setState(firstState);
        drawable = stateList.getCurrent();
      }
      else if ((firstState == null) && (secondState != null))
      {
        stateList.setState(secondState);
        drawable = stateList.getCurrent();
      }
      if (drawable == null)
      {
        stateList.setState(new int[0]);
        drawable = stateList.getCurrent();
      }
    }
    return toBitmap(drawable);
  }

  /**
   * Unlike loadBitmap, this reads the target density at call time rather than using the value
   * cached at class load. A null or recycled bitmap gives null.
   */
  public static BitmapDrawable wrapBitmap(Bitmap bitmap)
  {
    BitmapDrawable drawable = null;
    if ((bitmap != null) && (!bitmap.isRecycled()))
    {
      drawable = new BitmapDrawable(bitmap);
      AppSettings.getInstance();
      int targetDensity = AppSettings.getTargetDensity();
      drawable.setTargetDensity(targetDensity);
    }
    return drawable;
  }

  /**
   * Builds a 65dp square cover from the given cover drawable, or from a solid fill, and overlays a
   * plus sign and a label in color. The bitmap uses ARGB_4444 and starts fully transparent.
   */
  public static Drawable createEditCover(int color, int backgroundColor, Drawable cover)
  {
    int side = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0F, ApplicationInit.appContext.getResources().getDisplayMetrics());
    Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_4444);
    bitmap.eraseColor(0);
    Canvas canvas = new Canvas(bitmap);
    if ((cover != null) && (!isDrawableRecycled(cover)))
    {
      cover.setBounds(0, 0, side, side);
      cover.draw(canvas);
    }
    else
    {
      // With no usable cover image, backgroundColor is used as a solid background colour.
      canvas.drawColor(backgroundColor);
    }
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(color);
    int strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, ApplicationInit.appContext.getResources().getDisplayMetrics());
    int armLength = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0F, ApplicationInit.appContext.getResources().getDisplayMetrics());
    paint.setStrokeWidth(strokeWidth);
    float halfArm = armLength / 2.0F;
    // The plus is centred horizontally at 35% of the height; with 36dp arms it reaches 18dp above
    // and below that point.
    float centerY = 0.35F * side;
    float centerX = side / 2.0F;
    // Draws a plus sign above the label
    canvas.drawLine(centerX, centerY - halfArm, centerX, centerY + halfArm, paint);
    canvas.drawLine(centerX - halfArm, centerY, centerX + halfArm, centerY, paint);
    float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0F, ApplicationInit.appContext.getResources().getDisplayMetrics());
    paint.setTextSize(textSize);
    String label = ApplicationInit.appContext.getString(R.string.edit_long_click);
    // The label is centred by its measured width. Its baseline sits one text size below 70% of the
    // height, so at 14sp on a 65dp side it lands near 59.5dp at default font scale.
    canvas.drawText(label, centerX - paint.measureText(label) / 2.0F, textSize + side * 0.7F, paint);
    return toDrawable(bitmap);
  }

  /**
   * Builds an edit cover from the scheme, starting from the thumbnail of its image path when the
   * background type is 1. The scheme's font size value is passed as the drawing colour and its
   * image index as the background colour. A null scheme gives null.
   */
  public static Drawable getCoverDrawable(ReaderScheme scheme)
  {
    Drawable drawable = null;
    if (scheme != null)
    {
      int fontSize = scheme.getFontSize();
      int imageIndex = scheme.getImageIndex();
      if (scheme.getBackgroundType() == 1)
        drawable = loadThumbnail(scheme.getImagePath());
      drawable = createEditCover(fontSize, imageIndex, drawable);
    }
    return drawable;
  }

  /**
   * Returns the folder that image paths are resolved against. For epub, chm or empty names, this
   * is the parent of chapterPath. For zip or rar it is the temp extraction folder, and for any
   * other type the path is unchanged.
   */
  public static String getBasePath(String chapterPath, String bookPath)
  {
    if (!TextUtils.isEmpty(chapterPath))
    {
      // Only archives other than epub and chm take this branch; an empty bookPath goes to the else
      // branch, as epub and chm do.
      if ((!TextUtils.isEmpty(bookPath)) && (!bookPath.endsWith(".epub")) && (!bookPath.endsWith(".chm")))
      {
        // zip and rar both map to the same temp folder; any other extension leaves chapterPath as
        // it is.
        if (bookPath.endsWith(".zip"))
          chapterPath = StoragePaths.resolveWritePath("temp/");
        else if (bookPath.endsWith(".rar"))
          chapterPath = StoragePaths.resolveWritePath("temp/");
      }
      else
      {
        // For example, /books/a/ch1.html becomes /books/a; a path with no separator is returned
        // whole.
        int separatorIndex = chapterPath.lastIndexOf(File.separator);
        if (separatorIndex >= 0)
          chapterPath = chapterPath.substring(0, separatorIndex);
      }
    }
    return chapterPath;
  }

  /**
   * Decodes the whole image just to read its height; a failed load gives the default image's
   * height, and 0 only when no bitmap results at all.
   */
  public static int getBitmapHeight(String imagePath, String chapterPath, String bookPath)
  {
    Bitmap bitmap = loadBitmap(imagePath, chapterPath, bookPath);
    return bitmap == null ? 0 : bitmap.getHeight();
  }

  /**
   * Draws an image scaled to fit the page at vertical offset top. It returns the height the
   * image uses in layout, or 0 when the image cannot be loaded.
   */
  public static int drawScaledBitmap(Canvas canvas, Paint paint, String imagePath, String chapterPath, String bookPath, float top, boolean force, boolean landscape)
  {
    Bitmap bitmap = loadBitmap(imagePath, chapterPath, bookPath);
    int result;
    if (bitmap == null)
    {
      LogUtils.error("drawBitmap() bitmap is Null ...");
      result = 0;
    }
    else
    {
      // In landscape the canvas height is used as the usable width.
      int inset = PageBitmap.getPadding();
      int availableWidth;
      if (!landscape)
      {
        availableWidth = canvas.getWidth() - inset;
      }
      else
      {
        availableWidth = canvas.getHeight() - inset;
      }
      // In padding mode 1 the reader's left and right insets are also taken off the width.
      if (AppSettings.getInstance().getPaddingMode() == 1)
      {
        Rect paddingRect = ReaderPadding.getPaddingRect();
        availableWidth -= paddingRect.right + paddingRect.left;
      }
      // Starts as the whole page height, which is what the method returns when the image is not
      // laid out.
      result = viewHeight;
      int height = bitmap.getHeight();
      int width = bitmap.getWidth();
      // The image is laid out when it fits in the space below top, or when top is still within the
      // first line; a taller image further down makes the method return viewHeight without
      // drawing.
      if (!(height > result - top - 0.5) || !(top > paint.getTextSize()))
      {
        int textSize = (int)paint.getTextSize();
        // Scale never exceeds 1, so small images are not enlarged. Example: viewHeight 800, top
        // 100, spacing 10, a 500 by 1000 image and a width limit of 475 give min(1, 675/1000,
        // 475/500) = 0.675, so the image becomes 337 by 675.
        float scale = Math.min(1.0F,
            Math.min(((int)(result - top) - 5.0F - padding * 2) / height,
            (float)(availableWidth - 5 - TextDraw.marginLeft - TextDraw.marginRight) / width));
        int drawHeight = (int)(height * scale);
        int drawWidth = (int)(width * scale);
        // Rounds the image height up to whole text lines
        int lineCount = (int)((drawHeight + textSize + padding - 1.0F) / (padding + textSize));
        // With text size 30 and spacing 10, a height of 675 gives (675 + 30 + 10 - 1) / 40 = 17
        // lines, which is 680 pixels.
        float linesHeight = (padding + textSize) * lineCount;
        // The snapped height is used only if it still fits the page, counting the offset too when
        // top is within the first line; otherwise the scaled height stays.
        if ((top < textSize + 0.1 ? linesHeight + top : linesHeight) < viewHeight)
          drawHeight = (padding + textSize) * lineCount;
        // force draws the image even when it overflows the page.
        if ((drawHeight + top <= result) || (force))
        {
          // The image is centred in the available width and drawn at its scaled size, not at the
          // line-snapped height, so the snapped value only sets the space that is returned.
          float left = (availableWidth - drawWidth) / 2.0F;
          canvas.drawBitmap(bitmap, null, new RectF(left, top, width * scale + left, height * scale + top), paint);
        }
        // The height is returned even when the image was not drawn.
        result = drawHeight;
      }
    }
    return result;
  }

  /**
   * Turns an image reference into a bitmap. Network URLs are streamed; other paths are joined to
   * the base folder, checked to stay inside it, and extracted from the book when missing. Any
   * exception along the way switches to the default image, and a decode that gives no bitmap is
   * also replaced by it.
   */
  private static Bitmap loadBitmap(String imagePath, String chapterPath, String bookPath)
  {
    int waits = 0;
    InputStream stream;
    if (!TextUtils.isEmpty(imagePath))
    {
      try
      {
        if (URLUtil.isNetworkUrl(imagePath))
        {
          stream = DownloadClient.create(HttpMethod.get).openStream(imagePath);
        }
        else
        {
          String basePath = getBasePath(chapterPath, bookPath);
          String entryName;
          // References already under basePath are used as they are; the others get the base folder
          // prefixed.
          if (!imagePath.startsWith(basePath))
          {
            if ((!TextUtils.isEmpty(bookPath)) && (!bookPath.endsWith(".epub")) && (!bookPath.endsWith(".chm")))
            {
              // For archives, the entry's folder relative to the extraction base is prefixed. With
              // base /sd/temp/ and chapterPath /sd/temp/OEBPS/ch1.html, img.png becomes entry
              // OEBPS/img.png and path /sd/temp/OEBPS/img.png.
              String archiveBase = getBasePath(chapterPath, bookPath);
              int length = archiveBase.length();
              int lastIndexOf = chapterPath.lastIndexOf(File.separator);
              if (!archiveBase.endsWith(File.separator))
                length++;
              // Prefixes the image name with the folder of the current entry
              if (lastIndexOf + 1 > length)
              {
                lastIndexOf++;
                String folder = String.valueOf(chapterPath.substring(length, lastIndexOf));
                imagePath = new StringBuilder(folder).append(imagePath).toString();
              }
              entryName = imagePath;
            }
            else
            {
              // Books that are not archives use no entry name.
              entryName = null;
            }
            if (basePath.endsWith(File.separator))
            {
              String str = String.valueOf(basePath);
              imagePath = new StringBuilder(str).append(imagePath).toString();
            }
            else
            {
              String str = String.valueOf(basePath);
              imagePath = new StringBuilder(str).append(File.separator).append(imagePath).toString();
            }
          }
          else
          {
            entryName = null;
          }
          LogUtils.debug(imagePath);
          File file = new File(imagePath);
          // Rejects any path whose canonical form leaves basePath, such as one that climbs out
          // through ..; the exception is caught below and yields the default image.
          if ((!TextUtils.isEmpty(basePath)) && (!isInsideFolder(file, basePath)))
            throw new IOException("Image path outside of book folder: " + imagePath);
          // Extraction is attempted only when the file is missing and a book path is known.
          if ((!file.exists()) && (!TextUtils.isEmpty(bookPath)))
          {
            if (bookPath.endsWith(".epub"))
            {
              // If background extraction starts, the file is polled for, and an interrupt only
              // ends the wait early and is logged; otherwise a synchronous extract is tried.
              if (EpubFileHelper.getInstance(bookPath).extractInBackground(imagePath))
              {
                // Waits up to 30 seconds for the file to appear
                try
                {
                  for (; (!file.exists()) && (waits < 300); waits++)
                    Thread.sleep(100L);
                }
                catch (Throwable t)
                {
                  LogUtils.error(t);
                }
              }
              else if (EpubFileHelper.getInstance(bookPath).extract(imagePath))
              {
                file = new File(imagePath);
              }
            }
            else if (bookPath.endsWith(".chm"))
            {
              try
              {
                // A chm book extracts every file whose ending appears in the image endings array,
                // not only this one.
                ChmBytes.getInstance(bookPath)
                    .extractFilesByEnding(ApplicationInit.appContext.getResources().getStringArray(R.array.fileEndingImage));
              }
              catch (Exception e)
              {
                LogUtils.error(e);
              }
            }
            else
            {
              // The archive is cached in a static and reused while bookPath names the same
              // archive.
              if ((compressArchive == null) || (!bookPath.equals(compressArchivePath)))
              {
                compressArchive = CompressFileFactory.create(bookPath);
                compressArchivePath = bookPath;
              }
              compressArchive.extractFile2(entryName, false);
            }
          }
          // If extraction did not produce the file, the default image is streamed instead.
          if (file.exists())
          {
            stream = new FileInputStream(file);
          }
          else
          {
            AppSettings.getInstance();
            stream = AppSettings.openDefaultImage();
          }
        }
      }
      catch (Exception e)
      {
        AppSettings.getInstance();
        stream = AppSettings.openDefaultImage();
        LogUtils.error(e);
      }
    }
    else
    {
      // An empty imagePath leaves no stream; decoding then yields no bitmap, and the default image
      // below takes over.
      stream = null;
    }
    BitmapDrawable drawable;
    try
    {
      drawable = new BitmapDrawable(stream);
    }
    catch (Exception e)
    {
      LogUtils.error(e);
      drawable = null;
    }
    finally
    {
      // The stream is closed whether or not decoding succeeded.
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (Exception e)
        {
          LogUtils.verbose(e);
        }
      }
    }
    if ((drawable == null) || (drawable.getBitmap() == null))
    {
      try
      {
        InputStream defaultStream = AppSettings.openDefaultImage();
        drawable = new BitmapDrawable(defaultStream);
      }
      catch (Exception e)
      {
        LogUtils.error(e);
      }
    }
    drawable.setTargetDensity(density);
    return drawable.getBitmap();
  }

  /**
   * Compares canonical paths, so .. segments and links are resolved first. A separator is added to
   * the base before the prefix test, so /a/bc is not treated as inside /a/b.
   */
  private static boolean isInsideFolder(File file, String folder) throws IOException
  {
    String base = new File(folder).getCanonicalPath();
    String path = file.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return (path.equals(base)) || (path.startsWith(prefix));
  }

  /** The picture in the file at path, or null when there is none. */
  public static Drawable loadDrawable(String path)
  {
    if (TextUtils.isEmpty(path) || !new File(path).exists())
      return null;
    Bitmap bitmap = BitmapFactory.decodeFile(path);
    return bitmap == null ? null : toDrawable(bitmap);
  }

  /**
   * Reads the thumb.jpg beside image.jpg from the app's assets, decoded at half width and half
   * height (inSampleSize 2). A missing asset, a decode error, a null result or an empty path all
   * give the default_cover drawable.
   */
  public static Drawable loadThumbnail(String imagePath)
  {
    Drawable drawable = null;
    if (!TextUtils.isEmpty(imagePath))
    {
      try
      {
        String thumbPath = imagePath.replace("/image.jpg", "/thumb.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Rect outPadding = new Rect();
        drawable = toDrawable(BitmapFactory.decodeStream(ApplicationInit.appContext.getAssets().open(thumbPath), outPadding, options));
      }
      catch (Exception e)
      {
        drawable = ApplicationInit.appContext.getResources().getDrawable(R.drawable.default_cover);
      }
    }
    return drawable == null ? ApplicationInit.appContext.getResources().getDrawable(R.drawable.default_cover) : drawable;
  }

  /**
   * Reads only the image bounds without decoding pixels; a missing file or an empty path gives 0
   * by 0.
   */
  public static PageSize getImageSize(String path)
  {
    PageSize size = new PageSize(0, 0);
    if ((!TextUtils.isEmpty(path)) && (new File(path).exists()))
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      size = new PageSize(options.outWidth, options.outHeight);
    }
    return size;
  }

  /**
   * Resource id 0 gives 0 by 0; any other id gives the drawable's intrinsic width and height.
   */
  public static PageSize getResourceSize(int resId)
  {
    PageSize size = new PageSize(0, 0);
    if (resId != 0)
    {
      Drawable drawable = ApplicationInit.appContext.getResources().getDrawable(resId);
      size = new PageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
    return size;
  }

  /**
   * Must be called before drawScaledBitmap, which uses this value as the page height.
   */
  public static void setViewHeight(int height)
  {
    viewHeight = height;
  }
}
