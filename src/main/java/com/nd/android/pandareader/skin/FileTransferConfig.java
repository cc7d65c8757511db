/*
 * SkinManager.applyConfig creates it by reflection through this protected no-argument constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * FileTransferActivity: no view list of its own, so the whole screen is skinned.
 */
public class FileTransferConfig extends LayoutConfig
{
    protected FileTransferConfig()
    {
        super(true, null);
    }
}
