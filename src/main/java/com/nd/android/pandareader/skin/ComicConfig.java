/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * ComicActivity: no view list of its own, so the whole screen is skinned.
 */
public class ComicConfig extends LayoutConfig
{
    protected ComicConfig()
    {
        super(true, null);
    }
}
