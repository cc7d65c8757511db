/*
 * Read-only stack query run through StackTask.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Returns the activity on top of the stack without removing it, or null when the stack is empty.
 */
final class CurrentActivityTask extends StackTask
{
  final ActivityStack owner;

  CurrentActivityTask(ActivityStack stack)
  {
    super(stack, (byte) 0);
    this.owner = stack;

  }

  @Override
  public final Object perform()
  {
    // A null list and an empty one are both checked before peek, so either gives null.
    return (this.owner.activities != null) && (!this.owner.activities.isEmpty()) ? (BaseActivity) this.owner.activities.peek() : null;
  }
}
