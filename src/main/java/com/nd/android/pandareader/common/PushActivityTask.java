package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Pushes an activity after first taking it out of its old place with takeActivityOut.
 */
final class PushActivityTask extends StackTask
{
  final ActivityStack owner;
  private final BaseActivity activity;

  PushActivityTask(ActivityStack stack, BaseActivity activity)
  {
    super(stack, (byte) 0);
    this.owner = stack;
    this.activity = activity;
  }

  @Override
  public final Object perform()
  {
    // Calls takeActivityOut on the same activity before the push, with its result discarded.
    this.owner.takeActivityOut(this.activity);
    // The count rises even when activities is null and nothing gets pushed.
    this.owner.count = (1 + this.owner.count);
    return this.owner.activities != null ? (BaseActivity)this.owner.activities.push(this.activity) : null;
  }
}
