/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * NewDownloadPanel: no view list of its own, so the whole screen is skinned.
 */
public class NewDownloadPanelConfig extends LayoutConfig
{
    protected NewDownloadPanelConfig()
    {
        super(true, null);
    }
}
