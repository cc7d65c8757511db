package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Takes the activity out of the stack through takeActivityOut and returns its result.
 */
final class RemoveActivityTask extends StackTask
{
  final ActivityStack owner;
  private final BaseActivity activity;

  RemoveActivityTask(ActivityStack stack, BaseActivity activity)
  {
    super(stack, (byte) 0);
    this.owner = stack;
    this.activity = activity;
  }

  @Override
  public final Object perform()
  {
    // The result is whatever takeActivityOut yields for this activity.
    return this.owner.takeActivityOut(this.activity);
  }
}
