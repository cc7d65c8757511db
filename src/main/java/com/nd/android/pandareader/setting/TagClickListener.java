/*
 * Forwards a tapped view to the grid's item click handler. The view's Integer tag is used as the
 * position, or 0 when the view has no tag.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class TagClickListener implements View.OnClickListener
{
  final ThemeSettingPanel owner;

  TagClickListener(ThemeSettingPanel owner)
  {
    this.owner = owner;
  }

  public final void onClick(View view)
  {
    int i = 0;
    if (view.getTag() != null)
    	i = ((Integer)view.getTag()).intValue();
    this.owner.itemClickListener.onItemClick(this.owner.schemeGrid, view, i, 0L);
  }
}
