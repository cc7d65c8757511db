/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * BookSelectActivity: no view list of its own, so the whole screen is skinned.
 */
public class BookSelectConfig extends LayoutConfig
{
    protected BookSelectConfig()
    {
        super(true, null);
    }
}
