/*
 * Resolves day or night themed resources by prefixing a base name with "dn_day_" or "dn_night_"
 * and looking it up by name in the application package, with a default id as fallback. The color
 * and drawable helpers build on that lookup, and applySeekBarTheme uses both to restyle a SeekBar.
 * Every lookup goes through ApplicationInit.appContext, which must already be set.
 */
package com.nd.android.pandareader.common;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

/**
 * 主题的资源定义和获取
 */
public final class ThemeResources {

    /**
     * 获取主题资源ID，资源名为"dn_day_"或"dn_night_"加上source
     *
     * @param type
     *            ，资源类型，如"drawable"、"color"
     * @param source
     *            ，资源名，如"windowbg"
     * @param defId
     *            ，缺省的资源ID
     * @param theme
     *            ，true为日间主题，false为夜间主题
     * @return
     */
    public static int getThemeResourceId(String type, String source, int defId, boolean theme) {
        // For example, source "windowbg" becomes "dn_day_windowbg" when theme is true and
        // "dn_night_windowbg" when it is false.
        String name = source;
        if (theme == true)
            name = "dn_" + "day_" + name;
        else
            name = "dn_" + "night_" + name;
        int id = ApplicationInit.appContext.getResources().getIdentifier(name, type,
                ApplicationInit.appContext.getPackageName());
        // getIdentifier returns 0 when no such resource exists, and defId is then returned, which
        // may itself be 0.
        return id != 0 ? id : defId;
    }

    public static int getThemeColor(String source, boolean theme) {

        int res = 0;
        // A null or empty source, or a missing themed color, returns 0, which as an ARGB value is
        // fully transparent.
        if (!TextUtils.isEmpty(source)) {
            int id = getThemeResourceId("color", source, 0, theme);
            if (0 != id) {
                res = ApplicationInit.appContext.getResources().getColor(id);
            }
        }
        return res;
    }

    /**
     * 获取主题Drawable
     *
     * @param source,
     *            "windowbg"
     * @return
     */
    public static Drawable getThemeDrawable(String source, int defId, boolean theme) {

        Drawable res = null;
        // Tries the themed drawable first, then defId if it is non-zero; a null or empty source
        // returns null even when defId is set.
        if (!TextUtils.isEmpty(source)) {
            int id = getThemeResourceId("drawable", source, 0, theme);
            if (0 != id) {
                res = ApplicationInit.appContext.getResources().getDrawable(id);
            } else if (defId != 0) {
                res = ApplicationInit.appContext.getResources()
                        .getDrawable(defId);
            }
        }
        return res;
    }

    public static void applySeekBarTheme(SeekBar seekBar, boolean theme) {
        Drawable progressDw = ThemeResources.getThemeDrawable("seekbar_style",
                R.drawable.seekbar_style, theme);
        int id = ThemeResources.getThemeResourceId("drawable", "seekbar_thumb",
                R.drawable.seekbar_thumb, theme);
        if (seekBar != null) {
            // Padding is captured before the drawables are swapped and reapplied afterwards, so
            // the seek bar keeps its original padding.
            Rect padding = new Rect();
            padding.left = seekBar.getPaddingLeft();
            padding.top = seekBar.getPaddingTop();
            padding.right = seekBar.getPaddingRight();
            padding.bottom = seekBar.getPaddingBottom();

            if (!BitmapUtils.isDrawableInvalid(progressDw)) {
                // The new progress drawable takes the current one's bounds so it draws in the same
                // area before the next layout.
                Rect bounds = seekBar.getProgressDrawable().getBounds();
                progressDw.setBounds(bounds.left, bounds.top, bounds.right,
                        bounds.bottom);
                seekBar.setProgressDrawable(progressDw);
            }
            // The id is looked up with seekbar_thumb as its default, and the thumb is sized to its
            // intrinsic width and height before being set.
            if (id > 0) {
                Drawable thumb = ApplicationInit.appContext.getResources().getDrawable(id);
                thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
                seekBar.setThumb(thumb);
                seekBar.setThumbOffset((int) ApplicationInit.appContext.getResources().getDimension(R.dimen.seekbar_thumb_offset));
            }
            int newHeight = (int) ApplicationInit.appContext.getResources().getDimension(R.dimen.seekbar_height);
            // Sets both the minimum and maximum height fields, by name, to the seekbar_height
            // dimension so the bar has one fixed height.
            ReaderUtils.setProgressBarField(seekBar, "mMinHeight", newHeight);
            ReaderUtils.setProgressBarField(seekBar, "mMaxHeight", newHeight);

            seekBar.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            CaptionTextHelper.applyCaptionStyle((ProgressBar) seekBar);
            // Requests a layout and a redraw so the new height, padding and drawables take effect.
            seekBar.requestLayout();
            seekBar.invalidate();
        }
    }


    public static int getResourceId(String type, String source, int defId, boolean theme) {
        return getThemeResourceId(type, source, defId, theme);
    }
}
