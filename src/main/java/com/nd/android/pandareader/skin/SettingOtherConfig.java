/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * SettingOther: no view list of its own, so the whole screen is skinned.
 */
public class SettingOtherConfig extends LayoutConfig
{
    protected SettingOtherConfig()
    {
        super(true, null);
    }
}
