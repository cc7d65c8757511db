/*
 * Receives a fetched typeface list, replaces the activity's entities with it, and posts message
 * 1100 so the handler pushes it into the adapter.
 */
package com.nd.android.pandareader.setting.color;

import java.util.ArrayList;

final class TypefaceListLoadCallback implements TypefaceListCallback
{

    TypefaceListLoadCallback(TypefaceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onLoaded(ArrayList alist)
    {
        activity.entities = alist;
        activity.handler.sendEmptyMessage(1100);
    }

    final TypefaceActivity activity;
}
