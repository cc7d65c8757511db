/*
 * Stack search that walks from the newest activity down to the oldest.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * The topmost activity of the stack that the filter accepts, left in its place; null when none does.
 */
final class FilterActivityTask extends StackTask
{
  final ActivityStack owner;
  private final ActivityFilter filter;
  FilterActivityTask(ActivityStack stack, ActivityFilter filter)
  {
    super(stack, (byte) 0);
    this.owner = stack;
    this.filter = filter;
  }

  @Override
  public final Object perform()
  {
    // A missing list or a null filter returns null before any walk.
    if ((this.owner.activities == null) || (this.filter == null))
      return null;
    for (int i = this.owner.activities.size() - 1; i >= 0; i--)
    {
      // Null entries are skipped without calling the filter; with A, B, C from the bottom and a
      // filter accepting A and C, C is returned.
      BaseActivity current = (BaseActivity) this.owner.activities.get(i);
      if ((current != null) && this.filter.accept(current))
        return current;
    }
    return null;
  }
}
