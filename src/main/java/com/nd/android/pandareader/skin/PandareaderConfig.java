/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * Pandareader: no view list of its own, so the whole screen is skinned.
 */
public class PandareaderConfig extends LayoutConfig
{
    protected PandareaderConfig()
    {
        super(true, null);
    }
}
