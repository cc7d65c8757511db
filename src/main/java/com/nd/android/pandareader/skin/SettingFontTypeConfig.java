/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * SettingFontType: no view list of its own, so the whole screen is skinned.
 */
public class SettingFontTypeConfig extends LayoutConfig
{
    protected SettingFontTypeConfig()
    {
        super(true, null);
    }
}
