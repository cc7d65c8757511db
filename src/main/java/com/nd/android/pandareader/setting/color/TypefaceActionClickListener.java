/*
 * Routes clicks from a typeface row by view id. The right panel and the use radio select the
 * typeface. The progress panel and the install button start purchase for the TypefaceEntity that
 * bindView stored in the view's tag.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class TypefaceActionClickListener implements View.OnClickListener {

	private final TypefaceActivity activity;

	TypefaceActionClickListener(TypefaceActivity typefaceActivity) {
		activity = typefaceActivity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.panel_right:
			TypefaceActivity.selectTypeface(activity, v);
			break;
		case R.id.panel_pgb:// 下载状态
			TypefaceActivity.startPurchase(activity, (TypefaceEntity) v.getTag());
			break;
		case R.id.btn_typeface_install:// 下载按钮
			TypefaceActivity.startPurchase(activity, (TypefaceEntity) v.getTag());
			break;
		case R.id.btn_typeface_use_radio:// 选择按钮
			TypefaceActivity.selectTypeface(activity, v);
			break;
		default:
			break;
		}
	}
}
