/*
 * A long-press on the last grid cell first runs the normal click, so that cell's scheme is
 * applied. It then sets edit mode 1 and opens ColorPickerActivity with mode_setting 1. Presses on
 * any other cell return false, so they are not consumed.
 */
package com.nd.android.pandareader.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.setting.color.ColorPickerActivity;

final class SchemeItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final ThemeSettingPanel owner;

  SchemeItemLongClickListener(ThemeSettingPanel owner)
  {
    this.owner = owner;
  }

  public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
    boolean bool = false;

    if (((this.owner.schemeCount == 1) && (position == this.owner.schemeCount)) || ((this.owner.schemeCount > 1) && (position == this.owner.schemeCount - 1)))
    {
      // The click must come first so the picker opens on the scheme that was just applied.
      this.owner.itemClickListener.onItemClick(parent, view, position, id);
      AppSettings.getInstance().setEditMode(1);
      bool = true;
      if (this.owner.activity != null) {
        Intent intent = new Intent(this.owner.activity, ColorPickerActivity.class);
        intent.putExtra("mode_setting", 1);
        this.owner.activity.startActivity(intent);
      }
    }
    return bool;
  }
}
