/*
 * Click listener for the text-size choice dialog. It turns the chosen position into a font size,
 * shows and saves it, and redraws the preview.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

import com.nd.android.pandareader.setting.AppSettings;

final class ColorSettingClickListener
        implements android.content.DialogInterface.OnClickListener
{

    ColorSettingClickListener(ColorSetting setting)
    {
        super();
        this.setting = setting;
    }

    /**
     * `i` is the chosen list position, stored as the size index. The displayed size is index + 12,
     * so position 4 shows "16" and sets the preview to 16.
     */
    public final void onClick(DialogInterface dialog, int i)
    {
        AppSettings.getInstance().setTextSizeIndex(i);
        // The label reads the index back from `AppSettings` rather than using `i`, so it shows
        // what was actually stored.
        setting.textSizeView.setText((new StringBuilder()).append(AppSettings.getInstance().getTextSizeIndex() + 12).toString());
        setting.previewView.setTextsize(i + 12);
        AppSettings.getInstance().saveTextSize();
        // the reader lays its pages out again when it comes back (its request-1655 branch)
        AppSettings.clearDisplayCache();
        // `invalidate` makes the preview redraw with the new size. It comes after the cache clear,
        // so the page layout is reset before the redraw.
        setting.previewView.invalidate();
        dialog.dismiss();
    }

    final ColorSetting setting;
}
