/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * CartoonOnlineActivity: no view list of its own, so the whole screen is skinned.
 */
public class CartoonOnlineConfig extends LayoutConfig
{
    protected CartoonOnlineConfig()
    {
        super(true, null);
    }
}
