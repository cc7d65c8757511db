/*
 * Passed as a config class to SkinManager, which creates it by reflection through this protected
 * constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * Skin of the day/night power setting dialog: no view list of its own, so every view under the given root is skinned.
 */
public class ReaderViewType extends LayoutConfig
{
    protected ReaderViewType()
    {
        super(false, null);
    }
}
