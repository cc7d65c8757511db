package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

/**
 * Only closes the dialog. No setting is changed, and the stored ColorSetting is not used.
 */
final class DismissListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissListener(ColorSetting colorsetting)
    {
        super();
        setting = colorsetting;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    final ColorSetting setting;
}
