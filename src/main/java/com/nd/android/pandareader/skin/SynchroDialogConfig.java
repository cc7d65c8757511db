/*
 * Hands LayoutConfig the flag true and a null view list, and adds nothing.
 */
package com.nd.android.pandareader.skin;

/**
 * SynchroDialogActivity: no view list of its own, so the whole screen is skinned.
 */
public class SynchroDialogConfig extends LayoutConfig
{
    protected SynchroDialogConfig()
    {
        super(true, null);
    }
}
