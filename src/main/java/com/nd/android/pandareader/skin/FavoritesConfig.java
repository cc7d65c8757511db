/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * FavoritesActivity: no view list of its own, so the whole screen is skinned.
 */
public class FavoritesConfig extends LayoutConfig
{
    protected FavoritesConfig()
    {
        super(true, null);
    }
}
