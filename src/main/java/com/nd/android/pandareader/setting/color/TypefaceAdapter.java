/*
 * List adapter for the typeface screen. It shows at most limit entities, optionally followed by an
 * extra row that shows only the font panel, and then a last wifi row wired to wifiClickListener.
 * Entity rows are filled by the shared TypefaceViewBinder, and each gets its list position as its
 * view id so download progress updates can find it with findViewById. setItems must be called
 * before getCount or getView, since both read the list.
 */
package com.nd.android.pandareader.setting.color;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体列表适配器
 */
public final class TypefaceAdapter extends BaseAdapter {

	private Activity mActivity;

	/**
	 * Holds TypefaceEntity objects; setItems replaces null with an empty list.
	 */
	private List mItems;

	/**
	 * 已加载的数目
	 */
	private int limit;

	/**
	 * Adds a row after the entities that shows only the font panel.
	 */
	private boolean showExtraItem;
	/**
	 * Adds a final row holding the wifi panel; when shown, it is always the last row.
	 */
	private boolean showWifiItem;

	private View.OnClickListener itemClickListener;

	private View.OnClickListener wifiClickListener;

	private TypefaceViewBinder viewBinder;

	/**
	 * 构造函数
	 */
	public TypefaceAdapter(Activity activity) {
		mActivity = activity;
		limit = 0;
		showExtraItem = false;
		viewBinder = TypefaceViewBinder.getInstance();
	}

	public final List getItems() {
		return mItems;
	}

	public final void setLimit(int limit) {
		this.limit = limit;
	}

	public final void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 设置元素
	 */
	public final void setItems(List items) {
		if (items == null) {
			mItems = new ArrayList(0);
		} else {
			mItems = items;
		}
	}

	public final void setShowWifiItem(boolean showWifiItem) {
		this.showWifiItem = showWifiItem;
	}

	/**
	 * 获得一个元素，越界时返回 null
	 */
	public final TypefaceEntity getEntity(int idx) {
		// Indexes at or past the end return null; idx must not be negative.
		if (idx >= mItems.size()) {
			return null;
		} else {
			return (TypefaceEntity) mItems.get(idx);
		}
	}

	public final void setWifiClickListener(View.OnClickListener wifiClickListener) {
		this.wifiClickListener = wifiClickListener;
	}

	public final void setShowExtraItem(boolean showExtraItem) {
		this.showExtraItem = showExtraItem;
	}

	public final boolean isShowExtraItem() {
		return showExtraItem;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Entity rows are the smaller of list size and limit, plus one row for each flag that is
		// on; e.g. 25 items, limit 20 and both flags on gives 22.
		if (mItems.size() < limit) {
			count = showExtraItem ? mItems.size() + 1 : mItems.size();
			count = showWifiItem ? count + 1 : count;
		} else {
			count = showExtraItem ? limit + 1 : limit;
			count = showWifiItem ? count + 1 : count;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mActivity.getLayoutInflater().inflate(R.layout.layout_typeface_item, null);
		}
		// The touch listener and id are reset because convertView may come from a row of another
		// kind.
		view.setOnTouchListener(null);
		view.setId(View.NO_ID);
		// Rows are ordered from the bottom: the wifi row is last, then the extra row, which sits
		// at getCount() - 1 without the wifi row and at getCount() - 2 with it.
		if (showWifiItem && position == getCount() - 1) {
			view.findViewById(R.id.panel_font).setVisibility(View.GONE);
			view.findViewById(R.id.panel_right).setVisibility(View.GONE);
			view.findViewById(R.id.panel_wifi).setVisibility(View.VISIBLE);
			view.findViewById(R.id.typeface_wifi_img).setVisibility(View.VISIBLE);
			view.findViewById(R.id.typeface_wifi_1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.typeface_wifi_img).setOnClickListener(wifiClickListener);
			// The wifi row swallows all touches so the list does not treat it as an item click.
			// Other rows clear this listener when the view is reused.
			view.setOnTouchListener(new ConsumeTouchListener(this));
			SkinManager.getInstance().applyButtonSkin(view.findViewById(R.id.typeface_wifi_img), false);
		} else if (showExtraItem && !showWifiItem && position == getCount() - 1) {
			view.findViewById(R.id.panel_font).setVisibility(View.VISIBLE);
			view.findViewById(R.id.panel_right).setVisibility(View.GONE);
			view.findViewById(R.id.panel_wifi).setVisibility(View.GONE);
			view.findViewById(R.id.typeface_wifi_img).setVisibility(View.GONE);
			view.findViewById(R.id.typeface_wifi_1).setVisibility(View.GONE);
		} else if (showExtraItem && showWifiItem && position == getCount() - 2) {
			view.findViewById(R.id.panel_font).setVisibility(View.VISIBLE);
			view.findViewById(R.id.panel_right).setVisibility(View.GONE);
			view.findViewById(R.id.panel_wifi).setVisibility(View.GONE);
			view.findViewById(R.id.typeface_wifi_img).setVisibility(View.GONE);
			view.findViewById(R.id.typeface_wifi_1).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.panel_font).setVisibility(View.VISIBLE);
			view.findViewById(R.id.panel_right).setVisibility(View.VISIBLE);
			view.findViewById(R.id.panel_wifi).setVisibility(View.GONE);
			view.findViewById(R.id.typeface_wifi_img).setVisibility(View.VISIBLE);
			view.findViewById(R.id.typeface_wifi_1).setVisibility(View.VISIBLE);
			((TypefaceEntity) mItems.get(position)).setSortOrder(position);
			// The position becomes the view id that TypefaceDownloadListener later passes to
			// findViewById to reach this row.
			view.setId(position);
			// The binder puts the entity into the button tags and attaches itemClickListener to
			// them.
			viewBinder.bindView(view, (TypefaceEntity) mItems.get(position), itemClickListener);
		}
		return view;
	}
}
