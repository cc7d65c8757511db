/*
 * Forwards a long-pressed view to the grid's long-click handler with its Integer tag as position,
 * 0 if untagged, and returns whether the press was consumed.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class TagLongClickListener
  implements View.OnLongClickListener
{
  final ThemeSettingPanel owner;

  TagLongClickListener(ThemeSettingPanel owner)
  {
    this.owner = owner;
  }

  public final boolean onLongClick(View view)
  {
    int i = 0;
    if (view.getTag() != null)
    	i = ((Integer)view.getTag()).intValue();
    return this.owner.itemLongClickListener.onItemLongClick(this.owner.schemeGrid, view, i, 0L);
  }
}
