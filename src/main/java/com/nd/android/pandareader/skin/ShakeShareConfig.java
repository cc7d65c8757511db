package com.nd.android.pandareader.skin;

/**
 * ShakeShareActivity: no view list of its own, so the whole screen is skinned.
 */
public class ShakeShareConfig extends LayoutConfig
{
    protected ShakeShareConfig()
    {
        super(true, null);
    }
}
