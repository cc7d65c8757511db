/*
 * Passes false and a null view list to LayoutConfig, and adds nothing else.
 */
package com.nd.android.pandareader.skin;

/**
 * Skin of the top bar of the readers: no view list of its own, so every view under the given root is skinned.
 */
public class TopBarBinding extends LayoutConfig
{
    protected TopBarBinding()
    {
        super(false, null);
    }
}
