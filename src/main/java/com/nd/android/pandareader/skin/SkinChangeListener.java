/*
 * Single-method callback told of a skin change, with a boolean flag named byShake.
 */
package com.nd.android.pandareader.skin;

public abstract interface SkinChangeListener
{
    public abstract void onSkinChanged(boolean byShake);
}
