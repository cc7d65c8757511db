/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * SettingTypeSet: no view list of its own, so the whole screen is skinned.
 */
public class SettingTypeSetConfig extends LayoutConfig
{
    protected SettingTypeSetConfig()
    {
        super(true, null);
    }
}
