/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * CommentActivity: no view list of its own, so the whole screen is skinned.
 */
public class CommentConfig extends LayoutConfig
{
    protected CommentConfig()
    {
        super(true, null);
    }
}
