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

/**
 * Static bitmap helpers. The padding and density values are read once, when the class loads.
 */
public final class BitmapUtils
{
  private static int viewHeight;
  private static CompressFile compressArchive = null;
  private static String compressArchivePath = null;
  private static AppSettings settings = null;
  private static int padding = 0;
  private static int density = 0;

  static
  {
    settings = AppSettings.getInstance();
    // The line spacing is cached at class load, so later changes to the setting are not seen here.
    padding = settings.getLineSpacing();
    density = AppSettings.getTargetDensity();
  }

  public static boolean isBitmapInvalid(Bitmap paramBitmap)
  {
    // Treats null and recycled bitmaps the same way, as unusable.
    return (paramBitmap == null) || (paramBitmap.isRecycled());
  }

  public static boolean isDrawableInvalid(Drawable paramDrawable)
  {
    return isBitmapInvalid(toBitmap(paramDrawable));
  }

  /**
   * Unlike isDrawableInvalid, this returns false for null or for a drawable that is not a
   * BitmapDrawable.
   */
  public static boolean isDrawableRecycled(Drawable paramDrawable)
  {
    Bitmap localBitmap = toBitmap(paramDrawable);
    return (localBitmap != null) && (localBitmap.isRecycled());
  }

  public static Bitmap toBitmap(Drawable paramDrawable)
  {
    return (paramDrawable != null) && ((paramDrawable instanceof BitmapDrawable)) ? ((BitmapDrawable)paramDrawable).getBitmap() : null;
  }

  public static Drawable toDrawable(Bitmap paramBitmap)
  {
    return paramBitmap != null ? new BitmapDrawable(paramBitmap) : null;
  }

  /**
   * Clips the source bitmap to a rounded rectangle of the given size. The corner radius is half
   * the shorter side, so a square becomes a circle.
   */
  public static Bitmap roundBitmap(Bitmap paramBitmap, int paramInt1, int paramInt2)
  {
    Bitmap localBitmap = Bitmap.createBitmap(paramInt1, paramInt2, Bitmap.Config.ARGB_8888);
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setColor(-12434878);
    Rect localRect = new Rect(0, 0, paramInt1, paramInt2);
    RectF localRectF = new RectF(localRect);
    // Example: for a 100x60 size the radius is 30, and for 60x100 it is also 30.
    int i = paramInt2 / 2;
    if (paramInt2 > paramInt1)
      i = paramInt1 / 2;
    Canvas localCanvas = new Canvas(localBitmap);
    localCanvas.drawARGB(0, 0, 0, 0);
    localCanvas.drawRoundRect(localRectF, i, i, localPaint);
    // SRC_IN keeps source pixels only where the opaque rounded shape was drawn, which crops the
    // image to that shape.
    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    localCanvas.drawBitmap(paramBitmap, localRect, localRect, localPaint);
    localCanvas.save();
    return localBitmap;
  }

  public static void recycleBitmap(Bitmap paramBitmap)
  {
    if ((paramBitmap != null) && (!paramBitmap.isRecycled()))
      paramBitmap.recycle();
  }

  /**
   * Only detaches callbacks and never recycles bitmaps. Layers are handled recursively.
   */
  public static void recycleDrawable(Drawable paramDrawable)
  {
    if (paramDrawable != null)
    {
      if ((paramDrawable instanceof LayerDrawable))
      {
        LayerDrawable localLayerDrawable = (LayerDrawable)paramDrawable;
        int i = localLayerDrawable.getNumberOfLayers();
        for (int j = 0; j < i; j++)
          recycleDrawable(localLayerDrawable.getDrawable(j));
        return;
      }
      paramDrawable.setCallback(null);
    }
  }

  public static void recycleResource(int paramInt)
  {
    // Ids of zero or below are skipped, because 0 is never a valid resource id.
    if (paramInt > 0)
      recycleDrawableTree(ApplicationInit.appContext.getResources().getDrawable(paramInt));
  }

