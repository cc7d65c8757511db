package com.nd.android.pandareader.skin;

/**
 * ShakeShareObtainedActivity: no view list of its own, so the whole screen is skinned.
 */
public class ShakeShareObtainedConfig extends LayoutConfig
{
    protected ShakeShareObtainedConfig()
    {
        super(true, null);
    }
}
