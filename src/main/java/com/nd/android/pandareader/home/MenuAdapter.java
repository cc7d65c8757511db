/*
 * Feeds the home menu list from the activity's menuItems, drawing each entry as a text row with
 * its icon on the left inside a sized LinearLayout. Row views are built once, tagged with a
 * MenuItemHolder and then reused, with the text, icon and skin style set again on every getView
 * call.
 */
package com.nd.android.pandareader.home;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

final class MenuAdapter extends BaseAdapter {

	final Pandareader activity;

	private int drawablePadding;
	private int textPadding;
	
	public MenuAdapter(Pandareader activity) {
		this.activity = activity;

		// Dip values become pixels by screen density and are cut to int: at density 2.0, 10dp
		// gives 20px here and 18dp gives 36px below.
		drawablePadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
					.getDisplayMetrics());

		textPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, activity.getResources()
						.getDisplayMetrics());
	}
	
	public final int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return activity.menuItems != null ? activity.menuItems.size() : 0;
	}

	public final Object getItem(int position) {
		return activity.menuItems != null ? (ShelfMenuItem) activity.menuItems.get(position)
				: null;
	}

	public final long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {
			// 创建新的view
			TextView textView = new TextView(activity);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextColor(activity.getResources().getColorStateList(R.color.shelf_menu_color_state_list));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView.setCompoundDrawablePadding(drawablePadding);
			textView.setPadding(textPadding, 0, textPadding, 0);

			LinearLayout layout = new LinearLayout(activity);
			layout.setId(position + 37);
			// Each row takes the width and height of the activity's menu background.
			layout.addView(textView, new LinearLayout.LayoutParams(
					activity.menuBackground.width, activity.menuBackground.height));

			MenuItemHolder holder = new MenuItemHolder(MenuAdapter.this, textView);
			layout.setTag(holder);

			convertView = layout;
		} else {
			// 重用已有的view
			LinearLayout layout = (LinearLayout) convertView;

			convertView = layout;
		}

		MenuItemHolder holder = (MenuItemHolder) convertView.getTag();

		// Text and icon are set on every call because a reused row still shows the entry it held
		// before.
		holder.textView.setText(((ShelfMenuItem) activity.menuItems.get(position)).title);
		holder.textView.setCompoundDrawablesWithIntrinsicBounds(((ShelfMenuItem) activity.menuItems.get(position)).iconRes, 0, 0, 0);

		SkinManager.getInstance().applyTextStyle(holder.textView, 66, false);
		
		return convertView;
	}
	
}
