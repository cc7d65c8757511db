/*
 * Holds a view id, a value and flags in final fields that package code reads directly, with no
 * methods of its own.
 */
package com.nd.android.pandareader.skin;

/**
 * One view descriptor of a LayoutConfig: the view id, its value and its style flags.
 */
public final class SkinViewItem
{
    final int viewId;
    final int value;
    final int flags;

    public SkinViewItem(int viewId, int value, int flags)
    {
        this.viewId = viewId;
        this.value = value;
        this.flags = flags;
    }
}
