/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * DownloadPanel: no view list of its own, so the whole screen is skinned.
 */
public class DownloadPanelConfig extends LayoutConfig
{
    protected DownloadPanelConfig()
    {
        super(true, null);
    }
}
