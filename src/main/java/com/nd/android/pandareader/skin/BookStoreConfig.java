/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * BookStoreActivity: no view list of its own, so the whole screen is skinned.
 */
public class BookStoreConfig extends LayoutConfig
{
    protected BookStoreConfig()
    {
        super(true, null);
    }
}
