/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * ReWardActivity: no view list of its own, so the whole screen is skinned.
 */
public class ReWardConfig extends LayoutConfig
{
    protected ReWardConfig()
    {
        super(true, null);
    }
}
