/*
 * Cuts a page bitmap into rectangles, each a stretch of one text line about parseWidth wide at
 * most. parseRects calls findTextLines at nextRow, which loads a band of up to parseHeight rows,
 * derives an edge threshold and finds the text rows, then passes them to splitLineRects, which
 * cuts each line at columns crossed by no vertical edge. pixels, grayDone and nextRow are shared
 * by these methods, so their calls must not overlap.
 */
package com.nd.android.pandareaderlib.parser.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

public final class BitmapLineSplitter
{
  private int[] pixels = null;
  /**
   * Marks entries past column 99 that are already gray, so none is converted twice; it is reset
   * for every band.
   */
  private boolean[] grayDone = null;
  private int bitmapHeight;
  private int bitmapWidth;
  private int parseHeight;
  private int parseWidth;
  /**
   * First row of the next band; findTextLines moves it to the end of the last line it kept.
   */
  private int nextRow;
  private Bitmap bitmap = null;

  public BitmapLineSplitter(Bitmap bitmap, int parseWidth, int parseHeight)
  {
    this.bitmap = bitmap;
    bitmapHeight = this.bitmap.getHeight();
    bitmapWidth = this.bitmap.getWidth();
    this.parseHeight = parseHeight;
    this.parseWidth = parseWidth;
    LogUtils.error("bitmapHeight=" + bitmapHeight);
    LogUtils.error("bitmapWidth=" + bitmapWidth);
    LogUtils.error("parseHeight=" + this.parseHeight);
    LogUtils.error("parseWidth=" + parseWidth);
    // If the allocation fails, garbage collection is requested and the allocation is retried once;
    // a second failure propagates to the caller.
    try {
        pixels = new int[bitmapWidth * this.parseHeight];
    } catch (Throwable e) {
        LogUtils.error(e);
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        pixels = new int[bitmapWidth * this.parseHeight];
    }
  }

  /**
   * Returns the line groups for the band at startRow, or null when startRow is past the bitmap, no
   * line is found, or the first band fails the height check. Only the first 100 columns locate
   * lines, so the bitmap must be at least that wide.
   */
  private ArrayList findTextLines(int startRow)
  {
      if (startRow >= bitmapHeight)
      {
          return null;
      }

      // The last band takes only the rows left: height 1000, parseHeight 300 and startRow 800 give
      // 200 rows.
      int rowCount = parseHeight;
      if (startRow + parseHeight >= bitmapHeight)
      {
          rowCount = bitmapHeight - startRow;
      }

      bitmap.getPixels(pixels, 0, bitmapWidth, 0, startRow, bitmapWidth, rowCount);
      grayDone = new boolean[pixels.length];

      ArrayList lineList = new ArrayList();

      // convert the first 100 columns of every row to grayscale
      for (int i = 0; i < rowCount; ++i)
      {
          for (int j = 0; j < 100; ++j)
          {
              pixels[(bitmapWidth * i + j)] &= 16777215;
              int tmpGray = pixels[(bitmapWidth * i + j)];
              int r = (tmpGray >> 16 & 0xFF);
              int g = (tmpGray >> 8 & 0xFF);
              int b = (tmpGray & 0xFF);
              // Fixed-point luminance: the weights sum to 65536, so the shift keeps every result
              // in 0 to 255, a valid index into statistic.
              tmpGray = (19595 * r + 38469 * g + 7472 * b) >> 16;
              pixels[(bitmapWidth * i + j)] = tmpGray;
          }
      }

    int[] statistic = new int[256];

    int graylimit = 0;
    for (int i = 0; i < rowCount; ++i)
    {
        // Column j becomes the absolute difference to column j+1, which is read before it is
        // overwritten because j rises; statistic counts how often each difference occurs.
        for (int j = 0; j < 99; ++j)
        {
          int n = Math.abs(pixels[(bitmapWidth * i + j + 1)] - pixels[(i * bitmapWidth + j)]);
          pixels[(bitmapWidth * i + j)] = n;
          ++statistic[n];
        }
    }

    // the threshold is the smallest difference that covers 90% of neighbouring pixels
    int sum = rowCount * 99;
    int count = 0;
    // With 200 rows, sum is 19800, so graylimit is the first value at which the running count
    // reaches 17820.
    for (int i = 0; i <= 255; ++i) {
      count += statistic[i];
      float x = (float) count / sum;
      double _90percent = 0.9;

      if (x >= _90percent)
      {
        graylimit = i;
        break;
      }
    }

    System.gc();

    boolean inLine = false;
    boolean rowBlank = false;
    int line_start = 0;
    // A row with any difference above graylimit opens a line, and the next all-quiet row closes it
    // with end at that row. A line still open when the band ends is not recorded.
    for (int i = 0; i < rowCount; ++i) {
      int j = 0;
      while (j < 99) {
        int tmpGray = pixels[(bitmapWidth * i + j)];
        if (tmpGray <= graylimit) {
          ++j;
          rowBlank = true;
          continue;
        }
        if (!inLine) {
          inLine = true;
          line_start = i;
        }
        rowBlank = false;
        break;
      }

      if ((!rowBlank) || (!inLine))
        continue;
      inLine = false;
      LineInfo line = new LineInfo();
      line.end = i;
      line.start = line_start;
      line.height = (i - line_start);
      lineList.add(line);
    }

    int lineCount = lineList.size();

    if (lineCount == 0)
    {
        return null;
    }
    int sum_height = 0;

    for (int j = 0; j < lineCount; ++j) {
        sum_height += ((LineInfo) lineList.get(j)).height;
    }

    int lineHeight = sum_height / lineCount;

    int offset = 10;
    int minHeight = 15;
    int maxHeight = 25;

    // Only the first band is checked: an average height outside 15 to 25 rejects the whole bitmap.
    if ((startRow == 0) && ((lineHeight < minHeight || lineHeight > maxHeight))) {
      return null;
    }

    // Removes lines more than offset rows shorter than the average, stepping j back so no entry is
    // skipped. Heights 24, 24 and 3 average 17, so the 3-row line is removed.
    for (int j = 0; j < lineCount; ++j) {
        if (((LineInfo) lineList.get(j)).height < lineHeight - offset) {
            lineList.remove(j);
            --lineCount;
            --j;
        }
    }

    if ((lineCount == 0) && (startRow == 0)) {
      return null;
    }

    // A line ends on a later row than it starts, so end is at least 1 and each band starts further
    // down.
    nextRow = (startRow + ((LineInfo) lineList.get(lineCount - 1)).end);

    return splitLineRects(lineList, startRow, graylimit);
  }

