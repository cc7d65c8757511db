/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * SavePowerActivity: no view list of its own, so the whole screen is skinned.
 */
public class SavePowerConfig extends LayoutConfig
{
    protected SavePowerConfig()
    {
        super(true, null);
    }
}
