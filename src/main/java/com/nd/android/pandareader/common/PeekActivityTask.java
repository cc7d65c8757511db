package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Returns the top activity without removing it, or null when the stack is missing or empty.
 */
final class PeekActivityTask extends StackTask
{
  final ActivityStack stack3;

  PeekActivityTask(ActivityStack paramActivityStack)
  {
    super(paramActivityStack, (byte) 0);
    this.stack3 = paramActivityStack;
  }

  @Override
  public final Object perform()
  {
    // The empty check is needed because peek on an empty Stack throws EmptyStackException.
    return (this.stack3.activities != null) && (!this.stack3.activities.isEmpty()) ? (BaseActivity)this.stack3.activities.peek() : null;
  }
}
