package com.nd.android.pandareader.skin;

/**
 * Skin of the share menu dialog: no view list of its own, so every view under the given root is skinned.
 */
public class ShareMenuKey extends LayoutConfig
{
    protected ShareMenuKey()
    {
        super(false, null);
    }
}
