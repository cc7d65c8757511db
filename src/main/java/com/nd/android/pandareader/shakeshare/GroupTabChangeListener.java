/*
 * Reacts to tab switches in the share group by hiding the menu first. For any tab but index 2 it
 * reopens the share activity with the tab index in its extras; index 2 shows the mine tab instead.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Bundle;

import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

final class GroupTabChangeListener extends TabChangeListener
{
  final ShakeShareGroup group;

  GroupTabChangeListener(ShakeShareGroup group)
  {
    this.group = group;
  }

  @Override
  public final void onTabChanged(TabGroup tabGroup, int index)
  {
    this.group.hideMenu();
    if (index != 2)
    {
      Bundle extras = this.group.getIntent().getExtras();
      // An intent without extras gets a fresh bundle, so the tab index can still be passed.
      if (extras == null)
        extras = new Bundle();
      extras.putInt("tag_tab", index);
      this.group.openActivityByName(ShakeShareActivity.class.getSimpleName(), ShakeShareActivity.class, extras, 537001984);
    }
    else
    {
      this.group.showMineTab();
    }
  }
}
