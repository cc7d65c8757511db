/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * ReplyCommentActivity: no view list of its own, so the whole screen is skinned.
 */
public class ReplyCommentConfig extends LayoutConfig
{
    protected ReplyCommentConfig()
    {
        super(true, null);
    }
}
