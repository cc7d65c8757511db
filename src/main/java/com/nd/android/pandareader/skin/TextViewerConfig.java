/*
 * Passes true and a null view list up to LayoutConfig, with no members added.
 */
package com.nd.android.pandareader.skin;

/**
 * TextViewerActivity: no view list of its own, so the whole screen is skinned.
 */
public class TextViewerConfig extends LayoutConfig
{
    protected TextViewerConfig()
    {
        super(true, null);
    }
}
