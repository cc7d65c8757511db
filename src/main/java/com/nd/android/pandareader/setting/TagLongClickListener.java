package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * Long-press version of TagClickListener. A missing tag means position 0, and the handler's result
 * decides whether the press is consumed.
 */
final class TagLongClickListener
  implements View.OnLongClickListener
{
  final ThemeSettingPanel owner;

  TagLongClickListener(ThemeSettingPanel paramThemeSettingPanel)
  {
    this.owner = paramThemeSettingPanel;
  }

  public final boolean onLongClick(View paramView)
  {
    int i = 0;
    if (paramView.getTag() != null)
    	i = ((Integer)paramView.getTag()).intValue();
    return this.owner.itemLongClickListener.onItemLongClick(this.owner.schemeGrid, paramView, i, 0L);
  }
}
