/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * PlugInCenterActivity: no view list of its own, so the whole screen is skinned.
 */
public class PlugInCenterConfig extends LayoutConfig
{
    protected PlugInCenterConfig()
    {
        super(true, null);
    }
}
