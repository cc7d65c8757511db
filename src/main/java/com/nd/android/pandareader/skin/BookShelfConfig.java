/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * BookShelfActivity: no view list of its own, so the whole screen is skinned.
 */
public class BookShelfConfig extends LayoutConfig
{
    protected BookShelfConfig()
    {
        super(true, null);
    }
}
