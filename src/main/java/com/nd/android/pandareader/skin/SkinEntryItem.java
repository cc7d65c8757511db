/*
 * The fields are fixed at construction. getInsets, though, returns the Rect itself, so a change
 * made to it changes this item.
 */
package com.nd.android.pandareader.skin;

import android.graphics.Rect;

/**
 * One part of a skin entry: a state drawable of a selector, or a layer or set member at an index.
 */
public final class SkinEntryItem
{
    private String state;
    private String path;
    private int index;
    private Rect insets = new Rect();

    SkinEntryItem(String state, String path, int index, Rect insets)
    {
        this.state = state;
        this.path = path;
        this.index = index;
        // Null insets keep the empty Rect created above, so getInsets never returns null.
        if (insets != null)
            this.insets = insets;
    }

    public String getState()
    {
        return state;
    }

    public String getPath()
    {
        return path;
    }

    public int getIndex()
    {
        return index;
    }

    public Rect getInsets()
    {
        return insets;
    }
}
