/*
 * Passed as a config class to SkinManager, which creates it by reflection through this protected
 * no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * Skin of the listen panel of the text reader: no view list of its own, so every view under the given root is skinned.
 */
public class ListenPanelSkinTarget extends LayoutConfig
{
    protected ListenPanelSkinTarget()
    {
        super(false, null);
    }
}
