package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * Routes a click on a tagged view to the grid click handler. The tag is the position; with no tag
 * the position is 0.
 */
final class TagClickListener implements View.OnClickListener
{
  final ThemeSettingPanel owner;

  TagClickListener(ThemeSettingPanel paramThemeSettingPanel)
  {
    this.owner = paramThemeSettingPanel;
  }

  public final void onClick(View paramView)
  {
    int i = 0;
    if (paramView.getTag() != null)
    	i = ((Integer)paramView.getTag()).intValue();
    this.owner.itemClickListener.onItemClick(this.owner.schemeGrid, paramView, i, 0L);
  }
}
