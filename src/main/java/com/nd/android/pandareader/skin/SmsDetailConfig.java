/*
 * Passes true and a null view list to LayoutConfig, and adds nothing else.
 */
package com.nd.android.pandareader.skin;

/**
 * SmsDetailActivity: no view list of its own, so the whole screen is skinned.
 */
public class SmsDetailConfig extends LayoutConfig
{
    protected SmsDetailConfig()
    {
        super(true, null);
    }
}
