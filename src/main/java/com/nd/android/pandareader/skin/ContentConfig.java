/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * ContentActivity: no view list of its own, so the whole screen is skinned.
 */
public class ContentConfig extends LayoutConfig
{
    protected ContentConfig()
    {
        super(true, null);
    }
}
