/*
 * Handles a pick in a spacing dialog. The chosen index is applied as horizontal spacing to the
 * preview and saved through AppSettings, and the label shows the stored value read back.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

import com.nd.android.pandareader.setting.AppSettings;

final class SpacingPickListener
    implements android.content.DialogInterface.OnClickListener
{

    SpacingPickListener(ColorSetting setting)
    {
        super();
        this.setting = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        setting.previewView.setH_spacing(i);
        setting.previewView.invalidate();
        AppSettings.getInstance().setHorizontalSpacing(i);
        setting.spacingText.setText((new StringBuilder()).append(AppSettings.getInstance().getHorizontalSpacing()).toString());
        // Only an index other than 2 marks the spacing as changed, so picking index 2 saves the
        // value without that mark.
        if(i != 2)
            AppSettings.getInstance().markSpacingChanged();
        dialog.dismiss();
    }

    final ColorSetting setting;
}
