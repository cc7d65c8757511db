/*
 * Item click handler for the typeface list that starts purchase for the entity at the clicked
 * position. Positions at or past the end of the activity's entity list are ignored.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.nd.android.pandareader_ssj.R;

final class TypefaceItemClickListener implements AdapterView.OnItemClickListener {

	final TypefaceActivity activity;

	TypefaceItemClickListener(TypefaceActivity typefaceActivity) {
		activity = typefaceActivity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position < activity.entities.size()) {
			TypefaceEntity entity = activity.entities.get(position);
			Button button = (Button) view.findViewById(R.id.btn_typeface_install);
			button.getVisibility();
			TypefaceActivity.startPurchase(activity, entity);
		}
	}
}