  /**
   * Returns groups of Rects in bitmap coordinates. When offsetPos carries a tail width over from
   * the line above, a line's first piece joins the previous group, so one line's right end and the
   * next line's start form one group.
   */
  private ArrayList splitLineRects(ArrayList lines, int startYOffset, int graylimit)
  {
      int min_gap;

      int line_cnt = lines.size();
      int offsetPos = 0;
      ArrayList rects = new ArrayList();

      if (line_cnt > 0)
      {
          int sum_space = 0;

          for (int i = 0; i < line_cnt - 1; ++i) {
              sum_space += ((LineInfo) lines.get(i + 1)).end - ((LineInfo) lines.get(i)).start;
          }

          min_gap = sum_space / line_cnt;
      }
      else
      {
          min_gap = 0;
      }

      for (int line_id = 0; line_id < line_cnt; ++line_id) {
        int last_offsetPos = 0;
        int top = ((LineInfo) lines.get(line_id)).start;
        int bot = ((LineInfo) lines.get(line_id)).end;
        int line_space = 0;
        int rightPos;

        // a wide gap above the line, or the last line, drops the width carried over from the previous line
        if ((line_id != 0 && top - ((LineInfo) lines.get(line_id - 1)).end > min_gap) || (line_id + 1 == lines.size())) {
          offsetPos = 0;
          rightPos = 0;
        } else {
          rightPos = 0;
        }

        // Steps right while a full parseWidth still fits; the first step is shortened by offsetPos
        // so the carried tail plus this piece stay within parseWidth.
        while (parseWidth + rightPos <= bitmapWidth) {
          if (line_space == 0) {
              rightPos += parseWidth - offsetPos;
          } else {
              rightPos += parseWidth;
          }

          // move left until a column without vertical edges is found
          for (int col = rightPos; col >= last_offsetPos; --col) {
              // A column is clear when no row is brighter than the row above it by more than
              // graylimit; the search stops at the previous cut.
              boolean rightPosFound = true;

              // Columns past 99 turn gray only when the search reaches them; findTextLines already
              // rewrote the first 100 columns.
              if (col > 99 && !grayDone[bitmapWidth * top + col]) {
                  grayDone[bitmapWidth * top + col] = true;
                  pixels[(bitmapWidth * top + col)] &= 16777215;
                  int tmpGray = pixels[(bitmapWidth * top + col)];
                  int r = (tmpGray >> 16 & 0xFF);
                  int g = (tmpGray >> 8 & 0xFF);
                  int b = (tmpGray & 0xFF);
                  tmpGray = (19595 * r + 38469 * g + 7472 * b) >> 16;
                  pixels[(bitmapWidth * top + col)] = tmpGray;
              }

              for (int row = top + 1; row <= bot; ++row) {
                  if (col > 99 && !grayDone[bitmapWidth * row + col]) {
                      grayDone[bitmapWidth * row + col] = true;
                      pixels[(bitmapWidth * row + col)] &= 16777215;
                      int tmpGray = pixels[(bitmapWidth * row + col)];
                      int r = (tmpGray >> 16 & 0xFF);
                      int g = (tmpGray >> 8 & 0xFF);
                      int b = (tmpGray & 0xFF);
                      tmpGray = (19595 * r + 38469 * g + 7472 * b) >> 16;
                      pixels[(bitmapWidth * row + col)] = tmpGray;
                  }

                  if (pixels[(bitmapWidth * row + col)] - pixels[((row - 1) * bitmapWidth + col)] > graylimit) {
                      rightPosFound = false;
                      break;
                  }
              }

              // The cut lands one column left of the clear column; if none is found, rightPos
              // keeps the stepped value.
              if (rightPosFound) {
                  rightPos = col - 1;
                  break;
              }
          }

          Rect rect = new Rect(last_offsetPos, startYOffset + top, rightPos, startYOffset + bot);

          if (offsetPos == 0)
          {
              ArrayList rectArray = new ArrayList();

              rectArray.add(rect);
              rects.add(rectArray);
          }
          else {
              offsetPos = 0;
              ((ArrayList) rects.get(rects.size() - 1)).add(rect);
          }
          last_offsetPos = rightPos;

          ++line_space;
        }

        // The remainder narrower than parseWidth ends just right of its rightmost edge column,
        // found by scanning leftwards from the bitmap edge.
        if (parseWidth + rightPos > bitmapWidth)
        {
          int tailRight = bitmapWidth;

          int col;
          for (col = bitmapWidth; col >= rightPos; --col) {
              boolean columnClear = true;
              if (col > 99 && !grayDone[bitmapWidth * top + col]) {
                  grayDone[bitmapWidth * top + col] = true;
                  pixels[(bitmapWidth * top + col)] &= 16777215;
                  int tmpGray = pixels[(bitmapWidth * top + col)];
                  int r = (tmpGray >> 16 & 0xFF);
                  int g = (tmpGray >> 8 & 0xFF);
                  int b = (tmpGray & 0xFF);
                  tmpGray = (19595 * r + 38469 * g + 7472 * b) >> 16;
                  pixels[(bitmapWidth * top + col)] = tmpGray;
              }
              for (int row = top + 1; row < bot; ++row)
              {
                if (col > 99 && !grayDone[bitmapWidth * row + col]) {
                    grayDone[bitmapWidth * row + col] = true;
                    pixels[(bitmapWidth * row + col)] &= 16777215;
                    int tmpGray = pixels[(bitmapWidth * row + col)];
                    int r = (tmpGray >> 16 & 0xFF);
                    int g = (tmpGray >> 8 & 0xFF);
                    int b = (tmpGray & 0xFF);
                    tmpGray = (19595 * r + 38469 * g + 7472 * b) >> 16;
                    pixels[(bitmapWidth * row + col)] = tmpGray;
                }

                int tmpGray1 = pixels[(bitmapWidth * row + col)];
                int tmpGray2 = pixels[(bitmapWidth * (row - 1) + col)];
                if (tmpGray1 - tmpGray2 > graylimit) {
                    tailRight = col + 1;
                    columnClear = false;
                    break;
                }
              }

              if (!columnClear) break;
          }

          // When no edge is found, the loop leaves col at rightPos - 1 and the tail gets zero
          // width.
          if (col == rightPos - 1) {
            tailRight = rightPos;
          }

          Rect rect = new Rect(rightPos, startYOffset + top, tailRight, startYOffset + bot);

          ArrayList rectArray = new ArrayList();
          rectArray.add(rect);
          rects.add(rectArray);
          // The tail width carries into the next line. For example, parseWidth 300, rightPos 900
          // and tailRight 1000 give offsetPos 100, so the next line's first step covers 200
          // columns.
          offsetPos = tailRight - rightPos;
        }
      }

    System.gc();

    return rects;
  }

  /**
   * Gathers groups band after band until findTextLines returns null, and returns null only when
   * the first band yields nothing. The pixel buffer is released at the end, so one splitter serves
   * one parse.
   */
  public final ArrayList parseRects()
  {
      int passCount = 0;

      ArrayList foundRects = new ArrayList();
      ArrayList lineRects;

      while (true) {
        lineRects = findTextLines(this.nextRow);

        if (lineRects == null && passCount == 0) {
          return null;
        }
        if (lineRects == null && passCount != 0) {
          break;
        }

        int row_cnt = lineRects.size();
        // The last group of each band is left out.
        for (int jj = 0; jj < row_cnt - 1; ++jj) {
          ArrayList row_rects = (ArrayList) lineRects.get(jj);
          foundRects.add(row_rects);
        }

        ++passCount;
      }

      pixels = null;
      System.gc();

      return foundRects;
  }
}
