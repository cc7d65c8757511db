/*
 * Holds the Android state arrays used for skin selectors and builds a StateListDrawable from up to
 * four drawables, as SkinDrawableManager does for "selector" entries.
 */
package com.nd.android.pandareader.skin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class StateDrawableFactory
{
    public static final int[] statePressedEnabled = { android.R.attr.state_pressed, android.R.attr.state_enabled };
    public static final int[] stateEnabledFocused = { android.R.attr.state_enabled, android.R.attr.state_focused };
    public static final int[] stateEnabled = { android.R.attr.state_enabled };
    public static final int[] stateFocused = { android.R.attr.state_focused };
    public static final int[] stateSelected = { android.R.attr.state_selected };
    public static final int[] stateWindowFocused = { android.R.attr.state_window_focused };
    public static final int[] stateEmpty = new int[0];

    /**
     * StateListDrawable uses the first entry whose states all match, so the order sets priority:
     * selected, then pressed while enabled, then focused, then normal. Focused is added with and
     * without enabled so it also shows on a disabled view. Normal sits under enabled and under the
     * empty set, which matches any state. Returns null when normal is null, even if other
     * drawables are given.
     */
    public static Drawable buildStateList(Drawable normal, Drawable selected, Drawable pressed, Drawable focused)
    {
        StateListDrawable stateList = null;
        if (normal == null)
            return stateList;
        stateList = new StateListDrawable();
        if (selected != null)
            stateList.addState(stateSelected, selected);
        if (pressed != null)
            stateList.addState(statePressedEnabled, pressed);
        if (focused != null)
        {
            stateList.addState(stateEnabledFocused, focused);
            stateList.addState(stateFocused, focused);
        }
        stateList.addState(stateEnabled, normal);
        stateList.addState(stateEmpty, normal);
        return stateList;
    }
}
