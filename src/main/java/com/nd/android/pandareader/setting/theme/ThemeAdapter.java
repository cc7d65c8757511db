/*
 * Feeds the theme grid from a list of SkinItem objects supplied by setItems. Each cell shows the
 * skin's title, a colour swatch for matrix skins and a marker on the skin now in use. Cells are
 * recycled through a ThemeViewHolder kept in the view's tag. That same holder is how
 * ThemeItemClickListener later finds the tapped skin.
 */
package com.nd.android.pandareader.setting.theme;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader_ssj.R;

import java.util.List;

public final class ThemeAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Raw list of SkinItem; it may be null when the skin cache loaded nothing.
     */
    private List items;

    public ThemeAdapter(final Activity activity) {
        super();
        this.activity = activity;
    }

    public final void setItems(List list) {
        this.items = list;
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(final int pos) {
        // Items are not exposed here; click handling reads the skin from the cell's
        // ThemeViewHolder tag instead.
        return null;
    }

    @Override
    public final long getItemId(final int pos) {
        return 0L;
    }

    @Override
    public final View getView(final int pos, View convertView, final ViewGroup parent) {
        final ThemeViewHolder viewHolder;

        if (convertView != null) {
            final Object tag = convertView.getTag();

            // A recycled view without the holder tag cannot be rebound, so it fails fast instead
            // of inflating a duplicate.
            if (tag == null || !(tag instanceof ThemeViewHolder)) {
                throw new IllegalStateException("ViewHolder is Missing");
            }

            viewHolder = (ThemeViewHolder) tag;
        } else {
            convertView = View.inflate(this.activity, R.layout.item_theme, null);
            viewHolder = new ThemeViewHolder(this);
            // The tag is set right after inflation so every view this adapter creates carries a
            // holder.
            convertView.setTag(viewHolder);
            viewHolder.icon = ((ImageView) convertView.findViewById(R.id.icon));
            viewHolder.title = ((TextView) convertView.findViewById(R.id.title));
            viewHolder.selector = convertView.findViewById(R.id.selector);
        }

        // items is non-null here because getCount reports zero rows when it is null, so getView is
        // not asked for any.
        final SkinItem item = (SkinItem) this.items.get(pos);
        viewHolder.position = pos;
        viewHolder.item = item;
        viewHolder.title.setText(item.title);

        final ImageView icon = viewHolder.icon;
        ColorDrawable bmp = null;

        // Only colour-matrix skins get a preview icon; it is a plain colour swatch
        switch (item.type) {
            case drawable:
                break;
            case custom:
                break;
            case matrix:
                // icon must be a colour string that Color.parseColor accepts, such as "#RRGGBB";
                // other text makes parseColor throw IllegalArgumentException. The fall-through
                // into the empty default changes nothing.
                bmp = new ColorDrawable(Color.parseColor(item.icon));
            default:
        }

        // A null drawable clears any swatch left from a recycled cell that showed a matrix skin.
        icon.setImageDrawable(bmp);
        // INVISIBLE rather than GONE keeps every cell's layout the same size whether or not it is
        // marked.
        viewHolder.selector.setVisibility(SkinDrawableManager.isCurrentSkin(item.code) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
