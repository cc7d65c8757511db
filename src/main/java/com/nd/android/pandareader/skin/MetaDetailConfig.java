/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * MetaDetailActivity: no view list of its own, so the whole screen is skinned.
 */
public class MetaDetailConfig extends LayoutConfig
{
    protected MetaDetailConfig()
    {
        super(true, null);
    }
}
