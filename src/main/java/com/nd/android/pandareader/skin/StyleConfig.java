/*
 * A LayoutConfig for its screen, built with true and no view list.
 */
package com.nd.android.pandareader.skin;

/**
 * StyleActivity: no view list of its own, so the whole screen is skinned.
 */
public class StyleConfig extends LayoutConfig
{
    protected StyleConfig()
    {
        super(true, null);
    }
}
