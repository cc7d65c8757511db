package com.nd.android.pandareader.skin;

/**
 * SidebarActivity: no view list of its own, so the whole screen is skinned.
 */
public class SidebarConfig extends LayoutConfig
{
    protected SidebarConfig()
    {
        super(true, null);
    }
}
