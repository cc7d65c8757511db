/*
 * Handles a tap on a grid cell. When the tapped skin is not the current one, it saves that skin
 * code, refreshes the skin manager and then re-skins the screen that hosts the settings.
 */
package com.nd.android.pandareader.setting.theme;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.Setting;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader.skin.SkinManager;

final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeFragment fragment;

    ThemeItemClickListener(final ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        final Object tag = view.getTag();
        // The skin comes from the ThemeViewHolder that ThemeAdapter stored as the cell's tag; an
        // untagged view is ignored.
        if (tag != null && tag instanceof ThemeViewHolder) {
            final SkinItem item = ((ThemeViewHolder) tag).item;
            // Tapping the skin already in use does nothing.
            if (!SkinDrawableManager.isCurrentSkin(item.code)) {
                this.fragment.onStart();
                // The code is saved before refresh so that SkinManager reloads with the new
                // choice.
                AppSettings.getInstance().setSkinCode(item.code);
                SkinManager.getInstance().refresh();
                if (this.fragment.activity != null) {
                    final Activity parent = this.fragment.activity.getParent();
                    if (parent != null) {
                        // A Setting parent handles the change itself through onSkinChanged; any
                        // other parent has the skin applied directly. With no parent, nothing
                        // beyond the refresh is applied.
                        if (parent instanceof Setting) {
                            ((Setting) parent).onSkinChanged(false);
                        } else {
                            SkinManager.getInstance().apply(parent);
                        }
                    }
                }
            }
        }
    }
}
