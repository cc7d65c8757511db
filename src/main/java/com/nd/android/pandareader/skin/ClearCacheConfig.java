/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * ClearCacheActivity: no view list of its own, so the whole screen is skinned.
 */
public class ClearCacheConfig extends LayoutConfig
{
    protected ClearCacheConfig()
    {
        super(true, null);
    }
}
