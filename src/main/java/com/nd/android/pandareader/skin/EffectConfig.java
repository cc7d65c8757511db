/*
 * SkinManager.applyConfig instantiates it by reflection through this protected constructor.
 */
package com.nd.android.pandareader.skin;

/**
 * EffectActivity: no view list of its own, so the whole screen is skinned.
 */
public class EffectConfig extends LayoutConfig
{
    protected EffectConfig()
    {
        super(true, null);
    }
}
