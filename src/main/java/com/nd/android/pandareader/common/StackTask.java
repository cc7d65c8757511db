/*
 * Base for operations on an ActivityStack. execute first clamps the shared count to the range 0 to
 * 16, trimming or clearing the activity list to match, and only then runs perform.
 */
package com.nd.android.pandareader.common;

abstract class StackTask
{
  final ActivityStack stack;

  private StackTask(ActivityStack stack)
  {
    this.stack = stack;
  }

  StackTask(ActivityStack stack, byte unused)
  {
    this(stack);
  }

  public abstract Object perform();

  public final Object execute()
  {
    // Keeps at most 16 activities on the stack
    if (this.stack.count > 16)
    {
      // Removes the oldest entries from index 0, so a count of 19 drops 3. A push in perform can
      // leave the count at 17 until the next execute.
      for (int j = -16 + this.stack.count; j > 0; j--)
      {
        if (this.stack.activities != null)
          this.stack.activities.remove(0);
      }
      this.stack.count = 16;
    }
    else if (this.stack.count <= 0)
    {
      if ((this.stack.activities != null) && (!this.stack.activities.isEmpty()))
        this.stack.activities.clear();
      this.stack.count = 0;
    }
    return perform();
  }
}
