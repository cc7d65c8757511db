/*
 * Copies a row's tab index, tab query flag and sub tab index from its state bundle into the layout
 * extras under position-based keys. StyleItemAdapter reads the same keys when it rebuilds that
 * row's bundle.
 */
package com.nd.android.pandareader.zone.style.view;

import android.os.Bundle;

final class StyleItemStateRelay implements ItemStateChangedListener
{

	final StyleItemAdapter adapter;

	StyleItemStateRelay(StyleItemAdapter styleItemAdapter)
	{
		this.adapter = styleItemAdapter;
	}

	@Override
	public final void onStateChanged(Bundle bundle)
	{
		// Missing values fall back to position 0, tab 0 and false.
		if (bundle != null)
		{
			String tabIndexKey = this.adapter.tabIndexKey(bundle.getInt("item_position", 0));
			this.adapter.layout.putIntExtra(tabIndexKey, bundle.getInt("item_tabindex", 0));
			String tabIndexQueryKey = this.adapter.tabIndexQueryKey(bundle.getInt("item_position", 0));
			this.adapter.layout.putBooleanExtra(tabIndexQueryKey, bundle.getBoolean("item_tabindex_query", false));
			String subTabIndexKey = this.adapter.subTabIndexKey(bundle.getInt("item_position", 0));
			this.adapter.layout.putIntExtra(subTabIndexKey, bundle.getInt("item_sub_tab_index", 0));
		}
	}
}
