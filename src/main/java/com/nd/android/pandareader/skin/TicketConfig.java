/*
 * A LayoutConfig built with the flag true and a null view list.
 */
package com.nd.android.pandareader.skin;

/**
 * TicketActivity: no view list of its own, so the whole screen is skinned.
 */
public class TicketConfig extends LayoutConfig
{
    protected TicketConfig()
    {
        super(true, null);
    }
}
