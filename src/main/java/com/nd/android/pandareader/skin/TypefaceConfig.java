/*
 * A LayoutConfig made with true and a null view list, and nothing more.
 */
package com.nd.android.pandareader.skin;

/**
 * TypefaceActivity: no view list of its own, so the whole screen is skinned.
 */
public class TypefaceConfig extends LayoutConfig
{
    protected TypefaceConfig()
    {
        super(true, null);
    }
}
