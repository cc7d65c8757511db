package com.nd.android.pandareader.skin;

/**
 * Skin of the book store, told of skin changes: no view list of its own, so every view under the given root is skinned.
 */
public class SkinChangedEvent extends LayoutConfig
{
    protected SkinChangedEvent()
    {
        super(false, null);
    }
}
