/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * ColorSetting: no view list of its own, so the whole screen is skinned.
 */
public class ColorSettingConfig extends LayoutConfig
{
    protected ColorSettingConfig()
    {
        super(true, null);
    }
}
