/*
 * A LayoutConfig for its screen, built with true and a null view list.
 */
package com.nd.android.pandareader.skin;

/**
 * UserLoginActivity: no view list of its own, so the whole screen is skinned.
 */
public class UserLoginConfig extends LayoutConfig
{
    protected UserLoginConfig()
    {
        super(true, null);
    }
}
