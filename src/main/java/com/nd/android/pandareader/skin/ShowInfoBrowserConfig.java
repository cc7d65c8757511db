package com.nd.android.pandareader.skin;

/**
 * ShowInfoBrowserActivity: no view list of its own, so the whole screen is skinned.
 */
public class ShowInfoBrowserConfig extends LayoutConfig
{
    protected ShowInfoBrowserConfig()
    {
        super(true, null);
    }
}
