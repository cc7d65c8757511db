/*
 * Stack removal task that hands both the search and the removal to ActivityStack.removeFromStack
 * and returns its result.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Finds the given activity from the top of the stack and takes it out; null when it is not there.
 */
final class FindActivityTask extends StackTask
{
  final ActivityStack owner;
  private final BaseActivity activity;
  FindActivityTask(ActivityStack stack, BaseActivity activity)
  {
    super(stack, (byte) 0);
    this.owner = stack;
    this.activity = activity;
  }

  @Override
  public final Object perform()
  {
    return ActivityStack.removeFromStack(this.owner, this.activity);
  }
}
