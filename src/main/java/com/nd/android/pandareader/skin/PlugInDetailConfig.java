/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * PlugInDetailActivity: no view list of its own, so the whole screen is skinned.
 */
public class PlugInDetailConfig extends LayoutConfig
{
    protected PlugInDetailConfig()
    {
        super(true, null);
    }
}
