/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * EyestrainActivity: no view list of its own, so the whole screen is skinned.
 */
public class EyestrainConfig extends LayoutConfig
{
    protected EyestrainConfig()
    {
        super(true, null);
    }
}
