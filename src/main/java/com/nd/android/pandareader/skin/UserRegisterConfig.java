/*
 * Hands LayoutConfig the flag true and a null view list, with no other members.
 */
package com.nd.android.pandareader.skin;

/**
 * UserRegisterActivity: no view list of its own, so the whole screen is skinned.
 */
public class UserRegisterConfig extends LayoutConfig
{
    protected UserRegisterConfig()
    {
        super(true, null);
    }
}
