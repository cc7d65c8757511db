/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * HastenActivity: no view list of its own, so the whole screen is skinned.
 */
public class HastenConfig extends LayoutConfig
{
    protected HastenConfig()
    {
        super(true, null);
    }
}
