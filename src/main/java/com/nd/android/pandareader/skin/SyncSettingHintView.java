/*
 * A LayoutConfig built with the flag false and a null view list, and nothing more.
 */
package com.nd.android.pandareader.skin;

/**
 * Skin of the sync setting hint panel: no view list of its own, so every view under the given root is skinned.
 */
public class SyncSettingHintView extends LayoutConfig
{
    protected SyncSettingHintView()
    {
        super(false, null);
    }
}
