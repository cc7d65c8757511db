/*
 * Dialog button handler whose only action is to dismiss the dialog it was clicked in, whatever
 * button index is passed.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class DismissListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissListener(ColorSetting setting)
    {
        super();
        this.setting = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        dialog.dismiss();
    }

    final ColorSetting setting;
}
