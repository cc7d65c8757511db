package com.nd.android.pandareader.skin;

/**
 * ShareSetActivity: no view list of its own, so the whole screen is skinned.
 */
public class ShareSetConfig extends LayoutConfig
{
    protected ShareSetConfig()
    {
        super(true, null);
    }
}