  /**
   * Detaches callbacks and recycles the bitmaps of BitmapDrawables, descending through layers. Any
   * bitmap shared through the resource cache becomes unusable for other users.
   */
  public static void recycleDrawableTree(Drawable paramDrawable)
  {
    if (paramDrawable != null)
    {
      if ((paramDrawable instanceof LayerDrawable))
      {
        LayerDrawable localLayerDrawable = (LayerDrawable)paramDrawable;
        int i = localLayerDrawable.getNumberOfLayers();
        for (int j = 0; j < i; j++)
          recycleDrawableTree(localLayerDrawable.getDrawable(j));
        return;
      }
      if (!(paramDrawable instanceof StateListDrawable) && (paramDrawable instanceof BitmapDrawable))
      {
        paramDrawable.setCallback(null);
        Bitmap localBitmap = toBitmap(paramDrawable);
        if ((localBitmap != null) && (!localBitmap.isRecycled()))
          localBitmap.recycle();
      }
      else
      {
        paramDrawable.setCallback(null);
      }
    }
  }

  /**
   * Picks the bitmap for the first state set, then the second, then the default empty state. It
   * returns null if the result is not a BitmapDrawable.
   */
  public static Bitmap getStateBitmap(StateListDrawable paramStateListDrawable, int[] paramArrayOfInt1, int[] paramArrayOfInt2)
  {
    Drawable localDrawable = null;
    if (paramStateListDrawable != null)
    {
      if ((paramArrayOfInt1 != null) && (paramArrayOfInt2 != null))
      {
        paramStateListDrawable.setState(paramArrayOfInt1);
        localDrawable = paramStateListDrawable.getCurrent();
        if (localDrawable == null)
        {
          paramStateListDrawable.setState(paramArrayOfInt2);
          localDrawable = paramStateListDrawable.getCurrent();
        }
      }
      else if ((paramArrayOfInt1 != null) && (paramArrayOfInt2 == null))
      {
        paramStateListDrawable.setState(paramArrayOfInt1);
        localDrawable = paramStateListDrawable.getCurrent();
      }
      else if ((paramArrayOfInt1 == null) && (paramArrayOfInt2 != null))
      {
        paramStateListDrawable.setState(paramArrayOfInt2);
        localDrawable = paramStateListDrawable.getCurrent();
      }
      // Falls back to the empty state set, which selects the drawable's default item.
      if (localDrawable == null)
      {
        paramStateListDrawable.setState(new int[0]);
        localDrawable = paramStateListDrawable.getCurrent();
      }
    }
    return toBitmap(localDrawable);
  }

  public static BitmapDrawable wrapBitmap(Bitmap paramBitmap)
  {
    BitmapDrawable localBitmapDrawable = null;
    if ((paramBitmap != null) && (!paramBitmap.isRecycled()))
    {
      localBitmapDrawable = new BitmapDrawable(paramBitmap);
      AppSettings.getInstance();
      int i = AppSettings.getTargetDensity();
      localBitmapDrawable.setTargetDensity(i);
    }
    return localBitmapDrawable;
  }

