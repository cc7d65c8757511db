/*
 * Per-cell holder kept in a grid cell's tag. ThemeAdapter fills its views and item, and
 * ThemeItemClickListener reads item to learn which skin was tapped.
 */
package com.nd.android.pandareader.setting.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ThemeViewHolder
{
    final ThemeAdapter adapter;
    public ImageView icon;
    public SkinItem item;
    public int position;
    public View selector;
    public TextView title;
    
    public ThemeViewHolder(final ThemeAdapter adapter) {
        this.adapter = adapter;
    }
}
