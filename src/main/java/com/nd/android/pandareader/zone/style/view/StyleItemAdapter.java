/*
 * Feeds a list of style form groups to a list, creating or reusing one StyleView per row and
 * configuring it from the owning StyleLayout. Each row gets a Bundle of per-row state kept in a
 * sparse array keyed by layout tab, layer and position, so a tab choice made in a row survives
 * view recycling. Tab selections flow back through StyleItemStateRelay into the layout's extras,
 * and buildItemBundle reads them again on the next bind.
 */
package com.nd.android.pandareader.zone.style.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.zone.style.StyleFormGroup;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.netprotocol.FormEntity;

import java.io.Serializable;
import java.util.ArrayList;

final class StyleItemAdapter extends BaseAdapter
{

	final StyleLayout layout;

	/**
	 * Relays tab changes from every row view created here back into the layout extras that
	 * buildItemBundle reads.
	 */
	private ItemStateChangedListener itemStateListener = new StyleItemStateRelay(this);

	/**
	 * Per-row state bundles keyed by the packed key from buildItemBundle; cleared together with
	 * the items.
	 */
	SparseArray stateBundles = new SparseArray();

	public StyleItemAdapter(StyleLayout styleLayout)
	{
		this.layout = styleLayout;
	}

	private ArrayList items;
 
	/**
	 * Returns null for an index past the end or when no items are set, which getView relies on for
	 * the row after the last one.
	 */
	private StyleFormGroup getStyleItem(int index)
	{
		StyleFormGroup styleItem = null;
		if (this.items != null && index < this.items.size())
		{
			styleItem = (StyleFormGroup) this.items.get(index);
		}
		return styleItem;
	}

	private Bundle buildItemBundle(int index)
	{
		Bundle stateBundle = null;
		// packs the layout tab index, the sub index and the position into one key
		int currentKey = this.layout.currentIndex << 16 | this.layout.layer << 8 | index;
		if (this.stateBundles != null)
		{
			stateBundle = (Bundle) this.stateBundles.get(currentKey);
		}
		// A first request for a key creates a bundle flagged as newly initialised and stores it,
		// so later binds reuse the same bundle and any values row views put in it.
		if (stateBundle == null)
		{
			stateBundle = new Bundle();
			stateBundle.putBoolean("is_view_init", true);
			stateBundle.putBoolean("is_styleview_frist", true);
			if (this.stateBundles != null)
			{
				this.stateBundles.put(currentKey, stateBundle);
			}
		}
		// Tab values are refreshed from the layout extras on every call, overwriting what the
		// cached bundle held.
		stateBundle.putInt("item_tabindex", this.layout.getIntExtra(tabIndexKey(index)));
		stateBundle.putBoolean("item_tabindex_query", this.layout.getBooleanExtra(tabIndexQueryKey(index)));
		stateBundle.putInt("item_sub_tab_index", this.layout.getIntExtra(subTabIndexKey(index)));
		stateBundle.putInt("item_position", index);
		stateBundle.putInt("layout_tab_index", this.layout.currentIndex);
		stateBundle.putInt("state_key", currentKey);
		return stateBundle;
	}

	static String tabIndexKey(int position)
	{
		return "item_tabindex_" + position;
	}

	static String tabIndexQueryKey(int position)
	{
		return "item_tabindex_query_" + position;
	}

	static String subTabIndexKey(int position)
	{
		return "item_sub_tab_index_" + position;
	}

	/**
	 * Drops the cached row state as well as the items, so old tab selections don't attach to new
	 * rows with the same key.
	 */
	public final void clearItems()
	{
		if (this.stateBundles != null)
		{
			this.stateBundles.clear();
		}
		if (this.items != null)
		{
			this.items.clear();
		}
	}

	public final void setItems(ArrayList styleItems)
	{
		this.items = styleItems;
	}

	public final int getCount()
	{
		return this.items == null ? 0 : this.items.size();
	}

	public final Object getItem(int index)
	{
		return getStyleItem(index);
	}

	public final long getItemId(int index)
	{
		return 0L;
	}

	public final View getView(int index, View convertView, ViewGroup parent)
	{
		StyleView styleView = null;
		// Only a new row view is wired to the layout's builder, pullovers and listeners; a
		// recycled one keeps that wiring and is only rebound below.
		if (convertView == null)
		{
			styleView = new StyleView(this.layout.getContext());
			styleView.setViewPageDampingSupport(this.layout.viewPageDamping);
			styleView.setStateKey(this.layout.describePosition(index));
			styleView.setTopPadding(this.layout.topPadding);
			styleView.setStyleListView(this.layout.listView);
			styleView.setStyleViewBuilder(this.layout.styleViewBuilder);
			styleView.setDataPullover(this.layout.dataPullover);
			styleView.setDrawablePullover(this.layout.drawablePullover);
			styleView.setOnStyleClickListener(this.layout.styleClickListener);
			styleView.setOnItemStateChangedListener(this.itemStateListener);
			styleView.setOnStyleLayoutMoreListener(this.layout.dataSource);
		}
		else
		{
			styleView = (StyleView) convertView;
		}
		StyleFormGroup styleItem = getStyleItem(index);
		Bundle itemBundle = buildItemBundle(index);
		styleView.setExtras(itemBundle);
		styleView.setHasNext(index < getCount() - 1);
		styleView.setModelCode(this.layout.modelCode);
		// The divider decision looks at the next row; for the last row getStyleItem yields null,
		// while buildItemBundle still creates and stores a bundle for that position.
		styleView.setDriverVisibility(getStyleItem(index + 1), buildItemBundle(index + 1));
		styleView.setStyleData(styleItem);
		styleView.setColorFilter(this.layout.colorFilter);
		// A bundle marked with data_chang 1 carries a cached FormEntity that is pushed into the
		// form view for the stored tab and refreshed; the URL stored under url_data_chang then
		// goes to StyleHelper.handleReadAjax.
		if (itemBundle.getInt("data_chang", 0) == 1)
		{
			if ((styleView != null) && (itemBundle != null))
			{
				int position = itemBundle.getInt("item_position", -1);
				int tabIndex = itemBundle.getInt("item_tabindex", 0);
				Serializable obj = itemBundle.getSerializable("data_cache");
				if ((obj != null) && ((obj instanceof FormEntity)))
				{
					FormEntity entity = (FormEntity) obj;
					FormView formView = styleView.getFormView(tabIndex);
					if (formView != null)
					{
						formView.set(entity);
						formView.refresh2();
					}
				}
			}
			StyleHelper.handleReadAjax(itemBundle.getString("url_data_chang"), styleView, itemBundle, this.layout.dataPullover, false);
		}
		return styleView;
	}
}
