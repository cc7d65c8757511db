/*
 * Constructs LayoutConfig with true and a null view list, and has no other members.
 */
package com.nd.android.pandareader.skin;

/**
 * SynchroShelfActivity: no view list of its own, so the whole screen is skinned.
 */
public class SynchroShelfConfig extends LayoutConfig
{
    protected SynchroShelfConfig()
    {
        super(true, null);
    }
}
