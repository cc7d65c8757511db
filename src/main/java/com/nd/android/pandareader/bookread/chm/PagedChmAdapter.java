/*
 * Shows a window of 20 entries from another ChmIndexAdapter, with pageIndex choosing which window.
 * Positions coming from the list are page-relative rows; getIndexItem and toAbsolutePosition add
 * 20 * pageIndex to reach the source entry.
 */
package com.nd.android.pandareader.bookread.chm;

import com.nd.android.pandareader.bookread.chm.cache.index.ChmIndexAdapter;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

final class PagedChmAdapter extends ChmIndexAdapter
{
  private int initialPosition;
  private int pageIndex;
  private ChmIndexAdapter source;
  private int totalCount;

  public PagedChmAdapter(ChmIndexAdapter source)
  {
    this.itemHeight = ReaderUtils.dpToPixels(60.0F);
    this.source = source;
    this.totalCount = source.getCount();
    this.initialPosition = selectItem(source.getSelectedPosition());
  }

  @Override
  public final int getCount()
  {
    // A full page has 20 rows and the last partial page has the remainder; with 45 entries, pages
    // 0 and 1 return 20 and page 2 returns 5.
    return this.pageIndex < this.totalCount / 20 ? 20 : this.totalCount % 20;
  }

  public final int getInitialPosition()
  {
    return this.initialPosition;
  }

  @Override
  public final CHMIndex getIndexItem(int position)
  {
    return this.source.getIndexItem(position + 20 * this.pageIndex);
  }

  public final int getPageCount()
  {
    if (this.totalCount <= 0)
      return 0;
    // Ceiling division: 45 entries give (45 + 19) / 20 = 3 pages, and 40 entries give 2.
    return (this.totalCount + 20 - 1) / 20;
  }

  public final int getPageIndex()
  {
    return this.pageIndex;
  }

  public final boolean goToPage(int page)
  {
    boolean nonNegative = page >= 0;
    boolean moved = false;
    if (nonNegative)
    {
      moved = false;
      if (page < getPageCount())
      {
        selectItem(page * 20);
        moved = true;
      }
    }
    return moved;
  }

  public final boolean nextPage()
  {
    boolean moved = true;
    // For a positive count the bound equals getPageCount() - 1, so 40 entries stop at page index
    // 1.
    if (this.pageIndex < this.totalCount / 20 - (this.totalCount % 20 == 0 ? 1 : 0))
      selectItem((this.pageIndex + 1) * 20);
    else
      moved = false;
    return moved;
  }

  public final boolean previousPage()
  {
    boolean moved = true;
    if (this.pageIndex > 0)
      selectItem((this.pageIndex - 1) * 20);
    else
      moved = false;
    return moved;
  }

  /**
   * Moves to the page that holds position and returns its row; the row is highlighted only when
   * position is the source's selected position. For -1, Java division gives page 0 and row -1.
   */
  public final int selectItem(int position)
  {
    this.pageIndex = (position / 20);
    int row = position % 20;
    if (position == this.source.getSelectedPosition())
      this.selectedPosition = row;
    else
      this.selectedPosition = -1;
    return row;
  }

  public final int toAbsolutePosition(int row)
  {
    return row + 20 * this.pageIndex;
  }
}
