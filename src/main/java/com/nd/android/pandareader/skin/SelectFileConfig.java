/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * SelectFileActivity: no view list of its own, so the whole screen is skinned.
 */
public class SelectFileConfig extends LayoutConfig
{
    protected SelectFileConfig()
    {
        super(true, null);
    }
}
