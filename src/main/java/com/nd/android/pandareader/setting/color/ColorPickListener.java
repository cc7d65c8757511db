/*
 * Handles a pick in a ColorSetting list dialog. The picked index selects an entry of
 * ColorSetting.colorValues, which is saved with that index through AppSettings. The value label
 * and preview are then refreshed and the dialog closes.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

import com.nd.android.pandareader.setting.AppSettings;

final class ColorPickListener
    implements android.content.DialogInterface.OnClickListener
{

    ColorPickListener(ColorSetting dialog)
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        AppSettings.getInstance().setTypeface(ColorSetting.colorValues[i], i);
        dialog.valueText.setText(AppSettings.getInstance().getTypeface());
        dialog.previewView.invalidate();
        dialogInterface.dismiss();
    }

    final ColorSetting dialog;
}
