/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * BookShopActivity: no view list of its own, so the whole screen is skinned.
 */
public class BookShopConfig extends LayoutConfig
{
    protected BookShopConfig()
    {
        super(true, null);
    }
}
