/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * BookMarkDetailActivity: no view list of its own, so the whole screen is skinned.
 */
public class BookMarkDetailConfig extends LayoutConfig
{
    protected BookMarkDetailConfig()
    {
        super(true, null);
    }
}
