/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * MagazineActivity: no view list of its own, so the whole screen is skinned.
 */
public class MagazineConfig extends LayoutConfig
{
    protected MagazineConfig()
    {
        super(true, null);
    }
}
