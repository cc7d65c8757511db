/*
 * Custom view that lays out rows of rectangles cut from one source bitmap into pages and scrolls
 * them vertically. drawPages scales each line's rectangles by the text-size setting and paints
 * consecutive lines into one of three page bitmaps, stopping at the first line that overflows.
 * onDraw stacks the three bitmaps at scrollOffset, one screen below it and two screens below it.
 * moveBy shifts that offset and, on passing a boundary, redraws one bitmap and rotates the array.
 * setList, setBitmap, setTempBitmap and setHintHandler must run before initPages and moveBy.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.nd.android.pandareader.bookread.text.textpanel.PageBitmap;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageView extends View
{
  /**
   * One entry per line, each an ArrayList of Rect regions of pageBitmap, placed side by side on
   * the page.
   */
  ArrayList pageLines = null;
  private Bitmap pageBitmap = null;
  /**
   * Three page bitmaps, top to bottom on screen; onDraw draws them only when the array has length
   * 3.
   */
  private Bitmap[] pageBitmaps = null;
  /**
   * Maps a page number to the index of its first line, so moving back can restore where an earlier
   * page began.
   */
  private HashMap pageIndexMap = new HashMap();
  private boolean reachedEnd = false;
  private int screenHeight;
  /**
   * Index of the next line to lay out; drawPages moves it to the first line that did not fit.
   */
  private int startPageIndex;
  /**
   * Vertical position of the top bitmap: 0 shows bitmap 0 at the top of the screen, minus one
   * screen shows bitmap 1 there.
   */
  private int scrollOffset;
  /**
   * Number of the page held in the bottom bitmap; initPages leaves it at 3 when it starts from 0.
   */
  private int currentPage = 0;
  private Drawable background = null;
  private boolean imageTransparent = true;

  /**
   * At 3 moveBy wraps pages. drawPages lowers it to 1 when everything fitted with at most one page
   * recorded, or to 2 with two pages, which limits scrolling.
   */
  private int loadState = 3;

  /**
   * Gray level treated as background. 255 is also the starting value, and clearBackground samples
   * only while the field is 255.
   */
  private int backgroundColor = 255;
  private Handler hintHandler = null;

  public ImageView(Context context, int i)
  {
    super(context);

    this.screenHeight = i;
    LogUtils.debug("sceenHeight=" + this.screenHeight);
  }

  /**
   * Makes the background pixels of one page bitmap transparent. It converts a copy to gray levels,
   * estimates the background level from rows covered by textRects, then clears the alpha of every
   * pixel at that level.
   */
  private void clearBackground(int i, ArrayList textRects) {
    LogUtils.debug("clearBackground=" + i);

    int width = this.pageBitmaps[i].getWidth();
    int height = this.pageBitmaps[i].getHeight();
    LogUtils.debug("clearWidth=" + width);
    LogUtils.debug("clearHeight=" + height);

    int[] grayPixels = new int[width * height];
    int[] pixels = new int[width * height];
    this.pageBitmaps[i].getPixels(grayPixels, 0, width, 0, 0, width, height);
    this.pageBitmaps[i].getPixels(pixels, 0, width, 0, 0, width, height);

    int[] histogram = new int[256];
    // convert each pixel to an 8-bit gray level
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        grayPixels[(y * width + x)] &= 16777215;
        // The weights sum to 2^20 (1048576), so the shift by 20 gives a weighted average of red,
        // green and blue in 0..255; pure white gives 255*1048576>>20 = 255.
        grayPixels[(y * width + x)] = ((grayPixels[(y * width + x)] >> 16 & 0xFF) * 313524 + 
          (grayPixels[(y * width + x)] >> 8 & 0xFF) * 615514 + (grayPixels[(y * width + x)] & 
          0xFF) * 119538 >> 20);
      }
    }
    int r;
    boolean inTextRow;
    int sampleCount = 0;
    int matched = 0;
    if (this.backgroundColor == 255)
    {
      // sample the first tenth of the pixels, only in rows covered by the text rects
      sampleCount = width * height / 10;
      // Samples run in row-major order, so k1 / width is the row of sample k1, which is compared
      // with each rect's top and bottom.
      for (int k1 = 0; k1 < sampleCount; k1++) {
        inTextRow = false;
        for (r = 0; r < textRects.size(); r++) {
          if ((k1 / width < ((Rect)textRects.get(r)).top) || 
            (k1 / width > ((Rect)textRects.get(r)).bottom)) {
            continue;
          }
          inTextRow = true;
          break;
        }

        if (!inTextRow)
          continue;
        histogram[grayPixels[k1]] += 1;
        matched++;
      }

      // the brightest gray level holding at least half of the samples is taken as background
      for (int k1 = 255; k1 > 0; k1--) {
        // No sample fell inside a rect, which is also the case when textRects is empty, so 255 is
        // kept.
        if (matched == 0) {
          this.backgroundColor = 255;
          break;
        }
        // Integer test for at least half. With 1000 samples, 600 at level 240 gives 6000/1000 = 6
        // and 240 is chosen; 400 gives 4 and the search goes on. Level 0 is never tested, so if no
        // level qualifies the field stays 255.
        if (histogram[k1] * 10 / matched < 5)
          continue;
        this.backgroundColor = k1;
        break;
      }

    }

    LogUtils.error("bgColor=" + this.backgroundColor);

    System.gc();
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        if (grayPixels[(y * width + x)] == this.backgroundColor) {
          // Clearing the top byte gives the pixel zero alpha, so the view background shows through
          // when the bitmap is drawn.
          pixels[(y * width + x)] &= 16777215;
          continue;
        }
        grayPixels[(y * width + x)] |= -16777216;
      }

    }

    this.pageBitmaps[i].setPixels(pixels, 0, width, 0, 0, width, height);
  }

  /**
   * Lays out lines from startPageIndex into one bitmap. Mode 0 draws the next page into
   * pageBitmaps[0], mode 2 draws the previous page into pageBitmaps[2], and modes 3 to 5 draw into
   * bitmaps 0 to 2 for initPages. Each mode first updates currentPage and pageIndexMap.
   */
  private void drawPages(int i)
  {
    if (this.pageBitmap == null)
    {
      return;
    }
    if (i == 0)
    {
      this.currentPage++;
      // On the first visit to a page number its start is recorded; on a revisit the recorded start
      // wins, so page breaks stay the same.
      if (!this.pageIndexMap.containsKey(this.currentPage)) {
        this.pageIndexMap.put(this.currentPage, this.startPageIndex);
      }
      else
      {
        this.startPageIndex = ((Integer)this.pageIndexMap.get(this.currentPage)).intValue();
      }
    }
    else if (i == 2)
    {
      this.currentPage -= 1;
      if (this.currentPage < 2) {
        return;
      }
      // From currentPage 4 the page becomes 3, and page 1's start is loaded, since page 1 is what
      // the rotated top bitmap will show.
      this.startPageIndex = ((Integer)this.pageIndexMap.get(this.currentPage - 2)).intValue();
    }
    int bitmapIndex;
    if (i >= 3) {
      bitmapIndex = i - 3;
      this.currentPage += 1; } else {
      bitmapIndex = i;
    }

    Canvas canvas = new Canvas(this.pageBitmaps[bitmapIndex]);
    int lineCount = this.pageLines.size();
    // Lines start two line gaps below the top of the bitmap.
    int top = 2 * AppSettings.getInstance().getLineGap();
    Paint paint = new Paint(1);

    PageBitmap.clearBitmap(this.pageBitmaps[bitmapIndex]);

    // Example: a text size of 8 gives 20 and scale 1.0; a size of 30 gives 42, capped at 40, so
    // scale 2.0; sizes below 3 give 15, so scale 0.75.
    int textSize = AppSettings.getInstance().getTextSize() + 12;
    if (textSize > 40)
      textSize = 40;
    else if (textSize < 15) {
      textSize = 15;
    }
    float scale = textSize / 20.0F;
    int stopped = 0;
    Rect dest = null;
    ArrayList textRects = new ArrayList();
    for (int line = this.startPageIndex; line < lineCount; line++)
    {
      int rectCount = ((ArrayList)this.pageLines.get(line)).size();

      int left = 0;
      Rect src;
      for (int r = 0; r < rectCount; r++) {
        src = (Rect)((ArrayList)this.pageLines.get(line)).get(r);

        // Rects on one line sit left to right at the line's top, all scaled by the same factor.
        dest = new Rect(left, top, (int)(left + 
          src.width() * scale), top + 
          (int)(src.height() * scale));
        left += dest.width();

        // The first line, after the page's first, whose scaled bottom passes the bitmap height
        // becomes the start of the next page, and the loop stops before drawing it.
        if ((dest.bottom > this.pageBitmaps[bitmapIndex].getHeight()) && (line > this.startPageIndex))
        {
          this.startPageIndex = line;
          if (!this.imageTransparent) {
            clearBackground(bitmapIndex, textRects);
          }

          stopped = 1;
          break;
        }

        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        // Only the first two drawn rects are kept for background sampling.
        if (textRects.size() < 2) {
          textRects.add(dest);
        }
        canvas.drawBitmap(this.pageBitmap, src, dest, paint);
      }
      if (stopped != 0) {
        break;
      }

      // The next line starts below the last rect's scaled height plus one line gap.
      top += dest.height() + AppSettings.getInstance().getLineGap();
    }

    if ((stopped == 0) && (!this.imageTransparent)) {
      clearBackground(bitmapIndex, textRects);
    }

    // All remaining lines fitted. The end is marked, and when one or two pages were recorded
    // loadState drops so that moveBy stops wrapping.
    if (stopped == 0)
    {
      this.startPageIndex = lineCount;
      this.reachedEnd = true;
      int mapSize = this.pageIndexMap.size();
      if (mapSize < 3)
        if (mapSize <= 1)
          this.loadState = 1;
        else
          this.loadState = 2;
    }
  }

  public final void resetBackground()
  {
    this.background = null;
  }

  /**
   * Scrolls the stacked bitmaps by i pixels, with positive i moving forward. It sends hint codes:
   * 5 when blocked at the top, 1 at the end, -5 after a forward move and -1 after a backward one.
   */
  public final void moveBy(int i)
  {
    int previousOffset = this.scrollOffset;

    this.scrollOffset -= i;
    // Already at the top and moving back, so the change is undone and the start is reported.
    if ((previousOffset == 0) && (this.scrollOffset > 0) && (i < 0)) {
      this.scrollOffset += i;
      invalidate();
      this.hintHandler.sendEmptyMessage(5);
      return;
    }

    // With loadState below 3 and not 2, the offset change is kept, but no page wraps and no redraw
    // is requested here.
    if ((this.loadState < 3) && 
      (this.loadState != 2))
    {
      return;
    }

    // With two pages, forward scrolling stops once the second bitmap fills the screen.
    if ((this.loadState == 2) && (this.scrollOffset <= -this.screenHeight) && 
      (i > 0))
    {
      this.scrollOffset = -this.screenHeight;
      invalidate();
      this.hintHandler.sendEmptyMessage(1);
      return;
    }if (this.scrollOffset <= this.screenHeight * -2)
    {
      if ((this.reachedEnd) && (i > 0))
      {
        this.scrollOffset = this.screenHeight * -2;
        invalidate();
        this.hintHandler.sendEmptyMessage(1);
        return;
      }
      // drawPages(0) paints the next page into bitmap 0. The two swaps turn [A,B,C] into [B,C,A],
      // which puts the new page at the bottom. Adding one screen to the offset keeps the visible
      // content still.
      drawPages(0);
      Bitmap swap = this.pageBitmaps[0]; this.pageBitmaps[0] = this.pageBitmaps[2]; this.pageBitmaps[2] = swap;

      swap = this.pageBitmaps[0]; this.pageBitmaps[0] = this.pageBitmaps[1]; this.pageBitmaps[1] = swap;

      this.scrollOffset += this.screenHeight;
    }
    else if (this.scrollOffset >= 0)
    {
      this.reachedEnd = false;
      // currentPage 3 means the top bitmap holds page 1, so the offset stops at 0.
      if (this.currentPage == 3)
      {
        this.scrollOffset = 0;
        invalidate();
        return;
      }
      // drawPages(2) paints the previous page into bitmap 2. The swaps turn [A,B,C] into [C,A,B],
      // which puts it at the top, and the offset becomes minus one screen.
      drawPages(2);
      Bitmap swap = this.pageBitmaps[0]; this.pageBitmaps[0] = this.pageBitmaps[2]; this.pageBitmaps[2] = swap;

      swap = this.pageBitmaps[1]; this.pageBitmaps[1] = this.pageBitmaps[2]; this.pageBitmaps[2] = swap;

      this.scrollOffset = -this.screenHeight;
    }

    if (i > 0) {
      this.hintHandler.sendEmptyMessage(-5);
    }
    if (i < 0) {
      this.hintHandler.sendEmptyMessage(-1);
    }
    invalidate();
  }

  /**
   * Records pages 1 to 3 in pageIndexMap, each with the start line at that moment, and draws them
   * into bitmaps 0 to 2.
   */
  public final void initPages() {
    for (int i = 0; i < 3; i++) {
      this.pageIndexMap.put(i + 1, this.startPageIndex);
      drawPages(i + 3);
    }
  }

  /**
   * After this, drawPages returns early, because pageBitmap is null.
   */
  public final void releaseBitmap()
  {
    if (this.pageBitmap != null) {
      this.pageBitmap.recycle();
    }
    this.pageBitmap = null;
    this.background = null;
  }

  public final void releaseBackground() {
    this.background = null;
  }

  /**
   * Paints the theme background or the default color, then the three bitmaps one screen apart
   * starting at scrollOffset.
   */
  @Override
  public void onDraw(Canvas canvas)
  {
    System.gc();
    Paint paint = new Paint();
    if ((VipImage.defaultTheme != null) && 
      (!VipImage.defaultTheme.equals("")))
    {
      // The theme image is loaded from assets once and cached. If loading fails, background stays
      // null, the default color is painted, and the next draw tries again.
      if (this.background == null)
      {
        InputStream is = null;
        try {
          is = getContext().getAssets().open(VipImage.defaultTheme);
        } catch (Exception e) {
          e.printStackTrace();
        }
        this.background = Drawable.createFromStream(is, "bg.jpg");
        if (this.background != null) {
          this.background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          this.background.draw(canvas);
        } else {
          canvas.drawColor(VipImage.defaultBackgroundColor);
        }
      }
      else {
        this.background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        this.background.draw(canvas);
      }

    }
    else
    {
      canvas.drawColor(VipImage.defaultBackgroundColor);
    }

    if ((this.pageBitmaps != null) && (this.pageBitmaps.length == 3)) {
      canvas.drawBitmap(this.pageBitmaps[0], 0.0F, this.scrollOffset, paint);
      canvas.drawBitmap(this.pageBitmaps[1], 0.0F, this.scrollOffset + this.screenHeight, 
        paint);
      canvas.drawBitmap(this.pageBitmaps[2], 0.0F, this.scrollOffset + this.screenHeight * 2, 
        paint);
    }
  }

  @Override
public void setBackground(Drawable drawable) {
    this.background = drawable;
  }

  public void setBitmap(Bitmap bitmap) {
    this.pageBitmap = bitmap;
  }

  public void setHintHandler(Handler handler) {
    this.hintHandler = handler;
  }

  public void setImageIsTransparent(boolean transparent) {
    this.imageTransparent = transparent;
  }

  public void setList(ArrayList list) {
    this.pageLines = list;
  }

  public void setTempBitmap(Bitmap[] bitmaps) {
    this.pageBitmaps = bitmaps;
  }

  /**
   * Sets scrollOffset directly; onDraw uses it at the next draw.
   */
  public void setTempBitmapDrawStart(int start) {
    this.scrollOffset = start;
  }
}
