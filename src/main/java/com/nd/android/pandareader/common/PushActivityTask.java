package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Pushes an activity after first calling getActivityOf on it.
 */
final class PushActivityTask extends StackTask
{
  final ActivityStack stack4;
  private final BaseActivity activity;

  PushActivityTask(ActivityStack paramActivityStack, BaseActivity paramBaseActivity)
  {
    super(paramActivityStack, (byte) 0);
    this.stack4 = paramActivityStack;
    this.activity = paramBaseActivity;
  }

  @Override
  public final Object perform()
  {
    // Calls getActivityOf on the same activity before the push, with its result discarded.
    this.stack4.getActivityOf(this.activity);
    ActivityStack localActivityStack = this.stack4;
    // The count rises even when activities is null and nothing gets pushed.
    localActivityStack.count = (1 + localActivityStack.count);
    return this.stack4.activities != null ? (BaseActivity)this.stack4.activities.push(this.activity) : null;
  }
}
