/*
 * A LayoutConfig built with false and a null view list, with no further members.
 */
package com.nd.android.pandareader.skin;

/**
 * Skin of the tool bar of the picture viewer: no view list of its own, so every view under the given root is skinned.
 */
public class ToolbarSkinType extends LayoutConfig
{
    protected ToolbarSkinType()
    {
        super(false, null);
    }
}
