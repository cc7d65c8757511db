/*
 * Dismisses the popup given at construction when clicked, and does nothing when that popup is
 * null.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.widget.PopupWindow;

final class MockTabRprcoDismissListener implements View.OnClickListener
{
	
	MockTabRprcoDismissListener(MockTabRprcoFormView view, PopupWindow popup) {

		//将本属性复制一个
		rprcoView = view;
		
		//设置参数
		popupWindow = popup;
	}
	
	final MockTabRprcoFormView rprcoView;

	//UI和业务控件
	private final PopupWindow popupWindow;
	
	@Override
	public final void onClick(View view) {
		if (popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
}
