/*
 * Keeps a menu row's TextView in the row's tag, so MenuAdapter can reach it again when the row is
 * reused.
 */
package com.nd.android.pandareader.home;

import android.widget.TextView;

public final class MenuItemHolder {

    final MenuAdapter adapter;

    public TextView textView;
    
    public MenuItemHolder(MenuAdapter adapter, TextView textView) {
    	this.adapter = adapter;
    	this.textView = textView;
    }

}
