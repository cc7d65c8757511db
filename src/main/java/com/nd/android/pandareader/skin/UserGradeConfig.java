/*
 * Constructs LayoutConfig with true and no view list, and adds no members.
 */
package com.nd.android.pandareader.skin;

/**
 * UserGradeActivity: no view list of its own, so the whole screen is skinned.
 */
public class UserGradeConfig extends LayoutConfig
{
    protected UserGradeConfig()
    {
        super(true, null);
    }
}
