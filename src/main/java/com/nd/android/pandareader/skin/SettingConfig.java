/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * Setting: no view list of its own, so the whole screen is skinned.
 */
public class SettingConfig extends LayoutConfig
{
    protected SettingConfig()
    {
        super(true, null);
    }
}