  public static Drawable createEditCover(int paramInt1, int paramInt2, Drawable paramDrawable)
  {
    // Sets the tile side to 65dp in pixels. For example, it is 130px at density 2.0.
    int i = (int)TypedValue.applyDimension(1, 65.0F, ApplicationInit.appContext.getResources().getDisplayMetrics());
    // ARGB_4444 halves memory compared with 8888, at the cost of colour depth.
    Bitmap localBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_4444);
    localBitmap.eraseColor(0);
    Canvas localCanvas = new Canvas(localBitmap);
    if ((paramDrawable != null) && (!isDrawableRecycled(paramDrawable)))
    {
      paramDrawable.setBounds(0, 0, i, i);
      paramDrawable.draw(localCanvas);
    }
    else
    {
      // With no usable cover image, paramInt2 is used as a solid background colour.
      localCanvas.drawColor(paramInt2);
    }
    Paint localPaint1 = new Paint(1);
    localPaint1.setColor(paramInt1);
    // The cross has a stroke of 10dp and arms 36dp long, centred at 35% of the height.
    int j = (int)TypedValue.applyDimension(1, 10.0F, ApplicationInit.appContext.getResources().getDisplayMetrics());
    int k = (int)TypedValue.applyDimension(1, 36.0F, ApplicationInit.appContext.getResources().getDisplayMetrics());
    localPaint1.setStrokeWidth(j);
    float f1 = k / 2.0F;
    float f2 = 0.35F * i;
    float f3 = i / 2.0F;
    // Draws a plus sign above the label
    localCanvas.drawLine(f3, f2 - f1, f3, f2 + f1, localPaint1);
    localCanvas.drawLine(f3 - f1, f2, f3 + f1, f2, localPaint1);
    float f4 = TypedValue.applyDimension(2, 14.0F, ApplicationInit.appContext.getResources().getDisplayMetrics());
    localPaint1.setTextSize(f4);
    String str = ApplicationInit.appContext.getString(R.string.edit_long_click);
    Paint localPaint2 = localPaint1;
    // The label is centred horizontally, with its baseline at 70% of the height plus one text
    // size.
    localCanvas.drawText(str, f3 - localPaint2.measureText(str) / 2.0F, f4 + i * 0.7F, localPaint1);
    return toDrawable(localBitmap);
  }

  /**
   * The scheme's font size is passed as the draw colour and its image index as the background
   * colour; these values are used exactly as createEditCover takes them.
   */
  public static Drawable getCoverDrawable(ReaderScheme paramReaderScheme)
  {
    Drawable localDrawable = null;
    if (paramReaderScheme != null)
    {
      int i = paramReaderScheme.getFontSize();
      int j = paramReaderScheme.getImageIndex();
      if (paramReaderScheme.getBackgroundType() == 1)
        localDrawable = loadThumbnail(paramReaderScheme.getImagePath());
      // Runs even when no thumbnail was loaded, so a non-null scheme always yields a tile.
      localDrawable = createEditCover(i, j, localDrawable);
    }
    return localDrawable;
  }

  /**
   * Returns the folder that image paths are resolved against. For epub, chm or empty names, this
   * is the parent of paramString1. For zip or rar it is the temp extraction folder, and for any
   * other type the path is unchanged.
   */
  public static String getBasePath(String paramString1, String paramString2)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      if ((!TextUtils.isEmpty(paramString2)) && (!paramString2.endsWith(".epub")) && (!paramString2.endsWith(".chm")))
      {
        if (paramString2.endsWith(".zip"))
          paramString1 = StoragePaths.resolveWritePath("temp/");
        else if (paramString2.endsWith(".rar"))
          paramString1 = StoragePaths.resolveWritePath("temp/");
      }
      else
      {
        // Example: "/a/b/book.epub" becomes "/a/b". A path with no separator is returned as it is.
        int i = paramString1.lastIndexOf(File.separator);
        if (i >= 0)
          paramString1 = paramString1.substring(0, i);
      }
    }
    return paramString1;
  }

  public static int getBitmapHeight(String paramString1, String paramString2, String paramString3)
  {
    Bitmap localBitmap = loadBitmap(paramString1, paramString2, paramString3);
    return localBitmap == null ? 0 : localBitmap.getHeight();
  }

  /**
   * Draws an image scaled to fit the page at vertical offset paramFloat. It returns the height the
   * image uses in layout, or 0 when the image cannot be loaded.
   */
  public static int drawScaledBitmap(Canvas paramCanvas, Paint paramPaint, String paramString1, String paramString2, String paramString3, float paramFloat, boolean paramBoolean1, boolean paramBoolean2)
  {
    Bitmap localBitmap = loadBitmap(paramString1, paramString2, paramString3);
    int result;
    if (localBitmap == null)
    {
      LogUtils.error("drawBitmap() bitmap is Null ...");
      result = 0;
    }
    else
    {
      // paramBoolean2 selects landscape, where the canvas height is used as the usable width.
      int inset = PageBitmap.getPadding();
      int availableWidth;
      if (!paramBoolean2)
      {
        paramCanvas.getHeight();
        int marginTop = TextDraw.marginTop;
        availableWidth = paramCanvas.getWidth() - inset;
      }
      else
      {
        paramCanvas.getWidth();
        int marginTop = TextDraw.marginTop;
        availableWidth = paramCanvas.getHeight() - inset;
      }
      if (AppSettings.getInstance().getPaddingMode() == 1)
      {
        Rect localRect = ReaderPadding.getPaddingRect();
        int left = localRect.left;
        availableWidth -= localRect.right + left;
      }
      // viewHeight must be set through setViewHeight first. It is 0 until then, which stops
      // scaling from producing useful sizes.
      result = viewHeight;
      int height = localBitmap.getHeight();
      int width = localBitmap.getWidth();
      // Skips images that would not fit below the current offset, unless the offset is still
      // within the first text line.
      if (!(height > result - paramFloat - 0.5) || !(paramFloat > paramPaint.getTextSize()))
      {
        int textSize = (int)paramPaint.getTextSize();
        paramPaint.getTextSize();
        // Scale is capped at 1, so images are shrunk and never enlarged. It uses the tighter of
        // the height and width limits.
        float scale = Math.min(1.0F,
            Math.min(((int)(result - paramFloat) - 5.0F - padding * 2) / height,
            (float)(availableWidth - 5 - TextDraw.marginLeft - TextDraw.marginRight) / width));
        int drawHeight = (int)(height * scale);
        int drawWidth = (int)(width * scale);
        // Rounds the image height up to whole text lines
        int lineCount = (int)((drawHeight + textSize + padding - 1.0F) / (padding + textSize));
        float linesHeight = (padding + textSize) * lineCount;
        // The snapped height is kept only if it still fits in the view, counting the offset unless
        // the offset is under one text line.
        if ((paramFloat < textSize + 0.1 ? linesHeight + paramFloat : linesHeight) < viewHeight)
          drawHeight = (padding + textSize) * lineCount;
        // paramBoolean1 forces the draw even when the image overflows the page.
        if ((drawHeight + paramFloat <= result) || (paramBoolean1))
        {
          // Centres horizontally within the usable width. The drawn rectangle uses the unsnapped
          // scaled size.
          float left = (availableWidth - drawWidth) / 2.0F;
          paramCanvas.drawBitmap(localBitmap, null, new RectF(left, paramFloat, width * scale + left, height * scale + paramFloat), paramPaint);
        }
        result = drawHeight;
      }
    }
    return result;
  }

  /**
   * Opens an image from a URL, from disk, or from the book's archive, extracting it on demand. It
   * falls back to the default image. A null path produces a drawable with no bitmap, which then
   * also falls back.
   */
  private static Bitmap loadBitmap(String paramString1, String paramString2, String paramString3)
  {
    int i = 0;
    InputStream localInputStream;
    if (!TextUtils.isEmpty(paramString1))
    {
      try
      {
        if (URLUtil.isNetworkUrl(paramString1))
        {
          localInputStream = DownloadClient.create(HttpMethod.get).openStream(paramString1);
        }
        else
        {
          String basePath = getBasePath(paramString2, paramString3);
          String entryName;
          // Relative names are resolved against the base path, and archive entries also get the
          // folder of the current chapter.
          if (!paramString1.startsWith(basePath))
          {
            if ((!TextUtils.isEmpty(paramString3)) && (!paramString3.endsWith(".epub")) && (!paramString3.endsWith(".chm")))
            {
              String archiveBase = getBasePath(paramString2, paramString3);
              int length = archiveBase.length();
              int lastIndexOf = paramString2.lastIndexOf(File.separator);
              // Accounts for the separator that will follow the base, so that length points at the
              // first character of the entry path.
              if (!archiveBase.endsWith(File.separator))
                length++;
              // Prefixes the image name with the folder of the current entry
              if (lastIndexOf + 1 > length)
              {
                lastIndexOf++;
                String folder = String.valueOf(paramString2.substring(length, lastIndexOf));
                paramString1 = new StringBuilder(folder).append(paramString1).toString();
              }
              entryName = paramString1;
            }
            else
            {
              entryName = null;
            }
            if (basePath.endsWith(File.separator))
            {
              String str = String.valueOf(basePath);
              paramString1 = new StringBuilder(str).append(paramString1).toString();
            }
            else
            {
              String str = String.valueOf(basePath);
              paramString1 = new StringBuilder(str).append(File.separator).append(paramString1).toString();
            }
          }
          else
          {
            entryName = null;
          }
          LogUtils.debug(paramString1);
          File localFile = new File(paramString1);
          // Refuses resolved paths outside the book folder, for example ones that climb out with
          // "..". The resulting IOException falls through to the default image.
          if ((!TextUtils.isEmpty(basePath)) && (!isInsideFolder(localFile, basePath)))
            throw new IOException("Image path outside of book folder: " + paramString1);
          if ((!localFile.exists()) && (!TextUtils.isEmpty(paramString3)))
          {
            if (paramString3.endsWith(".epub"))
            {
              // Background extraction is polled every 100ms, up to 300 times, which is 30 seconds
              // in total.
              if (EpubFileHelper.getInstance(paramString3).extractInBackground(paramString1))
              {
                // Waits up to 30 seconds for the file to appear
                try
                {
                  for (; (!localFile.exists()) && (i < 300); i++)
                    Thread.sleep(100L);
                }
                catch (Throwable localThrowable)
                {
                  LogUtils.error(localThrowable);
                }
              }
              else if (EpubFileHelper.getInstance(paramString3).extract(paramString1))
              {
                localFile = new File(paramString1);
              }
            }
            else if (paramString3.endsWith(".chm"))
            {
              try
              {
                ChmBytes.getInstance(paramString3)
                    .extractFilesByEnding(ApplicationInit.appContext.getResources().getStringArray(R.array.fileEndingImage));
              }
              catch (Exception localException)
              {
                LogUtils.error(localException);
              }
            }
            else
            {
              // The archive is cached in a static and reused while paramString3 names the same
              // archive.
              if ((compressArchive == null) || (!paramString3.equals(compressArchivePath)))
              {
                compressArchive = CompressFileFactory.create(paramString3);
                compressArchivePath = paramString3;
              }
              compressArchive.extractFile2(entryName, false);
            }
          }
          if (localFile.exists())
          {
            localInputStream = new FileInputStream(localFile);
          }
          else
          {
            AppSettings.getInstance();
            localInputStream = AppSettings.openDefaultImage();
          }
        }
      }
      catch (Exception localException)
      {
        AppSettings.getInstance();
        localInputStream = AppSettings.openDefaultImage();
        LogUtils.error(localException);
      }
    }
    else
    {
      localInputStream = null;
    }
    BitmapDrawable localBitmapDrawable;
    try
    {
      localBitmapDrawable = new BitmapDrawable(localInputStream);
    }
    catch (Exception localException)
    {
      LogUtils.error(localException);
      localBitmapDrawable = null;
    }
    finally
    {
      // Closes the stream on every path. The decoder has already read it fully by this point.
      if (localInputStream != null)
      {
        try
        {
          localInputStream.close();
        }
        catch (Exception localException)
        {
          LogUtils.verbose(localException);
        }
      }
    }
    if ((localBitmapDrawable == null) || (localBitmapDrawable.getBitmap() == null))
    {
      try
      {
        InputStream defaultStream = AppSettings.openDefaultImage();
        localBitmapDrawable = new BitmapDrawable(defaultStream);
      }
      catch (Exception localException)
      {
        LogUtils.error(localException);
      }
    }
    // Throws NullPointerException if the default image also failed to decode.
    localBitmapDrawable.setTargetDensity(density);
    return localBitmapDrawable.getBitmap();
  }

  /**
   * Compares canonical paths, so ".." segments and symlinks are resolved. Adding the separator
   * keeps "/a/bc" from matching the base "/a/b".
   */
  private static boolean isInsideFolder(File paramFile, String paramString) throws IOException
  {
    String base = new File(paramString).getCanonicalPath();
    String path = paramFile.getCanonicalPath();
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

  public static Drawable loadThumbnail(String paramString)
  {
    Drawable localObject = null;
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        // Loads the asset's thumb.jpg next to image.jpg at half resolution, since inSampleSize 2
        // means a quarter of the pixels.
        String str = paramString.replace("/image.jpg", "/thumb.jpg");
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inSampleSize = 2;
        Rect localRect = new Rect();
        localObject = toDrawable(BitmapFactory.decodeStream(ApplicationInit.appContext.getAssets().open(str), localRect, localOptions));
      }
      catch (Exception localException)
      {
        localObject = ApplicationInit.appContext.getResources().getDrawable(R.drawable.default_cover);
      }
    }
    // Never returns null. A missing path or a failed decode gives the default cover.
    return localObject == null ? ApplicationInit.appContext.getResources().getDrawable(R.drawable.default_cover) : localObject;
  }

  /**
   * Reads only the header for the size, so no pixel memory is allocated. A missing file gives 0x0,
   * and an undecodable file gives -1x-1 from outWidth and outHeight.
   */
  public static PageSize getImageSize(String paramString)
  {
    PageSize localPageSize = new PageSize(0, 0);
    if ((!TextUtils.isEmpty(paramString)) && (new File(paramString).exists()))
    {
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      localOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(paramString, localOptions);
      localPageSize = new PageSize(localOptions.outWidth, localOptions.outHeight);
    }
    return localPageSize;
  }

  public static PageSize getResourceSize(int paramInt)
  {
    PageSize localPageSize = new PageSize(0, 0);
    // Id 0 yields 0x0 without a resource lookup.
    if (paramInt != 0)
    {
      Drawable localDrawable = ApplicationInit.appContext.getResources().getDrawable(paramInt);
      localPageSize = new PageSize(localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight());
    }
    return localPageSize;
  }

  public static void setViewHeight(int paramInt)
  {
    viewHeight = paramInt;
  }
}
