package com.nd.android.pandareader.skin;

/**
 * ShakeShareGroup: no view list of its own, so the whole screen is skinned.
 */
public class ShakeShareGroupConfig extends LayoutConfig
{
    protected ShakeShareGroupConfig()
    {
        super(true, null);
    }
}
