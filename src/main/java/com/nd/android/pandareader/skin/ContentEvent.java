/*
 * Given as the event class to SkinManager.sendEvent, which creates it by reflection through this
 * protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * Skin of the contents screen, told of skin changes: no view list of its own, so every view under the given root is skinned.
 */
public class ContentEvent extends LayoutConfig
{
    protected ContentEvent()
    {
        super(false, null);
    }
}
