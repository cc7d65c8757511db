/*
 * SkinSet creates entries through the package-private constructor and appends items in order with
 * addItem. getItems returns that same live list, so a reader sees later additions, and a change
 * made through it changes the entry itself.
 */
package com.nd.android.pandareader.skin;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawable of a skin: a single path, or a "selector", "layer", "set" or "scale" made of items.
 */
public final class SkinEntry
{
    final SkinSet owner;
    private final String type;
    private final String path;
    private final List items = new ArrayList();

    SkinEntry(SkinSet owner, String type, String path)
    {
        this.owner = owner;
        this.type = type;
        this.path = path;
    }

    public String getType()
    {
        return type;
    }

    public String getPath()
    {
        return path;
    }

    public List getItems()
    {
        return items;
    }

    final void addItem(SkinEntryItem item)
    {
        items.add(item);
    }
}
