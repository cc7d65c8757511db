/*
 * Stack query by index, run through StackTask like the other activity-stack tasks.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Returns the activity at a position counted from the bottom of the stack, or null outside it.
 */
final class ActivityAtTask extends StackTask
{
  final ActivityStack owner;
  private final int index;
  ActivityAtTask(ActivityStack stack, int index)
  {
    super(stack, (byte) 0);
    this.owner = stack;
    this.index = index;
  }

  @Override
  public final Object perform()
  {
    // A null list, a negative index, or one at or past the size all give null instead of an
    // exception; with three activities, index 2 is the top one.
    return (this.owner.activities != null) && (this.index >= 0) && (this.index < this.owner.activities.size()) ? (BaseActivity) this.owner.activities.get(this.index) : null;
  }
}
