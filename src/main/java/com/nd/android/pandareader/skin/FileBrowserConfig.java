/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * FileBrowser: no view list of its own, so the whole screen is skinned.
 */
public class FileBrowserConfig extends LayoutConfig
{
    protected FileBrowserConfig()
    {
        super(true, null);
    }
}
