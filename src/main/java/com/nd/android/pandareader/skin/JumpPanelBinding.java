/*
 * Passed as a config class to SkinManager, which creates it by reflection through this protected
 * constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * Skin of the jump panel of the readers: no view list of its own, so every view under the given root is skinned.
 */
public class JumpPanelBinding extends LayoutConfig
{
    protected JumpPanelBinding()
    {
        super(false, null);
    }
}
