/*
 * Cancel listener for a dialog that `ColorSetting` tracks by an id; cancelling the dialog has
 * `setting` remove the dialog stored under that id.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class ColorSettingCancelListener
        implements android.content.DialogInterface.OnCancelListener
{

    ColorSettingCancelListener(ColorSetting setting, int i)
    {
        super();
        this.setting = setting;
        // The id is kept so `onCancel` removes the same dialog this listener was built for.
        dialogId = i;
    }

    public final void onCancel(DialogInterface dialog)
    {
        setting.removeDialog(dialogId);
    }

    final ColorSetting setting;
    private final int dialogId;
}
