/*
 * A LayoutConfig made with true and no view list, and nothing else.
 */
package com.nd.android.pandareader.skin;

/**
 * SynopsisActivity: no view list of its own, so the whole screen is skinned.
 */
public class SynopsisConfig extends LayoutConfig
{
    protected SynopsisConfig()
    {
        super(true, null);
    }
}
