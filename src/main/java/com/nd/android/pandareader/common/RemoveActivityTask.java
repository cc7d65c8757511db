package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Despite the class name, it only calls getActivityOf and returns its result.
 */
final class RemoveActivityTask extends StackTask
{
  final ActivityStack stack2;
  private final BaseActivity activity;

  RemoveActivityTask(ActivityStack paramActivityStack, BaseActivity paramBaseActivity)
  {
    super(paramActivityStack, (byte) 0);
    this.stack2 = paramActivityStack;
    this.activity = paramBaseActivity;
  }

  @Override
  public final Object perform()
  {
    // The result is whatever getActivityOf yields for this activity.
    return this.stack2.getActivityOf(this.activity);
  }
}
