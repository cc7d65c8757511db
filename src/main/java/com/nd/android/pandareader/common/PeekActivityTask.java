/*
 * Returns the top activity of the owning stack without removing it, or null when the list is null
 * or empty; it runs through StackTask.execute, which trims the stack first.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

final class PeekActivityTask extends StackTask
{
  final ActivityStack owner;

  PeekActivityTask(ActivityStack stack)
  {
    super(stack, (byte) 0);
    this.owner = stack;
  }

  @Override
  public final Object perform()
  {
    return (this.owner.activities != null) && (!this.owner.activities.isEmpty()) ? (BaseActivity)this.owner.activities.peek() : null;
  }
}
