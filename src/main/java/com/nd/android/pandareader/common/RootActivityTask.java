/*
 * A StackTask whose perform looks into the activities list of the ActivityStack it was built with
 * and hands back the activity stored first in that list.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Returns the activity at the bottom of the stack, or null when the stack is empty.
 */
final class RootActivityTask extends StackTask
{
  final ActivityStack owner;

  RootActivityTask(ActivityStack stack)
  {
    super(stack, (byte) 0);
    this.owner = stack;

  }

  @Override
  public final Object perform()
  {
    // A null list and an empty list both give null; otherwise element 0 is cast to BaseActivity.
    return (this.owner.activities != null) && (!this.owner.activities.isEmpty()) ? (BaseActivity) this.owner.activities.get(0) : null;
  }
}
