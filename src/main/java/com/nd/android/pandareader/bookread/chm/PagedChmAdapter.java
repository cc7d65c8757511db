package com.nd.android.pandareader.bookread.chm;

import com.nd.android.pandareader.bookread.chm.cache.index.ChmIndexAdapter;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

/**
 * Shows a ChmIndexAdapter 20 rows at a time; pageIndex is zero-based.
 */
final class PagedChmAdapter extends ChmIndexAdapter
{
  private int initialPosition;
  private int pageIndex;
  private ChmIndexAdapter source;
  private int totalCount;

  public PagedChmAdapter(ChmIndexAdapter paramChmIndexAdapter)
  {
    this.itemHeight = ReaderUtils.dpToPixels(60.0F);
    this.source = paramChmIndexAdapter;
    this.totalCount = paramChmIndexAdapter.getCount();
    this.initialPosition = selectItem(paramChmIndexAdapter.getSelectedPosition());
  }

  @Override
  public final int getCount()
  {
    // Full pages give 20 rows and the last gives the remainder; e.g. 45 entries give 20, 20, 5.
    // With an exact multiple, a page past the end would give 0.
    return this.pageIndex < this.totalCount / 20 ? 20 : this.totalCount % 20;
  }

  public final int getInitialPosition()
  {
    return this.initialPosition;
  }

  @Override
  public final CHMIndex getIndexItem(int paramInt)
  {
    return this.source.getIndexItem(paramInt + 20 * this.pageIndex);
  }

  public final int getPageCount()
  {
    if (this.totalCount <= 0)
      return 0;
    // Ceiling division: 45 entries give 3 pages, 40 give 2.
    return (this.totalCount + 20 - 1) / 20;
  }

  public final int getPageIndex()
  {
    return this.pageIndex;
  }

  public final boolean goToPage(int paramInt)
  {
    boolean bool = paramInt >= 0;
    boolean i = false;
    if (bool)
    {
      int j = paramInt;
      int k = getPageCount();
      i = false;
      if (j < k)
      {
        selectItem(paramInt * 20);
        i = true;
      }
    }
    return i;
  }

  public final boolean nextPage()
  {
    boolean bool = true;
    // The last page index is total/20 minus 1 when total divides by 20; e.g. 40 entries stop at
    // index 1.
    if (this.pageIndex < this.totalCount / 20 - (this.totalCount % 20 == 0 ? 1 : 0))
      selectItem((this.pageIndex + 1) * 20);
    else
      bool = false;
    return bool;
  }

  public final boolean previousPage()
  {
    boolean bool = true;
    if (this.pageIndex > 0)
      selectItem((this.pageIndex - 1) * 20);
    else
      bool = false;
    return bool;
  }

  /**
   * Moves to the page holding the absolute position and returns its row; e.g. 47 gives page 2, row
   * 7. The row is highlighted only when it is the source's selected entry.
   */
  public final int selectItem(int paramInt)
  {
    this.pageIndex = (paramInt / 20);
    int i = paramInt % 20;
    if (paramInt == this.source.getSelectedPosition())
      this.selectedPosition = i;
    else
      this.selectedPosition = -1;
    return i;
  }

  public final int toAbsolutePosition(int paramInt)
  {
    return paramInt + 20 * this.pageIndex;
  }
}
