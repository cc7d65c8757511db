/*
 * Holds one skin's SkinEntry objects and colours in two maps by key. SkinPackageLoader fills them
 * through the package-private put methods, and callers read them through getEntry and getColor.
 */
package com.nd.android.pandareader.skin;

import java.util.HashMap;
import java.util.Map;

/**
 * The drawables and colours of one skin, by key.
 */
public final class SkinSet
{
    final String skinName;
    private final Map entries = new HashMap();
    private final Map colors = new HashMap();

    SkinSet(String skinName)
    {
        this.skinName = skinName;
    }

    public SkinEntry getEntry(String key)
    {
        return (SkinEntry) entries.get(key);
    }

    /**
     * 0 when the skin has no colour under the key.
     */
    public int getColor(String key)
    {
        Integer color = (Integer) colors.get(key);
        // A stored colour of 0, transparent black, looks the same as a missing key to callers.
        return color != null ? color.intValue() : 0;
    }

    final void putEntry(String key, SkinEntry entry)
    {
        entries.put(key, entry);
    }

    final void putColor(String key, int color)
    {
        colors.put(key, Integer.valueOf(color));
    }
}
